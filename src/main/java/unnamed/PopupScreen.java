/*
 * Shows a popup with a search field above a command list built from the MenuCommand array given to
 * setup. markPending fills and focuses the list, lays out, and restores either the last submitted
 * query or the placeholder. Fire or -6 on the field submits a search and on the list runs the
 * selected command, while -7 closes the popup. The placeholder and left label are resynchronised
 * after every key.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Popup panel with a search field and a list of commands.
 */
public final class PopupScreen extends CommandMenu {
    private TimerModel commandMenu;
    private FormField searchField;
    private ItemList resultList;

    private LayoutBox[] menuItems;
    /**
     * Stays null until a search is submitted, then keeps the last query for later openings of the
     * popup.
     */
    private String searchText = null;

    public PopupScreen(MealScreen movie) {
        super(movie);

        index = 0;

        // Instantiation failures are swallowed, leaving the child fields null.
        try {
            commandMenu = (TimerModel)addChildWithLayout((TimerModel)TimerModel.class.newInstance(), null);

            searchField = (FormField)addChildWithLayout((Component) AppBase.getFormFieldClass().newInstance(), movie.commandDown);
            resultList = (ItemList)addChildWithLayout((Component) AppBase.getItemListClass().newInstance(), movie.commandLeft);

        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }

        leftLabel = Strings.okLabel;
        rightLabel = Strings.backLabel;

        setPanelNames(new String[] { "popup" }, new String[] { "pop" });
    }

    public void setup(String name, Object arg1, Object arg2) {
        super.setup(name, arg1, arg2);

        // arg2 must be a MenuCommand array; a null array fails in buildItems when its length is
        // read.
        menuItems = buildItems((MenuCommand[])arg2);
    }

    /**
     * Layout runs once before and once after commandMenu.elapsed is set from contentBottom, so the
     * second pass sees the new value.
     */
    public void markPending() {
        super.markPending();

        resultList.setItems(menuItems);
        setFocus(resultList);
        relayout();
        // Example: bottomY 320 and contentBottom 250 give 70.
        commandMenu.elapsed = KeyboardCanvas.bottomY - contentBottom;
        relayout();

        if (searchText == null) {
            searchField.text = ResourceLoader.searchLabel;
        } else {
            searchField.text = searchText;
        }

        updateLeftLabel();

        owner.refreshAll();
    }

    public void paintBackground(Graphics g, int x, int y) {
        owner.paintTopBar(g, this);

        if ( Painter.getLevel()  >= 4) {
            Painter.drawBox(g, 0, 0, GameMidlet.getScreenWidth(), contentBottom, 0xAA000000, 0, false, true);
        }

        // The footer starts at elapsed and spans the rest up to contentBottom.
        painter.paintFooter(g, commandMenu.elapsed, contentBottom - commandMenu.elapsed);
    }

    public void onSelect() {
        if (focused == searchField) {
            // An empty field or one still showing the placeholder starts no search.
            if (!searchField.getText().equals("") && !searchField.getText().equals(ResourceLoader.searchLabel)) {
                searchText = searchField.getText();
                owner.navigator.showPanelWithData("searchResult", searchField.getText());
            }
        } else if (focused == resultList) {
            // One overlay is always popped; an item carrying command text pops a second one before
            // sending that text, otherwise the parent receives the item's index.
            owner.navigator.popOverlay();
            NamedItem menuItem = (NamedItem)resultList.getSelectedItem();

            if (menuItem.text != null) {
                owner.navigator.popOverlay();
                owner.navigator.sendCommand(menuItem.text);
            } else {
                parent.onCommand(menuItem.index);
            }
        }
    }

    public void onKey(int keyCode, int action) {
        switch (action) {
        // -7 closes the popup; -6 and fire select, except that key 5 on the search field is passed
        // into it.
        case -7:
            owner.navigator.popOverlay();
            break;

        case -6:
        case Canvas.FIRE:
            if (focused == searchField) {
                // the 5 key is passed on to the search field
                if (keyCode == Canvas.KEY_NUM5) {
                    searchField.handleKey(keyCode, action);
                    break;
                }
                onSelect();
                break;
            }
            if (focused == resultList) {
                onSelect();
            }
            break;

        default:
            super.onKey(keyCode, action);
        }

        // Clears the placeholder when the field has focus and restores it when the field is left
        // empty, so it is never submitted as a query.
        if (focused == searchField && searchField.getText().equals(ResourceLoader.searchLabel)) {
            searchField.text = "";
        } else if (focused != searchField && searchField.getText().equals("")) {
            searchField.text = ResourceLoader.searchLabel;
        }

        updateLeftLabel();
    }

    /**
     * The left label is blank while the field holds no real query, shows the search label once it
     * does, and reads OK whenever the list is focused.
     */
    private void updateLeftLabel() {
        if (focused == searchField) {
            if (searchField.getText().equals("") || searchField.getText().equals(ResourceLoader.searchLabel)) {
                leftLabel = "";
            } else {
                leftLabel = ResourceLoader.searchLabel;
            }
        } else {
            leftLabel = Strings.okLabel;
        }
    }

    /**
     * Items map one-to-one to the commands.
     */
    private LayoutBox[] buildItems(MenuCommand[] commands) {
        LayoutBox[] items = new LayoutBox[commands.length];

        for (int i = 0; i < items.length; ++i) {
            // Each choice takes its label, int value and string value from the command at the same
            // position.
            items[i] = painter.createChoice(commands[i].getLabel(), commands[i].intValue, commands[i].stringValue);
        }

        return items;
    }
}
