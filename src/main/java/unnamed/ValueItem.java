package unnamed;

/**
 * Layout box with an id and a boolean state that subclasses report through isChecked.
 */
public abstract class ValueItem extends LayoutBox {
    public int ingredientId;

    public ValueItem(int ingredientId) {
        this.ingredientId = ingredientId;
    }

    public abstract boolean isChecked();
}
