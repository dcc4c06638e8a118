/*
 * Shows a one-line title that is cut to fit its width with a ".." ending and, while selected,
 * scrolls the full title sideways. computeWidth measures the title against the width it is given
 * and sets the cut text and the scroll timeline. onSelected registers the item as a refresh task
 * and starts the animation. tick moves scrollOffset and repaints, and onDeselected stops the
 * animation and resets it. Drawing reads the state these steps leave behind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarqueeItem extends LayoutItem implements RefreshTask {
    public String title;
    /**
     * Extra span found in computeWidth. It stays 0 while the title fits.
     */
    private int textWidth = 0;
    public int scrollOffset = 0;
    public String displayText;
    /**
     * Second part of the scroller. computeWidth resets its range whenever the title overflows.
     */
    private Tween timeline;
    private AnimationTimer scroller;
    public boolean scrolling;

    public MarqueeItem(String title) {
        this.title = title;
        this.timeline = new Tween(0, 1000);
        this.scroller = new AnimationTimer(new Tween[]{
                new Tween(2, 800, 0, 0), this.timeline});
    }

    @Override
    public final void onDeselected() {
        super.onDeselected();
        GameMidlet.getCurrentState().removeRefreshTask(this);
        this.scrollOffset = 0;
        // With scrolling false and the offset back at 0, draw goes back to the cut text at its
        // normal position.
        this.scrolling = false;
    }

    @Override
    public final void onSelected() {
        super.onSelected();
        // Scrolling starts only when the full text is wider than the computed size. scrolling then
        // makes drawing use the full title instead of the truncated one.
        if(this.getContentWidth() + this.marginLeft + this.marginRight > this.getComputedWidth()) {
            GameMidlet.getCurrentState().addRefreshTask(this);
            this.scroller.start();
            this.scrolling = true;
        }
    }

    public final int computeWidth(LayoutBox box, int available) {
        int result = super.computeWidth(box, available);
        // Width is always measured with the selected slot, so onSelected and computeWidth compare
        // the same number.
        int fullWidth = this.getContentWidth() + this.marginLeft + this.marginRight;
        if (fullWidth > result) {
            this.displayText = this.getStyle().getSlot(true).
                    fitText(this.title, result - this.marginLeft - this.marginRight, "..");
            this.textWidth = fullWidth - result + result/3;
            this.timeline.set(0, this.textWidth * 30, 0, this.textWidth);
        } else {
            this.displayText = this.title;
        }

        return result;
    }

    public final long tick() {
        long now = System.currentTimeMillis();
        // The scroller is restarted once it has run out, so the scroll loops for as long as the
        // item stays selected.
        if (this.scroller.isExpired()) {
            this.scroller.start();
        }

        this.scrollOffset = this.scroller.currentValue();
        GameMidlet.refreshAll();
        // Absolute time in milliseconds, 100 ms after this tick.
        return now + 100L;
    }

    public final int getContentWidth() {
        return this.getStyle().getSlot(true).measureText(this.title);
    }

    public final void draw(LayoutBox box, Graphics g, boolean selected, int x, int width, int y, int height) {
        this.drawText(g, x, width, y, this.getStyle().getSlot(selected));
    }

    private void drawText(Graphics gfx, int x, int width, int y, TextRenderer renderer) {
        if (this.title == null) {
            return;
        }

        // The clip spans only the item's width, so text shifted left by scrollOffset is not drawn
        // outside it.
        Painter.pushClip(gfx, x, 0, width, GameMidlet.getScreenHeight());
        if (this.scrolling) {
            renderer.drawText(gfx, this.title, x - this.scrollOffset, y, Graphics.TOP | Graphics.LEFT);
        } else {
            renderer.drawText(gfx, this.displayText, x - this.scrollOffset, y, Graphics.TOP | Graphics.LEFT);
        }
        Painter.popClip(gfx);
    }

    public final int getContentHeight() {
        // Height is the ascent of the selected slot, whatever the current selection state.
        return this.getStyle().getSlot(true).ascent;
    }
}
