/*
 * Checks which MIDI tune the game asks for at each event by naming the tune of its current music
 * player. The name is found by comparing the tick length of the Java Sound sequence inside
 * MicroEmulator's player with that of each tune resource in turn, so the five tunes must differ in
 * length. One test follows every event with sound on; the other turns sound off and expects no
 * player at all.
 */
import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TuneTest extends GameHarness
{
    static final String[] TUNES = {"/start.mid", "/lostlife.mid", "/gameover.mid", "/endlevel.mid", "/bonus.mid"};

    /** The tune that a game's player was made for, known by its length; null for none. */
    static String tune(Object siemensPlayer) throws Exception
    {
        if (siemensPlayer == null)
        {
            return null;
        }
        // The game's Siemens player wraps the emulator's player in its field player, and that
        // player's sequence field holds the loaded MIDI.
        long length = ((Sequence) get(get(siemensPlayer, "player"), "sequence")).getTickLength();
        for (String name : TUNES)
        {
            if (MidiSystem.getSequence(TuneTest.class.getResourceAsStream(name)).getTickLength() == length)
            {
                return name;
            }
        }
        // A length that matches no resource gives "?", which fails any name it is compared with.
        return "?";
    }

    /** Waits for the game to ask for a tune, and checks that it plays. */
    void plays(final String name) throws Exception
    {
        waitFor(name, () -> {
            Object playing = game.musicPlayer;
            // The player must also be started, not just created.
            return name.equals(tune(playing)) && ((Player) get(playing, "player")).getState() == Player.STARTED;
        });
    }

    @Test
    public void eachEventPlaysItsTuneAlsoAfterATuneHasEnded() throws Exception
    {
        sound = true;
        startToMenu();
        plays("/start.mid");
        // Lets the start tune finish, so that every later tune is asked for after one has ended.
        waitFor("the start tune to end", () -> game.musicPlayer == null);
        press(SELECT);
        press(SELECT);
        waitFor("play", () -> game.gameState == game.statePlaying);
        clearLevel();
        plays("/endlevel.mid");
        waitFor("play", () -> game.gameState == game.statePlaying);
        final Player2 player = player();
        final PointSpawner pickups = pickups();
        // A points pickup spawned on the player is taken at once and asks for the bonus tune.
        betweenFrames(() -> pickups.spawn(player.x, player.y, pickups.typePoints));
        plays("/bonus.mid");
        insectOnPlayer();
        plays("/lostlife.mid");
        waitFor("play", () -> game.gameState == game.statePlaying);
        // Loses the remaining lives plus one more hit to reach game over.
        for (int life = player.lives; life >= 0; life--)
        {
            waitFor("play", () -> game.gameState == game.statePlaying);
            insectOnPlayer();
            waitFor("a life lost", () -> game.gameState != game.statePlaying);
        }
        plays("/gameover.mid");
    }

    @Test
    public void noTuneWhileSoundIsOff() throws Exception
    {
        sound = true;
        startToMenu();
        // Goes down to Options; the first select enters it and the second turns sound off. Three
        // downs then reach the row that leaves.
        press(DOWN);
        press(SELECT);
        press(SELECT);
        for (int i = 0; i < 3; i++)
        {
            press(DOWN);
        }
        press(SELECT);
        assertEquals(false, options().soundOn);
        // The start tune began before sound went off, so it is left to run out first.
        waitFor("the start tune to end", () -> game.musicPlayer == null);
        press(SELECT);
        press(SELECT);
        waitFor("play", () -> game.gameState == game.statePlaying);
        final Player2 player = player();
        final PointSpawner pickups = pickups();
        betweenFrames(() -> pickups.spawn(player.x, player.y, pickups.typePoints));
        // This is a fresh game, so the pickup's 100 points make up the whole score.
        waitFor("the bonus", () -> player.score == 100);
        insectOnPlayer();
        waitFor("a life lost", () -> game.gameState == game.stateRestart);
        waitFor("play", () -> game.gameState == game.statePlaying);
        clearLevel();
        // With sound off, none of the events since has made a music player.
        assertNull(game.musicPlayer);
    }
}
