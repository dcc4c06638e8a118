/*
 * Shows a checkbox symbol sized to the text ascent of its panel. clear toggles checked, and draw
 * picks one of two symbols from it. getContentHeight returns 0 until getContentWidth has run and
 * set size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ToggleItem extends LayoutItem {

    public ToggleItem(boolean on) {
        size = 0;
        checked = on;
    }

    public int getContentWidth() {
        size = parentPanel.getStyle().getSlot(true).ascent;
        return size;
    }


    public final void clear() {
        checked = !checked;
    }

    public void draw(LayoutBox l, Graphics g, boolean focused, int x, int y, int drawY, int height) {
        int ax = x;
        int ay = drawY;
        ax += size / 2;
        LineDigits.drawSymbol(g, l.getStyle().getStart(focused), ax, ay, size, checked ? 1 : 4);
    }

    public int getContentHeight() {
        return size;
    }

    public boolean checked;
    private int size;
}
