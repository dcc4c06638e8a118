package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text renderer based on a font.
 */
public final class FontTextRenderer extends TextRenderer {
    /**
     * Correction needed to align with top of font.
     */
    private int baselineOffset;

    /**
     * Font to be rendered.
     */
    private Font font;

    /**
     * Create font renderer.
     * @param f is the font
     * @param h font height
     * @param c font color
     * @param fontStyle is the style
     */
    public FontTextRenderer(Font f, int h, int c, int fontStyle) {
        super(h, c, fontStyle);
        font = f;
        computeMetrics();
    }

    /**
     * Create font renderer using parameters from given renderer.
     * @param that is the source
     * @param c color
     */
    private FontTextRenderer(FontTextRenderer that, int c) {
        // Skips computeMetrics and reuses the measured offset and ascent, so withColor renders no
        // bitmap.
        super(that.ascent, c, that.style);
        font = that.font;
        baselineOffset = that.baselineOffset;
    }
    
    
    public final void drawText(Graphics g, String text, int x, int y, int flags) {
        g.setFont(font);
        
        // convert bottom and vcenter anchors to top anchors
        if ((flags & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= ascent;
            flags -= Graphics.BOTTOM;
            flags += Graphics.TOP;
        }
        if ((flags & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= ascent / 2;
            flags -= Graphics.VCENTER;
            flags += Graphics.TOP;
        }

        g.setColor(color);
        // Subtracting baselineOffset puts the first inked row at y.
        g.drawString(text, x, y - baselineOffset, flags);
    }

    /**
     * Measures the rendered glyph extents to compute the baseline offset and line height.
     */
    private void computeMetrics() {
        int bmpHeight;
        int startY;
        int endY;
        int width;
        int row;
        int col;
        boolean found;
        int bgColor;
        Image bmp;
        Graphics g;
        int[] data;
        String sample = "@p\u00c3\u0192\u00ef\u00bf\u00bd";
        width = font.stringWidth(sample);
        bmpHeight = font.getHeight() * 3;

        bmp = Image.createImage(width, bmpHeight);
        g = bmp.getGraphics();
        data = new int[bmp.getWidth()];

        g.setFont(font);
        g.setColor(0xffffff);
        g.fillRect(0, 0, bmp.getWidth(), bmp.getHeight());
        bmp.getRGB(data, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), 1);
        // The background is read back from the bitmap rather than assumed to be exactly 0xffffff.
        bgColor = data[0];

        g.setColor(0x000000);
        g.drawString(sample, 0, font.getHeight(), Graphics.TOP | Graphics.LEFT);

        found = false;
        for (row = 0; !found && row < bmp.getHeight(); ++row) {
            bmp.getRGB(data, 0, bmp.getWidth(), 0, row, bmp.getWidth(), 1);
            for (col = 0; col < data.length; ++col) {
                if (data[col] != bgColor) {
                    found = true;
                    break;
                }
            }
        }

        // row is one past the first inked row because ++row runs before the loop condition sees
        // found.
        baselineOffset = (row - font.getHeight());

        found = false;
        for (row = 0; !found && row < bmp.getHeight(); ++row) {
            bmp.getRGB(data, 0, bmp.getWidth(), 0, bmp.getHeight() - (row + 1), bmp.getWidth(), 1);
            for (col = 0; col < data.length; ++col) {
                if (data[col] != bgColor) {
                    found = true;
                    break;
                }
            }
        }

        // Gives the last inked row's offset below the drawing origin, using the same one-past
        // count from the bottom.
        endY = (2 * font.getHeight()) - row;
        startY = endY - baselineOffset;

        // Adds a margin of a tenth of the glyph height, at least 1 below and 2 above, e.g. 20
        // pixels adds 2 each side.
        endY += Math.max(startY / 10, 1);
        baselineOffset -= Math.max(startY / 10, 2);
        ascent = endY - baselineOffset;
    }
  
    public final int measureText(String text) {
        return font.stringWidth(text);
    }

    public final FontTextRenderer withColor(int c) {
        return new FontTextRenderer(this, c);
    }

}
