import com.siemens.mp.color_game.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that runs the fixed-rate game loop on its own thread and turns key events into the keys
 * array read by GameScreen.
 */
public class GameView extends GameCanvas implements Runnable
{
    /**
     * Application canvas width.
     */
    public int width = this.getWidth();

    public int centerX = this.getWidth() / 2;

    /**
     * Application canvas height.
     */
    public int height = this.getHeight();

    public int centerY = this.getHeight() / 2;

    /**
     * Thread implementation.
     */
    private volatile Thread gameThread;

    /**
     * Application update delay.
     */
    public int frameDelay = 85;

    /**
     * Main MIDlet variable.
     */
    public TheMain main = null;

    /**
     * Application keyboard keys.
     */
    public final int keyLeft   = 0,
                     keyRight  = 1,
                     keyDown   = 2,
                     keyUp     = 3,
                     keyFire   = 4,
                     keyCount  = keyFire + 1;

    /**
     * Application keyboard keys, boolean values.
     */
    public boolean[] keys, prevKeys;

    /**
     * Game screens.
     */
    public GameScreen game;

    /**
     * @param midlet The main class of the application.
     */
    public GameView(TheMain midlet)
    {
        // false keeps the normal key events, so keyPressed and keyReleased get called.
        super(false);

        this.main = midlet;

        /**
         * Create game-screen.
         */
        this.game = new GameScreen();

        /**
         * Attach GameView class so it can
         * be accessed from it.
         */
        this.game.attach(this);

        this.keys = new boolean[this.keyCount];
        this.prevKeys = new boolean[this.keyCount];

        for(int i = 0; i < this.keyCount; i++)
        {
            this.prevKeys[i] = this.keys[i] = false;
        }

        /**
         * Create and start application thread.
         */
        this.gameThread = new Thread(this);
        // The thread starts from within the constructor, so game and the key arrays must already
        // exist before this line.
        this.gameThread.start();
    } // constructor

    public void stop()
    {
        // run ends its loop at the first frame that finds gameThread cleared.
        this.gameThread = null;
    }

    /**
     * Redraw canvas.
     * 
     * @param g Graphics context
     */
    public void paint(Graphics g)
    {
        /**
         * Delegate paint to game-screen.
         */
        this.game.paint(g);
    }

    /**
     * Return control to midlet.
     */
    public void exit()
    {
        this.main.exit();
    }

    /**
     * Raw key codes for the soft keys, compared before mapping to game actions.
     */
    private final int softKeyLeft  = -1,
                      softKeyRight = -4;

    public void keyPressed(int key)
    {
        int action = this.getGameAction(key);

        // The right soft key toggles the pause while playing.
        if (key == this.softKeyRight && 
            this.game.gameState == this.game.statePlaying)
        {
            this.game.togglePause();

            return;
        }
        else if (key == this.softKeyLeft &&
                 this.game.paused)
        {
            /* Resume the game, and return to Menu. */
            this.game.togglePause();
            this.game.showMenu();

            return;
        }

        if (
            action == this.FIRE || 
            key == this.softKeyLeft
           )
        {
            this.keys[this.keyFire] = true;
        }

        if (action == this.LEFT)
        {
            this.keys[this.keyLeft] = true;
        }

        if (action == this.RIGHT)
        {
            this.keys[this.keyRight] = true;
        }

        if (action == this.UP)
        {
            this.keys[this.keyUp] = true;
        }

        if (action == this.DOWN)
        {
            this.keys[this.keyDown] = true;
        }
    }

    public void keyReleased(int key)
    {       
        int action = this.getGameAction(key);

        if (action == this.FIRE || 
            key == this.softKeyLeft)
        {
            this.keys[this.keyFire] = false;
        }

        if (action == this.LEFT)
        {
            this.keys[this.keyLeft] = false;
        }

        if (action == this.RIGHT)
        {
            this.keys[this.keyRight] = false;
        }

        if (action == this.UP)
        {
            this.keys[this.keyUp] = false;
        }

        if (action == this.DOWN)
        {
            this.keys[this.keyDown] = false;
        }
    }

    /**
     * Application updates are coordinated
     * using this thread.
     */
    public void run()
    {
        long startTime;

        for (;;) 
        {
            /**
             * Remember frame start time.
             */
            startTime = System.currentTimeMillis();

            /**
             * Update game screen.
             */
            updateGame();

            // Stopped, during this update or before it: the display may be gone, so nothing is
            // painted again.
            if (this.gameThread == null)
            {
                return;
            }

            // Redraw this.
            this.repaint();

            // Force immediate paint() call.
            this.serviceRepaints();

            /**
             * Delay current animation thread.
             */
            long diff = System.currentTimeMillis() - startTime;

            // Targets one frame per frameDelay ms: a 20 ms update waits another 65 ms. Overlong
            // frames only yield, with no catch-up.
            if(diff < this.frameDelay)
            {
                // wait needs this object's monitor, and updateGame holds the same lock, so the two
                // never overlap.
                synchronized(this)
                {
                    try 
                    {
                        // Wait until animation timing.
                        this.wait(this.frameDelay - diff);
                    } 
                    catch(Exception ex) 
                    {
                        // Interruptions are ignored.
                    }
                }
            }
            else 
            {
                // Force thread rescheduling.
                    Thread.yield();
            }
        } // animation loop, left when stopped
    }

    /**
     * Update game screen and players
     * attributes.
     */
    private synchronized void updateGame()
    {
        /**
         * Delegate update workload to game-screen.
         */
        this.game.update();

        // prevKeys gets this frame's keys after the update, so game code can compare keys to
        // prevKeys to detect a fresh press.
        for(int i = 0; i < this.keyCount; i++)
        {
            this.prevKeys[i] = this.keys[i];
        }
    }
}
