/*
 * Layout item that shows a block of wrapped text through HtmlText. Its width is the full screen
 * width. Its height is measured for the computed width less margins, using the parent panel's
 * style, while drawing uses the box's style and selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends LayoutItem {
    private String text;

    public TextLabel(String text) {
        this.text = text;
    }

    public final int getContentWidth() {
        return GameMidlet.getScreenWidth();
    }

    public final void clear() {
    }

    public final void draw(LayoutBox box, Graphics g, boolean focused, int x, int width, int y, int height) {
        if (this.text == null) {
            return;
        }

        // The height passed is nonzero, so HtmlText draws without measuring again.
        if (width > 0 && height > 0) {
            HtmlText.drawText(g, this.text, x, y, width, height, box.getStyle(), box.selected);
        }
    }

    public final int getContentHeight() {
        if (this.text == null) {
            return 0;
        } else {
            // A null text takes no height.
            return HtmlText.measureHeight(this.text, this.getComputedWidth() - this.marginLeft - this.marginRight, this.parentPanel.getStyle());
        }
    }
}
