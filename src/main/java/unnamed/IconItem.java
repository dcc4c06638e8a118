/*
 * A layout item showing one optional tiled image: its content size is the image's total size, or 0
 * by 0 with no image, and draw paints it at the box's top-left corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconItem extends LayoutItem
{

	public TiledImage icon;

	public final void draw(LayoutBox layoutbox, Graphics g, boolean mark, int cornerX, int width, int cornerY, int height)
	{
		if(icon != null)
		{
			// The clip keeps an icon larger than the given box from painting outside it, and
			// popClip must follow to restore the earlier clip.
			Painter.pushClip(g, cornerX, cornerY, width, height);
			icon.paint(g, cornerX, cornerY, Graphics.LEFT|Graphics.TOP);
	
			Painter.popClip(g);
		}
	}

	public final int getContentWidth()
	{
		return icon == null ? 0 : icon.getTotalWidth();
	}

	public final int getContentHeight()
	{
		return icon == null ? 0 : icon.getTotalHeight();
	}

    public IconItem(TiledImage img)
    {
        icon = img;		
    }

	public IconItem() {
	}


}
