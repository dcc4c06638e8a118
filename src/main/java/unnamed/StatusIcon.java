/*
 * Toggle item drawn as a filled square sized to its icon, with the icon painted on top only when
 * checked. Every size query reports the square's side plus 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatusIcon extends ToggleItem {
   private TiledImage icon;
   private int size;

   public StatusIcon(boolean checked, TiledImage icon) {
      super(checked);
      this.icon = icon;
      // The square uses the icon's larger side: a 16 by 12 icon gives 16.
      this.size = Math.max(icon.getTotalHeight(), icon.getTotalWidth());
   }

   public final void draw(LayoutBox box, Graphics g, boolean focused, int x, int width, int y, int height) {
      // The square is centred vertically on the box: y plus half the box height minus half the
      // square.
      Painter.drawBox(g, x, y + box.getHeight() / 2 - this.size / 2, this.size, this.size, 4, Graphics.TOP | Graphics.BOTTOM, 16722444, 16722444, 16722444, 0, 0, 100, 16777215, 1);
      if (this.checked) {
         // The icon is drawn only when checked.
         this.icon.paint(g, x, y, Graphics.TOP | Graphics.LEFT);
      }

   }

   private int getInnerSize() {
      // For a size of 16, every size query returns 18.
      return this.size + 2;
   }

   public final int getContentHeight() {
      return this.getInnerSize();
   }

   public final int getContentWidth() {
      return this.getInnerSize();
   }

   public final int getComputedWidth() {
      return this.getInnerSize();
   }

   public final int getTotalHeight() {
      return this.getInnerSize();
   }

   public final int getMinWidth() {
      return this.getInnerSize();
   }
}
