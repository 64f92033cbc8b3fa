/*
 * Stand-in for Siemens' API, which no registry serves: Siemens' GameCanvas under its own name,
 * handing on to MIDP 2's GameCanvas as MicroEmulator serves it.
 */
package com.siemens.mp.color_game;

public abstract class GameCanvas extends javax.microedition.lcdui.game.GameCanvas
{
    protected GameCanvas(boolean suppressKeyEvents)
    {
        super(suppressKeyEvents);
    }
}
