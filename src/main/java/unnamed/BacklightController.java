/*
 * Keeps the display backlight on by calling LCDLight.on(10000) for every reported activity,
 * whatever its code.
 */
package unnamed;

import com.samsung.util.LCDLight;

public class BacklightController implements ActivityListener {
  public final void onActivity(int code) {
    LCDLight.on(10000);
  }
}
