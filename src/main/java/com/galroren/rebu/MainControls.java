package com.galroren.rebu;

import android.widget.Switch;

/**
 * The main screen's controls and states that the background services read and reset.
 */
public class MainControls {
    // The surge-alert service's switch.
    public static Switch dinamicaSwitch;
    // Whether the GPS provider is on, as the services last saw it.
    public static boolean locationActive = false;
    public static boolean locationEnabled = false;
}
