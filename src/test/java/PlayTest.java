/*
 * Plays level scenes through the harness: moving and jumping, scoring spots and popups, losing
 * lives to insects, pickups and the freeze, pausing, continuing a save, and game over. Each test
 * sets up its scene by writing the game's objects between frames. It then watches their fields and
 * the popup slots change under the running game loop.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayTest extends GameHarness
{
    /** Holds a key until the player has moved, and returns how far he went. */
    int hold(int code, final Player2 player) throws Exception
    {
        // Unlike press(), this keeps the key down over many frames. A change of more than 8 pixels
        // counts as a move, and the sign of the returned distance gives its direction.
        final int col = player.x;
        canvas.keyPressed(code);
        waitFor("a move", () -> Math.abs(player.x - col) > 8);
        canvas.keyReleased(code);
        return player.x - col;
    }

    @Test
    public void leftAndRightMoveUpJumpsDownStopsTheRiseAndTheFloorStopsTheFall() throws Exception
    {
        newGame();
        final Player2 player = player();
        // Insects are cleared so that no hit cuts the scene short.
        noInsects();
        assertTrue(hold(RIGHT, player) > 0);
        assertTrue(hold(LEFT, player) < 0);

        final int floor = player.y;
        press(UP);
        waitFor("a rise", () -> player.y < floor - 16);
        // Pressing down during the rise ends it early. The loop below follows the top of the jump
        // until the player has come back down.
        press(DOWN);
        int top = player.y;
        // Runs while the player still rises or stays level, or while he falls but is still
        // airborne above the floor. top keeps the highest point reached, which is the smallest y.
        while (player.y <= top || player.flying && player.y < floor)
        {
            top = Math.min(top, player.y);
            Thread.sleep(1);
        }
        // a whole jump rises over 100 pixels
        assertTrue("top " + top, top > floor - 90);
        waitFor("landing", () -> player.y == floor && !player.flying);
        // Waits a while longer to show that the floor holds him and he does not sink through it.
        Thread.sleep(200);
        assertEquals(floor, player.y);
    }

    @Test
    public void spotsScoreWithAPopupAndTheLastEndsTheLevel() throws Exception
    {
        newGame();
        final Player2 player = player();
        noInsects();
        int[] plain = plainSpot();
        int[] targetSpot = spot((Integer) get(lights(), "target"));
        take(plain);
        // A plain spot is worth 15 and the target 50, so the score goes to 15 and then to 15 + 50
        // = 65.
        assertEquals(15, player.score);
        assertTrue(popupShows("15"));
        take(targetSpot);
        assertEquals(65, player.score);
        assertTrue(popupShows("50"));
        // Popups last lifeTicks (20) updates, so both texts must go away by themselves.
        waitFor("the popups to go", () -> !popupShows("15") && !popupShows("50"));

        clearLevel();
        waitFor("start screen", () -> game.gameState == game.stateStart);
        waitFor("play", () -> game.gameState == game.statePlaying);
        assertEquals(2, game.levelNumber);
        // Level 2 is saved as soon as its play begins.
        assertEquals(2, MenuTest.savedGame()[0]);
        assertTrue(lights().count > 0);
    }

    @Test
    public void anInsectCostsALifeAndTheLevelRestartsWithItsTakenSpotsUntilTheGameIsOver() throws Exception
    {
        newGame();
        final Player2 player = player();
        // spot(0) may be the target or a plain spot. Either way it is taken here and must stay
        // taken over each restart.
        take(spot(0));
        final int left = lights().count;
        // Moves the player away from the start, so that a restart putting him back can be seen.
        betweenFrames(() -> player.setPosition(40, 40, tileMap()));
        // The game begins with two lives. The first hit leaves 1, the second 0, and the third,
        // after the loop, ends the game.
        for (int lives = 1; lives >= 0; lives--)
        {
            insectOnPlayer();
            waitFor("a life lost", () -> game.gameState == game.stateRestart);
            assertEquals(lives, player.lives);
            waitFor("play", () -> game.gameState == game.statePlaying);
            assertEquals(tileMap().startX, player.x);
            assertEquals(tileMap().startY, player.y);
            assertEquals(left, lights().count);
            assertEquals(0, spot(0)[2]);
        }
        insectOnPlayer();
        waitFor("game over", () -> game.gameState == game.stateGameOver);
        press(SELECT);
        assertEquals(game.stateMainMenu, game.gameState);
    }

    @Test
    public void pickupsComeFrom400PointsGive100OrFreezeInsectsWhichAreEatenAndRefilled() throws Exception
    {
        newGame();
        final Player2 player = player();
        final PointSpawner pickups = pickups();
        final FlySwarm swarm = insects();
        // At 399 no pickup appears within 100 ms; at 400 pickups begin.
        betweenFrames(() -> player.score = 399);
        Thread.sleep(100);
        assertEquals(pickups.inactive, pickups.sprites[0].type);
        betweenFrames(() -> player.score = 400);
        waitFor("a pickup", () -> pickups.spawned == 2);

        betweenFrames(() -> {
            // that pickup goes, and what it gave if it came down on the player and was taken
            pickups.sprites[0].type = pickups.inactive;
            player.score = 400;
            pickups.bind(player, swarm);
            pickups.spawn(player.x, player.y, pickups.typePoints);
        });
        // The pickup was spawned on the player, so taking it gives 400 + 100 = 500.
        waitFor("the points", () -> player.score == 500);
        assertTrue(popupShows("100"));

        betweenFrames(() -> pickups.spawn(player.x, player.y, pickups.typeFreeze));
        waitFor("the freeze", () -> swarm.frozen);
        final int active = swarm.activeCount;
        final FlySwarm.Insect insect = swarm.insects[0];
        // While frozen, an insect that meets the player is eaten for 20 points (500 + 20 = 520)
        // and drops out of the active count.
        betweenFrames(() -> {
            insect.x = player.x;
            insect.y = player.y;
            insect.state = swarm.stateNormal;
        });
        waitFor("the insect eaten", () -> player.score == 520);
        assertTrue(popupShows("20"));
        assertEquals(active - 1, swarm.activeCount);

        // Makes the freeze end on the next frame, after which the eaten insect is replaced.
        betweenFrames(() -> swarm.freezeTimer = 1);
        waitFor("a refill", () -> swarm.activeCount == active);
        boolean fromSpot6 = false;
        // The pixel values 8 and 112 are cells 1 and 14 times 8, with 4 pixels of slack.
        for (FlySwarm.Insect refill : swarm.insects)
        {
            // the level's spots 6 stand at (1, 1) and (14, 1)
            fromSpot6 |= refill.state == swarm.stateSpawning && Math.abs(refill.y - 8) < 4
                    && (Math.abs(refill.x - 8) < 4 || Math.abs(refill.x - 112) < 4);
        }
        assertTrue(fromSpot6);
    }

    @Test
    public void theRightSoftKeyPausesAndResumesTheLeftOneLeavesForTheMenuAndTheHostPausesToo() throws Exception
    {
        newGame();
        final Player2 player = player();
        noInsects();
        // Soft keys act at once, so press() returns without waiting for a frame.
        press(SOFT_RIGHT);
        assertTrue(game.paused);
        int col = player.x;
        // Uses direct key calls, since a paused game may not read keys on a frame. Holding the key
        // for 300 ms while paused must leave x unchanged.
        canvas.keyPressed(RIGHT);
        Thread.sleep(300);
        canvas.keyReleased(RIGHT);
        assertEquals(col, player.x);
        // The host's pauseApp on an already paused game keeps it paused.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertTrue(game.paused);
        press(SOFT_RIGHT);
        assertFalse(game.paused);
        assertTrue(hold(RIGHT, player) > 0);

        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertTrue(game.paused);
        // From a host pause, the left soft key both clears the pause and leaves for the menu.
        press(SOFT_LEFT);
        assertFalse(game.paused);
        assertEquals(game.stateMainMenu, game.gameState);
    }

    @Test
    public void continueBringsBackTheSavedLevelLivesAndScore() throws Exception
    {
        newGame();
        final Player2 player = player();
        noInsects();
        clearLevel();
        waitFor("level 2", () -> game.gameState == game.statePlaying);
        // The score on entering level 2, before the hit.
        long score = player.score;
        insectOnPlayer();
        waitFor("a life lost", () -> game.gameState == game.stateRestart);
        waitFor("play", () -> game.gameState == game.statePlaying);
        // Pauses, then leaves for the menu. A save must now exist.
        press(SOFT_RIGHT);
        press(SOFT_LEFT);
        assertTrue(game.hasSaveGame);

        // A fresh MIDlet on the same storage. Two selects pass the logos, and because a save
        // exists, the first down now lands on Continue, row 1.
        start();
        press(SELECT);
        press(SELECT);
        press(DOWN);
        assertEquals(1, game.menuSelection);
        press(SELECT);
        waitFor("play", () -> game.gameState == game.statePlaying);
        assertEquals(2, game.levelNumber);
        // The game began with two lives, so a count of 2 means the life lost in level 2 is not
        // what Continue brings back.
        assertEquals(2, player().lives);
        assertEquals(score, player().score);
    }

    @Test
    public void gameOverShowsTheScoreAndKeepsANewHighScoreAndUpLeavesWithContinueGreyedOut() throws Exception
    {
        newGame();
        final Player2 player = player();
        // A plain spot gives 15, the only points of this game, so 15 becomes the high score.
        take(plainSpot());
        // Loses every life and then takes one more hit, lives + 1 hits in all, waiting for play
        // before each.
        for (int life = player.lives; life >= 0; life--)
        {
            waitFor("play", () -> game.gameState == game.statePlaying);
            insectOnPlayer();
            waitFor("a life lost", () -> game.gameState != game.statePlaying);
        }
        waitFor("game over", () -> game.gameState == game.stateGameOver);
        assertEquals(15, game.highScore);
        // Up on the game-over screen returns to the menu, and the save is gone, so Continue is
        // skipped again.
        press(UP);
        assertEquals(game.stateMainMenu, game.gameState);
        assertFalse(game.hasSaveGame);

        // The next start reads the high score back from storage.
        start();
        assertEquals(15, game.highScore);
    }

    boolean popupShows(String text)
    {
        try
        {
            // Reads the slots of the Popups object. A slot with life under 1 is free, and the old
            // text left in it does not count.
            for (Object popup : (Object[]) get(get(game, "floatingText"), "popups"))
            {
                if ((Integer) get(popup, "life") > 0 && text.equals(get(popup, "text")))
                {
                    return true;
                }
            }
            return false;
        }
        catch (Exception e)
        {
            // Reflection's checked exceptions are rethrown unchecked, so this method can be used
            // in plain asserts.
            throw new RuntimeException(e);
        }
    }
}
