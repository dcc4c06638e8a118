package unnamed;

/**
 * Factory for optional platform APIs.
 */
public final class PlatformFeatures {

    /**
     * Returns null unless the PIM version property is non-empty and not "null" and the PIM class
     * loads.
     */
    public static ContactFinder createPimApi() {
        ContactFinder finder = null;

        // check if pim api is supported by this device
        try {
            String ver = System.getProperty("microedition.pim.version");
            if (ver == null || ver.length() == 0 || ver.toLowerCase().equals("null")) {
                return null;
            }

            // Class.forName throws rather than returning null for a missing class, so the catch
            // handles absence.
            if (Class.forName("javax.microedition.pim.PIM") == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        // load implementation via "reflection" because it is not supported by all devices and would throw errors
        try {
            finder = (ContactFinder) Class.forName("unnamed.ContactFinder").newInstance();
        } catch (Exception e) {
        }
        return finder;
    }

    public static SmsSender createMessagingApi() {
        SmsSender sms = null;
        //check if api is supported by this device
        try {
            if (Class.forName("javax.wireless.messaging.Message") == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        // load implementation via "reflection" because it is not supported by all devices and would throw errors
        try {
            // Unlike createPimApi, a failure here prints its stack trace before returning null.
            sms = (SmsSender) Class.forName("unnamed.SmsSender").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sms;
    }

    /**
     * If both light classes are present, the second check overwrites the first; null when neither
     * loads.
     */
    public static ActivityListener createLightControl() {
        ActivityListener ctrl = null;

        try {
            if (Class.forName("com.nokia.mid.ui.DeviceControl") != null) {
                ctrl = (ActivityListener)Class.forName("unnamed.LightControl").newInstance();
            }
        } catch (Exception e) {
            // ignore
        }
        try {
            if (Class.forName("com.samsung.util.LCDLight") != null) {
                ctrl = (ActivityListener)Class.forName("unnamed.BacklightController").newInstance();
            }
        } catch (Exception e) {
            // ignore
        }
        return ctrl;
    }

    public static boolean hasMediaPlayer() {
        try {
            // True only when the media Player class can be loaded.
            return (Class.forName("javax.microedition.media.Player") != null);
        } catch (Exception e) {
            return false;
        }
    }

}
