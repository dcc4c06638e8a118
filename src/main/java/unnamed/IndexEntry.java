package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One glyph of an image font: an int width, an int height, then one alpha byte per pixel, row by
 * row.
 */
public final class IndexEntry
{
	private int width;
	private int height;
	private byte[] alpha;

	public IndexEntry(DataInputStream in) throws IOException
	{
		width = in.readInt();
		height = in.readInt();
		alpha = new byte[width * height];
		in.readFully(alpha);
	}

	/**
	 * The glyph scaled to the given height, keeping its proportions, in the given colour.
	 */
	public final Image render(int color, int size)
	{
		int w = Math.max(1, width * size / height);
		int[] rgb = new int[w * size];
		for (int y = 0; y < size; y++)
		{
			for (int x = 0; x < w; x++)
			{
				rgb[y * w + x] = (alpha[(y * height / size) * width + x * width / w] & 0xff) << 24 | (color & 0xffffff);
			}
		}
		return Image.createRGBImage(rgb, w, size, true);
	}
}
