/*
 * Base for boxes placed by a LayoutBox. Subclasses report their content size and draw. paintAt
 * records the outer bounds, removes margins and positions the content in the space left according
 * to alignment bits, then calls draw. computeWidth derives a width and stores it for
 * getComputedWidth. Style lookups go through parentPanel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class LayoutItem {

    public int marginTop;
    public int marginBottom;
    public int marginLeft;
    public int marginRight;
    /**
     * 20 is Graphics.TOP|LEFT. paintAt reacts only to BOTTOM (32), VCENTER (2), RIGHT (8) and
     * HCENTER (1), so content stays top-left by default.
     */
    public int alignment = 20;
    /**
     * Last result of computeWidth.
     */
    private int key = 0;
    /**
     * -1 means no cap.
     */
    public int maxWidth = -1;
    public int expandMode = 0;
    public int x;
    public int y;
    public int right;
    public int bottom;
    public LayoutBox parentPanel;
    private int minWidth;

    public void clear() {
    }

    public abstract int getContentWidth();

    public abstract int getContentHeight();

    public final void paintAt(LayoutBox panel, Graphics g, boolean highlighted, int x, int width, int y, int height, int reserved) {

        this.x = x;
        this.y = y;
        this.right = x + width;
        this.bottom = y + height;
        int adjustedX = x + this.marginLeft;
        int adjustedRight = width - (this.marginLeft + this.marginRight);
        int adjustedYTop = y + this.marginTop;
        int adjustedBottom = height - (this.marginBottom + this.marginTop);
        // Only spare space is distributed. Example: inner height 40 and content 30: BOTTOM moves
        // the top down 10 and leaves 30, while VCENTER moves it 5 and leaves 35.
        if (adjustedBottom > getContentHeight()) {
            if ((this.alignment & 32) == 32) {
                adjustedYTop += adjustedBottom - getContentHeight();
                adjustedBottom -= adjustedBottom - getContentHeight();
            } else if ((this.alignment & 2) == 2) {
                adjustedYTop += (adjustedBottom - getContentHeight()) / 2;
                adjustedBottom -= (adjustedBottom - getContentHeight()) / 2;
            }
        }
        // The same rule applies horizontally, using RIGHT and HCENTER.
        if (adjustedRight > getContentWidth()) {
            if ((this.alignment & 8) == 8) {
                adjustedX += adjustedRight - getContentWidth();
                adjustedRight -= adjustedRight - getContentWidth();
            } else if ((this.alignment & 1) == 1) {
                adjustedX += (adjustedRight - getContentWidth()) / 2;
                adjustedRight -= (adjustedRight - getContentWidth()) / 2;
            }
        }
        draw(panel, g, highlighted, adjustedX, adjustedRight, adjustedYTop, adjustedBottom);
    }

    public abstract void draw(LayoutBox panel, Graphics g, boolean highlighted, int x, int width, int y, int height);

    /**
     * Content width plus side margins, raised to getMinWidth and capped by maxWidth unless that
     * is -1. With negative expandMode, a result over available becomes 0; otherwise it is capped
     * at available. The value is kept for getComputedWidth.
     */
    public int computeWidth(LayoutBox panel, int available) {

        // Example: content 50, margins 5 + 5, maxWidth 55, available 40 gives 60, then 55, then
        // 40, or 0 with a negative expandMode.
        this.key = getContentWidth() + this.marginLeft + this.marginRight;
        this.key = Math.max(this.key, getMinWidth());
        if (this.maxWidth != -1) {
            this.key = Math.min(this.key, this.maxWidth);
        }
        if (this.expandMode < 0) {
            if (this.key > available) {
                this.key = 0;
            }
        } else {
            this.key = Math.min(this.key, available);
        }
        return this.key;
    }

    public int getComputedWidth() {
        return this.key;
    }

    public int getTotalHeight() {
        // Includes the vertical margins but not any alignment offset.
        return getContentHeight() + this.marginBottom + this.marginTop;
    }

    public final void setMargins(int top, int bottom, int left, int right) {

        this.marginTop = top;
        this.marginBottom = bottom;
        this.marginLeft = left;
        this.marginRight = right;
    }

    public void onDeselected() {
    }

    public void onSelected() {
    }

    public final TextLayoutState getStyle() {
        // parentPanel must be set before this is called.
        return this.parentPanel.getStyle();
    }

    public int getMinWidth() {
        // computeWidth uses this as a floor. Overriding it raises the minimum width.
        return this.minWidth;
    }
}
