package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable form of Component children, laid out one below another. The focused child gets the
 * keys first; what it does not consume comes back through scrollByKey and scrollBy.
 */
public abstract class ScrollForm extends ContentPanel {
	/**
	 * The shared default text style; children without a theme of their own use it.
	 */
	public static TextLayoutState defaultLayout;

	public Vector children = new Vector();
	public Component focused;
	/**
	 * Index of the child a focus walk has reached; it follows focused between walks.
	 */
	public int index;
	/**
	 * Scroll position: the content y shown at the top of the viewport.
	 */
	public int scroll;
	/**
	 * Viewport top and bottom in screen y, as passed to paintPanel (header height and bottom bar).
	 */
	public int originY, clipBottom;
	/**
	 * Total height of the shown children, and the screen y where they end when not scrolled.
	 */
	public int contentHeight, contentBottom;
	/**
	 * Shared label column width for form fields; -1 lets each field use its own label width.
	 */
	public int labelColumnWidth = -1;
	/**
	 * Soft-key labels, copied into title (left) and footer (right) on each paint. A focus label,
	 * when set, replaces the plain one while the focused child is marked.
	 */
	public String leftLabel = "", rightLabel = "", leftFocusLabel, rightFocusLabel;

	public ScrollForm(GameMidlet midlet) {
		super(midlet);
	}

	/**
	 * Appends the child with the given style (null uses defaultLayout) and returns it.
	 */
	public Component addChildWithLayout(Component child, TextLayoutState style) {
		child.screen = this;
		child.theme = style;
		children.addElement(child);
		return child;
	}

	/**
	 * Creates the child from its class and appends it; returns null when the class cannot be
	 * instantiated.
	 */
	public Component createComponent(Class cls, TextLayoutState style) {
		try {
			return addChildWithLayout((Component) cls.newInstance(), style);
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		return null;
	}

	public void setFocus(Component child) {
		if (focused != null && focused != child) {
			focused.clearDeferred();
		}
		focused = child;
		index = children.indexOf(child);
		child.deferred = child.canDefer();
	}

	/**
	 * Every child goes back to its defaults (a TimerModel spacer to height 0); subclasses set
	 * them up again after calling this.
	 */
	public void markPending() {
		super.markPending();
		for (int i = 0; i < children.size(); i++) {
			((Component) children.elementAt(i)).reset();
		}
	}

	/**
	 * KeyboardCanvas calls onHide after a screen size change and onLayout after text entry.
	 */
	public void onHide() {
		relayout();
	}

	public void onLayout() {
		relayout();
	}

	/**
	 * Positions the shown children one below another and clamps the scroll position.
	 */
	public void relayout() {
		originY = KeyboardCanvas.headerHeight;
		clipBottom = KeyboardCanvas.bottomY;
		int y = 0;
		for (int i = 0; i < children.size(); i++) {
			Component child = (Component) children.elementAt(i);
			if (child.shown) {
				child.setPosition(0, y);
				y += child.getHeight();
			}
		}
		contentHeight = y;
		contentBottom = originY + contentHeight;
		scrollBy(0);
	}

	public void scrollBy(int dy) {
		scroll = Math.max(0, Math.min(scroll + dy, contentHeight - (clipBottom - originY)));
	}

	/**
	 * UP and DOWN move the focus to the next child that takes it (dispatchKey); a child that
	 * refuses passes the key back here for the one after it. Past the last child the view
	 * scrolls one line.
	 */
	public void scrollByKey(int action) {
		int step = action == Canvas.UP ? -1 : (action == Canvas.DOWN ? 1 : 0);
		if (step == 0) {
			return;
		}
		index += step;
		if (index < 0 || index >= children.size()) {
			index = children.indexOf(focused);
			scrollBy(step * defaultLayout.getSlot(false).ascent);
			return;
		}
		Component child = (Component) children.elementAt(index);
		child.dispatchKey(action);
		if (child.deferred && child != focused) {
			if (focused != null) {
				focused.clearDeferred();
			}
			focused = child;
			// Scroll just enough to show the child, its top first.
			if (child.y + child.getHeight() > scroll + clipBottom - originY) {
				scroll = child.y + child.getHeight() - (clipBottom - originY);
			}
			if (child.y < scroll) {
				scroll = child.y;
			}
		}
	}

	public int getViewportWidth() {
		// The scroll bar takes its strip only while the content is taller than the viewport.
		return GameMidlet.getScreenWidth() - (contentHeight > clipBottom - originY ? GameMidlet.getScrollBarWidth() : 0);
	}

	/**
	 * Marks a child's strip (content y and height) for repainting.
	 */
	public void repaintArea(int y, int height) {
		GameMidlet.getCurrentState().setRegion(0, originY + y - scroll, GameMidlet.getScreenWidth(), height);
	}

	/**
	 * The form's select action, run by a child on FIRE or -6.
	 */
	public void onSelect() {}

	/**
	 * A child reports that its state changed.
	 */
	public void onContentChanged() {
		GameMidlet.refreshAll();
	}

	public void updateCommands() {
		boolean marked = focused != null && focused.deferred;
		title = marked && leftFocusLabel != null ? leftFocusLabel : leftLabel;
		footer = marked && rightFocusLabel != null ? rightFocusLabel : rightLabel;
	}

	/**
	 * Painted before the children; top is the screen y of the content top and height the content
	 * height.
	 */
	public void paintBackground(Graphics g, int top, int height) {}

	public void paintPanel(Graphics g, int top, int bottom, Rect clip) {
		originY = top;
		clipBottom = bottom;
		updateCommands();
		paintBackground(g, top - scroll, contentHeight);
		Painter.pushClip(g, 0, top, GameMidlet.getScreenWidth(), bottom - top);
		for (int i = 0; i < children.size(); i++) {
			Component child = (Component) children.elementAt(i);
			if (child.shown) {
				child.paint(g, scroll, top, bottom, clip);
			}
		}
		Painter.popClip(g);
		if (contentHeight > bottom - top) {
			app.paintScrollTrack(g, top, bottom - top);
			app.paintScrollThumb(g, top + scroll * (bottom - top) / contentHeight, (bottom - top) * (bottom - top) / contentHeight);
		}
	}

	/**
	 * Keys: -7 goes back; every other key goes to the focused child, or without one UP and DOWN
	 * scroll and FIRE or -6 select.
	 */
	public void onKey(int key, int action) {
		if (action == -7) {
			app.navigator.goBack();
		} else if (focused != null) {
			focused.handleKey(key, action);
		} else if (action == Canvas.FIRE || action == -6) {
			onSelect();
		} else {
			scrollByKey(action);
		}
	}

	/**
	 * A tap focuses the child under it, when it can take focus, and passes the tap on.
	 */
	public void onPointerPressed(int x, int y) {
		for (int i = 0; i < children.size(); i++) {
			Component child = (Component) children.elementAt(i);
			int top = originY + child.y - scroll;
			if (child.shown && y >= top && y < top + child.getHeight()) {
				if (child.canDefer()) {
					setFocus(child);
				}
				child.onTouch(x, y);
				return;
			}
		}
	}

	/**
	 * KeyboardCanvas.pointerReleased calls this: the release goes to the focused child.
	 */
	public void onPointerReleased(int x, int y) {
		if (focused != null) {
			focused.onPointerReleased(x);
		}
	}
}
