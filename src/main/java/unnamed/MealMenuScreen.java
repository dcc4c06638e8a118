package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Lists meals in one of three modes held in state2: 1 main menu, 2 one category, 3 search results.
 * Category ids 299, 300, 301 and 302 are the fixed entries built in buildMenuItems.
 */
public final class MealMenuScreen extends CommandMenu implements ScreenLifecycle {
    private int state2;
    private ItemList menu;
    private int categoryId;
    private String searchQuery;
    private MenuCommand[] menus;
    private LayoutBox[] menuItems;
    private RssFeedClient navigator;

    public MealMenuScreen(MealScreen cmt) {
        super(cmt);
        this.menu = (ItemList)this.createComponent(
                AppBase.getListStyle(), cmt.commandLeft);
        this.setPanelNames(new String[]{
                "mainMenu", "categoryMeals", "searchResult",
                "liveCategories", "liveCategory"},
                new String[]{
                "mm", "c", "s", "lcats", "lcat"});
        this.menus = CommandMenu.mergeCommands(TimerPanel2.defaultCommands(),
                new MenuCommand[]{cmt.dinnerFilter,
                        cmt.snackFilter});
        this.navigator = cmt.view;
        this.menuItems = this.buildMenuItems();
    }

    @Override
    public final void setup(String panel, Object arg, Object value) {
        super.setup(panel, arg, value);
        // Only the panel names set in the constructor change state2. For any other panel, the
        // previous mode and its value stay in place.
        if(this.isPanel("mainMenu")) {
            this.state2 = 1;
        } else if(this.isPanel("categoryMeals")) {
            this.state2 = 2;
            // For categoryMeals the value must be an Integer, and for searchResult a String, or
            // these casts throw.
            this.categoryId = ((Integer)value).intValue();
        } else if(this.isPanel("searchResult")) {
            this.state2 = 3;
            this.searchQuery = (String)value;
        }

    }

    @Override
    public final void markPending() {
        // Reset to the full command set on every pass, because the extras and debug-recent
        // categories clear it below.
        this.popupCommands = this.menus;
        super.markPending();
        switch(this.state2) {
            case 1:
                this.title = Labels.mainMenuTitle;
                this.leftLabel = Strings.selectLabel;
                this.rightLabel = Strings.exitLabel;
                this.menu.setItems(this.menuItems);
                break;
            case 2:
                this.title = this.owner.getLabel(this.categoryId);
                // Extras (302) and recent (300, with debug on) turn the left key into an action.
                // onPointerMoved handles that action on released == -6.
                if(this.categoryId == 302) {
                    this.leftLabel = Labels.downloadLabel;
                    this.popupCommands = null;
                } else if(this.categoryId == 300 && this.owner.hasDebug) {
                    this.popupCommands = null;
                    this.leftLabel = Labels.deleteLabel;
                } else {
                    this.leftLabel = Strings.selectLabel;
                }

                this.rightLabel = Strings.backLabel;
                if(this.categoryId == 299) {
                    this.menu.setItems(this.buildFavouriteItems());
                } else if(this.categoryId == 300) {
                    this.menu.setItems(this.buildRecentItems());
                } else if(this.categoryId == 302) {
                    this.menu.setItems(this.buildCategoryItems());
                } else {
                    this.menu.setItems(this.defaultRecords());
                }
                break;
            case 3:
                this.leftLabel = Strings.selectLabel;
                this.rightLabel = Strings.backLabel;
                this.title = Labels.searchResultsTitle;
                this.search(this.searchQuery);
        }

        this.refreshLayout();
        this.setFocused(this.menu);
        // A saved position of zero or less starts at the top.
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
    public final void onPointerMoved(int pressed, int released) {
        // categoryId is kept from the last categoryMeals setup, so these branches also depend on
        // that value.
        if(released == -6 && this.categoryId == 302) {
            ((GameMidlet)this.owner).saveManager.show("download", null, false);
            this.navigator.requestRecipe(Labels.downloadText, this, null);
        } else if(released == -6 && this.categoryId == 300 && this.owner.hasDebug) {
            this.owner.removeRecentMeal((Record) this.menu.getSelectedItem());
            // Rebuilds the recent list and saves state, so the removal shows at once and is kept.
            this.onDeactivate();
        } else {
            super.onPointerMoved(pressed, released);
        }

    }

    @Override
    public final void onInit() {
        if(this.focused == this.menu) {
            switch(this.state2) {
                case 1:
                    // Message rows are neither Counter nor Record, so selecting one does nothing.
                    if(this.menu.getSelectedItem() instanceof Counter) {
                        Counter counter = (Counter)this.menu.getSelectedItem();
                        // The shopping planner (301) opens its own panel. Every other id opens
                        // categoryMeals with that id.
                        if(counter.id == 301) {
                            ((GameMidlet)this.owner).saveManager.show("shoppingPlanner");
                            return;
                        }

                        this.openCategory(counter.id);
                        return;
                    }
                    break;
                case 2:
                    if(this.menu.getSelectedItem() instanceof Record) {
                        Record record = (Record)this.menu.getSelectedItem();
                        ((GameMidlet)this.owner).saveManager.show(TimerPanel2.detailsPanelName(), this.buildEntry(record));
                        return;
                    }
                    break;
                case 3:
                    if(this.menu.getSelectedItem() instanceof Record) {
                        Record record = (Record)this.menu.getSelectedItem();
                        ((GameMidlet)this.owner).saveManager.show(TimerPanel2.detailsPanelName(), this.buildEntry(record));
                        return;
                    }
            }

        } else {
            super.onInit();
        }
    }

    private ProductEntry buildEntry(Record record) {
        // Records marked with width and height both -1 are built by the owner. All others are
        // loaded.
        if(record.width == -1 && record.height == -1) {
            return this.owner.buildMealDetails(record);
        } else {
            ProductEntry entry;
            entry = this.owner.loadMealDetails(record);
            return entry;
        }
    }

    private Counter[] buildMenuItems() {
        int helpCount = this.owner.hasHelp?1:0;
        // Each enabled fixed entry takes a slot ahead of the categories. With all three flags on
        // and 5 categories, the array holds 8 items and the categories sit at indexes 3 to 7.
        int extraCount = helpCount + (this.owner.hasRecipes?1:0) + (this.owner.hasExtras?1:0);
        Counter[] items = new Counter[TextWidget.categories.length + extraCount];

        for(int i = 0; i < TextWidget.categories.length; ++i) {
            items[i + extraCount] = TimerPanel2.createCategory(TextWidget.categories[i], i);
        }

        if(this.owner.hasHelp) {
            items[0] = TimerPanel2.createCategory(Labels.favouritesLabel, 299);
        }

        if(this.owner.hasRecipes) {
            items[1] = TimerPanel2.createCategory(Labels.shoppingPlannerLabel, 301);
        }

        if(this.owner.hasExtras) {
            items[2] = TimerPanel2.createCategory(Labels.extrasLabel, 302);
        }

        return items;
    }

    private static Record[] defaultRecords() {
        return RecipeData.records;
    }

    private LayoutBox[] buildFavouriteItems() {
        int size;

        LayoutBox[] items;

        // An empty list gets one message row instead, so the screen is never blank. Every element
        // of favourites must be a Record.
        if((size = this.owner.favourites.size()) > 0) {
            items = new LayoutBox[size];

            for(int i = 0; i < items.length; ++i) {
                items[i] = (Record)this.owner.favourites.elementAt(i);
            }
        } else {
            items = new LayoutBox[1];
            items[0] = TimerPanel2.createMessage(Labels.noFavouritesText);
        }

        return items;
    }

    private void search(String query) {
        // Lowercasing both sides gives a case-insensitive substring match.
        query = query.toLowerCase();

        int matches = 0;

        this.menu.setItems(new LayoutBox[0]);

        for(int file = 0; file < ResourceTable.DEFAULT_LIMIT; ++file) {
            System.currentTimeMillis();

            // Data files are named /D0N.data, /D1N.data and so on. The first missing file ends the
            // whole search with whatever was already inserted.
            InputStream in = Thread.currentThread().getClass().getResourceAsStream("/D" + file + "N.data");
            System.currentTimeMillis();
            if(in == null) {
                System.err.println("File not found: /D" + file + "N.data");
                return;
            }

            DataInputStream stream = new DataInputStream(in);

            try {
                // Each file starts with a byte length followed by that many bytes. The entries are
                // then parsed from the in-memory copy.
                int length = stream.readInt();
                byte[] data = new byte[length];
                stream.read(data);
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
                        // Inserting at 0 puts later matches above earlier ones.
                        this.menu.insertItem(TimerPanel2.createRecord(new String(name), id, file, index), 0);
                    }

                    // The cap of 30 applies only while reading data files. The extras pass below
                    // adds without a limit.
                    if(matches == 30) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Requests a collection after each file so its byte buffer can be reclaimed before the
            // next one is read.
            System.gc();
        }

        for(int i = 0; i < TextWidget.getCount(); ++i) {
            if(TextWidget.getName(i).toLowerCase().indexOf(query) >= 0) {
                this.menu.insertItem(TimerPanel2.createRecord(TextWidget.getName(i), TextWidget.getIds()[i], -1, -1), 0);
                ++matches;
            }
        }

        // With no matches, a single message row is shown.
        if(matches == 0) {
            this.menu.insertItem(TimerPanel2.createMessage(Labels.noResultsText), 0);
        }
    }

    private void openCategory(int category) {
        ((GameMidlet)this.owner).saveManager.show("categoryMeals", new Integer(category));
    }

    @Override
    public final Object getContent() {
        return new int[]{this.scroll, this.menu.selectedIndex};
    }

    private LayoutBox[] buildRecentItems() {
        int size;

        LayoutBox[] items;

        if((size = this.owner.recentMeals.size()) > 0) {
            items = new LayoutBox[size];

            for(int i = 0; i < items.length; ++i) {
                items[i] = (Record)this.owner.recentMeals.elementAt(i);
            }
        } else {
            items = new LayoutBox[1];
            items[0] = TimerPanel2.createMessage(Labels.noRecentText);
        }

        return items;
    }

    private LayoutBox[] buildCategoryItems() {
        LayoutBox[] items;
        // An empty extras list gets one message row.
        if(TextWidget.getCount() == 0) {
            items = new LayoutBox[1];
            items[0] = TimerPanel2.createMessage(Labels.noExtrasText);
        } else {
            items = new LayoutBox[TextWidget.getCount()];
            for(int i = 0; i < TextWidget.getCount(); ++i) {
                items[i] = TimerPanel2.createRecord(TextWidget.getName(i), TextWidget.getIds()[i], -1, -1);
            }
        }
        return items;
    }

    @Override
    public final void onShow() {
        ((GameMidlet)this.owner).saveManager.goBack();
    }

    @Override
    public final void onHide2() {
    }

    @Override
    public final void onDeactivate() {
        super.onDeactivate();
        // Only the recent list is rebuilt and saved, because it is the one list this screen can
        // edit.
        if(this.categoryId == 300) {
            this.menu.setItems(this.buildRecentItems());
            this.owner.saveState();
        }
    }
}
