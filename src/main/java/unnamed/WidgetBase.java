package unnamed;

/**
 * Base for layout boxes whose subclasses must implement prepare.
 */
public abstract class WidgetBase extends LayoutBox {
    public abstract void prepare();
}
