// Stand-in for Samsung's LCDLight (the phone's backlight), which no Maven artifact serves; only the
// member the project calls. There is no light: the last duration is kept.
package com.samsung.util;

/**
 * The phone's backlight.
 */
public class LCDLight {

	/** The duration of the last on call, -1 before any. */
	public static int onMillis = -1;

	/**
	 * Turns the backlight on for the given time.
	 */
	public static void on(int millis) {
		onMillis = millis;
	}
}
