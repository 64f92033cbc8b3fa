/*
 * Stand-in for Siemens' API, which no registry serves: the player of one tune, made by
 * Manager.createPlayer.
 */
package com.siemens.mp.media;

import javax.microedition.media.MediaException;

public interface Player
{
    void realize() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    void close();

    void deallocate();

    void setLoopCount(int count);

    void addPlayerListener(PlayerListener playerListener);
}
