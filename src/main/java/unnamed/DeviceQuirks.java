/*
 * Adjusts the canvas and display for specific handsets by checking system properties and probing
 * for classes. applyQuirks runs checkPlatform first and then marks layout as needed unless the
 * platform string names Sony Ericsson or Nokia.
 */
package unnamed;

public final class DeviceQuirks {

    public static void applyQuirks(GameMidlet midlet, KeyboardCanvas canvas) {
        checkPlatform(midlet, canvas);
        if (GameMidlet.getPlatform().toUpperCase().indexOf("SONYERICSSON") < 0 && GameMidlet.getPlatform().toUpperCase().indexOf("NOKIA") < 0) {
            canvas.markLayoutNeeded();
        }
    }

    private static void checkPlatform(GameMidlet midlet, KeyboardCanvas canvas) {
        // When the platform is reported as "j2me", a Samsung vibration class is present and the
        // M3G loader is missing, layout is marked as needed. If the Samsung class is absent,
        // nothing happens.
        if ("j2me".equals(System.getProperty("microedition.platform"))) {
            try {
                Class samsungCheck = Class.forName("com.samsung.util.Vibration");
                if (samsungCheck != null) {
                    try {
                        Class m3gCheck = Class.forName("javax.microedition.m3g.Loader");
                        if (m3gCheck == null) {
                            canvas.markLayoutNeeded();
                        }
                    } catch (Throwable t) {
                        canvas.markLayoutNeeded();
                    }
                }
            } catch (ClassNotFoundException e) {
            }
        }
        if ("JP-8.3.2".equals(System.getProperty("com.sonyericsson.java.platform"))) {
            GameMidlet.enableDisplayReset();
        }
    }
}
