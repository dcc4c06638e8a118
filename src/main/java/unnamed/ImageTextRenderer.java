package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Glyph-image text renderer. Glyph advances are in 1/2048 units of contentWidth, hence the ">> 11"
 * scaling. Once a delegate is set, every call goes to it.
 */
public final class ImageTextRenderer extends TextRenderer {

    private int spacing;
    private int topMargin;
    private int bottomMargin;
    private int contentWidth;
    private IndexReader glyphSet;
    private Image[] images;
    private int[] advances;
    private int[] charIndices; // char code lookup table for glyph indices
    private int baseline;

    public ImageBank host;
    private TextRenderer delegate;

    public ImageTextRenderer(ImageBank host, IndexReader glyphSet, int fontSize, int color, int style) {
        super(fontSize, color, style);
        this.glyphSet = glyphSet;
        this.host = host;
        setTables(glyphSet.offsets, glyphSet.ids);
        // Example: fontSize 20 gives margins of 2 and 2 and a contentWidth of 16. fontSize 12
        // gives margins of 1 and 2 and a contentWidth of 9.
        bottomMargin = Math.max(fontSize / 10, 1);
        topMargin = Math.max(fontSize / 10, 2);
        contentWidth = fontSize - bottomMargin - topMargin;
        images = new Image[this.glyphSet.entries.length];
        // On OutOfMemoryError the host memory is released before the error is rethrown, so the
        // caller gets the error with memory already freed.
        try {
            baseline = glyphSet.version;
        } catch (OutOfMemoryError ex) {
            this.host.reportOutOfMemory();
            throw ex;
        }
    }

    // glyph table inlet: installs the per-index advance row and the char code mapping, and resets the spacing.
    private void setTables(int[] offsetsRow, int[] codesAsc) {
        spacing = 1;
        advances = offsetsRow;
        charIndices = codesAsc;
    }

    // string layout: aligns the run to horizontal/vertical anchor, paints char by char, and on image OOM recurses on the tail after clearing the cache instead of throwing.
    // Draws text with alignment.
    public final void drawText(Graphics graphics, String text, int x, int y, int align) {
        if (delegate != null) {
            delegate.drawText(graphics, text, x, y, align);
        } else {
            char[] codepoints = text.toCharArray();
            int x2 = x, y2 = y, align2 = align;
            x = alignHorizontal(x2, align, measureText(text));
            y = alignVertical(y, align);
            int charIndex = 0;
            // Example: baseline 1536 and contentWidth 16 give an offset of -12. With topMargin
            // 2, glyph images are drawn 14 pixels below y.
            int baselineOffset = -(baseline * contentWidth >> 11);
            int drawY = baselineOffset - topMargin;
            // i is declared outside the loop so the catch knows which character failed.
            int i = 0;
            try {
                for (i = 0; i < codepoints.length; i++) {
                    x = drawChar(graphics, y, x, drawY, codepoints[i]);
                }
            } catch (OutOfMemoryError ex) {
                host.reportOutOfMemory();
                // Retries from the character that failed, left-aligned at the pen. A further
                // OutOfMemoryError in the retry repeats the release and the recursion.
                drawText(graphics, text.substring(0 + i), x, y2, align2 & ~(8 | 1));
            }
        }
    }

    // glyph dispatch: spaces get their own advance, glyphs with an index draw their cached image, and all others fall back to an image rendered by the host.
    private int drawChar(Graphics g, int y, int x, int drawY, int code) throws OutOfMemoryError {
        if (isSpace(code)) {
            x += spaceWidth(code, contentWidth);
        } else {
            int index;
            // Glyph images are rendered on first use and cached. After flush or setDelegate the
            // glyph set is null, so only images already cached are used.
            if ( (index = charIndexOf(code)) != -1 && images[index] == null && glyphSet != null) {
                images[index] = glyphSet.entries[index].render(color, contentWidth);
            }
            if (index != -1 && images[index] != null) {
                g.drawImage(images[index], x, y - drawY, Graphics.TOP | Graphics.LEFT);
                // Example: advance 1024 with contentWidth 16 moves the pen 8 pixels.
                x += (advanceOf(index) * contentWidth >> 11);
            } else {
                // Characters without a glyph image advance by the width of the host's image.
                host.reportMissingGlyph(code);
                Image image = host.renderGlyph(ascent, color, style, code);
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                x += image.getWidth();
            }
        }
        // Spacing follows every drawn character, spaces included.
        x += spacing;
        return x;
    }

    private int advanceOf(int index) { return advances[index]; }

    // Returns the rendered width of a text string.
    public final int measureText(String text) {
        if (delegate != null) {
            return delegate.measureText(text);
        } else {
            int width = 0;
            char[] codepoints = text.toCharArray();
            int contentWidth = this.contentWidth;
            for (int i = 0; i < codepoints.length; i++) {
                int code;
                if (isSpace(code = codepoints[i])) width += spaceWidth(code, this.contentWidth);
                else {
                    int index;
                    // Characters with no glyph index, or an index past the image table, are
                    // measured with glyph 0's advance.
                    if (( (index = charIndexOf(code)) >= imageCount())) index = 0;
                    if (index < 0) index = 0;
                    width += advanceOf(index) * contentWidth >> 11;
                }
                // As in drawChar, spacing follows every character, spaces included.
                width += spacing;
            }
            return width;
        }
    }

    private int imageCount() { return images.length; }

    // Maps a character code to its glyph index, or -1 if it has none.
    private int charIndexOf(int code) { return IntSearch.indexOf(charIndices, code); }

    private int alignVertical(int y, int align) {
        // Flags follow Graphics: 2 is VCENTER and 32 is BOTTOM.
        if ( (align & 2) == 2) y -= (ascent / 2);
        else if ( (align & 32) == 32) y -= ascent;
        return y;
    }
    private static int alignHorizontal(int x, int align, int width) {
        // 8 is RIGHT and 1 is HCENTER.
        if ( (align & 8) == 8) return x - width;
        else if ( (align & 1) == 1) return x - (width >> 1);
        else return x;
    }
    private static boolean isSpace(int code) {
        // U+2000 to U+200D. spaceWidth covers exactly this range, so its -1 is never returned for
        // a code that passes here.
        if (code >= '\u2000' && code <= '\u200d') return true;
        return false;
    }
    private static int spaceWidth(int code, int fontSize) {
        // Widths are fractions of the em, here contentWidth. With 16 the widths are: en 8, em 16,
        // third 5, quarter 4, sixth 2, eighth 2, zero-width 0.
        switch (code) {
        case 8192:
        case 8194:
        case 8199:
            return fontSize >> 1;
        case 8193:
        case 8195:
            return fontSize;
        case 8196:
            return fontSize / 3;
        case 8197:
        case 8200:
            return fontSize >> 2;
        case 8198:
        case 8201:
            return fontSize / 6;
        case 8202:
            return fontSize >> 3;
        case 8203:
        case 8204:
        case 8205:
            return 0;
        }
        return -1;
    }

    // Routes all further drawing and measuring to another renderer and drops the local glyph state.
    public final void setDelegate(TextRenderer delegate) {
        this.delegate = delegate;
        // The arrays are dropped, so drawText and measureText must keep checking delegate before
        // touching them.
        images = null;
        clearTables();
    }

    // Releases the glyph set and the lookup tables.
    private void clearTables() {
        glyphSet = null;
        charIndices = null;
        advances = null;
    }

    /** Renders every glyph image that is still missing, then releases the glyph set. */
    public final void flush() {
        // Returns at once when already flushed or delegated, which also keeps images (null after
        // setDelegate) from being read.
        if (glyphSet == null) return;
        for (int i = 0; i < images.length; i++) {
            if (images[i] == null) {
                images[i] = glyphSet.entries[i].render(color, contentWidth);
            }
        }
        glyphSet = null;
    }
}
