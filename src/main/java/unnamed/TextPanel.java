/*
 * A non-selectable box holding one text label with margin 2 on every side. Its own margins and
 * padding follow the app's side margin.
 */
package unnamed;

public final class TextPanel extends BaseWidget
{

	/**
	 * Never selectable. Its type is 1, where CategoryButton uses 0.
	 */
	public TextPanel(String s)
	{
		children = new LayoutItem[1];
		children[0] = new TextLabel(s);
		children[0].setMargins(2, 2, 2, 2);
		children[0].alignment = 4;
		children[0].expandMode = 0;
		setMargin(4, 2, GameMidlet.getSideMargin(), GameMidlet.getRightMargin());
		// With a side margin of 8, the last two padding values are 2 and 4.
		setPadding(6, 6, GameMidlet.getSideMargin() / 4, GameMidlet.getSideMargin() / 2);
		selectable = false;
		type = 1;
	}
}
