package unnamed;

/**
 * Section header of the shopping list, indented like the rows below it.
 */
public final class TitleBar extends TextWidget {

    public TitleBar(String text) {
        super(text);
        setMargin(4, 2, GameMidlet.getSideMargin(), GameMidlet.getRightMargin());
    }
}
