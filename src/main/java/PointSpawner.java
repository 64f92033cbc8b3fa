import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds up to two moving pickups: bonus points and a power-up that freezes the swarm.
 */
public class PointSpawner
{
  // attributes
  public final int typeCount; //number of types of objects
  public final int slotCount; //count of all objects slots
  public final int tileSize; //tile size
  public final int lifeTicks; //update ticks lifetime
  public final int inactive; //object is inactive indicatar
  public final int typePoints; //bonus points
  public final int typeFreeze; //monsters freeze power-up
  public final int spawnDelay; //reset spawn ticks
  public int spawned; //number of spawned objects so far
  public Sprite[] sprites; //sprite slots
  private Random random; //random number generator
  private Player2 player; //reference to the player
  private FlySwarm flySwarm; //reference to fly swarm
  private Image[][] images; //frame images

  //constructor
  public PointSpawner()
  {
    //initialize constants
    typeCount = 3;
    slotCount = 2;
    tileSize = 16;
    lifeTicks = 500;
    inactive = -1;
    typePoints = 0;
    typeFreeze = 1;
    spawnDelay = 400;
    random = new Random();
    // create extra objects slots
    sprites = new Sprite[slotCount];
    // initialize sprite slots
    for (int i=0; i<slotCount; i++) sprites[i] = new Sprite();

    // two frames for each of the two object types
    images = new Image[2][2];
    try
    {
      images[0][0] = Image.createImage("/points01.png");
      images[0][1] = Image.createImage("/points02.png");
      images[1][0] = Image.createImage("/powerup01.png");
      images[1][1] = Image.createImage("/powerup02.png");
    }
    catch(IOException e) {}
  }

  public void bind(Player2 player,FlySwarm flySwarm)
  {
    this.player = player;
    this.flySwarm = flySwarm;
    for (int i=0; i<slotCount; i++) sprites[i].type = inactive;
  }

  /**
   * Fills the first free slot only; when both slots are in use, the request is dropped.
   */
  public void spawn (int tx, int ty, int type)
  {
    int i = 0;
    while ( i<slotCount )
    {
      //seek inactive slots
      if (sprites[i].type != inactive)
      {
        i++;
        continue;
      }
      //change object state to active
      sprites[i].type = type;
      //store given position
      sprites[i].x = tx;
      sprites[i].y = ty;
      //reset lifetime ticks
      sprites[i].life = lifeTicks;
      //starting point in eighths of a pixel
      sprites[i].pixelX = tx<<3;
      sprites[i].pixelY = ty<<3;
      //motion step
      sprites[i].stepX = 6-(char)random.nextInt()%12;
      sprites[i].stepY = 6-(char)random.nextInt()%12;
      //enhance motion
      if (sprites[i].stepX == 0) sprites[i].stepX = 1;
      if (sprites[i].stepY == 0) sprites[i].stepY = 1;
      sprites[i].frame = 0; //animation frame
      break; //spawn just one object per call
    }
  }

  public void update()
  {
    //gradually update objects slots
    for (int i=0; i<slotCount; i++)
    {
      //skip inactive
      if (sprites[i].type == inactive) continue;
      //counter down active objects counters
      sprites[i].life -= 1;
      //deactivate expired objects
      if ( sprites[i].life < 1 ) sprites[i].type = inactive;
      else
      {
        //update object position
        int nextX = sprites[i].pixelX + sprites[i].stepX;
        if (nextX < 0)
        {
          sprites[i].pixelX = 0;
          sprites[i].stepX = -sprites[i].stepX;
        }
        else if (nextX>>3 > 113)
        {
          sprites[i].pixelX = 896;
          sprites[i].stepX = -sprites[i].stepX;
        }
        else sprites[i].pixelX = nextX;
        int nextY = sprites[i].pixelY + sprites[i].stepY;
        if (nextY < 0)
        {
          sprites[i].pixelY = 0;
          sprites[i].stepY = -sprites[i].stepY;
        }
        else if (nextY>>3 > 139)
        {
          sprites[i].pixelY = 1104;
          sprites[i].stepY = -sprites[i].stepY;
        }
        else sprites[i].pixelY = nextY;
        //current position update
        sprites[i].x = sprites[i].pixelX>>3;
        sprites[i].y = sprites[i].pixelY>>3;
      }
    }
    //power-up spawnning
    if (player.score > spawned*spawnDelay-1)
    {
        //random powerup type
        int type = typePoints;
        // Roughly one spawn in three is the power-up type.
        if ( (char)random.nextInt()%3 == 1 ) type = typeFreeze;
        //random location coordinates
        spawn((char)random.nextInt()%110,(char)random.nextInt()%140,type);
        spawned++; //increment spawned objects number
    }
  }
  //method draw
  public void draw(Graphics g, int offsetX, int offsetY)
  {
	int frameType = 0;
    for (int i=0; i<slotCount; i++)
    {
      if (sprites[i].type != inactive)
      {
    	frameType = 0;  
        // The frame counter runs from 0 to 15; frames 9..15 show the second image.
        sprites[i].frame++;
        if (sprites[i].frame > 8) frameType = 1;
        if (sprites[i].frame > 15) sprites[i].frame =0;
        //draw active sprites
        g.drawImage(images[sprites[i].type][frameType],
                    sprites[i].x + offsetX,
                    sprites[i].y + offsetY,
                    Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  public void collide(GameScreen game)
  {
	  int spriteDX, spriteDY;
    for (int i=0; i<slotCount; i++)
    {
      if (sprites[i].type == inactive) continue;
      //get type based differences
      spriteDX = Math.abs(player.x - sprites[i].x);
      spriteDY = Math.abs(player.y - sprites[i].y);
      //collision between two sprites occurred
      if (spriteDX < (tileSize-2) &&
          spriteDY < (tileSize-2) )
      {
        //play collectable sound
        game.playMusic(4); 
        //handle hit event/consequences based on type
        switch(sprites[i].type)
        {
          case 0:
          {
            game.showBonus100(sprites[i].x,sprites[i].y);
            break;
          }
          case 1:
          {
            flySwarm.freeze();
            break;
          }
          default: break;
        }
        sprites[i].type = inactive;
        // At most one pickup is collected per call.
        break;
      }
    }
  }

  // Sprite class
  public static class Sprite
  {
	// attributes
    public int x;
    public int y;
    public int pixelX;
    public int pixelY;
    public int type;
    public int life;
    public int stepX;
    public int stepY;
    public int frame;
  }
}
