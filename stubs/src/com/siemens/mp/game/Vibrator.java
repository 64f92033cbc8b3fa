/*
 * Stand-in for Siemens' vibration motor, a device that the emulator does not have: it prints
 * each request on standard output.
 */
package com.siemens.mp.game;

public class Vibrator
{
    public void triggerVibrator(int duration)
    {
        System.out.println("Vibrator: " + duration + " ms");
    }
}
