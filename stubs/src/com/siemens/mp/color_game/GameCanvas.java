/*
 * Stand-in for Siemens' API, which no registry serves: Siemens' GameCanvas under its own name,
 * handing on to MIDP 2's GameCanvas as MicroEmulator serves it. As on the phone, the keys
 * 2, 4, 6 and 8 give the joystick's game actions UP, LEFT, RIGHT and DOWN.
 */
package com.siemens.mp.color_game;

public abstract class GameCanvas extends javax.microedition.lcdui.game.GameCanvas
{
    protected GameCanvas(boolean suppressKeyEvents)
    {
        super(suppressKeyEvents);
    }

    public int getGameAction(int keyCode)
    {
        switch (keyCode)
        {
            case KEY_NUM2: return UP;
            case KEY_NUM4: return LEFT;
            case KEY_NUM6: return RIGHT;
            case KEY_NUM8: return DOWN;
            default: return super.getGameAction(keyCode);
        }
    }
}
