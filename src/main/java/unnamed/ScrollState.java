package unnamed;

/**
 * Scroll position and bounds taken from a layout.
 */
public final class ScrollState {

    /**
     * Current scroll position.
     */
    public int scrollPos = 0;

    /**
     * Lower bound taken from the layout.
     */
    public int minBound;
    
    /**
     * Upper bound taken from the layout.
     */
    public int maxBound;
    
    /**
     * Amount of pixels scrolled per step.
     */
    public int step;
    
    /**
     * Starts false.
     */
    public boolean dragging;

    /**
     * Layout the bounds were taken from.
     */
    public TextLayoutState source;
      
    /** 
     * Create a scroll state using the specified source.
     * @param layoutState provides the bounds.
     */
    public ScrollState(TextLayoutState layoutState) 
    {
        // The bounds are copied as ints once, so later changes to the layout are not reflected;
        // step is 4 pixels.
        minBound = layoutState.getStart(false);
        maxBound = layoutState.getStart(true);
        step = 4;
        source = layoutState;
        dragging = false;
    }
    
}
