// Stand-in for the Nokia UI API's DeviceControl (the phone's backlight), which no Maven artifact
// serves; only the member the project calls. There is no light: the last level is kept.
package com.nokia.mid.ui;

/**
 * The phone's backlight.
 */
public class DeviceControl {

	/** The level of the last setLights call, -1 before any. */
	public static int lightLevel = -1;

	/**
	 * Sets light num (0 = the display backlight) to level, 0 (off) to 100.
	 */
	public static void setLights(int num, int level) {
		lightLevel = level;
	}
}
