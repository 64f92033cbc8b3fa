/*
 * Stand-in for Siemens' API, which no registry serves: it hands each player on to MicroEmulator's
 * javax.microedition.media player, which plays MIDI through Java Sound.
 */
package com.siemens.mp.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;

public class Manager
{
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
    {
        // MicroEmulator knows MIDI only as "audio/midi".
        if (type.equals("audio/x-mid"))
        {
            type = "audio/midi";
        }
        javax.microedition.media.Player player = javax.microedition.media.Manager.createPlayer(stream, type);
        if (player == null)
        {
            throw new MediaException("No player for " + type);
        }
        return new EmulatorPlayer(player);
    }

    /**
     * A Siemens player over an emulator player; the emulator's events reach the Siemens
     * listeners with this player.
     */
    private static class EmulatorPlayer implements Player
    {
        private final javax.microedition.media.Player player;

        EmulatorPlayer(javax.microedition.media.Player player)
        {
            this.player = player;
        }

        public void realize() throws MediaException
        {
            player.realize();
        }

        public void start() throws MediaException
        {
            player.start();
        }

        public void stop() throws MediaException
        {
            player.stop();
        }

        public void close()
        {
            player.close();
        }

        public void deallocate()
        {
            player.deallocate();
        }

        public void setLoopCount(int count)
        {
            player.setLoopCount(count);
        }

        public void addPlayerListener(final PlayerListener playerListener)
        {
            player.addPlayerListener(new javax.microedition.media.PlayerListener()
            {
                public void playerUpdate(javax.microedition.media.Player source, String event, Object eventData)
                {
                    playerListener.playerUpdate(EmulatorPlayer.this, event, eventData);
                }
            });
        }
    }
}
