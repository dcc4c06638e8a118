package unnamed;

import com.veltenia.barilla.MIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * List item showing a single label, highlighted when selected.
 */
public final class ButtonItem extends NamedItem {

    /**
     * Create an object with the specified data.
     * @param name is the label.
     * @param value is the command value.
     * @param command is the command text.
     */
    public ButtonItem(String name, int value, String command) {
        index = value;
        this.text = command;
        
        // A single MarqueeItem child holds the label, with zero margins.
        children = new LayoutItem[1];
        children[0] = new MarqueeItem(name);
        children[0].setMargins(0, 0, 0, 0);
        
        setMargin(1, 2, GameMidlet.getSideMargin(), GameMidlet.getRightMargin());
        setPadding(3, 3, GameMidlet.getSideMargin()/2, GameMidlet.getSideMargin()/2);
        type = 0;
    }

    /**
     * Unselected rows draw no background at all.
     */
    public final void paintBackground(Graphics g, int x, int y, int w, int h) {
        if (selected) {
            MIDlet.drawPanel(g, x, y, w, h, true);
        }
    }
}
