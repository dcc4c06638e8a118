package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract renderer for text.
 */
public abstract class TextRenderer {
   
	/**
     * Vertical advance for this font.
     */
    public int ascent;

    /**
     * Font color.
     */
    public int color;

    /**
     * Font style.
     */
    public int style;
   
    
    /**
     * Create new text renderer.
     * @param h vertical advance
     * @param c font color
     * @param f font style
     */
    public TextRenderer(int h, int c, int f) {
        ascent = h;
        color = c;
        style = f;
    }
    
    /**
     * Fit text into available space.
     * @param text is the text
     * @param maxWidth is the available width
     * @param full is appended to indicate a cutoff.
     * @return fitted text
     */
    public final String fitText(String text, int maxWidth, String full) {   
        // If nothing fits, the loop stops at a one-character prefix and the original text is
        // returned unshortened.
        if (measureText(text) <= maxWidth) {
            // string fits, render it.
            return text;
        } else {
            // A prefix must be strictly narrower than maxWidth minus the suffix width.
            int avail = maxWidth - measureText(full);
            int i, n = text.length();
            for (i = 0; i < n; ++i) {            
                if (measureText(text.substring(0, n - i)) < avail) {            		
                    return text.substring(0, n - i) + full;
                }
            }
        }
        return text;
    }
    
    /**
     * Measure text.
     * @param text to measure
     * @return the width in pixels this font would need to render the text.
     */
    public abstract int measureText(String text);

    /**
     * Draw text.
     * @param g is the graphics context
     * @param text to draw
     * @param x position
     * @param y position
     * @param flags are the anchor flags
     * @see Graphics
     */
    public abstract void drawText(Graphics g, String text, int x, int y, int flags);
    
}
