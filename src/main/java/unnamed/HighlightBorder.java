/*
 * A text component whose defaults are padding 14 and margin and extra space 6 on every side, set
 * before reset() runs, and whose background is painted as a panel.
 */
package unnamed;

import com.veltenia.barilla.MIDlet;

import javax.microedition.lcdui.Graphics;

public class HighlightBorder extends TextComponent
{

    public HighlightBorder()
    {
        defaultPadLeft = defaultPadRight = 14;
        defaultPadTop = defaultPadBottom = 14;
        defaultMarginLeft = defaultMarginRight = 6;
        defaultExtraTop = defaultExtraBottom = 6;
        reset();
    }

    public final void paintBackground(Graphics g, int x, int y, int w, int h)
    {
        // The panel is drawn highlighted only while deferred is set.
        MIDlet.drawPanel(g, x, y, w, h, deferred);
    }
}
