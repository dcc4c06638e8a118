/*
 * Abstract splash screen that ignores keys, starts hidden and inactive, and stores a progress
 * value; each change to that value repaints the whole owner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ProgressScreen extends CommandMenu
{

    public int progress;

    public ProgressScreen(MealScreen midlet1)
    {
    	super(midlet1);
        progress = 0;
        visible = false;
        active = false;
        setPanelNames(new String[] {
            "splash"
        }, new String[] {
            "spl"
        });
    }

    public final void onKey(int keyCode, int action)
    {
    }

    public abstract void paintPanel(Graphics g, int i, int j, Rect rect);

    public final void setProgress(int i)
    {
        // Values wrap past 100, so 150 becomes 49. A negative value stays negative under Java's
        // remainder.
        progress = i % 101;
        owner.refreshAll();
    }
}
