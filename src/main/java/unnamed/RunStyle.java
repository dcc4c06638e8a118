package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Style of a text run: taken from a layout, then changed by the markup tags.
 */
public final class RunStyle {

    /**
     * Font style bits: bold, italic and underlined.
     */
    public int fontStyle = 0;

    /**
     * Text colour.
     */
    public int color;
    
    /**
     * Text colour of a selected run.
     */
    public int selectedColor;
    
    /**
     * Graphics.LEFT, HCENTER or RIGHT.
     */
    public int alignment;
    
    /**
     * Set by the nobr tag: only a word wider than the whole line is split.
     */
    public boolean noBreak;

    /**
     * Layout the colours were taken from.
     */
    public TextLayoutState source;
      
    /** 
     * Create a run style using the specified source.
     * @param layoutState provides the colours.
     */
    public RunStyle(TextLayoutState layoutState) 
    {
        // The colours are copied as ints once, so later changes to the layout are not reflected.
        color = layoutState.getStart(false);
        selectedColor = layoutState.getStart(true);
        alignment = Graphics.LEFT;
        source = layoutState;
        noBreak = false;
    }
    
}
