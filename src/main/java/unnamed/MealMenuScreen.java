/*
 * Fills one ItemList with the top menu, the meals of one category, or search results, and handles
 * selection and the left soft key for each. setup picks the mode from the panel name. markPending
 * then sets the title, the soft-key labels, the popup commands and the rows for that mode, and
 * brings back the saved scroll and selection. Special categories take their rows from the owner's
 * favourites, planned meals or downloaded tag data. Search reads bundled data files. getContent
 * hands back the scroll and selection as an int pair.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Lists meals in one of three modes held in mode: 1 main menu, 2 one category, 3 search results.
 * Category ids 299, 300, 301 and 302 are the fixed entries built in buildMenuItems.
 */
public final class MealMenuScreen extends CommandMenu implements ReplyListener {
    private int mode;
    private ItemList menu;
    private int categoryId;
    private String searchQuery;
    /**
     * Commands from the painter merged with the about and tell-friend commands. markPending falls
     * back to these whenever a category does not clear them.
     */
    private MenuCommand[] menus;
    /**
     * Built once in the constructor, so the owner's hasHelp, hasRecipes and hasExtras flags are
     * read only at construction.
     */
    private LayoutBox[] menuItems;

    public MealMenuScreen(MealScreen cmt) {
        super(cmt);
        this.menu = (ItemList)this.createComponent(
                AppBase.getItemListClass(), cmt.commandLeft);
        // The second array pairs with the first by position, for example "categoryMeals" with "c".
        // liveCategories and liveCategory are registered here, but setup gives them no mode.
        this.setPanelNames(new String[]{
                "mainMenu", "categoryMeals", "searchResult",
                "liveCategories", "liveCategory"},
                new String[]{
                "mm", "c", "s", "lcats", "lcat"});
        this.menus = CommandMenu.mergeCommands(this.painter.getItems(),
                new MenuCommand[]{cmt.aboutCommand,
                        cmt.tellFriendCommand});
        this.menuItems = this.buildMenuItems();
    }

    @Override
    public final void setup(String panel, Object arg, Object value) {
        super.setup(panel, arg, value);
        // Only the panel names set in the constructor change mode. For any other panel, the
        // previous mode and its value stay in place.
        if(this.isPanel("mainMenu")) {
            this.mode = 1;
        } else if(this.isPanel("categoryMeals")) {
            this.mode = 2;
            // For categoryMeals the value must be an Integer, as openCategory passes it. Any other
            // type fails this cast.
            this.categoryId = ((Integer)value).intValue();
        } else if(this.isPanel("searchResult")) {
            this.mode = 3;
            // Must not be null, because search calls toLowerCase on it.
            this.searchQuery = (String)value;
        }

    }

    @Override
    public final void markPending() {
        // Reset to the full command set on every pass, because the extras and debug-planned
        // categories clear it below.
        this.popupCommands = this.menus;
        super.markPending();
        switch(this.mode) {
            case 1:
                this.message = ResourceLoader.mainMenuTitle;
                this.leftLabel = Strings.okLabel;
                this.rightLabel = Strings.quitLabel;
                this.menu.setItems(this.menuItems);
                break;
            case 2:
                this.message = this.owner.getLabel(this.categoryId);
                // Extras (302) and planned (300, with debug on) turn the left key into an action.
                // onKey handles that action on -6.
                if(this.categoryId == 302) {
                    this.leftLabel = ResourceLoader.downloadLabel;
                    this.popupCommands = null;
                } else if(this.categoryId == 300 && this.owner.hasDebug) {
                    this.popupCommands = null;
                    this.leftLabel = ResourceLoader.removeLabel;
                } else {
                    this.leftLabel = Strings.okLabel;
                }

                this.rightLabel = Strings.backLabel;
                if(this.categoryId == 299) {
                    // The three special ids each have their own source. Every ordinary category
                    // index falls through to defaultRecords.
                    this.menu.setItems(this.buildFavouriteItems());
                } else if(this.categoryId == 300) {
                    this.menu.setItems(this.buildPlannedItems());
                } else if(this.categoryId == 302) {
                    this.menu.setItems(this.buildCategoryItems());
                } else {
                    this.menu.setItems(this.defaultRecords());
                }
                break;
            case 3:
                this.leftLabel = Strings.okLabel;
                this.rightLabel = Strings.backLabel;
                this.message = ResourceLoader.searchResultTitle;
                // Search rebuilds the rows from the data files on every markPending pass in this
                // mode.
                this.search(this.searchQuery);
        }

        // Layout is redone after the rows change, so focus, scroll and selection apply to the new
        // positions.
        this.relayout();
        this.setFocus(this.menu);
        // Only positive saved values are restored. Zero or a negative value returns to the top and
        // the first row.
        if(this.savedScroll > 0) {
            this.scroll = this.savedScroll;
        } else {
            this.scroll = 0;
        }

        if(this.savedSelection > 0) {
            this.menu.selectAt(this.savedSelection);
        } else {
            this.menu.selectAt(0);
        }

    }

    @Override
    public final void onKey(int keyCode, int action) {
        // categoryId is kept from the last categoryMeals setup, so these branches check the mode
        // first. The message row of an empty planned list is no Record and has nothing to remove.
        if(action == -6 && this.mode == 2 && this.categoryId == 302) {
            // The download panel is stacked before the request is made. onDataReply then calls
            // goBack once the reply arrives.
            this.owner.navigator.showPanelStacked("download", null, false);
            this.feed.requestRecipe(ResourceLoader.appId, this, null);
        } else if(action == -6 && this.mode == 2 && this.categoryId == 300 && this.owner.hasDebug
                && this.menu.getSelectedItem() instanceof Record) {
            this.owner.removePlannedMeal((Record) this.menu.getSelectedItem());
            // Rebuilds the planned list and saves state, so the removal shows at once and is kept.
            this.onContentChanged();
        } else {
            super.onKey(keyCode, action);
        }

    }

    @Override
    public final void onSelect() {
        // The mode handling applies only while the list has focus. Any other focused component
        // gets the base behaviour.
        if(this.focused == this.menu) {
            switch(this.mode) {
                case 1:
                    // Main-menu rows are Counters whose count is the category id. For example, 0
                    // opens category 0, 299 opens favourites through openCategory, and 301 opens
                    // the shopping planner instead.
                    if(this.menu.getSelectedItem() instanceof Counter) {
                        Counter counter = (Counter)this.menu.getSelectedItem();
                        if(counter.count == 301) {
                            this.owner.navigator.showPanel("shoppingPlanner");
                            return;
                        }

                        this.openCategory(counter.count);
                        return;
                    }
                    break;
                case 2:
                    // Rows that are not Records, such as the "no favourites" field, do nothing
                    // when selected.
                    if(this.menu.getSelectedItem() instanceof Record) {
                        Record record = (Record)this.menu.getSelectedItem();
                        this.owner.navigator.showPanelWithData(this.painter.getFirstMealType(), this.buildEntry(record));
                        return;
                    }
                    break;
                case 3:
                    if(this.menu.getSelectedItem() instanceof Record) {
                        Record record = (Record)this.menu.getSelectedItem();
                        this.owner.navigator.showPanelWithData(this.painter.getFirstMealType(), this.buildEntry(record));
                        return;
                    }
            }

        } else {
            super.onSelect();
        }
    }

    private DetailScreen buildEntry(Record record) {
        // Rows built from downloaded tag data carry -1 for both the file and the index (see
        // buildCategoryItems and search). They are built from data in memory, and every other
        // Record is loaded from its data file.
        if(record.dataFile == -1 && record.recordIndex == -1) {
            return this.owner.buildMealDetails(record);
        } else {
            DetailScreen entry;
            entry = this.owner.loadMealDetails(record);
            return entry;
        }
    }

    private Counter[] buildMenuItems() {
        int helpCount = this.owner.hasHelp?1:0;
        // For example, with 10 category names, help and extras on and recipes off, extraCount is
        // 2. The array then has 12 slots, favourites goes in slot 0, new recipes in slot 1, and
        // categories in slots 2 to 11.
        int extraCount = helpCount + (this.owner.hasRecipes?1:0) + (this.owner.hasExtras?1:0);
        Counter[] items = new Counter[StringTable.categoryNames.length + extraCount];
        int slot = 0;

        for(int i = 0; i < StringTable.categoryNames.length; ++i) {
            // A category's index in the name table is also its id, and the categories are placed
            // after the special entries.
            items[i + extraCount] = this.painter.createSlot(StringTable.categoryNames[i], i);
        }

        if(this.owner.hasHelp) {
            items[slot++] = this.painter.createSlot(ResourceLoader.favoritesMenu, 299);
        }

        if(this.owner.hasRecipes) {
            items[slot++] = this.painter.createSlot(ResourceLoader.showShoppingListForPlanned, 301);
        }

        if(this.owner.hasExtras) {
            items[slot++] = this.painter.createSlot(ResourceLoader.newRecipesTitle, 302);
        }

        return items;
    }

    private static Record[] defaultRecords() {
        return RecipeStore.recipes;
    }

    private LayoutBox[] buildFavouriteItems() {
        int size;

        LayoutBox[] items;

        // An empty list gets one non-Record row, so onSelect and the remove key leave it alone.
        if((size = this.owner.favourites.size()) > 0) {
            items = new LayoutBox[size];

            for(int i = 0; i < items.length; ++i) {
                items[i] = (Record)this.owner.favourites.elementAt(i);
            }
        } else {
            items = new LayoutBox[1];
            items[0] = this.painter.createField(ResourceLoader.noFavorites);
        }

        return items;
    }

    private void search(String query) {
        // Both sides are lowercased so the match ignores case. An empty query matches every name,
        // because indexOf("") is 0.
        query = query.toLowerCase();

        int matches = 0;

        // Matches are inserted at index 0, so the list ends up in the reverse of the order they
        // were found.
        this.menu.setItems(new LayoutBox[0]);

        for(int file = 0; file < ResourceTable.DEFAULT_LIMIT; ++file) {
            System.currentTimeMillis();

            InputStream in = getClass().getResourceAsStream("/D" + file + "N.data");
            System.currentTimeMillis();
            if(in == null) {
                System.err.println("File not found: /D" + file + "N.data");
                return;
            }

            DataInputStream stream = new DataInputStream(in);

            try {
                // File layout: an int length, then that many bytes. The bytes are read whole and
                // parsed from memory as an int count followed by the entries.
                int length = stream.readInt();
                byte[] data = new byte[length];
                stream.readFully(data);
                stream.close();
                stream = null;
                stream = new DataInputStream(new ByteArrayInputStream(data));
                int count = stream.readInt();

                int skipCount;
                // each entry holds an id, a name and a list of ints that the search skips
                for(int index = 0; index < count; ++index) {
                    String id = stream.readUTF();
                    String name = new String(stream.readUTF());
                    skipCount = stream.readInt();

                    for(int k = 0; k < skipCount; ++k) {
                        stream.readInt();
                    }

                    if(name.toLowerCase().indexOf(query) >= 0) {
                        ++matches;
                        this.menu.insertItem(this.painter.createRecipe(new String(name), id, file, index), 0);
                    }

                    // Setting file to the limit ends the outer loop after this pass, so at most 30
                    // rows come from the data files. The tag matches below still have no cap.
                    if(matches == 30) {
                        file = ResourceTable.DEFAULT_LIMIT;
                        break;
                    }
                }
            } catch (Exception e) {
                // A file that fails to parse is reported and skipped, and the search goes on to
                // the next file.
                e.printStackTrace();
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            System.gc();
        }

        // Tag matches are counted too, so the no-results row appears only when neither the files
        // nor the tags match.
        for(int i = 0; i < this.owner.mealData.getTagCount(); ++i) {
            if(this.owner.mealData.getTag(i).toLowerCase().indexOf(query) >= 0) {
                this.menu.insertItem(this.painter.createRecipe(this.owner.mealData.getTag(i), this.owner.mealData.getOptions()[i], -1, -1), 0);
                ++matches;
            }
        }

        if(matches == 0) {
            this.menu.insertItem(this.painter.createField(ResourceLoader.noSearchResults), 0);
        }
    }

    private void openCategory(int category) {
        // The id is wrapped in an Integer because setup casts the value to one.
        this.owner.navigator.showPanelWithData("categoryMeals", new Integer(category));
    }

    @Override
    public final Object getContent() {
        return new int[]{this.scroll, this.menu.selectedIndex};
    }

    private LayoutBox[] buildPlannedItems() {
        int size;

        LayoutBox[] items;

        if((size = this.owner.plannedMeals.size()) > 0) {
            items = new LayoutBox[size];

            for(int i = 0; i < items.length; ++i) {
                items[i] = (Record)this.owner.plannedMeals.elementAt(i);
            }
        } else {
            items = new LayoutBox[1];
            items[0] = this.painter.createField(ResourceLoader.noPlannedMeals);
        }

        return items;
    }

    private LayoutBox[] buildCategoryItems() {
        LayoutBox[] items;
        if(this.owner.mealData.getTagCount() == 0) {
            items = new LayoutBox[1];
            items[0] = this.painter.createField(ResourceLoader.updateHintShort);
        } else {
            items = new LayoutBox[this.owner.mealData.getTagCount()];
            for(int i = 0; i < this.owner.mealData.getTagCount(); ++i) {
                // Each tag pairs with the option at the same index, which becomes the row's id.
                // The -1 pair marks the row for buildEntry.
                items[i] = this.painter.createRecipe(this.owner.mealData.getTag(i), this.owner.mealData.getOptions()[i], -1, -1);
            }
        }
        return items;
    }

    @Override
    public final void onDataReply() {
        this.owner.navigator.goBack();
    }

    @Override
    public final void onVersionReply() {
    }

    @Override
    public final void onContentChanged() {
        super.onContentChanged();
        // Only the planned list is rebuilt and saved, because it is the one list this screen can
        // edit.
        if(this.categoryId == 300) {
            this.menu.setItems(this.buildPlannedItems());
            this.owner.saveState();
        }
    }
}
