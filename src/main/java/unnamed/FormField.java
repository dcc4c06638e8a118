/*
 * Lays out and paints a single-line text box with an optional label, either above the box, in a
 * column to its left, or drawn inside an empty box as a placeholder. The constructor calls reset,
 * which copies the public default fields into the working fields. getBoxWidth, getHeight and
 * getWidth derive the layout from those working fields, the screen's viewport and the fontIndex
 * flags. paintContent shifts the shared scrollY for the label and the box, lets the parent draw
 * the text inside a clip, then undoes its shifts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Text field with an optional label, drawn beside or above the input box.
public class FormField extends DateTimeField {
    /**
     * Each public default here seeds a working field, and a changed default takes effect only at
     * the next reset.
     */
    public int extraHeight = 0;
    public int labelGap = extraHeight;
    public boolean labelOnSide = false;
    public boolean inlineLabel = labelOnSide;
    public int maxWidth2 = GameMidlet.getScreenWidth();
    public int leftPad = 0;
    public int indent = leftPad;
    public int topPad = 0;
    private int topOffset = topPad;
    public int width = maxWidth2;
    /**
     * Static, so a change sets the inner text padding of every field reset afterwards.
     */
    public static int defaultGap = 5;
    private int padding = defaultGap;

    public FormField() {
        this.reset();
    }

    public final void reset() {
        super.reset();
        this.padTop = this.defaultPadTop;
        this.padBottom = this.defaultPadBottom;
        labelGap = extraHeight;
        inlineLabel = labelOnSide;
        width = maxWidth2;
        padding = FormField.defaultGap;
        indent = leftPad;
        topOffset = topPad;
    }
    // Height of the field box plus paddings, with an extra line when the label sits above the box.
    public final int getHeight() {
        int mats = this.getFont().ascent;
        // A label above adds a second ascent plus labelGap: ascent 12, pads 2 and 2, topOffset 0
        // and labelGap 3 give 24+2+2+1+0+3 = 32.
        if (isLabelAbove()) return this.getFont().ascent * 2 + padTop + padBottom + 1 + topOffset + labelGap;
        if (label != null && label.length() > 0) return this.getFont().ascent + padTop + padBottom + 1 + topOffset;
        return mats + padTop + padBottom + 1 + topOffset;
    }

    public final int getWidth() {
        if (isLabelAbove()) {
            if (getBoxWidth() > this.getFont().measureText(label)) return getBoxWidth();
            return this.getFont().measureText(label);
        }
        // When the screen's labelColumnWidth is above -1, it replaces the label's own width.
        if (super.screen.labelColumnWidth > -1) return getBoxWidth() + super.screen.labelColumnWidth + 5;
        else return getBoxWidth() + this.getFont().measureText(label) + 5;
    }

    public final boolean isLabelAbove() { return hasLabel() && fontIndex != 1 && inlineLabel; }

    public final boolean hasLabel() { return label != null && !label.equals(""); }
    public final int getBoxWidth() {
        int width = super.screen.getViewportWidth() - (GameMidlet.getSideMargin() + GameMidlet.getRightMargin() + padLeft + padRight + indent);
        // A 5-pixel gap between a side label and the box, matching the +5 in getWidth and
        // paintContent.
        if (fontIndex != 1 && hasLabel() && ! isLabelAbove()) width -= 5;
        if (! isLabelAbove() && hasLabel() && (fontIndex & 4) == 4) {
            if (super.screen.labelColumnWidth > -1) width -= super.screen.labelColumnWidth;
            else width -= this.getFont().measureText(label);
        }
        // The working width caps the result, so the box shrinks with the viewport but never grows
        // past it.
        return (this.width < width) ? this.width : width;
    }

    // Paints itself.
    public final void paintContent(Graphics g, int yOffset, int top, int bottom) {
        String text = readText(true);
        scrollY = y + topOffset + top - yOffset;
        int left = GameMidlet.getSideMargin();
        int mats = this.getFont().ascent;
        // The label column is as wide as in getWidth.
        int labelWidth = super.screen.labelColumnWidth > -1 ? super.screen.labelColumnWidth : this.getFont().measureText(label);
        // With the label above, the box moves down one line plus labelGap; with flag 4 it moves
        // right past the label column and its gap.
        if (isLabelAbove()) scrollY += mats + labelGap;
        else if ((fontIndex & 4) == 4 && hasLabel()) left = left + labelWidth + 5;
        int ape = left + indent;
        paintBackground(g, ape, scrollY + topOffset, getBoxWidth(), inlineLabel ? ( getHeight() - this.getTheme().getSize() ) : getHeight() );
        if (hasLabel()) {
            if (! isLabelAbove()) {
                if ((fontIndex & 4) == 4) ape -= labelWidth + 5;
            } else scrollY -= mats + labelGap;
            // The label is drawn only with flag 4, at the side margin plus indent.
            if ((fontIndex & 4) == 4) {
                this.getAltFont().drawText(g, label, ((fontIndex & 4) == 4) ? GameMidlet.getSideMargin() + indent : ape + getBoxWidth(), scrollY, Graphics.LEFT | Graphics.TOP);
            }
            if (isLabelAbove()) scrollY += mats + labelGap;
            else
                if ((fontIndex & 4) == 4) ape += labelWidth + 5;
        }
        scrollY += topOffset;
        int offset = 0;
        // When deferred and the text overflows, it shifts left so its end stays visible: box 100,
        // padding 5 and text 120 give an offset of 30.
        if (deferred && this.getFont().measureText(text + separator) > getBoxWidth() - 2 * padding)
            offset = this.getFont().measureText(text + separator) + (2 * padding) - getBoxWidth();
        super.maxWidth = ape;
        super.textX = ape + padding - offset + padLeft;
        // With flag 1 the label serves as a placeholder, shown only while the box is empty and
        // nothing is being composed.
        if ((fontIndex & 1) == 1 && text.length() == 0 && ! hasComposition)
            this.getAltFont().drawText(g, label, super.textX, scrollY, Graphics.LEFT | Graphics.TOP);
        Painter.pushClip(g, ape, scrollY + topOffset, getBoxWidth(), getHeight());
        scrollY += padTop;
        super.paintContent(g, yOffset, top, bottom);
        scrollY -= padTop;
        Painter.popClip(g);
        // Undoes the label and topOffset shifts, leaving scrollY at y + topOffset + top - yOffset,
        // as set at the start.
        if (isLabelAbove()) scrollY -= this.getFont().ascent + labelGap;
        scrollY -= topOffset;
    }

    public final int getMinWidth() {
        if (label != null) return this.getAltFont().measureText(label);
        return 0;
    }

    public final void paintBackground(Graphics g, int x, int y, int width, int height) {
        // Paint background and border color.
        int backgroundColor = this.getTheme().getBackgroundColor(deferred);
        // A colour of 0 means none, so a black background or border is never drawn.
        if (backgroundColor != 0) { g.setColor(backgroundColor); g.fillRect(x, y, width, height); }
        int borderColor = this.getTheme().getBorderColor(deferred);
        if (borderColor != 0) { g.setColor(borderColor); g.drawRect(x, y, width, height); }
    }
}
