package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers: a stack of clip rectangles, boxes with rounded corners and a vertical
 * gradient, and translucent overlays. The detail level decides whether translucency is drawn.
 */
public final class Painter {
	/** Saved clips, four ints (x, y, width, height) per pushClip. */
	private static int[] clips = new int[64];
	private static int depth = 0;
	/** 0 to 4; 4 enables translucent overlays and image fonts. */
	private static int level = 4;

	/**
	 * Sets the detail level from the heap size, one step per 512 KB, so 2 MB or more gives 4.
	 */
	public static void init() {
		level = (int) Math.min(4, Runtime.getRuntime().totalMemory() >> 19);
	}

	public static int getLevel() {
		return level;
	}

	/** Empties the clip stack at the start of a frame. */
	public static void resetClip() {
		depth = 0;
	}

	/**
	 * Saves the current clip and narrows it to its intersection with the given rectangle, so
	 * nested pushes never paint outside an outer one. The first push after resetClip sets the
	 * rectangle as it is, so a frame never inherits a clip left by an earlier one. Each push is
	 * matched by one popClip.
	 */
	public static void pushClip(Graphics g, int x, int y, int w, int h) {
		clips[depth++] = g.getClipX();
		clips[depth++] = g.getClipY();
		clips[depth++] = g.getClipWidth();
		clips[depth++] = g.getClipHeight();
		if (depth == 4)
			g.setClip(x, y, w, h);
		else
			g.clipRect(x, y, w, h);
	}

	/** Restores the clip saved by the matching pushClip. */
	public static void popClip(Graphics g) {
		depth -= 4;
		g.setClip(clips[depth], clips[depth + 1], clips[depth + 2], clips[depth + 3]);
	}

	/**
	 * Fills a box line by line with a vertical gradient from fillTop to fillBottom over the top
	 * pct percent of its height (fillBottom below that), and outlines it borderWidth pixels wide
	 * in border. The corners named by the Graphics.TOP and BOTTOM bits of corners are rounded
	 * with the given radius and left unpainted outside the curve. The 12th, 14th and 15th
	 * arguments are not used.
	 */
	public static void drawBox(Graphics g, int x, int y, int w, int h, int radius, int corners, int fillTop,
			int fillBottom, int border, int borderWidth, int unused, int pct, int outside, int unused2) {
		int gradient = Math.max(1, h * pct / 100);
		for (int i = 0; i < h; i++) {
			int in = Math.max(inset(i, radius, corners & Graphics.TOP), inset(h - 1 - i, radius, corners & Graphics.BOTTOM));
			boolean edge = i < borderWidth || i >= h - borderWidth;
			g.setColor(edge ? border : i < gradient ? blend(fillTop, fillBottom, i, gradient) : fillBottom);
			g.drawLine(x + in, y + i, x + w - 1 - in, y + i);
			if (borderWidth > 0 && !edge) {
				g.setColor(border);
				g.drawLine(x + in, y + i, x + in + borderWidth - 1, y + i);
				g.drawLine(x + w - in - borderWidth, y + i, x + w - 1 - in, y + i);
			}
		}
	}

	/**
	 * Fills a box in fill and outlines it in border. With translucent set, fill is an ARGB colour
	 * blended over what is below, drawn only at level 4 or more, with no outline. The first flag
	 * is false at every call and is not used.
	 */
	public static void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border, boolean unused,
			boolean translucent) {
		if (!translucent) {
			drawBox(g, x, y, w, h, 0, 0, fill, fill, border, 1, 0, 100, 0, 0);
			return;
		}
		if (level < 4 || w <= 0)
			return;
		int[] row = new int[w];
		for (int i = 0; i < w; i++)
			row[i] = fill;
		// A one-row image is blended row by row (drawRGB does not blend on every platform). Only the
		// rows inside the clip are drawn, since callers pass heights far past the screen.
		Image line = Image.createRGBImage(row, w, 1, true);
		int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
		for (int j = Math.max(y, g.getClipY()); j < bottom; j++)
			g.drawImage(line, x, j, Graphics.TOP | Graphics.LEFT);
	}

	/** Pixels cut off at the given row from the rounded edge, 0 when that edge is square. */
	private static int inset(int row, int radius, int rounded) {
		if (rounded == 0 || row >= radius)
			return 0;
		int d = radius - 1 - row, s = 0;
		while ((s + 1) * (s + 1) <= radius * radius - d * d)
			s++;
		return radius - s;
	}

	/** The colour i/n of the way from a to b, per RGB channel. */
	private static int blend(int a, int b, int i, int n) {
		int c = 0;
		for (int s = 0; s <= 16; s += 8)
			c |= (((a >> s & 255) * (n - i) + (b >> s & 255) * i) / n) << s;
		return c;
	}
}
