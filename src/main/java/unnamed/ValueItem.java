package unnamed;

/**
 * Layout box with an id and a boolean state that subclasses report through sortedOrder.
 */
public abstract class ValueItem extends LayoutBox {
    public int priority;

    public ValueItem(int priority) {
        this.priority = priority;
    }

    public abstract boolean sortedOrder();
}
