import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the level's light spots; one of them is the target and is worth more points.
 */
public class LightGrid
{
  // attributes
  private final int cellSize; //cell size
  private final int noTarget; //no light spot is targeted
  private final int maxLights; //maximum allowed light spots
  private final String bonusText; //bonus bright spot text
  private final String pointText; //point text
  private final int bonusBright; //bright bonus
  private final int point; //point
  private Image offImage; //simple light spot image
  private Image onImage; //targeted light spot image
  private Image flashImage; //targeted light spot image
  private Light[] lights; //light spots slots
  public int count; //actual light spots count
  private int target; //targeted bright spot index
  private Player2 player;
  private Popups hud; //status popups
  private int animTick; //animation ticks

  //default constructor
  public LightGrid(Player2 player, Popups hud)
  {
    cellSize = 8; //colliding cells/tiles size
    noTarget = -1;
    maxLights = 32;
    bonusText = "50";
    pointText = "15";
    bonusBright = 50;
    point = 15;
    animTick = 0;
    this.player = player;
    this.hud = hud;
    //create spots slots
    lights = new Light[maxLights];
    //initialize spot slots
    for (int i=0; i<maxLights; i++) lights[i] = new Light();
    //load spots images
    try
    {
      offImage = Image.createImage("/lightoff.png");
      onImage = Image.createImage("/lighton01.png");
      flashImage = Image.createImage("/lighton02.png");
    }
    catch(IOException e) {}
  }

  public void reset()
  {
    for (int i=0; i<maxLights; i++) lights[i].lit = false;
    count = 0;
    target = noTarget;
  }

  public void addLight(int x, int y)
  {
    // Spots beyond maxLights are silently ignored.
    if(count>(maxLights-1)) return;
    //accumulate light spots
    lights[count].lit = true;
    lights[count].x = x;
    lights[count].y = y;
    count++;
  }

  public void collect(int px,int py, GameScreen game)
  {
	  int spotDX,spotDY;
    // lit is set per index and spots are never moved, so after collections the lit ones can be
    // spread across the whole array.
    for ( int i=0; i<maxLights; i++)
    {
      // skip off lights
      if(lights[i].lit == false) continue;
      //differences
      spotDX = Math.abs(px - lights[i].x);
      // The player position is shifted down 2 pixels; a hit needs a difference under 11 on x and
      // under 14 on y.
      spotDY = Math.abs(py+2 - lights[i].y);
      //collision between player and spot
      if (spotDX < (player.width-5) &&
          spotDY < (player.height-2) )
      {
        lights[i].lit = false;
        count--;
        //targeted spot collected
        if ( i == target)
        {
         //choose next target
          chooseTarget();
          player.score += bonusBright; //add bonus points
          hud.addPopup(lights[i].x, lights[i].y, hud.bonus, bonusText);
        }
        //non-targeted spot
        else
        {
          player.score += point; //add points
          hud.addPopup(lights[i].x, lights[i].y, 0, pointText);
        }

        // no lights left !
        // Go to next level                
        if (count == 0) 
        {
          game.nextLevel();
        }

        // Only one spot is collected per call.
        return;
      } //end of collision against rectangle
    } //end of iterating all lights
  }

  /**
   * The first target is random; each later one is the lit spot nearest to the previous target.
   */
  public void chooseTarget()
  {
    //no targets left
    if (count == 0) return;
    //choose subsequent targets by distance
    if (target != noTarget)
    {
      int distance;
      int min = 99999;
      int index = noTarget;
      int x = lights[target].x;
      int y = lights[target].y;
      for (int i=0; i<maxLights; i++)
      {
        if (lights[i].lit == false || i == target ) continue;
        // Squared distance is enough to compare; within a 128x160 grid it stays under 99999.
        distance = ((x - lights[i].x) * (x - lights[i].x)) +
                   ((y - lights[i].y) * (y - lights[i].y));
        if (distance < min)
        {
          min = distance;
          index = i;
        }
      }
      target = index; //store nearest index
    }
    else //get a random target for the first time
      target = (char) (new Random()).nextInt() % count;
  }
  //draw method
  public void paint(Graphics g,
                    int offsetX,
                    int offsetY,
                    int maxWidth,
                    int maxHeight)
  {
	int dx,dy;
    for ( int i=0; i<maxLights; i++ )
    {
      // skip off lights
      if(lights[i].lit == false) continue;
      dx = lights[i].x + offsetX;
      dy = lights[i].y + offsetY;
      //check out of screen
      if (dx>-8 && dx<maxWidth && dy>-8 && dy<maxHeight)
      {
        // The target alternates every 6 ticks between the flash and on images, in a 12-tick cycle.
        if (i == target) //targeted spot
        {
          //draw relevant image
          if (animTick > 5) g.drawImage(onImage,
                                       dx,
                                       dy,
                                       Graphics.TOP | Graphics.LEFT);
          else g.drawImage(flashImage,
                           dx,
                           dy,
                           Graphics.TOP | Graphics.LEFT);

        }
        else //simple spot
              g.drawImage(offImage, dx, dy,
                          Graphics.TOP | Graphics.LEFT);
      }
    }
    //update frame counter
    if (animTick > 10) animTick=0;
    else animTick++;
  } //end paint method

  // Light class
  private static class Light
  {
	// attributes
    public int x;
    public int y;
    public boolean lit;
  }
}
