/*
 * Runs a fixed pool of flying and walking insects on a tile map. spawn fills the first free slot,
 * update moves each live insect and counts down its spawn grace, draw animates and paints it, and
 * collide resolves contact with the player. Positions are kept in fixed point (pixelX/pixelY,
 * eight units per unit of x/y) and rebuilt into x/y after each move. activeCount and peakCount are
 * shared by spawn, collide and update: while activeCount is below peakCount, each unfrozen update
 * calls shooter.fire. setMap must run before update, since the move helpers read tileMap.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fixed pool of insects. A slot is free when its kind is inactiveKind. A new insect starts
 * blinking in stateSpawning for freezeLength ticks before it can hurt the player.
 */
public class FlySwarm
{
    /**
     * Slots are reused in place: the eight Insect objects are created once and are taken or freed
     * only by changing kind.
     */
    public Insect[] insects;
    private Random random;
    private TileMap tileMap;
    /**
     * Indexed [condition][kind][edge]: edge 0 is the animTick past which the second frame shows,
     * and edge 1 is the animTick past which the cycle wraps.
     */
    private int[][][] frameSizes;
    private Image[][] flyImages;
    private Image[][] botImages;

    /**
     * Image arrays use the same [condition][frame] layout that draw indexes with condition and
     * natural.
     */
    public FlySwarm()
    {
        this.random = new Random();

        this.insects = new Insect[this.maxInsects];

        for(int i = 0; i < this.maxInsects; i++)
        {
            this.insects[i] = new Insect();
        }

        // A fly moving left uses {8, 14}: animTick 0 to 8 shows frame 0, 9 to 14 shows frame 1,
        // and at 15 the tick wraps.
        this.frameSizes = new int[4][2][2];

        this.frameSizes[0][0][0] = 8;
        this.frameSizes[0][0][1] = 14;

        this.frameSizes[1][0][0] = 8;
        this.frameSizes[1][0][1] = 14;

        this.frameSizes[2][0][0] = 8;
        this.frameSizes[2][0][1] = 16;

        this.frameSizes[0][1][0] = 10;
        this.frameSizes[0][1][1] = 20;

        this.frameSizes[1][1][0] = 10;
        this.frameSizes[1][1][1] = 20;

        this.frameSizes[2][1][0] = 8;
        this.frameSizes[2][1][1] = 16;

        this.frameSizes[3][1][0] = 12;
        this.frameSizes[3][1][1] = 24;


        this.frameSizes[3][0][0] = 12;
        this.frameSizes[3][0][1] = 24;

        this.flyImages = new Image[4][2];
        this.botImages = new Image[4][2];

        try
        {
            this.flyImages[0][0] = Image.createImage("/flyleftside01.png");
            this.flyImages[0][1] = Image.createImage("/flyleftside02.png");
            this.flyImages[1][0] = Image.createImage("/flyrightside01.png");
            this.flyImages[1][1] = Image.createImage("/flyrightside02.png");
            this.flyImages[2][0] = Image.createImage("/flyfreez01.png");
            this.flyImages[2][1] = Image.createImage("/flyfreez02.png");
            this.flyImages[3][0] = Image.createImage("/flydeath01.png");
            this.flyImages[3][1] = Image.createImage("/flydeath02.png");

            this.botImages[0][0] = Image.createImage("/botleftside01.png");
            this.botImages[0][1] = Image.createImage("/botleftside02.png");
            this.botImages[1][0] = Image.createImage("/botrightside01.png");
            this.botImages[1][1] = Image.createImage("/botrightside02.png");
            this.botImages[2][0] = Image.createImage("/botfreez01.png");
            this.botImages[2][1] = Image.createImage("/botfreez02.png");
            this.botImages[3][0] = Image.createImage("/botdeath01.png");
            this.botImages[3][1] = Image.createImage("/botdeath02.png");
        }
        catch (IOException e)
        {
            // Images that fail to load are left empty.
        }
    }

    /**
     * Setting every kind to inactiveKind is enough to empty the pool, since spawn and every loop
     * test only kind.
     */
    public void setMap(TileMap tileMap)
    {
        this.tileMap = tileMap;
        this.frozen = false;

        this.activeCount = 0;
        this.peakCount = 0;

        for(int i = 0; i < this.maxInsects; i++)
        {
            this.insects[i].kind = this.inactiveKind;
        }
    }

    /**
     * Per-slot record: kind picks fly or bot, state and timer hold the spawn grace and dying
     * phases, and animTick drives draw.
     */
    public class Insect
    {
        public int kind;
        public int state;
        public int timer;
        public int x;
        public int y;
        public int velocityX;
        public int velocityY;
        /**
         * Fixed-point position, eight units per unit of x/y; velocity is added here, so a velocity
         * of 3 moves x by 3/8 per tick.
         */
        public int pixelX;
        public int pixelY;
        public int animTick;
    }
    
    /**
     * Lowered by collide when an insect is eaten, not later when draw frees its slot.
     */
    public int activeCount;
    /**
     * Highest activeCount since setMap; update compares activeCount against it.
     */
    public int peakCount;

    /**
     * While set, update only counts freezeTimer down, so insects stop moving and spawn grace
     * timers pause.
     */
    public boolean frozen;
    public int freezeTimer;
    public final int maxInsects = 8;
    public final int inactiveKind = -1;

    public final int flyKind = 0;
    public final int botKind = 1;

    public final int stateNormal = 0;
    public final int stateSpawning = 1;
    public final int stateDying = 2;
    public final int kindThree = 3;

    /**
     * When all eight slots are taken, the call does nothing and the counters stay unchanged.
     */
    public void spawn(int kind, int x, int y)
    {
        for(int i = 0; i < this.maxInsects; i++)
        {
            if(this.insects[i].kind == this.inactiveKind)
            {
                this.insects[i].kind = kind;
                this.insects[i].x = x;
                this.insects[i].y = y;
                // The char cast makes the random value non-negative, so % 6 gives 0 to 5 and the
                // velocity 3 down to -2; a result of 0 (random value 3) is replaced by 1, so the
                // insect always moves sideways.
                this.insects[i].velocityX = 3 - (char)this.random.nextInt() % 6;

                if(this.insects[i].velocityX == 0)
                {
                    this.insects[i].velocityX = 1;
                }

                if(kind == this.flyKind)
                {
                    this.insects[i].velocityY = 3 - (char)this.random.nextInt() % 6;

                    if(this.insects[i].velocityY == 0)
                    {
                        this.insects[i].velocityY = 1;
                    }
                }
                else
                {
                    this.insects[i].velocityY = 0;
                }

                // Stored in fixed point so that later sub-unit steps keep their remainder; x 10
                // becomes pixelX 80.
                this.insects[i].pixelX = x << 3;
                this.insects[i].pixelY = y << 3;

                // Random start phase in the range 0 to 15, so insects spawned together do not
                // animate in step.
                this.insects[i].animTick = (char)this.random.nextInt() % 16;
                this.insects[i].state = this.stateSpawning;
                this.insects[i].timer = this.freezeLength;

                this.activeCount++;

                if(this.activeCount > peakCount)
                {
                    this.peakCount = activeCount;
                }

                break;
            }
        }
    }

    /**
     * The vertical speed flips when the tile above or below on the leading side is blocked, and
     * the horizontal speed flips when the tile ahead is blocked; after that both axes are clamped
     * to the map.
     */
    private void moveFly(Insect insect)
    {
        if(!this.isFreeBelow(insect.x, insect.y, insect.velocityX < 0) ||
           !this.isFreeAbove(insect.x, insect.y, insect.velocityX < 0))
        {
            insect.velocityY = -insect.velocityY;
        }

        if(!this.isFreeAhead(insect.x, insect.y, insect.velocityX < 0))
        {
            insect.velocityX = -insect.velocityX;
        }

        // Check borders.
        int newX = insect.pixelX + insect.velocityX;

        if(newX < 0)
        {
            insect.pixelX = 0;
            insect.velocityX = -insect.velocityX;
        }
        else if((newX >> 3) > 113)
        {
            // 896 is 112 * 8, so x is held at 112 after any step that would pass 113; for example,
            // newX 912 gives 114 and is pulled back.
            insect.pixelX = 896;
            insect.velocityX = -insect.velocityX;
        }
        else
        {
            insect.pixelX = newX;
        }

        int newY = insect.pixelY + insect.velocityY;

        if(newY < 0)
        {
            insect.pixelY = 0;
            insect.velocityY = -insect.velocityY;
        }
        else if((newY >> 3) > 139)
        {
            // 1104 is y 138 (138 * 8), just inside the bottom limit.
            insect.pixelY = 1104;
            insect.velocityY = -insect.velocityY;
        }
        else
        {
            insect.pixelY = newY;
        }

        // x and y are derived only from the fixed-point values, so the remainder below one unit is
        // dropped.
        insect.x = insect.pixelX >> 3;
        insect.y = insect.pixelY >> 3;
    }

    /**
     * movingLeft picks the leading edge: only that edge's tile decides. The result is
     * true when that tile is free.
     */
    private boolean isFreeAhead(int x, int y, boolean movingLeft)
    {
        int leftX = x >> 3;
        int rightX = (x + 16) >> 3;
        int midY = (y + 8) >> 3;

        return ((this.tileMap.isFree(leftX, midY) && movingLeft) ||
                (this.tileMap.isFree(rightX, midY) && !movingLeft));
    }

    /**
     * Tests the row just under a 16-unit box. With x 20 and y 40, movingLeft checks tile (2, 7),
     * and otherwise tile (4, 7).
     */
    private boolean isFreeBelow(int x, int y, boolean movingLeft)
    {
        int leftX = x >> 3;
        int rightX = (x + 16) >> 3;
        int bottomY = (y + 16) >> 3;

        return ((this.tileMap.isFree(leftX, bottomY) && movingLeft) ||
                (this.tileMap.isFree(rightX, bottomY) && !movingLeft));
    }

    /**
     * Same leading-edge rule as isFreeBelow, but on the row that holds the top of the box.
     */
    private boolean isFreeAbove(int x, int y, boolean movingLeft)
    {
        int leftX = x >> 3;
        int rightX = (x + 16) >> 3;
        int topY = y >> 3;

        return ((this.tileMap.isFree(leftX, topY) && movingLeft) ||
                (this.tileMap.isFree(rightX, topY) && !movingLeft));
    }

    /**
     * Bots change y only through the one-step drop; that drop snaps pixelY to a whole y and skips
     * the horizontal step for that tick.
     */
    private void moveBot(Insect insect)
    {
        boolean moved = false;

        // Free ground on the leading side with free ground on the trailing side makes the bot drop
        // one pixel. If only the leading side is free it turns back instead of walking off the
        // ledge.
        if(this.isFreeBelow(insect.x, insect.y, insect.velocityX < 0))
        {
            if (this.isFreeBelow(insect.x, insect.y, insect.velocityX > 0))
            {
                insect.y++;
                insect.pixelY = insect.y << 3;
                moved = true;
            }
            else
            {
                insect.velocityX = -insect.velocityX;
            }
        }

        // Uses the same edge clamp as moveFly, so bots also stay between x 0 and 112.
        if (!moved)
        {
            // Check borders before reposition.
            int newX = insect.pixelX + insect.velocityX;

            if(newX < 0)
            {
                insect.pixelX = 0;
                insect.velocityX = -insect.velocityX;
            }
            else if((newX >> 3) > 113)
            {
                insect.pixelX = 896;
                insect.velocityX = -insect.velocityX;
            }
            else
            {
                insect.pixelX = newX;
            }
        }

        insect.x = insect.pixelX >> 3;
        insect.y = insect.pixelY >> 3;
    }

    private void tickState(int index)
    {
        // stateSpawning counts down the spawn grace timer; at zero the insect turns to stateNormal
        // and can collide.
        if(this.insects[index].state == this.stateSpawning)
        {
            this.insects[index].timer--;

            if(this.insects[index].timer < 1)
            {
                this.insects[index].state = this.stateNormal;
            }
        }
    }

    /**
     * A frozen swarm returns early: nothing moves, shooter.fire is not called and tickState does
     * not run until freezeTimer reaches zero.
     */
    public void update(Shooter shooter)
    {
        if(this.frozen)
        {
            this.freezeTimer--;

            if(this.freezeTimer < 1)
            {
                this.frozen = false;
            }

            return;
        }

        /* Refill while fewer insects are active than the peak. */
        if(this.activeCount < this.peakCount)
        {
            // Called at most once per tick, and again on every tick that the count stays below the
            // peak.
            shooter.fire(this);
        }

        /* Update active insects. */
        for(int i = 0; i < this.maxInsects; i++)
        {
            // The cases are the final constants above; any other kind is ignored.
            switch (this.insects[i].kind)
            {
                case inactiveKind:

                    /* Empty insect slot. */
                    break;

                case flyKind:
                    this.moveFly(this.insects[i]);
					// Runs after the move, so an insect in its grace period still moves, and only
					// collide skips it.
					this.tickState(i);
                    break;
                case botKind:
                    this.moveBot(this.insects[i]);
					this.tickState(i);
                    break;
                    default:
            }
        } // end insects updating.
    }

    public final int freezeLength = 50;
    public final int maxFrameTicks = 200;

    /**
     * Blinks by showing 3 ticks out of every 5. Spawning insects blink by their grace timer (50
     * visible, 49 and 48 hidden, 47 visible), and all insects blink during the last freezeLength
     * ticks of a freeze.
     */
    private boolean isVisible(int index)
    {
        if(this.insects[index].state == this.stateSpawning)
        {
            if(this.insects[index].timer % 5 < 3)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else if(this.frozen && this.freezeTimer < this.freezeLength)
        {
            if(this.freezeTimer % 5 < 3)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * originX and originY shift map coordinates to the screen, and maxX and maxY bound the view;
     * animation, including the freeing of dying slots, advances only for insects inside those
     * bounds.
     */
    public void draw(Graphics g, int originX, int originY, int maxX, int maxY)
    {
        for(int i = 0; i < this.maxInsects; i++)
        {
            if(this.insects[i].kind == this.inactiveKind)
            {
                continue;
            }

            int tempX = this.insects[i].x + originX;
            int tempY = this.insects[i].y + originY;

            // A sprite starting as far left as -15 still overlaps the screen, so it is kept.
            if((tempX > -16 && tempX < maxX) &&
               (tempY > -16 && tempY < maxY))
            {
                int natural = 0;
                int condition = 0;

                // Condition 0 = moving left, 1 = moving right, 2 = frozen, 3 = dying
                if(this.insects[i].state == this.stateDying)
                {
                    condition = 3;
                }
                else if(this.frozen)
                {
                    condition = 2;
                }
                else if(this.insects[i].velocityX > 0)
                {
                    condition = 1;
                }

                // natural picks the second image of the pair once the tick passes the condition's
                // first edge.
                if(this.insects[i].animTick >
                  this.frameSizes[condition][this.insects[i].kind][0])
                {
                    natural = 1;
                }

                // On wrap the tick restarts, but natural was already chosen, so this frame still
                // shows the second image.
                if(this.insects[i].animTick >
                  this.frameSizes[condition][this.insects[i].kind][1])
                {
                    this.insects[i].animTick = 0;

                    // A dying insect (stateDying) frees its slot once its death animation wraps.
                    if(this.insects[i].state == stateDying)
                    {
                        // The slot is freed before the image is chosen, so the switch below falls
                        // to default and this frame is not drawn.
                        this.insects[i].kind = this.inactiveKind;
                    }
                }

                this.insects[i].animTick++;

                if(this.isVisible(i))
                {
                    switch (this.insects[i].kind)
                    {
                        case flyKind:
                            g.drawImage(this.flyImages[condition][natural], tempX, tempY, Graphics.TOP | Graphics.LEFT);
                            break;

                        case botKind:
                            g.drawImage(this.botImages[condition][natural], tempX, tempY, Graphics.TOP | Graphics.LEFT);
                            break;

                        default:
                            break;
                    }
                }
            } // end if sprite on-screen
        } // end insects drawing
    }

    /**
     * Only insects in stateNormal count, so spawning and dying ones pass through the player.
     * Overlap means x and y distances below width - 2 and height - 2, which is 14 for a 16-unit
     * player.
     */
    public void collide(Player2 player, GameScreen game)
    {
        for (int i = 0; i < this.maxInsects; i++)
        {
            /* Scan active and normal insects. */
            if (this.insects[i].kind > this.inactiveKind &&
                this.insects[i].state == this.stateNormal)
            {
                int diff_x = Math.abs(player.x -
                                      this.insects[i].x);

                int diff_y = Math.abs(player.y -
                                      this.insects[i].y);

                if (diff_x < player.width - 2 &&
                    diff_y < player.height - 2)
                {
                    if(!this.frozen)
                    {
                        // Player eaten by insect.
                        game.loseLife();

                        // The scan stops at the first insect that reaches the player, so one call
                        // costs at most one life.
                        return;
                    }
                    else
                    {
                        // Player ate the insect.
                        this.insects[i].state = this.stateDying;
                        // The slot stays taken until draw wraps the death animation, but the lower
                        // count lets update call shooter.fire at once.
                        this.activeCount--;

                        game.showBonus20(this.insects[i].x,
                                         this.insects[i].y);
                    }
                }
            }
        }
    }

    /**
     * Freezes the whole swarm for 200 update ticks; isVisible blinks the insects over the last
     * freezeLength (50) of those ticks.
     */
    public void freeze()
    {
        this.frozen = true;

        this.freezeTimer = 200;
    }
}
