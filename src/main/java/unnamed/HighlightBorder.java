package unnamed;

import com.veltenia.barilla.MIDlet;

import javax.microedition.lcdui.Graphics;

public class HighlightBorder extends TextComponent
{

    public HighlightBorder()
    {
        paddingX = 14;
        paddingY = 14;
        marginX = 6;
        marginY = 6;
    }

    public final void paintBackground(Graphics g, int x, int y, int w, int h)
    {
        // The panel is drawn highlighted only while highlighted is set.
        MIDlet.drawPanel(g, x, y, w, h, highlighted);
    }
}
