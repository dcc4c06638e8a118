/*
 * A base form for meal screens. It copies shared services from its owning MealScreen and keeps the
 * scroll and selection passed in setup. It maps numeric command ids either to actions on
 * MealDetailForm.currentDetail or to named panels. setCommands switches on a popup: the -6 action
 * then opens the commands in a "popup" panel, and updateCommands titles the form with menuText. A
 * static helper merges command arrays, and setPanelNames drops names the navigator already holds.
 */
package unnamed;

public class CommandMenu extends ScrollForm implements ValueListener {

    /**
     * These references are copied once from owner in the constructor. Later reassignment of
     * owner's fields does not reach them.
     */
    public AppBase painter;
    public ResourceLoader config;
    public ResourceTable mealData;
    public RssFeedClient feed;
    public int savedScroll = 0, savedSelection = 0;
    public MenuCommand[] popupCommands = null;
    public final MealScreen owner;
    /**
     * Left soft-key label while popup commands are set, since -6 then opens the popup.
     */
    public String menuText;

    public CommandMenu(MealScreen screen) {
        this(screen, true);
    }

    public CommandMenu(MealScreen screen, boolean registerRetryHandler) {

        super(screen);
        owner = screen;
        painter = owner.painter;
        config = owner.config;
        mealData = owner.mealData;
        feed = owner.feed;
        menuText = Strings.moreLabel;
        // Default soft-key labels. updateCommands may later replace the title with menuText.
        leftLabel = Strings.okLabel;
        rightLabel = Strings.backLabel;
    }

    public void setup(String name, Object id, Object stateArg) {
        super.setup(name, id, stateArg);
        // An int[] id holds the scroll first and an optional selection second. {120} gives scroll
        // 120 and selection 0. The array needs at least one element.
        if (id != null && (id instanceof int[])) {
            int[] idArray = (int[]) id;
            savedScroll = idArray[0];
            if (idArray.length <= 1) {
                savedSelection = 0;
            } else {
                savedSelection = idArray[1];
            }
        } else {
            savedScroll = 0;
            savedSelection = 0;
        }
    }

    public static MenuCommand[] mergeCommands(MenuCommand[] menuCommand, MenuCommand[] menuCommand2) {
        // First pass: count the non-null entries, so the result has exact size.
        int i = 0;
        if (menuCommand != null) {
            for (int i2 = 0; i2 < menuCommand.length; i2++) {
                if (menuCommand[i2] != null) {
                    i++;
                }
            }
        }
        if (menuCommand2 != null) {
            for (int i3 = 0; i3 < menuCommand2.length; i3++) {
                if (menuCommand2[i3] != null) {
                    i++;
                }
            }
        }
        MenuCommand[] menuCommandArr = new MenuCommand[i];
        int i4 = 0;
        // Entries of the first array come first, then the second, each in order with nulls
        // dropped. {a, null} and {b} give {a, b}. Two nulls give an empty array.
        if (menuCommand != null && menuCommand.length > 0) {
            for (int i5 = 0; i5 < menuCommand.length; i5++) {
                if (menuCommand[i5] != null) {
                    menuCommandArr[i4] = menuCommand[i5];
                    i4++;
                }
            }
        }
        if (menuCommand2 != null && menuCommand2.length > 0) {
            for (int i6 = 0; i6 < menuCommand2.length; i6++) {
                if (menuCommand2[i6] != null) {
                    menuCommandArr[i4] = menuCommand2[i6];
                    i4++;
                }
            }
        }
        return menuCommandArr;
    }

    /**
     * Ids 1 to 3 act on the current selection. Ids 6, 7, 8 and 10 open named screens. Unknown ids
     * are logged and passed to onAction.
     */
    public final void onCommand(int commandId) {
        switch (commandId) {
            case 1:
                // Id 1 toggles: it adds the record when not stored and removes it when stored.
                if (!MealDetailForm.currentDetail.isStored()) {
                    owner.addFavourite(MealDetailForm.currentDetail.buildRecord());
                    return;
                } else {
                    owner.removeFavourite(MealDetailForm.currentDetail.buildRecord());
                    return;
                }

            case 2:
                // buildRecord is called fresh for each command, so the current state of the detail
                // is used.
                owner.addPlannedMeal(MealDetailForm.currentDetail.buildRecord());
                return;

            case 3:
                owner.removeFavourite(MealDetailForm.currentDetail.buildRecord());
                return;

            case 6:
                owner.navigator.showPanel("shoppingPlanner");
                return;

            case 7:
                owner.navigator.showPanel("about");
                return;

            case 8:
                owner.navigator.showPanel("tellfriend");
                return;

            case 10:
                owner.navigator.showPanel("opt");
                return;

            default:
                // The fallback also logs the id to stderr.
                System.err.println(new StringBuffer().append("COMMAND NOT DEFINED (").append(commandId).append("), TRY LOCAL").toString());
                onAction(commandId);
                return;
        }
    }

    public void markPending() {
        super.markPending();
    }

    /**
     * Empty here. Overriding it is how ids unknown to onCommand get handled.
     */
    public void onAction(int i) {
    }

    /**
     * Drops panels whose name navigator already finds, keeping both arrays aligned. strings2
     * must be at least as long as strings. The first pass counts survivors so the output arrays
     * are exact size.
     */
    public final void setPanelNames(String[] strings, String[] strings2) {
        int keepLength = strings.length;
        for (int i = 0; i < strings.length; i++) {
            if (owner.navigator.findPanel(strings[i]) != null) {
                keepLength--;
            }
        }
        String[] strings3 = new String[keepLength];
        String[] strings4 = new String[keepLength];
        int keepIndex = 0;
        // Example: names {a, b, c} with labels {x, y, z}, where b is already found, become {a, c}
        // and {x, z}.
        for (int i2 = 0; i2 < strings.length; i2++) {
            if (owner.navigator.findPanel(strings[i2]) == null) {
                strings3[keepIndex] = strings[i2];
                strings4[keepIndex] = strings2[i2];
                keepIndex++;
            }
        }
        super.setPanelNames(strings3, strings4);
    }

    public void onKey(int keyCode, int action) {
        // With commands set, action == -6 opens the popup instead of the normal key handling.
        if (action == -6 && popupCommands != null) {
            owner.navigator.replacePanel("popup", popupCommands);
            return;
        }
        super.onKey(keyCode, action);
    }

    public final void setCommands(MenuCommand[] menuCommand) {
        // Setting null turns the popup off and restores normal handling of -6.
        popupCommands = menuCommand;
    }

    public void updateCommands() {
        super.updateCommands();
        // Runs after the superclass update, so menuText wins over any title it set.
        if (popupCommands != null) {
            title = menuText;
        }
    }

    public void onValueChanged(Object obj, int k) {
        // Only k == 1 reacts, by opening "opt". Other values are ignored.
        switch (k) {
            case 1:
                owner.navigator.showPanel("opt");
                break;
            default:
                break;
        }
    }
}
