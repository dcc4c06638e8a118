package unnamed;

import com.nokia.mid.ui.DeviceControl;

public class LightControl implements ActivityListener
{
    public final void onActivity(int level)
    { 
        try
        {
            // fails on devices without the Nokia UI API
            Class.forName("com.nokia.mid.ui.DeviceControl");
            // Any Exception is swallowed, so callers get no sign whether the lights changed.
            DeviceControl.setLights(0, level);
        }
        catch(Exception x)
        {}
    }
}
