/*
 * A LabelItem whose margins and padding come from GameMidlet's side and right margins, and which
 * paints its panel background only while selected.
 */
package unnamed;

import com.veltenia.barilla.MIDlet;

import javax.microedition.lcdui.Graphics;

public final class LayoutPanel extends LabelItem {

	public LayoutPanel(String caption) {
		super(caption);
		setMargin(1, 0, GameMidlet.getSideMargin(), GameMidlet.getRightMargin());
		setPadding(2, 2, GameMidlet.getSideMargin() / 4, GameMidlet.getSideMargin() / 2);
	}

	public final void paintBackground(Graphics g, int offsetX, int offsetY, int y, int height) {
		if (selected)
			MIDlet.drawPanel(g, offsetX, offsetY, y, height, selected);
	}
}
