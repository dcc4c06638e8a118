package unnamed;

/**
 * Base for layout boxes whose subclasses must implement reset.
 */
public abstract class WidgetBase extends LayoutBox {
    public abstract void reset();
}
