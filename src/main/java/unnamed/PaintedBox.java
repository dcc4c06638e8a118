/*
 * A list entry showing a text label, optionally preceded by an icon, framed with margins from
 * GameMidlet and painted with MIDlet.drawPanel.
 */
package unnamed;

import com.veltenia.barilla.MIDlet;

import javax.microedition.lcdui.Graphics;

public final class PaintedBox extends ActionItem
{
    public PaintedBox(final String text, final String name, Object value, final TiledImage icon) {
        super(text, name, value);
        // Without an icon it holds one TextLabel and type 911; with one, it holds an IconItem
        // followed by a TextLabel and type 912.
        if (icon == null) {
            (this.children = new LayoutItem[1])[0] = new TextLabel(text);
            this.children[0].setMargins(2, 2, 2, 2);
            this.children[0].alignment = 2;
            this.type = 911;
        }
        else {
            (this.children = new LayoutItem[2])[0] = new IconItem(icon);
            this.children[0].setMargins(2, 2, 2, 2);
            this.children[0].alignment = 2;
            this.children[1] = new TextLabel(text);
            this.children[1].setMargins(2, 2, 2, 2);
            this.children[1].alignment = 2;
            this.type = 912;
        }
        this.setMargin(3, 0, GameMidlet.getSideMargin(), GameMidlet.getRightMargin());
        // Padding is a quarter of the side margin on top, bottom and left, and half of it on the
        // right: a side margin of 8 gives 2, 2, 2 and 4.
        this.setPadding(GameMidlet.getSideMargin() / 4, GameMidlet.getSideMargin() / 4, GameMidlet.getSideMargin() / 4, GameMidlet.getSideMargin() / 2);
    }
    
    /**
     * Replaces style colours with the shared panel drawing and passes the selection state.
     */
    public final void paintBackground(final Graphics graphics, final int x, final int y, final int width, final int height) {
        MIDlet.drawPanel(graphics, x, y, width, height, this.selected);
    }
}
