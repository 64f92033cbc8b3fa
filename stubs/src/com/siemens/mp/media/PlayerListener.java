/*
 * Stand-in for Siemens' API, which no registry serves: the listener that a Player tells of its
 * events, such as "endOfMedia".
 */
package com.siemens.mp.media;

public interface PlayerListener
{
    void playerUpdate(Player player, String event, Object eventData);
}
