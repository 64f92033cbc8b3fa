/*
 * Drives the title flow through the real key handling: logos, the five-row main menu, help,
 * options, credits and exit, then reads the save record straight from RMS. Each test begins on
 * empty in-memory storage, so the save and options a test sees are the ones it wrote itself. A
 * second start() within a test reuses that storage.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MenuTest extends GameHarness
{
    @Test
    public void logosShowAndSelectSkipsOneThenTheMenuAsksForTheStartTune() throws Exception
    {
        // Sound must stay on here, or start() turns it off and no start tune is asked for.
        sound = true;
        start();
        assertEquals(game.stateLogo, game.gameState);
        press(SELECT);
        assertEquals(game.stateLogo, game.gameState);
        press(SELECT);
        assertEquals(game.stateMainMenu, game.gameState);
        assertEquals("/start.mid", TuneTest.tune(game.musicPlayer));
    }

    @Test
    public void logosEndByThemselves() throws Exception
    {
        start();
        waitFor("menu", () -> game.gameState == game.stateMainMenu);
    }

    @Test
    public void upAndDownStayWithinTheFiveRowsAndSkipContinueWithoutASave() throws Exception
    {
        startToMenu();
        assertFalse(game.hasSaveGame);
        // Without a save, Continue (row 1) is skipped, so the first down goes from 0 to 2 and the
        // last stays on the bottom row 4. The ups likewise jump from 2 to 0 and stay there.
        int[] downs = {2, 3, 4, 4};
        for (int row : downs)
        {
            press(DOWN);
            assertEquals(row, game.menuSelection);
        }
        int[] ups = {3, 2, 0, 0};
        for (int row : ups)
        {
            press(UP);
            assertEquals(row, game.menuSelection);
        }
    }

    @Test
    public void startGameShowsHelpThenLevelOneStartsAndIsSaved() throws Exception
    {
        startToMenu();
        press(SELECT);
        assertEquals(game.stateHelp, game.gameState);
        press(SELECT);
        assertEquals(game.stateStart, game.gameState);
        assertEquals(1, game.levelNumber);
        waitFor("play", () -> game.gameState == game.statePlaying);
        // The save record for level 1 is already written once play begins.
        assertEquals(1, savedGame()[0]);
    }

    @Test
    public void optionsChangeAreSavedOnLeavingAndReadAtTheNextStart() throws Exception
    {
        sound = true;
        startToMenu();
        press(DOWN);
        press(SELECT);
        assertEquals(game.stateOptions, game.gameState);
        press(SELECT);
        press(DOWN);
        press(SELECT);
        press(DOWN);
        // five languages steps: round the four of them and one on
        for (int i = 0; i < 5; i++)
        {
            press(SELECT);
        }
        assertFalse(options().soundOn);
        assertFalse(options().vibrationOn);
        assertEquals(1, options().languageIndex);
        press(DOWN);
        press(DOWN);
        assertEquals(3, game.menuSelection);
        press(SELECT);
        assertEquals(game.stateMainMenu, game.gameState);

        // This is a new MIDlet on the same in-memory store. Sound was left on, so start() leaves
        // soundOn alone, and the values read back come from what the options screen stored.
        start();
        assertFalse(options().soundOn);
        assertFalse(options().vibrationOn);
        assertEquals(1, options().languageIndex);
    }

    @Test
    public void creditsScrollAndSelectOrTheirEndReturnToTheMenu() throws Exception
    {
        startToMenu();
        press(DOWN);
        press(DOWN);
        press(SELECT);
        assertEquals(game.stateCredits, game.gameState);
        waitFor("scroll", () -> (Integer) get(game, "creditsY") < 70);
        press(SELECT);
        assertEquals(game.stateMainMenu, game.gameState);

        press(DOWN);
        press(DOWN);
        press(SELECT);
        assertEquals(game.stateCredits, game.gameState);
        // Shortens the frame delay so that the whole scroll runs out well within waitFor's ten
        // seconds.
        canvas.frameDelay = 1;
        waitFor("end of the credits", () -> game.gameState == game.stateMainMenu);
        // Back at the menu, creditsY has passed more than twice the screen height plus 20 above
        // the top.
        assertTrue((Integer) get(game, "creditsY") < -(canvas.height * 2) - 20);
    }

    @Test
    public void exitDestroysTheMidletAndEndsTheGameLoop() throws Exception
    {
        startToMenu();
        final Thread loop = (Thread) get(canvas, "gameThread");
        for (int i = 0; i < 3; i++)
        {
            press(DOWN);
        }
        assertEquals(4, game.menuSelection);
        // Calls keyPressed directly rather than press(). press() waits for a frame to read the
        // key, but this key ends the game loop.
        canvas.keyPressed(SELECT);
        waitFor("the game loop to end", () -> !loop.isAlive());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    /** The newest record of the save: level, lives, score, pickups spawned. */
    static long[] savedGame() throws Exception
    {
        // Opens the store without creating it, so this fails if no save was ever written. The
        // newest record is taken to be the one whose ID is just below the next ID to be given.
        RecordStore store = RecordStore.openRecordStore("SaveGame", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                store.getRecord(store.getNextRecordID() - 1)));
        // Fields are read in the order the save writes them and widened into one long array.
        long[] save = {in.readInt(), in.readInt(), in.readLong(), in.readInt()};
        store.closeRecordStore();
        return save;
    }
}
