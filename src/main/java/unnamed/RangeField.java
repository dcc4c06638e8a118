package unnamed;

import com.veltenia.barilla.MIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Recipe row of a meal list showing the title. The meal id, data file and record index are kept
 * for Record.writeTo; file and index are -1 for a downloaded recipe.
 */
public final class RangeField extends Record {

    public RangeField(String title, String id, int file, int index) {
        this.title = title;
        name = id;
        dataFile = file;
        recordIndex = index;
        children = new LayoutItem[1];
        children[0] = new MarqueeItem(title);
        children[0].setMargins(0, 0, 0, 0);
        setMargin(1, 2, GameMidlet.getSideMargin(), GameMidlet.getRightMargin());
        setPadding(3, 3, GameMidlet.getSideMargin() / 2, GameMidlet.getSideMargin() / 2);
    }

    public final void paintBackground(Graphics g, int x, int y, int w, int h) {
        if (selected) {
            MIDlet.drawPanel(g, x, y, w, h, true);
        }
    }
}
