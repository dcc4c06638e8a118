/*
 * Lays out a row of LayoutItem children across the viewport and paints them inside a margin and
 * padding box, as one entry of an ItemList. layout must run before the children are painted: it
 * fills the shared sizes array with each child's width plus a trailing leftover entry, and
 * paintChildren reads it to place children left to right and to centre the focused span. getHeight
 * takes the tallest child, and getOuterHeight adds margins and padding for the owner's cursor
 * movement. Colours come from the owner's theme unless a skin is set, and the selected flag is
 * recomputed on every paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LayoutBox
{
    public LayoutItem[] children;
    public boolean selected;
    public int type;
    /**
     * Upper bound applied in getHeight; -1 means no bound.
     */
    private int maxHeight;
    /**
     * Lower bound applied in getHeight; -1 means no bound, and while it is positive before layout,
     * getHeight returns it without measuring children.
     */
    private int minHeight;
    public int marginTop;
    public int marginBottom;
    public int marginLeft;
    public int marginRight;
    public boolean selectable;
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    /**
     * One width per child in child order, plus a trailing entry with the leftover width; set by
     * layout and null before it.
     */
    private int[] sizes;
    /**
     * Index of the trailing leftover entry in sizes.
     */
    private int lastIndex;
    private TextLayoutState skin;
    public ItemList owner;
    public int slot;
    /**
     * First child of the span that the leftover width is split around; the default 9999 matches no
     * child, so all leftover stays at the right end.
     */
    public int focusIndex;
    /**
     * Number of children in the focused span; the second half of the leftover goes before child
     * focusIndex + focusSpan.
     */
    public int focusSpan;
    
    public LayoutBox() {
        super();
        this.selectable = true;
        this.maxHeight = -1;
        this.minHeight = -1;
        this.selected = false;
        this.type = 0;
        this.focusIndex = 9999;
        this.focusSpan = 0;
    }
    
    /**
     * With asLabel false the text goes into a MarqueeItem with no margins and the box gets 2px
     * padding; with asLabel true a TextLabel with 2px margins is used and the box has no padding.
     * Both get a 4px outer margin.
     */
    public LayoutBox(final String text, final boolean asLabel, final int type) {
        super();
        this.selectable = true;
        this.maxHeight = -1;
        this.minHeight = -1;
        this.selected = false;
        this.type = 0;
        this.focusIndex = 9999;
        this.focusSpan = 0;
        if (!asLabel) {
            (this.children = new LayoutItem[1])[0] = new MarqueeItem(text);
            this.children[0].setMargins(0, 0, 0, 0);
            this.setPadding(2, 2, 2, 2);
        }
        else {
            (this.children = new LayoutItem[1])[0] = new TextLabel(text);
            this.children[0].setMargins(2, 2, 2, 2);
        }
        this.type = type;
        this.setMargin(4, 4, 4, 4);
    }
    
    /**
     * Calls clear on every non-null child.
     */
    public void update() {
        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i] != null) {
                this.children[i].clear();
            }
        }
    }
    
    public final void paint(final ItemList list, final Graphics graphics, final int y, final int index) {
        final int marginLeft = this.marginLeft;
        // Content width is the viewport minus both side margins, and the left margin is also the x
        // origin.
        final int width = list.screen.getViewportWidth() - this.marginRight - this.marginLeft;
        final int top = y + this.marginTop;
        // Selected when there is no list, or when this row is the list's selected index while the
        // list is active and the row is selectable.
        this.selected = ((list == null) || (list.selectedIndex == index && list.active && this.selectable));
        // The background is clipped to the outer box including padding, while the children below
        // are clipped to the inner rectangle, so no child draws over the padding.
        Painter.pushClip(graphics, marginLeft, top, width, this.getHeight() + this.paddingBottom + this.paddingTop);
        this.paintBackground(graphics, marginLeft, top, width, this.getHeight() + this.paddingBottom + this.paddingTop);
        Painter.popClip(graphics);
        final int innerX = marginLeft + this.paddingLeft;
        final int innerY = top + this.paddingTop;
        Painter.pushClip(graphics, innerX, innerY, width - (this.paddingLeft + this.paddingRight), this.getHeight());
        this.paintChildren(graphics, innerX, innerY, this.getHeight(), index);
        Painter.popClip(graphics);
    }
    
    private void paintChildren(final Graphics graphics, int x, final int y, final int height, final int index) {
        // Nothing is drawn until layout has supplied sizes.
        if (this.children != null && this.sizes != null) {
            for (int i = 0; i < this.children.length; ++i) {
                final int size = this.sizes[i];
                // leftover space is split around the focused span
                if (this.sizes[this.lastIndex] > 0) {
                    // Example: leftover 41, focusIndex 1, focusSpan 2: x moves 20 before child 1
                    // and 20 more before child 3, with one pixel lost to integer division.
                    final int half = this.sizes[this.lastIndex] / 2;
                    if (this.focusIndex == i) {
                        x += half;
                    }
                    if (this.focusIndex + this.focusSpan == i) {
                        x += half;
                    }
                }
                // Children get the highlight state only while the box is selected and
                // KeyboardCanvas.visible is set.
                this.children[i].paintAt(this, graphics, this.selected && KeyboardCanvas.visible, x, size, y, height, index);
                x += size;
            }
        }
    }
    
    public final int getHeight() {
        if (this.minHeight > 0 && this.sizes == null) {
            return this.minHeight;
        }
        // Starting at -1 makes an empty children array yield -1 unless minHeight applies.
        int height = -1;
        for (int i = 0; i < this.children.length; ++i) {
            height = Math.max(height, this.children[i].getTotalHeight());
        }
        if (this.minHeight != -1) {
            height = Math.max(this.minHeight, height);
        }
        if (this.maxHeight != -1) {
            // maxHeight is applied last, so it wins when the two bounds conflict.
            height = Math.min(this.maxHeight, height);
        }
        return height;
    }
    
    /**
     * Full vertical footprint, which notifyOwner passes to the owner's moveCursor.
     */
    public final int getOuterHeight() {
        return this.getHeight() + this.marginTop + this.marginBottom + this.paddingTop + this.paddingBottom;
    }
    
    public final void setPadding(final int paddingTop, final int paddingBottom, final int paddingLeft, final int paddingRight) {
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }
    
    public final void setMargin(final int marginTop, final int marginBottom, final int marginLeft, final int marginRight) {
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }
    
    /**
     * A style colour of 0 means none, so that fill or border is skipped; the border uses width - 1
     * and height - 1 because MIDP drawRect covers one pixel more than its size, which keeps it
     * inside the fill.
     */
    public void paintBackground(final Graphics graphics, final int x, final int y, final int width, final int height) {
        if (this.selected) {
            if (this.getStyle().getBackgroundColor(true) != 0) {
                graphics.setColor(this.getStyle().getBackgroundColor(true));
                graphics.fillRect(x, y, width, height);
            }
            if (this.getStyle().getBorderColor(true) != 0) {
                graphics.setColor(this.getStyle().getBorderColor(true));
                graphics.drawRect(x, y, width - 1, height - 1);
            }
        }
        else {
            if (this.getStyle().getBackgroundColor(false) != 0) {
                graphics.setColor(this.getStyle().getBackgroundColor(false));
                graphics.fillRect(x, y, width, height);
            }
            if (this.getStyle().getBorderColor(false) != 0) {
                graphics.setColor(this.getStyle().getBorderColor(false));
                graphics.drawRect(x, y, width - 1, height - 1);
            }
        }
    }
    
    /**
     * sizes is written in place and must hold one entry more than children. The last entry
     * receives the leftover width, or it would overwrite the last child's width. Example with
     * equal expandModes: inner width 100, incoming sizes {30,0,0}, computeWidth results 40 and
     * 20. The entries become 40 and 20, and leftover 40.
     */
    public final void layout(int width, final int[] sizes) {
        this.sizes = sizes;
        this.lastIndex = this.sizes.length - 1;
        final int[] sortedOrder = this.sortedOrder();
        // Margins are removed as well as padding, matching paint, which subtracts the margins from
        // the viewport width.
        width = width - this.paddingLeft - this.paddingRight - this.marginLeft - this.marginRight;
        for (int i = 0; i < this.children.length; ++i) {
            // Children are visited in descending expandMode, so higher modes claim width first.
            this.children[sortedOrder[i]].parentPanel = this;
            final int childWidth = this.children[sortedOrder[i]].computeWidth(this, width);
            // An incoming size acts as a minimum: the larger of it and computeWidth is kept.
            if (childWidth > this.sizes[sortedOrder[i]]) {
                this.sizes[sortedOrder[i]] = childWidth;
            }
            // Clamp so no child takes more than the width still left.
            if (width - this.sizes[sortedOrder[i]] < 0) {
                this.sizes[sortedOrder[i]] = width;
            }
            width -= this.sizes[sortedOrder[i]];
        }
        this.sizes[this.lastIndex] = width;
        this.shrinkSizes(sortedOrder, width);
    }
    
    // insertion sort of child indices by descending expand mode
    private int[] sortedOrder() {
        final int[] order = new int[this.children.length];
        for (int i = 0; i < order.length; ++i) {
            order[i] = i;
        }
        for (int j = 1; j < order.length; ++j) {
            final int current = order[j];
            int k;
            for (k = j; k > 0; --k) {
                // Equal modes stop the shift, so ties keep their original order.
                if (this.children[current].expandMode <= this.children[order[k - 1]].expandMode) {
                    break;
                }
                order[k] = order[k - 1];
            }
            order[k] = current;
        }
        return order;
    }
    
    /**
     * Takes an overflow back from the children with the lowest expandMode first, zeroing whole
     * widths until one can absorb the rest. Example: sizes {30,20,10}, order {0,1,2}, remaining
     * -25: child 2 drops to 0 leaving 15, child 1 drops to 5, and the leftover entry becomes 0.
     */
    private void shrinkSizes(final int[] order, int remaining) {
        if (remaining < 0) {
            remaining = -remaining;
            for (int i = order.length - 1; i >= 0; --i) {
                if (this.sizes[order[i]] > 0) {
                    if (this.sizes[order[i]] > remaining) {
                        final int[] sizes = this.sizes;
                        final int slotIndex = order[i];
                        sizes[slotIndex] -= remaining;
                        remaining = 0;
                        // Setting i to -1 ends the loop once the overflow is fully absorbed.
                        i = -1;
                    }
                    else {
                        remaining -= this.sizes[order[i]];
                        this.sizes[order[i]] = 0;
                    }
                }
            }
            this.sizes[this.lastIndex] = -remaining;
        }
    }
    
    /**
     * Falls back to the owner's theme, so owner must be set whenever skin is null.
     */
    public final TextLayoutState getStyle() {
        if (this.skin != null) {
            return this.skin;
        }
        return this.owner.getTheme();
    }
    
    /**
     * Also points each child's parentPanel back at this box, as layout does.
     */
    public final void setOwner(final ItemList owner) {
        this.owner = owner;
        for (int i = 0; i < this.children.length; ++i) {
            this.children[i].parentPanel = this;
        }
    }
    
    /**
     * Forwards the selection change to every child; a null children array is skipped.
     */
    public final void onDeselected() {
        if (this.children != null) {
            for (int i = 0; i < this.children.length; ++i) {
                this.children[i].onDeselected();
            }
        }
    }
    
    public final void onSelected() {
        if (this.children != null) {
            for (int i = 0; i < this.children.length; ++i) {
                this.children[i].onSelected();
            }
        }
    }
    
    /**
     * Reports this box's slot and outer height to the owner's moveCursor.
     */
    public final void notifyOwner() {
        this.owner.moveCursor(this.slot, this.getOuterHeight());
    }
}
