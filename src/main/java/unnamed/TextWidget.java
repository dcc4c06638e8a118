package unnamed;

public class TextWidget extends LayoutBox {

  /**
   * Never selectable, with type fixed at 2.
   */
  public TextWidget(String text) {
    super(text, true, 0);

    selectable = false;
    type = 2;
  }
}
