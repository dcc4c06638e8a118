/*
 * Builds a selectable row from a check-state icon and a scrolling text label. isChecked reads the
 * state back from the icon, and paintBackground draws a panel behind the row only while the row is
 * selected.
 */
package unnamed;

import com.veltenia.barilla.MIDlet;

import javax.microedition.lcdui.Graphics;

public final class CheckBoxItem extends ValueItem
{

    public CheckBoxItem(int type, String order, String title, boolean selected)
    {
        super(type);
        this.children = new LayoutItem[2];

        ImageCache display = ((MIDlet)GameMidlet.getCurrentState().app).createStore();

        children[0] = new StatusIcon(selected, display.getImage("checked"));

        children[0].setMargins(0, 0, 0, 4);

        // A null, empty or single-space order shows the title alone. Any other order is joined to
        // the title with one space, so order "3" and title "Soup" give "3 Soup".
        if (order == null || order.equals("") || order.equals(" "))
        {
            children[1] = new MarqueeItem(title);
        }
        else
        {
            children[1] = new MarqueeItem(order + " " + title);
        }

        children[1].expandMode = 0;
        children[1].alignment = 6;

        setMargin(2, 0, GameMidlet.getSideMargin(), GameMidlet.getRightMargin());
        setPadding(3, 3, GameMidlet.getSideMargin() / 4, GameMidlet.getSideMargin() / 2);
        this.type = 0;
    }

    public final boolean isChecked()
    {
        return ((StatusIcon)this.children[0]).checked;
    }

    public final void update()
    {
        super.update();
    }

    public final void paintBackground(Graphics g, int startX, int startY,
            int width, int height)
    {
        if (this.selected)
        {
            MIDlet.drawPanel(g, startX, startY, width, height, this.selected);
        }
    }
}
