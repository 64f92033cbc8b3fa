import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

import static org.junit.Assert.fail;

/**
 * Runs TheMain in MicroEmulator without a window, as the Siemens phone of stubs/, with RMS in
 * memory and kept apart for each test, and presses the phone's keys on its canvas.
 */
public abstract class GameHarness
{
    /**
     * press waits on the game loop only for codes below SOFT_RIGHT, which are SELECT and the
     * arrows; the soft keys -1 and -4 act at once.
     */
    static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, SELECT = -26, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62;

    private static Common emulator;

    /**
     * Whether the game keeps the sound of its options; else it is turned off at each start, since
     * MicroEmulator's MIDI player leaves a synthesizer running for every tune.
     */
    boolean sound;

    TheMain midlet;
    GameView canvas;
    GameScreen game;

    @Before
    public void newPhone()
    {
        // One emulator serves every test in the JVM. A new in-memory record store manager before
        // each test keeps saves and options apart between tests, but they are shared by the starts
        // within one test.
        if (emulator == null)
        {
            new Headless();
            emulator = (Common) MIDletBridge.getMicroEmulator();
        }
        emulator.setRecordStoreManager(new MemoryRecordStoreManager());
    }

    @After
    public void switchOff() throws Exception
    {
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet)
        {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }

    /** Starts the MIDlet as the emulator does, on the RMS of this test. */
    void start() throws Exception
    {
        // A second start in the same test destroys the running MIDlet first. The new one then
        // reads what the first saved in this test's record store.
        switchOff();
        emulator.initParams(new ArrayList<String>(Arrays.asList("--quiet", "--usesystemclassloader", "--device",
                "siemens/device.xml", "TheMain")), new DeviceEntry("Default device", null,
                DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        midlet = (TheMain) MIDletBridge.getCurrentMIDlet();
        canvas = (GameView) get(midlet, "canvas");
        game = canvas.game;
        if (!sound)
        {
            options().soundOn = false;
        }
    }

    /** Starts the MIDlet and skips both logos with select. */
    void startToMenu() throws Exception
    {
        start();
        // Each SELECT skips one logo, so two presses normally reach the menu.
        while (game.gameState == game.stateLogo)
        {
            press(SELECT);
        }
    }

    /** Start Game, then select on the help screen, then waits for play. */
    void newGame() throws Exception
    {
        startToMenu();
        press(SELECT);
        press(SELECT);
        waitFor("play", () -> game.gameState == game.statePlaying);
    }

    static int keyIndex(int code)
    {
        switch (code)
        {
            case LEFT: return 0;
            case RIGHT: return 1;
            case DOWN: return 2;
            case UP: return 3;
            default: return 4;
        }
    }

    /** Holds a key until the game has read it on a frame, then lets go of it; soft keys act at once. */
    void press(int code) throws Exception
    {
        final int k = keyIndex(code);
        canvas.keyPressed(code);
        if (code < SOFT_RIGHT)
        {
            // Waiting until a frame has read the key keeps a press shorter than a frame from being
            // lost. Waiting after release lets the next press of the same key count as a new one.
            waitFor("key read", () -> canvas.prevKeys[k]);
        }
        canvas.keyReleased(code);
        if (code < SOFT_RIGHT)
        {
            waitFor("key released", () -> !canvas.prevKeys[k]);
        }
    }

    /** Waits for a state of the game, for ten seconds at most. */
    static void waitFor(String what, Callable<Boolean> state) throws Exception
    {
        // fail throws, which ends the loop after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!state.call())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(2);
        }
    }

    interface Change
    {
        void run() throws Exception;
    }

    /** Runs a change between two frames of the game loop. */
    void betweenFrames(Change change) throws Exception
    {
        // The change can only run between frames if the game loop holds this same lock for each
        // frame.
        synchronized (canvas)
        {
            change.run();
        }
    }

    /** Clears the level of insects, so that none comes by. */
    void noInsects() throws Exception
    {
        betweenFrames(() -> insects().setMap(tileMap()));
    }

    static Object get(Object owner, String name) throws Exception
    {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones. setAccessible lets private fields be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    Player2 player() throws Exception
    {
        return (Player2) get(game, "player");
    }

    GameOptions options() throws Exception
    {
        return (GameOptions) get(game, "menu");
    }

    TileMap tileMap() throws Exception
    {
        return (TileMap) get(game, "tileMap");
    }

    LightGrid lights() throws Exception
    {
        return (LightGrid) get(game, "lights");
    }

    FlySwarm insects() throws Exception
    {
        return (FlySwarm) get(game, "hazards");
    }

    PointSpawner pickups() throws Exception
    {
        return (PointSpawner) get(game, "pickups");
    }

    /** A light spot of the level, as {x, y, lit}. */
    int[] spot(int index) throws Exception
    {
        Object light = ((Object[]) get(lights(), "lights"))[index];
        return new int[] {(Integer) get(light, "x"), (Integer) get(light, "y"), (Boolean) get(light, "lit") ? 1 : 0};
    }

    /** A spot other than the target, at the start of a level. */
    int[] plainSpot() throws Exception
    {
        // Spot 0, unless spot 0 is the target; then spot 1.
        return spot((Integer) get(lights(), "target") == 0 ? 1 : 0);
    }

    /** Puts the player on a spot and waits for the game to take it. */
    void take(int[] spot) throws Exception
    {
        final LightGrid grid = lights();
        final int count = grid.count;
        final TileMap map = tileMap();
        final Player2 player = player();
        betweenFrames(() -> player.setPosition(spot[0], spot[1], map));
        // The spot counts as taken once the count of spots left drops below what it was before the
        // move.
        waitFor("spot taken", () -> grid.count < count);
    }

    /** Puts an insect, past its grace time, on the player; the next frame they meet. */
    void insectOnPlayer() throws Exception
    {
        final FlySwarm swarm = insects();
        final Player2 player = player();
        betweenFrames(() -> {
            swarm.spawn(swarm.botKind, player.x, player.y);
            for (FlySwarm.Insect insect : swarm.insects)
            {
                // A new insect starts in stateSpawning, its grace time. Setting it to stateNormal
                // lets it meet the player on the next frame. Any other insect still in grace is
                // set the same way.
                if (insect.kind != swarm.inactiveKind && insect.state == swarm.stateSpawning)
                {
                    insect.state = swarm.stateNormal;
                }
            }
        });
    }

    /** Takes every spot of the level, which ends it. */
    void clearLevel() throws Exception
    {
        // Taken spots are skipped by their lit flag. The loop ends when no spot is left or the
        // level ends.
        for (int i = 0; game.gameState == game.statePlaying && lights().count > 0; i++)
        {
            if (spot(i)[2] == 1)
            {
                take(spot(i));
            }
        }
        waitFor("level end", () -> game.gameState == game.stateLevelEnd);
    }
}
