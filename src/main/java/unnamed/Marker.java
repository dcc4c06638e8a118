package unnamed;

import com.veltenia.barilla.MIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Ingredient row: a check box that FIRE ticks off, then the amount and the ingredient name.
 */
public final class Marker extends WidgetBase
{

    public Marker(String mainText, String subText)
    {
        children = new LayoutItem[2];
        children[0] = new ToggleItem(false);
        children[0].setMargins(0, 0, 0, 4);
        children[1] = new MarqueeItem(mainText + " " + subText);
        children[1].alignment = Graphics.VCENTER | Graphics.LEFT;
        setMargin(2, 0, GameMidlet.getSideMargin(), GameMidlet.getRightMargin());
        setPadding(3, 3, GameMidlet.getSideMargin() / 4, GameMidlet.getSideMargin() / 2);
    }

    /**
     * Unticks the check box.
     */
    public final void reset()
    {
        ((ToggleItem) children[0]).checked = false;
    }

    public final void paintBackground(Graphics g, int x, int y, int width, int height)
    {
        // Draws a background only while selected.
        if (selected)
            MIDlet.drawPanel(g, x, y, width, height, selected);
    }
}
