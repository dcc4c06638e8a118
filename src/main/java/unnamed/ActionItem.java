/*
 * A layout box row that also holds a label and an arbitrary payload, tagged with type 987.
 */
package unnamed;

public class ActionItem extends LayoutBox {

    public String label;
    public Object payload;

    public ActionItem(String text, String label, Object payload) {
        super(text, true, 0);
        this.label = label;
        this.payload = payload;
        this.type = 987;
    }
}
