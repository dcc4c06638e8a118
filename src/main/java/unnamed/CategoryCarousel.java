/*
 * A horizontally sliding strip of categories, with a panel above it that shows the selected
 * entry's picture, label and tip text. setCategories must be called before any key, touch or paint
 * call, because it sizes the items and creates both tweens. A left or right action (2 or 5), a
 * swipe or a side tap changes nav, resets the tweens and registers the carousel as a refresh task.
 * tick then copies the tween values into slideX every 50 ms until the slide finishes, and
 * stopFling deregisters it. paintContent offsets every item by slideX, so the strip glides into
 * its new place.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CategoryCarousel extends Component implements RefreshTask {

    private Triplet[] categories;
    /**
     * The last move action, 2 or 5. With 2, tick negates the offsets so the slide comes from the
     * other side.
     */
    private int direction;
    /**
     * Index of the selected category. It wraps at both ends.
     */
    public int nav = 0;
    /**
     * The hint popup is shown at most once per instance, and only when the inline hint does not
     * fit.
     */
    private boolean hintPending = true;
    private int itemHeight;
    private Tween slideTween;
    private Tween heightTween;
    private int slideHeight;
    /**
     * Horizontal distance between item centres in the strip.
     */
    private int itemSpacing;
    /**
     * Offset added to every item's x while a slide runs. It falls toward 0.
     */
    private int slideX;
    private int slideY;
    private boolean firstPaint = true;
    /**
     * -1 in the first slot means no touch is recorded.
     */
    private int[] touchStart = {-1, -1};
    /**
     * -1 before any slide, 0 when a slide starts, then counted up once per paint. It is -2 after a
     * stop, and from then on startFling no longer resets it.
     */
    private int animationFrame = -1;
    /**
     * When true, a move only changes nav and repaints, with no slide.
     */
    private boolean repaintOnly = false;

    public CategoryCarousel() {

        // Integer division comes first: a side margin of 10 gives 10/4 = 2, then 6.
        marginLeft = GameMidlet.getSideMargin() / 4 * 3;
    }

    /**
     * categories must be non-empty. The constructor reads categories[0].normal unguarded, so a null
     * first image throws there.
     */
    private void initCategories() {

        try {
            // The height comes from the first category's normal image. Any failure falls back to
            // 100.
            this.itemHeight = categories[0].normal.getTotalHeight();
        } catch (Exception ex) {
            this.itemHeight = 100;
        }
        // Example: a 240 px screen gives 80, but a 100 px wide icon raises the spacing to 100.
        this.itemSpacing = Math.max(GameMidlet.getScreenWidth() / 3, categories[0].normal.getTotalWidth());
        this.slideHeight = this.itemHeight;
        this.slideTween = new Tween(1, 500);
        this.heightTween = new Tween(1, 500);
        resetScrollers();
    }

    public final void handleKey(int keyCode, int action) {

        // Moves are taken only while idle. Other actions, and moves during a slide, go to the
        // superclass.
        if ((action == 2 || action == 5) && slideTween.isFinished()) {
            switch (action) {
                case 2:
                    this.direction = 2;
                    // With 5 categories, moving left from 0 gives 4.
                    nav = nav == 0 ? categories.length - 1 : nav - 1;
                    if (repaintOnly) {
                        GameMidlet.refreshAll();
                        return;
                    }
                    resetScrollers();
                    startFling();
                    return;
                case 5:
                    this.direction = 5;
                    // With 5 categories, moving right from 4 gives 0.
                    nav = (nav + 1) % categories.length;
                    if (repaintOnly) {
                        GameMidlet.refreshAll();
                        return;
                    }
                    resetScrollers();
                    startFling();
                    return;
                default:
                    return;
            }
        }
        super.handleKey(keyCode, action);
    }

    public final void onTouch(int x, int y) {

        // A touch start is recorded only while idle. onPointerReleased ignores releases that have no
        // recorded start.
        if (slideTween != null && slideTween.isFinished()) {
            touchStart = new int[]{x, y};
        }
    }

    public final void onPointerReleased(int x) {

        // a horizontal swipe or a tap on the left or right third switches the category
        if (touchStart[0] != -1 && slideTween.isFinished()) {
            int i = x - touchStart[0];
            // The swipe threshold is a tenth of the width: on 240 px, a drag over 24 px to the
            // right selects the previous item (action 2).
            if (i > getWidth() / 10) {
                handleKey(-3, 2);
            } else if (i < -(getWidth() / 10)) {
                handleKey(-4, 5);
            } else if (touchStart[0] < getWidth() / 3) {
                handleKey(-4, 5);
            } else if (touchStart[0] > getWidth() / 3 * 2) {
                handleKey(-3, 2);
            } else {
                // A tap in the middle third passes action 8 on to the superclass.
                handleKey(-5, 8);
            }
        }
        // Cleared after every release, so the next release needs a new start.
        touchStart = new int[]{-1, -1};
    }

    private void resetScrollers() {

        // Each tween starts at its first value and ends at 0. tick reads the current value as
        // the slide offset.
        this.slideTween.set(1, 500, this.itemSpacing, 0);
        this.heightTween.set(1, 500, slideHeight, 0);
    }

    public final int getHeight() {

        // A fixed height of 1 is reported, no matter how tall the painted panel and strip are.
        return 1;
    }

    public final void paintContent(Graphics graphics, int scrollOffset, int originY, int available) {

        // Screen y of the panel: the item's y plus origin and top padding, minus the scroll.
        scrollY = this.y + originY + this.padTop - scrollOffset;
        int lineHeight = getTheme().getSize();
        int sideMargin = GameMidlet.getSideMargin();
        int i = this.scrollY;
        int i1 = GameMidlet.getScreenWidth() - GameMidlet.getSideMargin() - GameMidlet.getRightMargin();
        int i2;
        try {
            // Panel height is the selected picture image plus 4 px above and below. Without an
            // image, it is a quarter of the screen height.
            i2 = this.categories[nav].picture.getTotalHeight() + 8;
        } catch (Exception ex) {
            i2 = GameMidlet.getScreenHeight() / 4;
        }
        int i3 = i2;
        Painter.drawBox(graphics, sideMargin, i, i1, i3, 10, Graphics.TOP | Graphics.BOTTOM, -1, -1, 14608364, 1, 0, 100, 0, 1);
        // A sixteenth of the screen width, used as the base of the pointer below the panel.
        int screenWidth = GameMidlet.getScreenWidth() / 16;
        graphics.setColor(-1);
        // A white segment is drawn on the panel's bottom edge under the pointer. Then two edges in
        // the panel colour meet one theme line below it.
        graphics.drawLine((GameMidlet.getScreenWidth() / 2) - (screenWidth / 2), (i + i3) - 1, GameMidlet.getScreenWidth() / 2, (i + i3) - 1);
        graphics.drawLine(GameMidlet.getScreenWidth() / 2, (i + i3) - 1, (GameMidlet.getScreenWidth() / 2) + (screenWidth / 2), (i + i3) - 1);
        graphics.setColor(14608364);
        graphics.drawLine((GameMidlet.getScreenWidth() / 2) - (screenWidth / 2), (i + i3) - 1, GameMidlet.getScreenWidth() / 2, (i + i3) + getTheme().getSize());
        graphics.drawLine((GameMidlet.getScreenWidth() / 2) + (screenWidth / 2), (i + i3) - 1, GameMidlet.getScreenWidth() / 2, (i + i3) + getTheme().getSize());
        int i4 = i;
        int i5 = i4 + 4;
        int i6 = 0;
        int i7 = 0;
        // A bold label paragraph, then the tip for nav kept on one line. StringTable.tips needs an
        // entry for every category index.
        String stringBuffer = new StringBuffer().append("<p><b>").append(this.categories[nav].label).append("</b></p><p><nobr>").append(StringTable.tips[nav]).append("</nobr></p>").toString();
        try {
            if (this.categories[nav].picture != null) {
                this.categories[nav].picture.paint(graphics, sideMargin + 4, i + 4, Graphics.TOP | Graphics.LEFT);
                i6 = sideMargin + 4 + this.categories[nav].picture.getTotalWidth() + 4;
                // Text width is the screen minus the side margin, the image width, 8 px of gaps
                // and getRightMargin on the right.
                i7 = (GameMidlet.getScreenWidth() - (sideMargin + 4 + this.categories[nav].picture.getTotalWidth() + 8)) - GameMidlet.getRightMargin();
            } else {
                i6 = sideMargin + 4;
                i7 = (GameMidlet.getScreenWidth() - sideMargin) - GameMidlet.getRightMargin();
            }
            int measureText = HtmlText.measureHeight(stringBuffer, i7, getTheme());
            String str = stringBuffer;
            // If the full text is taller than the panel, only the label is drawn.
            if (measureText > i3) {
                str = new StringBuffer().append("<p><b>").append(this.categories[nav].label).append("</b></p>").toString();
            }
            HtmlText.drawText(graphics, str, i6, i5, i7, measureText, getTheme(), true);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        int i8 = i + i3;
        if ((i8 + getTheme().getSize()) + 4 + this.itemHeight > GameMidlet.getScreenHeight() + lineHeight) {
            i8 = i + i3;
        } else {
            i8 += (getTheme().getSize() + 4);
        }
        int i9 = i8;
        Painter.pushClip(graphics, GameMidlet.getSideMargin() / 4, i9, (GameMidlet.getScreenWidth() - (GameMidlet.getSideMargin() / 4)) - (GameMidlet.getRightMargin() / 4), this.itemHeight);
        for (int i10 = 0; i10 < this.categories.length; i10++) {
            // Items are walked starting at nav, and each is mapped to a signed slot around the
            // centre. Example with 5 categories and nav 3: item 3 goes to slot 0, item 4 to slot
            // 1, item 1 to slot -2 and item 2 to slot -1.
            int length = (nav + i10) % this.categories.length;
            int length2 = (i10 + (this.categories.length / 2)) % this.categories.length;
            int length3 = length2 - (this.categories.length / 2);
            int screenWidth2 = (GameMidlet.getScreenWidth() / 2) + (length3 * this.itemSpacing) + this.slideX;
            TiledImage tiledImage = this.categories[length].smallIcon;
            // The selected item uses its normal image on the first paint, or when deferred is set
            // after the slide has finished. All other cases use smallIcon.
            if (length == nav && (firstPaint || (deferred && slideTween.isFinished()))) {
                tiledImage = this.categories[length].normal;
                firstPaint = false;
            }
            // An item is drawn only if its box overlaps the screen.
            if (tiledImage != null && screenWidth2 + tiledImage.getTotalWidth() > 0 && screenWidth2 < GameMidlet.getScreenWidth() && i9 + tiledImage.getTotalHeight() > 0 && i9 < GameMidlet.getScreenHeight()) {
                // Anchor 3 is HCENTER|VCENTER. Items are centred half the selected item's normal
                // height below the strip top.
                tiledImage.paint(graphics, screenWidth2, i9 + (this.categories[nav].normal.getTotalHeight() / 2), 3);
            }
        }
        Painter.popClip(graphics);
        // The hint is drawn inline when it ends above KeyboardCanvas.bottomY. Otherwise it is
        // shown once as a message. That path casts screen to CommandMenu, so screen must be one.
        if (HtmlText.measureHeight("<p center>Bruk venstre- og høyreknappen for å bytte kategori eller bruk søkefunksjonen under Mer.</p>", GameMidlet.getScreenWidth() - (GameMidlet.getSideMargin() * 2), getTheme()) + i9 < KeyboardCanvas.bottomY) {
            HtmlText.drawText(graphics, "<p center>Bruk venstre- og høyreknappen for å bytte kategori eller bruk søkefunksjonen under Mer.</p>", GameMidlet.getSideMargin(), i9 + this.categories[nav].normal.getTotalHeight(), GameMidlet.getScreenWidth() - (GameMidlet.getSideMargin() * 2), 0, getTheme(), true);
        } else if (hintPending) {
            hintPending = false;
            ContentPanel.showMessageWithCallback("<p center>Bruk venstre- og høyreknappen for å bytte kategori eller bruk søkefunksjonen under Mer.</p>", Strings.okLabel, "", (CommandMenu) screen, new Integer(0));
        }
        if (animationFrame > -1) {
            animationFrame++;
        }
    }

    /**
     * Replaces the array and recomputes the sizes and tweens. nav is not reset, so it must stay
     * within the new length.
     */
    public final void setCategories(Triplet[] triplets) {

        this.categories = triplets;
        initCategories();
    }

    public final long tick() {

        long currentTimeMillis = System.currentTimeMillis();
        // The tween value runs from itemSpacing down to 0. Right after a move to the next item,
        // +80 draws the new selection exactly where it stood one slot to the right.
        this.slideX = this.slideTween.currentValue();
        this.slideY = this.heightTween.currentValue();
        if (this.direction == 2) {
            this.slideX *= -1;
            this.slideY *= -1;
        }
        if (this.slideTween.isFinished()) {
            // Polling stops once the slide is done. The frame that is still running finishes its
            // repaint.
            stopFling();
        }
        GameMidlet.refreshAll();
        // Asks to be called again in 50 ms.
        return currentTimeMillis + 50;
    }

    private void startFling() {

        if (animationFrame > -2) {
            animationFrame = 0;
        }
        this.slideTween.start();
        this.heightTween.start();
        // Registering makes tick run until stopFling.
        GameMidlet.getCurrentState().addRefreshTask(this);
    }

    private void stopFling() {

        animationFrame = -2;
        GameMidlet.getCurrentState().removeRefreshTask(this);
    }

    public final void onEnter() {

        super.onEnter();
        // Entering the panel stops any slide polling left from before.
        stopFling();
    }
}
