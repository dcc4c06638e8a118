/*
 * Layout box with a public index and text for one item.
 */
package unnamed;

public class NamedItem extends LayoutBox {
  public int index;
  public String text;
}
