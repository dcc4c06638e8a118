/*
 * Base class for single-line UI elements placed on a ScrollForm. Each mutable state field has a
 * default counterpart that reset copies back. Height comes from the theme font's ascent plus
 * vertical padding, and width from the screen's viewport. Keys either mark the element deferred or
 * move the owning screen. The deferred flag also picks which font slot and bar the theme returns,
 * so it changes both how keys are handled and how the element draws.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Base class for UI elements
public abstract class Component {
  public ScrollForm screen;

  private boolean defaultActive = true;
  public boolean visible = true;
  public boolean defaultDeferred = false;
  public boolean defaultSelected = false;

  /**
   * Field initialisers run in declaration order, so each default must be declared above the field
   * that copies it.
   */
  public boolean active = defaultActive;
  public boolean shown = visible;
  public boolean selectedFlag = defaultSelected;
  public boolean deferred = defaultDeferred;
  public int marginLeft = 0, marginRight = 0;
  public int defaultMarginLeft = marginLeft, defaultMarginRight = marginRight;
  public int defaultPadTop = 0;
  public int defaultPadBottom = 0;
  public int defaultPadLeft = 0;
  public int defaultPadRight = 0;
  public TextLayoutState theme = null;
  public int padTop = defaultPadTop, padBottom = defaultPadBottom, padLeft = defaultPadLeft, padRight = defaultPadRight;

  public String defaultLabel = "";
  public String defaultText = "DEFAULT";
  public String text = defaultText;
  public String label = defaultLabel;
  public int defaultX = 0;
  public int defaultY = 0;
  public int defaultScrollY = -1;
  public int defaultFontIndex = 4;
  public int defaultIndex = 0;
  public int index = defaultIndex;
  public int x = defaultX;
  public int scrollY = defaultScrollY;
  public int fontIndex = defaultFontIndex;
  public int y = defaultY;

  // Restores every state field to its default value
  public void reset() {
    active = defaultActive;
    // visible serves as the default for shown.
    shown = visible;
    deferred = defaultDeferred;
    selectedFlag = defaultSelected;
    index = defaultIndex;
    marginLeft = defaultMarginLeft;
    marginRight = defaultMarginRight;
    padTop = defaultPadTop;
    padBottom = defaultPadBottom;
    padLeft = defaultPadLeft;
    padRight = defaultPadRight;
    // text is not restored here; only label goes back to its default.
    label = defaultLabel;
    x = defaultX;
    y = defaultY;
    scrollY = defaultScrollY;
    fontIndex = defaultFontIndex;
  }

  public void setPosition(int x, int y) {
    // Only x takes the left padding: setPosition(10, 20) with padLeft 3 stores x = 13, y = 20.
    this.x = x + padLeft; this.y = y;
  }

  public int getHeight() {
    // For example, ascent 12, padTop 2 and padBottom 3 give 17; a hidden element takes no vertical
    // space.
    if (shown) return getFont().ascent + padTop + padBottom;
    else return 0;
  }

  public final int measureHeight() {
    return getHeight();
  }

  public int getWidth() {
    return screen.getViewportWidth() - padLeft - padRight;
  }

  public void dispatchKey(int action) {
    // An active, shown element takes the key by marking itself deferred, which also switches
    // getFont to the theme's deferred slot. Only an inactive or hidden element passes the key on
    // for the screen to scroll.
    if (this.canDefer()) {
      deferred = true;
      return;
    }
    screen.scrollByKey(action);
  }

  public void clearDeferred() { deferred = false; }

  public void onEnter() {}

  public void onExit() {}

  public void handleKey(int key, int action) {
    switch (action) {
      case -6:
      case Canvas.FIRE:
        screen.onSelect();
        return;
      case Canvas.UP:
        // While the element's top (scrollY) is still above screen.originY, UP scrolls by one font
        // ascent to reveal more of it. Once the top is visible, the screen handles the key
        // normally.
        if (scrollY < screen.originY && shown) {
          screen.scrollBy(-getFont().ascent);
          return;
        }
        screen.scrollByKey(action);
        return;
      case Canvas.DOWN:
        // DOWN is handled the same way: the screen steps by one ascent while the bottom edge,
        // scrollY plus height minus padTop, is still below clipBottom.
        if (scrollY + getHeight() - padTop > screen.clipBottom && shown) {
          screen.scrollBy(getFont().ascent);
          return;
        }
        screen.scrollByKey(action);
        break;
      default:
        break;
    }
  }

  public void onTouch(int x, int y) {}

  public String setText(String text) {
    this.text = text;
    return this.text;
  }

  public int getMinWidth() { return 0; }

  public boolean canDefer() {
    if (active && shown) return true;
    else return false;
  }

  public void onPointerReleased(int x) {}

  public void paintBackground(Graphics g, int x, int y, int width, int height) {}

  public void paintContent(Graphics g, int viewportTop, int viewportTopWithScroll, int viewportBottom) {}

  public final TextRenderer getFont() {
    // The deferred flag picks the slot, so a deferred element draws with a different font, and its
    // height changes with it.
    return this.getTheme().getSlot(this.deferred);
  }

  public final TextRenderer getAltFont() {
    return this.getTheme().getBar(this.deferred);
  }

  public final TextLayoutState getTheme() {
    // An element without its own theme falls back to the form-wide ScrollForm.defaultLayout.
    return theme != null ? theme : ScrollForm.defaultLayout;
  }

  public void paint(Graphics g, int viewportTop, int viewportTopWithScroll, int viewportBottom, Rect clip) {
    this.paintContent(g, viewportTop, viewportTopWithScroll, viewportBottom);
  }
}
