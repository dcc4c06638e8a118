package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item showing a single image.
 */
public class ScrollableItem extends Component {
    /**
     * Initial value of the right-aligned flag.
     * @see #reset()
     */
    public boolean initiallyOpen = false;
    
    /** 
     * Initial value of the left-aligned flag.
     * @see #reset()
     */
    public boolean initiallyExpanded = false;
    
    /**
     * When set, the icon is also drawn right-aligned.
     */
    private boolean open = initiallyOpen;
    
    /**
     * When set, the icon is drawn left-aligned instead of centred.
     */
    private boolean expanded = initiallyExpanded;
    
    /**
     * Icon for this item.
     */
    public TiledImage icon;
    
    /**
     * Reset all item variables.
     */
    public final void reset() {
        super.reset();
        // Field initialisers copied only the false defaults, so changes to initiallyOpen or
        // initiallyExpanded take effect on reset.
        open = initiallyOpen;
        expanded = initiallyExpanded;
    }
    
    /**
     * @return the height of this item.
     */
    public final int getHeight() {
        if (icon != null) {
            // An item without an icon has zero height and width.
            return icon.getTotalHeight() + padBottom + padTop;
        } else {
            return 0;
        }
    }
    
    /**
     * @return the width of this item when painted.
     */
    public final int getWidth() {
        if (icon != null) {
            return icon.getTotalWidth() + padRight + padLeft;
        } else {
            return 0;
        }
    }
    
    /**
     * Paint the icon horizontally centred on the screen.
     * @param g is the graphics context
     * @param y position
     * @param centreY anchor flags
     */
    public final void paintIcon(Graphics g, int y, int centreY) {
        // The anchor point is always the viewport centre; the flags decide which edge of the icon
        // sits there.
        icon.paint(g, screen.getViewportWidth() / 2, y, centreY);
    }

    /**
     * Paint the content of this item.
     * @param g is the graphics context
     * @see Graphics
     */
    public final void paintContent(Graphics g, int clipLeft, int clipTop, int clipHeight) {
        // Stored because canDefer compares it against the visible area.
        scrollY = y + clipTop - clipLeft + padTop;

        if (icon != null) {
            if (open) {
                // When open, the icon is drawn twice: right-anchored and then left or centred.
                paintIcon(g, scrollY, Graphics.TOP | Graphics.RIGHT);
            }
            if (expanded) {
                paintIcon(g, scrollY, Graphics.TOP | Graphics.LEFT);
            } else {
                paintIcon(g, scrollY, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Updates the active state; an inactive item scrolls the screen towards itself.
     * @return the active state.
     */
    public final boolean canDefer() {
        // Once active, an item stays active while shown; an inactive item scrolls the screen by
        // one font line toward itself per call.
        int skip = getFont().ascent;
        active  = ((getHeight() + skip > KeyboardCanvas.contentHeight) || active) && shown;

        if(!active) {
            // recenter onscreen
            if (scrollY < screen.originY) {
                screen.scrollBy(0 - skip);
            }  else if (scrollY + getHeight() > screen.clipBottom) {
                screen.scrollBy(skip);
            }
        }

        return active;
    }
}
