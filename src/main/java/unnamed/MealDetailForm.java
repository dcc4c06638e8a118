/*
 * Shows one meal's details as four tabs (info, ingredients, instructions and picture), chosen by
 * currentIndex and switched with left and right keys or taps on the tab strip. setup picks the
 * meal, markPending hides every widget and shows only the current tab's widgets, and
 * updateCommands swaps the popup menu by favourite state. On the ingredient tab, a toggle row at
 * index 0 adds the meal to or removes it from the planned list. The picture is fetched through
 * feed, and replies come back through onDataReply and onVersionReply.
 */
package unnamed;

public final class MealDetailForm extends CommandMenu implements ReplyListener {
    /**
     * Static, so the meal and tab survive across form instances and across setup calls that pass
     * no value.
     */
    public static DetailScreen currentDetail;
    public static int currentIndex = 0;
    public static boolean ready = true;
    /**
     * Popup menus that differ only in the add or remove favourite entry; updateCommands picks one
     * by isStored.
     */
    private MenuCommand[] commandsNotStored;
    private MenuCommand[] commandsStored;
    private TextComponent noPictureText;
    /**
     * Toggle rows for index 0 of the ingredient list; which one is shown follows isPlannedMeal.
     */
    private ActionItem addPlannedAction;
    private ActionItem removePlannedAction;
    /**
     * Cleared in onVersionReply once a notice fetch finds nothing new, so later picture downloads skip
     * the update check.
     */
    private boolean checkUpdates;
    private Gauge titleGauge;
    private Gauge labelGauge;
    private Gauge bodyGauge;
    private ScrollableItem pictureItem;
    private ItemList ingredientList;

    public MealDetailForm(MealScreen parent) {
        super(parent, false);
        this.checkUpdates = true;
        // Each widget is created from a class and bound to one of the parent's commands; the
        // picture item gets none.
        this.titleGauge = (Gauge) createComponent(AppBase.getGaugeClass(), parent.commandMiddle);
        this.labelGauge = (Gauge) createComponent(AppBase.getGaugeClass(), parent.commandUp);
        this.noPictureText = (TextComponent) createComponent(this.painter.getButtonClass(), parent.commandRight);

        this.ingredientList = (ItemList) createComponent(AppBase.getItemListClass(), parent.commandLeft);

        this.bodyGauge = (Gauge) createComponent(AppBase.getGaugeClass(), parent.commandUp);
        this.pictureItem = (ScrollableItem) createComponent(AppBase.getScrollableItemClass(), null);
        this.index = 0;
        this.commandsNotStored = mergeCommands(this.painter.getOptions(), new MenuCommand[] {
            parent.addFavouriteCommand, parent.aboutCommand, parent.tellFriendCommand
        });

        this.commandsStored = mergeCommands(this.painter.getOptions(), new MenuCommand[] {
            parent.removeFavouriteCommand, parent.aboutCommand, parent.tellFriendCommand
        });

        this.addPlannedAction = this.painter.createAction(ResourceLoader.addToPlanned, null, null);
        this.removePlannedAction = this.painter.createAction(ResourceLoader.removeFromPlanned, null, null);
        // The first name list matches the tab type strings that markPending and onSelect test.
        setPanelNames(new String[] {
            "mealinfo", "mealing", "mealins", "mealpic"
        }, new String[] {
            "minfo", "ming", "mealins", "mealpic"
        });
    }

    /**
     * A non-null value replaces the meal and resets to the first tab. With null, the previous
     * static meal stays, so a detail must have been set at least once. Usage is counted on every
     * call.
     */
    public final void setup(String tab, Object detail, Object value) {
        super.setup(tab, detail, value);
        if (value != null) {
            this.currentDetail = (DetailScreen) value;
            this.currentIndex = 0;
        }

        this.owner.incrementUsage(this.currentDetail.mealId);
    }

    public final void markPending() {
        super.markPending();
        // The tab type is read first. Each branch below then shows only that tab's widgets, and
        // every gauge gets the side padding again on each call.
        String type = this.painter.getMealType(this.currentIndex);
        hideAllWidgets();
        this.message = this.currentDetail.heading;
        this.titleGauge.padLeft = AppBase.getSidePadding();
        this.titleGauge.padRight = AppBase.getSidePadding();
        this.labelGauge.padLeft = AppBase.getSidePadding();
        this.labelGauge.padRight = AppBase.getSidePadding();
        this.labelGauge.active = false;
        this.bodyGauge.padLeft = AppBase.getSidePadding();
        this.bodyGauge.padRight = AppBase.getSidePadding();
        // The title appears only when enabled and the heading is non-null, wrapped in bold tags
        // for the HTML text renderer.
        if (AppBase.isEnabled() && this.message != null) {
            this.titleGauge.shown = true;
            this.titleGauge.text = new StringBuffer().append("<b>").append(this.message).append("</b>").toString();
            this.titleGauge.active = false;
        } else {
            this.titleGauge.shown = false;
        }

        if (type.equals("mealinfo")) {
            this.bodyGauge.shown = true;
            this.bodyGauge.text = this.currentDetail.info;
            setFocus(this.bodyGauge);
        } else if (type.equals("mealing")) {
            this.labelGauge.shown = true;
            this.labelGauge.text = ResourceLoader.fourPersonsLabel;
            this.ingredientList.shown = true;
            // Rows come from the detail's cached array, which is built on first use.
            this.ingredientList.setItems(this.currentDetail.getItems());
            // The favourite toggle row always goes in at index 0, ahead of the ingredients. onSelect
            // and clearDeferred rely on that position.
            if (this.owner.isPlannedMeal(this.currentDetail.buildRecord())) {
                this.ingredientList.insertItem(this.removePlannedAction, 0);
            } else {
                this.ingredientList.insertItem(this.addPlannedAction, 0);
            }

            this.ingredientList.selectAt(0);
            setFocus(this.ingredientList);
        } else if (type.equals("mealins")) {
            this.bodyGauge.shown = true;
            this.bodyGauge.text = this.currentDetail.instructions;
            setFocus(this.bodyGauge);
        } else if (type.equals("mealpic")) {
            // Requested width is the screen width minus both side margins and the scroll bar, for
            // example 240 - 5 - 5 - 6 = 224.
            this.currentDetail.picture = this.feed
                                         .requestImage(ResourceLoader.appId, this.currentDetail.mealId,
                                                      (GameMidlet.getScreenWidth() - GameMidlet.getSideMargin() - GameMidlet
                                                       .getRightMargin()) - GameMidlet.getScrollBarWidth(), 0, this,
                                                      null, false);

            // A null picture shows the placeholder text instead. Selecting it calls onSelect, which
            // retries via downloadMeal.
            if (this.currentDetail.picture != null) {
                this.pictureItem.shown = true;
                this.pictureItem.icon = this.currentDetail.picture;
                setFocus(this.pictureItem);
            } else {
                // Lay out first so clipBottom, originY and the title height are current. For
                // example, (300 - 40 - 20) / 2 - 30 = 90 pixels above the message.
                relayout();
                this.noPictureText.shown = true;
                this.noPictureText.label = ResourceLoader.imageCaption;
                this.noPictureText.alignment = 1;
                // Centre the message vertically below the title.
                this.noPictureText.extraTop = (this.clipBottom - this.originY -
                                               this.noPictureText.getTheme().getSize()) / 2 - this.titleGauge.getHeight();
                setFocus(this.noPictureText);
            }
        }
        this.menuText = Strings.moreLabel;
        this.leftLabel = Strings.okLabel;
        this.leftFocusLabel = Strings.okLabel;
        this.rightLabel = Strings.backLabel;
        // Final layout with the chosen widgets, then scroll back to the top.
        relayout();
        this.scroll = 0;
    }

    /**
     * Actions 2 and 5 are the MIDP LEFT and RIGHT game actions. They step one tab without
     * wrapping: at index 0 LEFT does nothing, and on the last tab RIGHT does nothing. Other
     * actions go to the base class.
     */
    public final void onKey(int keyCode, int action) {
        switch (action) {
        case 2:
            if (this.currentIndex > 0) {
                this.currentIndex--;
                setIndex(this.currentIndex);
            }
            break;
        case 5:
            if (this.currentIndex < this.painter.getMealTypes().length - 1) {
                this.currentIndex++;
                setIndex(this.currentIndex);
            }
            break;
        default:
            super.onKey(keyCode, action);
        }
    }

    /**
     * Selecting the placeholder retries the download, but only on the picture tab, and skips
     * super.onSelect. Selecting the toggle row flips the favourite state and rebuilds that row before
     * the base select action.
     */
    public final void onSelect() {
        if (this.focused == this.noPictureText) {
            String type = this.painter.getMealType(this.currentIndex);
            if (type.equals("mealpic")) {
                downloadMeal();
            }
            return;
        }
        if (this.focused == this.ingredientList && this.ingredientList.getSelectedItem() instanceof ActionItem) {
            if (this.owner.isPlannedMeal(this.currentDetail.buildRecord())) {
                this.owner.removePlannedMeal(this.currentDetail.buildRecord());
            } else {
                this.owner.addPlannedMeal(this.currentDetail.buildRecord());
            }

            clearDeferred();
        }
        super.onSelect();
    }

    public final void updateCommands() {
        super.updateCommands();
        // isStored is checked on every update, so the menu follows favourite changes made since
        // the last update.
        if (this.currentDetail.isStored()) {
            this.popupCommands = this.commandsStored;
        } else {
            this.popupCommands = this.commandsNotStored;
        }
    }

    /**
     * Drops the old tab's stack entry, then shows the new tab's panel.
     */
    private void setIndex(int index) {
        this.currentIndex = index;
        this.owner.navigator.popTo(-1);
        this.owner.navigator.showPanel(this.painter.getMealType(index));
    }

    /**
     * Hides every tab widget except the title, which markPending sets separately.
     */
    private void hideAllWidgets() {
        this.ingredientList.shown = false;
        this.labelGauge.shown = false;
        this.bodyGauge.shown = false;
        this.noPictureText.shown = false;
        this.pictureItem.shown = false;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Opens the update panel only when a notice comes back marked new; a null result does nothing.
     */
    private void checkForUpdate() {
        NoticeMessage n = this.feed.requestVersion(ResourceLoader.appId,
                                                         GameMidlet.getPlayerName(), this, null);
        if (n != null && n.isNew) {
            this.owner.navigator.showPanelWithData("update", n);
        }

    }

    /**
     * Stacks the download panel first, then optionally checks for an update and requests the
     * picture. This form is passed as listener, so replies return through its ReplyListener
     * methods.
     */
    private void downloadMeal() {
        this.owner.navigator.showPanelStacked("download", null, false);
        System.out.println(new StringBuffer().append("MEALID:").append(this.currentDetail.mealId).toString());
        if (this.checkUpdates) {
            checkForUpdate();
        }

        this.currentDetail.picture = this.feed.requestImage(ResourceLoader.appId,
                                                                   this.currentDetail.mealId,
                                                                   (GameMidlet.getScreenWidth() - GameMidlet.getSideMargin() - GameMidlet
                                                                    .getRightMargin()) - GameMidlet.getScrollBarWidth(), 0,
                                                                   this, null);
    }

    /**
     * Reloads the picture when an image or recipe reply arrives. The dialog is left open while an
     * error dialog is showing, so the error stays visible.
     */
    public final void onDataReply() {
        // The request is repeated so the picture is taken from the reply, and goBack below closes
        // the dialog.
        this.currentDetail.picture = this.feed.requestImage(ResourceLoader.appId,
                                                                   this.currentDetail.mealId,
                                                                   (GameMidlet.getScreenWidth() - GameMidlet.getSideMargin() - GameMidlet
                                                                    .getRightMargin()) - GameMidlet.getScrollBarWidth(), 0,
                                                                   this, null, false);


        if (!KeyboardCanvas.currentScreen.isPanel("error")) {
            this.owner.navigator.goBack();
        }
    }

    /**
     * A new notice opens the update panel without fetching the picture; otherwise the picture is
     * requested after checkUpdates is cleared.
     */
    public final void onVersionReply() {
        NoticeMessage n = this.feed.requestVersion(ResourceLoader.appId,
                                                         GameMidlet.getPlayerName(), this, null);


        if (n != null && n.isNew) {
            this.owner.navigator.showPanelWithData("update", n);
        } else {
            this.checkUpdates = false;
            this.currentDetail.picture = this.feed.requestImage(ResourceLoader.appId,
                                                                       this.currentDetail.mealId,
                                                                       (GameMidlet.getScreenWidth() - GameMidlet
                                                                        .getSideMargin() - GameMidlet.getRightMargin()) -
                                                                       GameMidlet.getScrollBarWidth(), 0, this, null);
        }
    }

    /**
     * Taps above originY hit the tab strip. tabAt maps x to a tab, and the request is ignored when
     * that is the current tab or lies outside 0 to the last tab.
     */
    public final void onPointerPressed(int x, int y) {
        if (y < this.originY) {

            int item = this.painter.tabAt(x);
            if ((item != this.currentIndex) && (item < this.painter.getMealTypes().length) && (item >= 0))
                setIndex(item);
        } else {
            super.onPointerPressed(x, y);
        }
    }

    /**
     * Action 9 resets the detail's built rows, which must already exist; every other action is
     * ignored.
     */
    public final void onAction(int action) {
        switch (action) {
        case 9:
            this.currentDetail.resetItems();
            break;
        default:
            break;
        }
    }

    /**
     * Only the ingredient tab has the toggle row, so other tabs are left alone. On that tab, row 0
     * is replaced by the action that matches the current planned state.
     */
    public final void clearDeferred() {
        String type = this.painter.getMealType(this.currentIndex);
        if (type.equals("mealing")) {
            this.ingredientList.removeItem(0);
            if (this.owner.isPlannedMeal(this.currentDetail.buildRecord())) {
                this.ingredientList.insertItem(this.removePlannedAction, 0);
            } else {
                this.ingredientList.insertItem(this.addPlannedAction, 0);
            }

        }

    }
}
