package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of LayoutBox rows with one selected row. Rows with selectable false (headers) are
 * never selected. FIRE updates the selected row and then runs the form's select action.
 */
public class ItemList extends Component {
	public LayoutBox[] items;
	public int selectedIndex;

	/**
	 * Width the rows were last laid out at; -1 forces a new layout.
	 */
	private int layoutWidth = -1;

	/**
	 * Each row gets this list as owner and its position as slot. The selection is kept in range.
	 */
	public void setItems(LayoutBox[] items) {
		// The row losing the selection stops its marquee, also when it moves to another index.
		if (this.items != null && selectedIndex < this.items.length)
			this.items[selectedIndex].onDeselected();
		this.items = items;
		for (int i = 0; i < items.length; i++) {
			items[i].setOwner(this);
			items[i].slot = i;
		}
		layoutWidth = -1;
		selectAt(selectedIndex);
	}

	/**
	 * Builds a new array, so the array given to setItems is never written.
	 */
	public void insertItem(LayoutBox item, int index) {
		LayoutBox[] rows = new LayoutBox[items.length + 1];
		System.arraycopy(items, 0, rows, 0, index);
		rows[index] = item;
		System.arraycopy(items, index, rows, index + 1, items.length - index);
		setItems(rows);
	}

	public void removeItem(int index) {
		LayoutBox[] rows = new LayoutBox[items.length - 1];
		System.arraycopy(items, 0, rows, 0, index);
		System.arraycopy(items, index + 1, rows, index, rows.length - index);
		setItems(rows);
	}

	/**
	 * The index is clamped into range and moved to the next selectable row, or the previous one when
	 * none follows. The row losing the selection stops its marquee; the new one starts it, which
	 * needs the rows laid out first.
	 */
	public void selectAt(int index) {
		if (items == null || items.length == 0) {
			selectedIndex = 0;
			return;
		}
		layoutRows();
		index = Math.max(0, Math.min(index, items.length - 1));
		int next = nextSelectable(index - 1, 1);
		if (next < 0)
			next = nextSelectable(index + 1, -1);
		if (next >= 0)
			index = next;
		if (selectedIndex < items.length)
			items[selectedIndex].onDeselected();
		selectedIndex = index;
		items[index].onSelected();
	}

	public LayoutBox getSelectedItem() {
		if (items == null || items.length == 0)
			return null;
		return items[selectedIndex];
	}

	/**
	 * Called by a row whose height changed; the rows are laid out again before the next measure.
	 */
	public void moveCursor(int slot, int outerHeight) {
		layoutWidth = -1;
	}

	/**
	 * First selectable row after from in direction step, or -1.
	 */
	private int nextSelectable(int from, int step) {
		for (int i = from + step; i >= 0 && i < items.length; i += step)
			if (items[i].selectable)
				return i;
		return -1;
	}

	private void layoutRows() {
		int width = screen.getViewportWidth();
		if (width == layoutWidth)
			return;
		layoutWidth = width;
		for (int i = 0; i < items.length; i++)
			items[i].layout(width, new int[items[i].children.length + 1]);
	}

	private int rowTop(int index) {
		int top = scrollY;
		for (int i = 0; i < index; i++)
			top += items[i].getOuterHeight();
		return top;
	}

	public int getHeight() {
		if (!shown)
			return 0;
		int height = padTop + padBottom;
		if (items != null) {
			layoutRows();
			for (int i = 0; i < items.length; i++)
				height += items[i].getOuterHeight();
		}
		return height;
	}

	public void paintContent(Graphics g, int scrollOffset, int originY, int bottom) {
		scrollY = y + originY + padTop - scrollOffset;
		if (items == null)
			return;
		layoutRows();
		int top = scrollY;
		for (int i = 0; i < items.length && top < bottom; i++) {
			int height = items[i].getOuterHeight();
			if (top + height > originY)
				items[i].paint(this, g, top, i);
			top += height;
		}
	}

	/**
	 * UP and DOWN move the selection and keep the row on screen. At either end the key goes to the
	 * base class, which scrolls or moves the focus.
	 */
	public void handleKey(int key, int action) {
		if (items != null && (action == Canvas.UP || action == Canvas.DOWN)) {
			int next = nextSelectable(selectedIndex, action == Canvas.UP ? -1 : 1);
			if (next >= 0) {
				selectAt(next);
				int top = rowTop(next);
				int bottom = top + items[next].getOuterHeight();
				if (top < screen.originY)
					screen.scrollBy(top - screen.originY);
				else if (bottom > screen.clipBottom)
					screen.scrollBy(bottom - screen.clipBottom);
				return;
			}
		}
		if ((action == Canvas.FIRE || action == -6) && getSelectedItem() != null)
			getSelectedItem().update();
		super.handleKey(key, action);
	}

	/**
	 * A tap selects the selectable row under y and acts as FIRE on it.
	 */
	public void onTouch(int x, int y) {
		if (items == null)
			return;
		int top = scrollY;
		for (int i = 0; i < items.length; i++) {
			top += items[i].getOuterHeight();
			if (y < top) {
				if (items[i].selectable) {
					selectAt(i);
					handleKey(0, Canvas.FIRE);
				}
				return;
			}
		}
	}
}
