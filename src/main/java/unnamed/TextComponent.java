/*
 * Button-like element whose label is drawn centred in the theme's bar font over an optional
 * rounded background box. Its width follows the label text, and each paint recomputes x from the
 * alignment, so placement tracks the viewport width. Extra top and bottom space adds to the
 * height. FIRE, the -6 key and touch all select it, while UP and DOWN scroll the owning screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextComponent extends Component {
  public int defaultMinWidth = 0;
  public int defaultAlignment = 4;
  public int defaultCornerRadius = 0;
  private int minWidth = defaultMinWidth;
  public int paintWidth;
  private int textWidth;
  public int alignment = defaultAlignment;
  private int cornerRadius = defaultCornerRadius;
  public int defaultExtraTop = 0;
  public int defaultExtraBottom = 0;
  public int extraTop;
  private int extraBottom;

  public final void reset() {
    super.reset();
    minWidth = defaultMinWidth;
    alignment = defaultAlignment;
    cornerRadius = defaultCornerRadius;
    extraTop = defaultExtraTop;
    extraBottom = defaultExtraBottom;
  }

  /**
   * For example, ascent 14, padding 2 and 2, and extras 4 and 0 give 22.
   */
  public final int getHeight() {
    if (shown) {
      return getAltFont().ascent + padTop + padBottom + extraTop + extraBottom;
    } else return 0;
  }

  public final int getWidth() {
    // Label width plus 10 plus all padding and margins, raised to minWidth. A label 50 wide with
    // pads 2 and 2 and no margins gives 64.
    textWidth = getAltFont().measureText(label) + 10 + padLeft + padRight + marginLeft + marginRight;
    if (minWidth > textWidth) {
      return minWidth;
    }
    else return textWidth;
  }

  public final void setPosition(int x, int y) {
    // Unlike Component, padLeft is not added here; paintContent sets x again on every paint
    // anyway.
    this.x = x;
    this.y = y;
  }

  public final void paintContent(Graphics g, int viewportTop, int viewportTopWithScroll, int viewportBottom) {
    // The viewportBottom argument is kept so handleKey can compare the element's bottom edge
    // against it.
    paintWidth = viewportBottom;

    // Uses Graphics anchor values: HCENTER (1) centres, RIGHT (8) right-aligns, anything else sets x
    // to marginLeft (x is set on each paint, so it must not add up).
    if (alignment == 1) {
      x = (screen.getViewportWidth() / 2) - (getWidth() / 2);
    } else if (alignment == 8) {
      x = screen.getViewportWidth() - GameMidlet.getRightMargin() - (this.getWidth());
    } else {
      x = marginLeft;
    }

    // The element's on-screen top, shifted down by extraTop; handleKey also reads it.
    scrollY = y + viewportTopWithScroll + extraTop - viewportTop;

    // The background excludes the margins and the extra top and bottom space.
    paintBackground(g, x, scrollY, getWidth() - (marginLeft + marginRight), (getHeight() - (extraBottom + extraTop)));

    // The label is centred on the width.
    getAltFont().drawText(g, label, (x + (getWidth() / 2)), (scrollY + padTop), Graphics.TOP | Graphics.HCENTER);
  }

  // The number keys '2' and '8' (50, 56) do not scroll
  public final void handleKey(int key, int action) {
    // FIRE and -6 call onSelect. UP always leaves scrolling to the screen.
    if (action != -6 && (action != Canvas.FIRE || action == 53)) {
      if (action == Canvas.UP && key != 50) {
        screen.scrollByKey(action);
        return;
      }
      if (action == Canvas.DOWN && key != 56) {
        // DOWN scrolls by one ascent of getFont while the bottom, less padding and extraTop, is
        // still past paintWidth. Otherwise the screen moves on.
        if (scrollY + getHeight() - padTop - extraTop > paintWidth && shown) {
          screen.scrollBy(this.getFont().ascent);
          return;
        }

        screen.scrollByKey(action);
      }
      return;
    }
    screen.onSelect();
  }

  public final void onTouch(int x, int y) {
    // A touch anywhere selects.
    screen.onSelect();
  }

  public void paintBackground(Graphics g, int x, int y, int width, int height) {
    int colorBg = this.getTheme().getBackgroundColor(this.deferred);
    int colorOutline = this.getTheme().getBorderColor(this.deferred);
    g.setColor(colorBg);
    // A theme whose fill and outline are both 0 gets no box at all.
    if (colorBg != 0 || colorOutline != 0) {
      Painter.drawBox(g, x, y, width, height, cornerRadius, Graphics.TOP | Graphics.BOTTOM, colorBg, colorBg, colorOutline, 1, 0, 100, -1, 1);
    }

  }
}
