/*
 * A list row naming a pasta type and carrying its cook time in seconds. Its panel is painted only
 * while selected, and its margins and padding follow the side margin.
 */
package unnamed;

import com.veltenia.barilla.MIDlet;

import javax.microedition.lcdui.Graphics;

public final class PastaTypeItem extends LayoutBox
{

    public int seconds;

    public final void paintBackground(Graphics g, int x, int y, int w, int h)
    {
        if(selected)
            MIDlet.drawPanel(g, x, y, w, h, selected);
    }

    public PastaTypeItem(String str, int i)
    {
        super(str, false, 0);
        seconds = i;
        setMargin(2, 0, GameMidlet.getSideMargin(), GameMidlet.getRightMargin());
        setPadding(3, 3, GameMidlet.getSideMargin() / 4,
            GameMidlet.getSideMargin() / 2);
    }
}
