/*
 * Holds paired layout parameters and caches five renderers built from them through
 * table.createFont, each from the current font index and two of the fields. Setters clear only the
 * renderers that read the changed fields, and refresh rebuilds any cleared one, so getters return
 * renderers matching the current values. table must be assigned before refresh or any getter that
 * calls it. The copy constructor copies values and the table reference but no renderers, which the
 * copy builds on first use.
 */
package unnamed;

public final class TextLayoutState {

   private int startA;
   private int startB;
   private int endA;
   private int endB;
   private int padA;
   private int padB;
   private int spanA;
   private int spanB;
   private int marginA;
   private int marginB;
   private int gapA;
   private int gapB;
   public int mode;
   private int spacing;
   private int index;
   public FontRenderer table;
   /**
    * Sources: cacheA from (startA, endA), cacheB from (startB, endB), cacheC from (spacing, endB),
    * cacheD from (padA, spanA), cacheE from (padB, spanB).
    */
   private TextRenderer cacheA;
   private TextRenderer cacheB;
   private TextRenderer cacheC;
   private TextRenderer cacheD;
   private TextRenderer cacheE;

   public TextLayoutState() {
      this.startA = this.startB = this.endA = this.endB = this.padA = this.padB = this.spanA = this.spanB = this.marginA = this.marginB = this.gapA = this.gapB = this.mode = 0;
      this.spacing = 0;
   }

   public TextLayoutState(TextLayoutState other) {
      this.startA = other.startA;
      this.startB = other.startB;
      this.endA = other.endA;
      this.endB = other.endB;
      this.padA = other.padA;
      this.padB = other.padB;
      this.spanA = other.spanA;
      this.spanB = other.spanB;
      this.marginA = other.marginA;
      this.marginB = other.marginB;
      this.gapA = other.gapA;
      this.gapB = other.gapB;
      this.mode = other.mode;
      this.spacing = other.spacing;
      this.index = other.index;
      this.table = other.table;
   }

   /**
    * Returns cacheA's ascent, the same value getCount returns.
    */
   public final int getSize() {
      this.refresh();
      return this.cacheA.ascent;
   }

   /**
    * Passing the current index keeps all five renderers; any other index clears them all.
    */
   public final void setFontSize(int index) {
      if(index != this.index) {
         this.cacheD = this.cacheE = this.cacheA = this.cacheB = this.cacheC = null;
         this.index = index;
      }

   }

   // Recreates any renderer that was invalidated.
   public final void refresh() {
      if(this.cacheD == null) {
         this.cacheD = this.table.createFont(this.index, this.padA, this.spanA);
      }

      if(this.cacheE == null) {
         this.cacheE = this.table.createFont(this.index, this.padB, this.spanB);
      }

      if(this.cacheA == null) {
         this.cacheA = this.table.createFont(this.index, this.startA, this.endA);
      }

      if(this.cacheB == null) {
         this.cacheB = this.table.createFont(this.index, this.startB, this.endB);
      }

      if(this.cacheC == null) {
         this.cacheC = this.table.createFont(this.index, this.spacing, this.endB);
      }

   }

   /**
    * Arguments come B-first: setBounds(1, 2, 3, 4) sets startB 1, endB 2, startA 3, endA 4. cacheC
    * is cleared too because it reads endB.
    */
   public final void setBounds(int startB, int endB, int startA, int endA) {
      this.startA = startA;
      this.startB = startB;
      this.endB = endB;
      this.endA = endA;
      this.cacheA = this.cacheB = this.cacheC = null;
   }

   public final int getStart(boolean second) {
      return second?this.startB:this.startA;
   }

   /**
    * Colours feed no renderer, so nothing is cleared here or in setBorderColors.
    */
   public final void setBackgroundColors(int marginB, int marginA) {
      this.marginA = marginA;
      this.marginB = marginB;
   }

   public final int getBackgroundColor(boolean second) {
      return second?this.marginB:this.marginA;
   }

   public final void setSpacing(int spacing) {
      this.cacheC = null;
      this.spacing = spacing;
   }

   public final void setBorderColors(int gapB, int gapA) {
      this.gapA = gapA;
      this.gapB = gapB;
   }

   public final int getBorderColor(boolean second) {
      return second?this.gapB:this.gapA;
   }

   /**
    * Same B-first order as setBounds; only the two renderers built from pad and span are cleared.
    */
   public final void setExtent(int padB, int spanB, int padA, int spanA) {
      this.padA = padA;
      this.spanA = spanA;
      this.padB = padB;
      this.spanB = spanB;
      this.cacheD = this.cacheE = null;
   }

   public final TextRenderer getSlot(boolean second) {
      this.refresh();
      return second?this.cacheB:this.cacheA;
   }

   public final TextRenderer getBar(boolean second) {
      this.refresh();
      return second?this.cacheE:this.cacheD;
   }
   
    /**
     * Builds a new renderer on every call and does not touch the cache.
     */
    public final TextRenderer lookup(int context, int key) {
        return this.table.createFont(this.index, context, key);
    }

    public final int getCount() {
        this.refresh();
        return cacheA.ascent;
    }
    
   
}
