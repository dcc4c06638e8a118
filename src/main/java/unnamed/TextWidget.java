package unnamed;

public class TextWidget extends LayoutBox {

  /**
   * Always starts hidden, with type fixed at 2.
   */
  public TextWidget(String classname) {
    super(classname, true, 0);

    visible = false;
    type = 2;
  }
}
