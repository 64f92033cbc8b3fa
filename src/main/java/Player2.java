import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player sprite with a sub-tile position kept in pixelX/pixelY (eight units per pixel of x/y) and
 * collision checks against the TileMap. setPosition must run before update, isFreeBelow or
 * isFreeAbove, since those read tileMap.
 */
public class Player2
{
    public int x;
    public int y;

    private TileMap tileMap;

    public Image[] frames;

    public int frameCounter;
    public int animState;

    public Player2()
    {
        // Frames come in pairs: each animation state index N uses frames N and N+1, so the 14
        // slots match the seven state constants below.
        this.frames = new Image[this.frameCount];

        try
        {
            this.frames[0] = Image.createImage("/stand01.png");
            this.frames[1] = Image.createImage("/stand02.png");
            this.frames[2] = Image.createImage("/frontfly01.png");
            this.frames[3] = Image.createImage("/frontfly02.png");
            this.frames[4] = Image.createImage("/leftfly01.png");
            this.frames[5] = Image.createImage("/leftfly02.png");
            this.frames[6] = Image.createImage("/rightfly01.png");
            this.frames[7] = Image.createImage("/rightfly02.png");
            this.frames[8] = Image.createImage("/leftside01.png");
            this.frames[9] = Image.createImage("/leftside02.png");
            this.frames[10] = Image.createImage("/rightside01.png");
            this.frames[11] = Image.createImage("/rightside02.png");
            this.frames[12] = Image.createImage("/death01.png");
            this.frames[13] = Image.createImage("/death02.png");
        }
        catch (IOException e)
        {
            // Images that fail to load are left empty.
        }

    }

    public void reset()
    {
        // Puts the player back to standing with no pending jump and no vertical motion; x, y
        // and the tile map are kept.
        this.score = 0L;

        this.lives = 2;
        this.fallSteps = 0;
        this.fallTimer = 0;
        this.flying = false;
        this.animState = 0;
        this.frameCounter = 0;
        this.jumpRequested = false;
    }

    public final int minStep = 3;
    public long score;
    public int lives;

    /**
     * Fixed-point position: x and y shifted left by 3.
     */
    public int pixelX;
    public int pixelY;

    public void setPosition(int x, int y, TileMap tileMap)
    {
        this.x = x;
        this.y = y;

        // Shifting by 3 multiplies by 8, so x 5 becomes pixelX 40; update shifts back with >> 3.
        this.pixelX = this.x << 3;
        this.pixelY = this.y << 3;

        this.tileMap = tileMap;
    }

    /**
     * Horizontal step while on the ground.
     */
    public final int groundStep = 15;

    /**
     * Horizontal step while flying.
     */
    public final int flightStep = 11;

    public final int liftImpulse = -200;
    public final int maxFallSteps = 17;
    public final int gravity = 4;

    public void draw(Graphics g, int originX, int originY)
    {
        int animFrame = 0;

        // The first half of the state's delay pair shows frame N, the rest shows N+1. For STAND,
        // ticks 0..25 show frame 0 and 26..50 show frame 1.
        if (this.frameCounter > this.frameDelays[this.animState])
        {
            animFrame++;
        }
        // Drawn at x/y plus the origin of the map view.
        g.drawImage(this.frames[this.animState + animFrame], this.x + originX, this.y + originY, Graphics.TOP | Graphics.LEFT);

        this.frameCounter++;

        // The counter wraps once it passes the second delay of the pair, so each cycle lasts that
        // value plus one tick.
        if (this.frameCounter > this.frameDelays[this.animState + 1])
        {
            this.frameCounter = 0;
        }
    }

    /**
     * Collisions section
     */

    /**
     * Tells if foot tiles are "free".
     * 
     * @return TRUE if both tiles below the player's feet are free
     */
    public boolean isFreeBelow()
    {
        // Samples two points two units inside each side edge so a sprite barely touching a tile
        // column does not count it.
        int leftX = (this.x + 2) >> 3;
        int rightX = (this.x + this.width - 2) >> 3;
        int bottomY = (this.y + this.height) >> 3;

        return (this.tileMap.isFree(leftX, bottomY) && 
                this.tileMap.isFree(rightX, bottomY));
    }

    /**
     * Tells if head tiles are "free".
     * 
     * @return TRUE if both tiles at the player's head are free
     */
    public boolean isFreeAbove()
    {
        int leftX = (this.x + 2) >> 3;
        int rightX = (this.x + this.width - 2) >> 3;
        int topY = (this.y) >> 3;

        return (this.tileMap.isFree(leftX, topY) && 
                this.tileMap.isFree(rightX, topY));
    }

    /**
     * Movement section.
     */
    public int fallSteps;
    public int fallTimer;
    public boolean flying;
    public boolean jumpRequested;

    /**
     * Runs once per frame. pixelY is recomputed from fallSteps, then x and y are rebuilt from
     * the fixed-point position.
     */
    public void update()
    {
        /* Check platform location. */
        if (this.fallSteps < 0 && !this.isFreeAbove())
        {
            this.fallSteps = 0;
            this.fallTimer = 0;
        }

        if (this.isFreeBelow() || this.jumpRequested)
        {
            this.jumpRequested = false;

            /*
             * Apply gravity while floating or rising.
             */
            this.flying = true;
            // fallTimer grows by gravity each frame and fallSteps is fallTimer / 8. After jump
            // sets -250 the player rises, slowing down until the step reaches zero.
            this.fallTimer += this.gravity;
            this.fallSteps = this.fallTimer >> 3;

            // Limit falling speed.
            if (this.fallSteps > this.maxFallSteps)
            {
                this.fallSteps = this.maxFallSteps;
            }
        }
        else
        {
            this.flying = false;
            this.fallTimer = 0;
            this.fallSteps = 0;

            // Snap the vertical position to the tile grid.
            this.pixelY = ((this.pixelY >> 3) -
                           (this.pixelY >> 3) % 8) << 
                           3;
        }

        if (this.flying)
        {
            this.animState = FLYING;
        }
        else
        {
            this.animState = STAND;
        }

        this.pixelY += this.fallSteps;

        // The top edge clamps and also drops vertical momentum, so a jump cannot keep pushing
        // against the top of the map.
        if (this.pixelY < 0)
        {
            this.pixelY = 0;
            this.fallSteps = 0;
            this.fallTimer = 0;
        }

        this.x = this.pixelX >> 3;
        this.y = this.pixelY >> 3;
        
        // Only the right edge is clamped here; moveLeft clamps the left edge itself.
        if (this.x > 112)
        {
            this.x = 112;
            this.pixelX = this.x << 3;
        }
    }

    public void moveLeft()
    {
        int newPos = this.pixelX;

        if (this.flying)
        {
            newPos -= this.flightStep;
            this.animState = FLYING_LEFT;
        }
        else
        {
            newPos -= this.groundStep;
            this.animState = HANG_LEFT;
        }

        // Clamps to 0 before the move is stored, so pixelX never goes negative from this method.
        if (newPos > 0)
        {
            this.pixelX = newPos;
        }
        else
        {
            this.pixelX = 0;
        }
    }

    public void moveRight()
    {
        if (this.flying)
        {
            this.pixelX += this.flightStep;
            this.animState = FLYING_RIGHT;
        }
        else
        {
            this.pixelX += this.groundStep;
            this.animState = HANG_RIGHT;
        }
    }

    public void jump()
    {
        if (!this.isFreeBelow())
        {

            this.jumpRequested = true;
            // A negative timer gives a negative fallSteps (upward) for the first frames of update.
            // -250 >> 3 gives -32 per frame to start.
            this.fallTimer = -250;
        }
        else
        {
            this.stopRising();
        }
    }

    /**
     * Only cuts the rise while still moving upward; falling momentum is left alone.
     */
    public void stopRising()
    {
        if (this.fallTimer < 0)
        {
            this.fallSteps = 0;
            this.fallTimer = 0;
        }
    }

    public void descend()
    {
        // Keeps y at or below 136.
        if (this.y < 136)
        {
            this.y++;
        }
    }

    public final int width = 16;
    public final int height = 16;

    // Player sprite indices.
    public final int STAND = 0;
    public final int FLYING = 2;

    public final int FLYING_LEFT = 4;
    public final int FLYING_RIGHT = 6;
    public final int HANG_LEFT = 8;
    public final int HANG_RIGHT = 10;

    public final int dead = 12;

    /* Number of animation frames. */
    public final int frameCount = 14;

    /**
     * Two thresholds per state, read as [state] and [state + 1] by draw.
     */
    public int[] frameDelays = 
    {
        25, 50, // Standing
        10, 20, // Front flying
        6, 12, // Left flying
        6, 12, // Right flying
        8, 16, // Left side
        8, 16, // Right side
        10, 20 // Death
    };
}
