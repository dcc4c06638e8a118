/*
 * One styled run of text for line layout. It strips a tag prefix, measures its width through the
 * style's renderer and can split off a leading part that fits a line. splitAt removes the taken
 * words from this run and returns them as a new run, so repeated calls consume the text line by
 * line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRun {
    public RunStyle style;
    private String text;
    private int cachedWidth;

    public TextRun(String text, RunStyle style) {
        this.cachedWidth = -1;
        this.text = stripPrefix(text);
        this.style = style;
    }

    /**
     * Drops everything up to and including the first '>' after index 0: "b>Hello" gives "Hello",
     * "b>" gives "", and ">x" stays as it is.
     */
    private static String stripPrefix(String text) {
        int idx = text.indexOf('>');
        if (idx > 0) {
            if (idx + 1 < text.length()) {
                return text.substring(text.indexOf('>') + 1);
            }
            return "";

        }
        return text;
    }

    public final boolean isEmpty() {
        if (this.text.length() == 0) {
            return true;
        }
        return false;
    }

    public final int measureWidth() {
        if (this.cachedWidth == -1) {
            // Measured with color index 0, so normal and selected drawing share one cached width.
            this.cachedWidth = this.style.source.lookup(0, this.style.fontStyle).measureText(this.text);
        }

        return this.cachedWidth;
    }

    /**
     * The return value is -1 if measureWidth has not run since the last split.
     */
    public final int draw(Graphics g, int x, int y, boolean selected) {
        int colorIndex = selected ? this.style.selectedColor : this.style.color;
        TextRenderer renderer = this.style.source.lookup(colorIndex, this.style.fontStyle);
        renderer.drawText(g, this.text, x, y, Graphics.TOP | Graphics.LEFT);
        return this.cachedWidth;
    }

    /**
     * remaining is the line width and used is what is already on the line. A word is taken while
     * its width, with a leading space unless the line is empty, plus lineWidth stays strictly
     * below remaining: with remaining 100, "ab" at 20 and " cd" at 25 both fit, giving 45.
     */
    public final TextRun splitAt(int remaining, int used) {
        int lineWidth = used;
        TextRenderer renderer = this.style.source.lookup(0, this.style.fontStyle);

        String[] words = HtmlLayout.split(this.text, " ");
        int i = 0;
        String result = "";
        int wordWidth = 0;
        while (i < words.length && (wordWidth = renderer.measureText(new StringBuffer()
                                                                    .append(words[i]).append(lineWidth == 0 ? ""
                                                                                                            :
                                                                                                            " ")
                                                                    .toString())) + lineWidth < remaining) {
            if (lineWidth != 0) {
                result = new StringBuffer().append(result).append(" ").toString();
            }

            result = new StringBuffer().append(result).append(words[i]).toString();
            lineWidth += wordWidth;
            // Cuts the text after the first occurrence of the word, leaving any space before the
            // next word in place.
            this.text = this.text.substring(this.text.indexOf(words[i]) + words[i].length());
            ++i;
        }

        // Hyphenate the next word when the line is less than half full.
        if (!this.text.trim().equals("") && lineWidth < remaining / 2
                && (!this.style.noBreak || renderer.measureText(words[i]) >= remaining)) {
            // When style.noBreak is set, only a word wider than the whole line gets split.
            String lastWord = findBreak(words[i], remaining - lineWidth, renderer);
            result = new StringBuffer().append(result).append(result.length() > 0 ? " " : "")
                     .append(lastWord).append("-").toString();
            this.trimLeadingSpaces();
            this.text = this.text.substring(lastWord.length());
        }

        // The text has changed, so the cached width is stale.
        this.cachedWidth = -1;
        return new TextRun(result, this.style);
    }

    // Binary search for the longest prefix that still fits together with a hyphen.
    private static String findBreak(String word, int maxWidth, TextRenderer renderer) {
        // For an 8-letter word: mid 4 fits, so low becomes 4; mid 6 does not, so high becomes 6;
        // mid 5 fits, so 5 letters are kept. If no prefix fits, the result is empty and only the
        // hyphen is added.
        int low = 0;
        int high = word.length();
        int best = 0;
        // Measured with a leading space, so the check also covers the space before the hyphenated
        // piece.
        int hyphenWidth = renderer.measureText(" -");
        while (low + 1 < high) {
            int mid = (high + low) / 2;
            int width = renderer.measureText(word.substring(0, mid));
            if (width + hyphenWidth < maxWidth) {
                best = low = mid;
            } else {
                high = mid;
            }
        }
        return word.substring(0, best);
    }

    public final void trimLeadingSpaces() {
        while (this.text != null && this.text.length() > 0 &&
                this.text.charAt(0) == ' ') {
            this.text = this.text.substring(1);
        }

    }
}
