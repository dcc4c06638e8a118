/*
 * Wraps a single text label, inset 2 pixels on every side, as the only child of a layout box.
 */
package unnamed;

public abstract class LabelItem extends LayoutBox
{

    public LabelItem(String smooth)
    {
        this.children = new LayoutItem[1];
        this.children[0] = new TextLabel(smooth);
        this.children[0].setMargins(2, 2, 2, 2);
        this.children[0].alignment = 4;
        this.children[0].expandMode = 0;
        this.setMargin(1, 0, 2, 2);
        this.type = 0;
    }
}
