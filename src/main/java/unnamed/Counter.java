/*
 * Abstract layout box that adds a public integer count field.
 */
package unnamed;

public abstract class Counter extends LayoutBox {
    public int count;
}
