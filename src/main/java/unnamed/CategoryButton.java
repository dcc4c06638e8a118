package unnamed;

import com.veltenia.barilla.MIDlet;

import javax.microedition.lcdui.Graphics;

public final class CategoryButton extends Counter {

    /**
     * The id is kept in count. The single marquee child gets a bottom margin of a quarter of the
     * side margin; with a side margin of 8 that is 2.
     */
    public CategoryButton(String caption, int id) {
        count = id;

        children = new LayoutItem[1];
        children[0] = new MarqueeItem(caption);
        children[0].alignment = 6;
        children[0].setMargins(0, 0, GameMidlet.getSideMargin() / 4, 0);
        children[0].expandMode = 0;

        setMargin(2, 0, GameMidlet.getSideMargin(),
            GameMidlet.getRightMargin());
        setPadding(4, 4, GameMidlet.getSideMargin() / 2,
            GameMidlet.getSideMargin() / 2);
        type = 0;
    }

    public final void paintBackground(Graphics g, int x, int y, int w, int h) {
        // The selected state picks the highlighted panel look.
        MIDlet.drawPanel(g, x, y, w, h, selected);
    }
}
