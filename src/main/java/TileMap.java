import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds and draws one 16x20 level of 8-pixel tiles and answers collision queries on it.
 */
public class TileMap
{
  // attributes
  private LevelLoader levelLoader; //level design
  private int[] frameIds = {513,1027}; //frame ids
  public byte[] tiles; //level tiles info
  private Image tileImage; //level tile images
  public int startX; //player start x
  public int startY; //player start y
  //constructor
  public TileMap(TheMain game)
  {
    levelLoader = new LevelLoader(game);
    try {tileImage = Image.createImage("/tiles.png");}
    catch(IOException e) {}
  }
  /**
   * Valid cell indices run from 0 to 319, which is 16 columns by 20 rows.
   */
  public boolean isValidIndex(int index)
  {
    return (index > -1 && index < 320) ? true : false;
  }
  
  public void load(int level,
                   boolean isRestart,
                   LightGrid lights,
                   Shooter shooter,
                   FlySwarm flySwarm,
                   GameScreen game)
  {
    tiles = null; //make space in memory
    //initialize tiles array
    tiles = new byte[16*20];
    // Levels wrap after rowCount levels: level 16 reuses level 1's data at offset 0, and level 2
    // starts at offset 320.
    int levelStart = 16*20*((level-1)%levelLoader.rowCount);
    //reset light grid (if choosed so)
    if (isRestart == false) lights.reset();
    //provide reference for levels map
    flySwarm.setMap(this);
    // Picks one of three colour and tile themes, cycling with the level number.
    game.themeIndex = (level -1)%3;
    //load collision map and light spots
    for (int i=0; i<16*20; i++)
    {
      //tiles collision info
      if ( levelLoader.levelData[levelStart+i] == 1 )
        tiles[i] = 1;
      else tiles[i] = 0;
      //player start point
      if ( levelLoader.levelData[levelStart+i] == 5 )
      {
        //row
        startY = i/16<<3;
        //column
        startX = i%16<<3;
      }
      //light spots
      if ( levelLoader.levelData[levelStart+i] == 2 && isRestart==false )
        lights.addLight(i%16<<3,i/16<<3);
      //add shot
      if (levelLoader.levelData[levelStart+i]==6) 
    	  shooter.addShot(i%16<<3, i/16<<3);
	  //spawn spot
      if ( levelLoader.levelData[levelStart+i] == 3 )
        flySwarm.spawn(1,i%16<<3,i/16<<3);
      //spawn spot
      if ( levelLoader.levelData[levelStart+i] == 4 )
        flySwarm.spawn(0,i%16<<3,i/16<<3);
    }
    //choose intial level light spot
    lights.chooseTarget();
    //add side columns
    for (int i=0; i<20; i++)
    {
      // Runs after the collision pass, so walls read as 1 here. Each wall becomes 1..3 plus 3
      // times the theme: left end, middle or right end.
      for (int j=0; j<16; j++)
      {
        // Tiles rewritten earlier in the row are no longer 0, so they count as walls to their
        // neighbours.
        if (tiles[j+i*16] == 1) //if represented cell filled in        
        {          
          //right edge or right side is free
          if (j == 15 || (isValidIndex(j+1+i*16) && tiles[j+1+i*16] == 0))
            tiles[j+i*16] = (byte)(3+(game.themeIndex*3)); //right side
          //left edge or left side is free
          else if (j == 0 || (isValidIndex(j-1+i*16) && tiles[j-1+i*16] == 0))
            tiles[j+i*16] = (byte)(1+(game.themeIndex*3)); //left side
          else tiles[j+i*16] = (byte)(2+(game.themeIndex*3)); //top/bottom tile
        }
      }
    }
  }
  
  public void draw(Graphics g,int offsetX,int offsetY,int maxWidth,int maxHeight,GameScreen game)
  {
	int frameIndex;
	int screenX,screenY;
	//draw level background
    g.setColor(game.themeColors[game.themeIndex]);
    g.fillRect(offsetX,offsetY,16*8,20*8);
    //nested loops for map drawing
    for (int i=0; i<20; i++)
    {
      for (int j=0; j<16; j++)
      {
    	// Tile values are 1-based frame numbers; 0 means an empty cell and is not drawn.
    	frameIndex = tiles[j+i*16];
        if(frameIndex != 0)
        {
           --frameIndex;
           screenX = (j<<3)+offsetX;
           // The tile strip is stacked vertically, so shifting the image up by frameIndex*8 puts
           // the chosen 8x8 frame inside the clip.
           screenY = (i<<3)+offsetY;
          //prevent drawing of off-screen tiles
          if (screenX>-8 && screenX<maxWidth && screenY>-8 && screenY<maxHeight)
          {
            //define visible area
            g.setClip(screenX,screenY,8,8);
            //draw tile image
            g.drawImage(tileImage,
                        (j<<3)+offsetX,
                        ((i<<3)+offsetY)-(frameIndex<<3),
                        Graphics.TOP | Graphics.LEFT);
           }
        }
      }
    }
    //restore clip
    g.setClip(0,0,maxWidth,maxHeight);
  }

  /**
   * Cells outside the grid count as blocked.
   */
  public boolean isFree(int col, int row)
  {
    if (col < 0 || col > 15 || row < 0 || row > 19) return false;
    if (tiles[col + row*16]  == 0) return true;
    else return false;
  }
}
