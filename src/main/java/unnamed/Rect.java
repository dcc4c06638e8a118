/*
 * Tracks an inclusive box as start and end coordinates that grow as other boxes are included and
 * can be tested for overlap; width and height derive from the ends and never go negative.
 */
package unnamed;

public final class Rect {
	public int startX;
	public int startY;
	private int endX;
	public int endY;

	private int originX;
	private int originY;
	private int spanWidth;
	private int spanHeight;

	public Rect(int x, int y, int width, int height) {
		setFrame(x, y, width, height);
	}

	public final void setFrame(int originX, int originY, int spanWidth, int spanHeight) {
		this.originX = originX;
		this.originY = originY;
		this.spanWidth = spanWidth;
		this.spanHeight = spanHeight;
		computeBounds();
	}

	public final void expandToInclude(int x, int y, int width, int height) {
		startX = Math.min(x, startX);
		startY = Math.min(y, startY);
		// Ends are inclusive, hence the minus one: including (12,22,3,3) sets endX to 14.
		endX = Math.max(x + width - 1, endX);
		endY = Math.max(y + height - 1, endY);
	}

	// Starts with an empty (inverted) rectangle that expandToInclude grows.
	private void computeBounds() {
		// End sits before start, e.g. Rect(10,20,5,5) gives startX 15 and endX 9, so getWidth
		// returns max(9-15+1,0)=0.
		endX = originX - 1;
		endY = originY - 1;
		startX = originX + spanWidth;
		startY = originY + spanHeight;
	}

	public final boolean intersects(int x, int y, int width, int height) {
		if (!rangesOverlap(x, x + width - 1, startX, endX) || !rangesOverlap(y, y + height - 1, startY, endY))
			return false;
		return true;
	}

	private static boolean rangesOverlap(int start, int end, int rangeStart, int rangeEnd) {
		// An inverted range, such as an unexpanded Rect, never overlaps.
		if (rangeEnd < rangeStart || end < start)
			return false;
		// Fails only when neither endpoint lies inside the range and [start,end] does not enclose
		// it; [0,9] against [3,5] passes through the enclosing case.
		if ((start < rangeStart || start > rangeEnd) && (end < rangeStart || end > rangeEnd)
				&& (start > rangeStart || end < rangeEnd))
			return false;
		return true;
	}

	public final String toString() {
		return super.toString() + " SX: " + startX + " SY: " + startY + " EX: " + endX + " EY: " + endY;
	}

	/**
	 * Caller supplies an array of at least four elements, filled as x, y, width, height.
	 */
	public final int[] toIntArray(int[] is) {
		is[0] = startX;
		is[1] = startY;
		is[2] = Math.max(endX - startX + 1, 0);
		is[3] = Math.max(endY - startY + 1, 0);
		return is;
	}

	public final int getWidth() {
		return Math.max(endX - startX + 1, 0);
	}

	public final int getHeight() {
		return Math.max(endY - startY + 1, 0);
	}
}
