package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

// Font cache: keeps the text renderers created for the small, medium and large height buckets.
public final class FontCache extends FontRenderer {
    private Vector smallFonts    = new Vector();
    private Vector mediumFonts   = new Vector();
    private Vector largeFonts    = new Vector();
    private int smallHeight, mediumHeight, largeHeight;

    // Creates a new instance.
    public FontCache() {
        super(null);
        // Each of these calls also stores a default renderer in its bucket.
        smallHeight  = createFont2(-1, 0, 0).ascent;
        mediumHeight = createFont2(-2, 0, 0).ascent;
        largeHeight  = createFont2(-3, 0, 0).ascent;
    }

    // Picks a height bucket (-1 small, -2 medium, -3 large) for the given screen size: medium by default, small for short or narrow screens, large when more than 12 medium lines fit on a screen lower than 300 pixels.
    public final int chooseHeight(int width, int height) {
        // Example: a height of 280 with a 15-pixel medium font fits 18 lines and is under 300, so
        // large is chosen. The small choice for heights up to 250 is replaced when more than 12
        // lines fit at that size. A width below 135 forces small last.
        int components = -2; // start with medium

        if (height <= 250) components = -1;
        if (height / heightOf(components) > 12) {
            components = -2;
            if (height / heightOf(-2) > 12 && height < 300) components = -3;
        }
        if (width < 135) components = -1;
        
        return components;
    }

    // Maps a pixel height to the nearest bucket, then returns a cached renderer or creates one.
    public final TextRenderer createFont(int height, int color, int style) {
        // Heights of 0 or more snap to the nearest bucket. A tie between small and medium goes to
        // small, and a tie between medium and large goes to medium. Example with small 10, medium
        // 14, large 20: 12 gives small, 13 gives medium, 17 gives medium. Negative values are
        // taken as buckets.
        if (height >= 0) {
            if (height <= smallHeight)              { height = -1; }
            else if (height <= mediumHeight)        {
                if (height - smallHeight > mediumHeight - height) height = -2;
                else height = -1;
            } else {
                if (height < largeHeight && height - mediumHeight <= largeHeight - height) height = -2;
                else height = -3;
            }
        }
        FontTextRenderer f;
        // For an unknown bucket both the lookup and the creation return null.
        if ((f = findFont(height, color, style)) == null) {
            f = createFont2(height, color, style);
        }
        return f;
    }

    private FontTextRenderer createFont2(int height, int color, int style) {
        Vector fonts;
        char size;
        switch(height) {
        case -1:
            fonts = smallFonts;
            size = Font.SIZE_SMALL;
            break;
        case -2:
            fonts = mediumFonts;
            size = Font.SIZE_MEDIUM;
            break;
        case -3:
            fonts = largeFonts;
            size = Font.SIZE_LARGE;
            break;
        default:
            System.err.println("Incorrect height!: " + height);
            return null;
        }
        // style is the Font style argument, and lookups compare it with each
        // renderer's style.
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
        FontTextRenderer newFont = new FontTextRenderer(font, height, color, style);
        fonts.addElement(newFont);
        return newFont;
    }
    private FontTextRenderer findFont(int height, int color, int style) {
        Vector fonts;
        switch(height) {
        case -1: fonts = smallFonts;  break;
        case -2: fonts = mediumFonts; break;
        case -3: fonts = largeFonts;  break;
        default: System.err.println("Incorrect height!: " + height); ThreadUtil.printStackTrace(); return null;
        }
        FontTextRenderer fontOverrideLeafStyle = null;
        for (int i = 0; i < fonts.size(); i++) {
            FontTextRenderer current = (FontTextRenderer) fonts.elementAt(i);
            if (matchesColor(color, current) && current.style == style) return current;
            // The last renderer with the same style is kept as a base. A recoloured copy made with
            // withColor(color) is cached and returned.
            if (current.style == style) fontOverrideLeafStyle = current;
        }
        if (fontOverrideLeafStyle != null) {
            FontTextRenderer newFont = fontOverrideLeafStyle.withColor(color);
            fonts.addElement(newFont);
            return newFont;
        }
        return null;
    }

    // Font size getters:

    // Returns the pixel height of a bucket; other values are returned unchanged.
    public final int heightOf(int height) {
        switch(height) {
        case -1: return smallHeight;
        case -2: return mediumHeight;
        case -3: return largeHeight;
            default: return height;
        }
    }
}
