/*
 * onStart runs a fixed startup sequence and raises the progress bar by 10 after each step. The
 * steps are: config, painter, meal schema, commands, saved state, image store, feed client,
 * images, optional panels and menus. loadState must run after createMealData because it replaces
 * the schema's arrays with saved copies. Meal lists are built into the shared RecipeStore.recipes
 * array from the /D<n>N.data resources plus schema-defined meals. Details come either from the
 * matching /D<n>D.data resource or from the schema. saveState and loadState write and read one
 * record in the same field order, while writeExtra and readExtra handle usage counts behind a
 * version string.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base for the meal app's state: runs the startup sequence, builds the menus, loads the meal lists
 * from data files and saves and loads the user's favourites, planned meals, flags and usage counts.
 */
public abstract class MealScreen extends GameMidlet
{
    /**
     * createMenus reads these flags: showTips adds the InfoScreen panel, tellFriendEnabled the
     * contact search form, hasRecipes the shopping plan panel and hasCredits the update check
     * screen.
     */
    public boolean showTips = true;
    public boolean tellFriendEnabled = true;
    public boolean hasRecipes = false;
    public boolean hasHelp = false;
    public boolean hasCredits = false;
    public boolean hasExtras = false;
    public boolean hasAds = false;
    public boolean hasDebug = false;

    public ImageCache store;
    public TextLayoutState commandLeft;
    public TextLayoutState commandRight;
    public TextLayoutState commandMiddle;
    public TextLayoutState commandUp;
    public TextLayoutState commandDown;
    public ResourceLoader config;
    public ResourceTable mealData;
    /**
     * favourites, plannedMeals and flaggedIds are persisted by saveState. flaggedIds holds Integer
     * objects. usageCounts holds two-element Object arrays of name and Integer count and is
     * persisted only through writeExtra.
     */
    public Vector favourites = new Vector();
    public Vector plannedMeals = new Vector();
    public Vector flaggedIds = new Vector();
    public Vector usageCounts = new Vector();
    /**
     * writeExtra writes this string first, and readExtra reads the usage counts only when the
     * stored string equals it.
     */
    public static String SAVE_VERSION = "MAX2.0";
    public MenuCommand newsCommand;
    public MenuCommand addFavouriteCommand;
    public MenuCommand removeFavouriteCommand;
    public MenuCommand aboutCommand;
    public MenuCommand tellFriendCommand;
    /**
     * Optional: when it is null, onStart skips every progress update.
     */
    public ProgressScreen progress;
    public AppBase painter;
    public RssFeedClient feed;

    /**
     * Hook for subclasses. The default loads nothing, and onStart ignores the returned value.
     */
    public boolean loadImages()
    {
        return false;
    }

    /**
     * Hook for subclasses, called after the images are loaded and before the menus are built.
     * onStart ignores the returned value.
     */
    public boolean addOptionalPanels()
    {
        return false;
    }

    public final void onStart()
    {
        if (progress != null)
        {
            progress.setProgress(10);
        }
        this.config = createConfig();
        this.painter = this.createPainter();

        this.mealData = createMealData();
        // DetailScreen gets the schema through a static field, so it shares the same object that
        // loadState later fills.
        DetailScreen.schema = this.mealData;

        this.painter.appState = this;

        if (progress != null)
        {
            progress.setProgress(20);
        }

        Record.setRegistry(this.painter);

        if (progress != null)
        {
            progress.setProgress(30);
        }

        createCommands(this.config);

        if (progress != null)
        {
            progress.setProgress(40);
        }

        // Runs after the schema exists, since loading assigns saved arrays onto it.
        loadState();

        if (progress != null)
        {
            progress.setProgress(50);
        }

        registerPainter(this.painter);

        if (progress != null)
        {
            progress.setProgress(60);
        }

        // Must come before the feed client is created, because the feed is handed the store that
        // this call assigns.
        createStore();

        feed = new RssFeedClient(store, config.baseUrl, this);

        if (progress != null)
        {
            progress.setProgress(70);
        }

        // Any throwable from loadImages is swallowed, so startup always goes on to build the screen
        // and menus.
        try
        {
            loadImages();
        }
        catch (Throwable error)
        {
        }

        if (progress != null)
        {
            progress.setProgress(80);
        }

        addOptionalPanels();

        if (progress != null)
        {
            progress.setProgress(90);
        }

        createMenus();

        if (progress != null)
        {
            progress.setProgress(100);
        }
    }

    private static void registerPainter(AppBase painter)
    {
        DetailScreen.setApp(painter);
    }

    /**
     * Each command carries the id that CommandMenu.onCommand acts on. The ids 0 to 10 are each
     * used once, not in creation order.
     */
    private void createCommands(ResourceLoader config)
    {
        this.addFavouriteCommand = new MenuCommand(config.addToFavorites, 1);

        MenuCommand addPlannedCommand = new MenuCommand(config.addToPlanned, 2);

        this.removeFavouriteCommand = new MenuCommand(config.removeFromFavorites, 3);

        MenuCommand removePlannedCommand = new MenuCommand(config.removeFromPlanned, 4);

        MenuCommand shoppingListCommand = new MenuCommand(config.showShoppingListForPlanned, 6);

        MenuCommand plannedMealsCommand = new MenuCommand(config.plannedMealsMenu, 5);

        MenuCommand restoreCommand = new MenuCommand(config.restoreLabel, 9);

        MenuCommand imageCommand = new MenuCommand(config.imageCaption, 0);

        this.aboutCommand = new MenuCommand(config.aboutCaption, 7);

        this.tellFriendCommand = new MenuCommand(config.sendRecipeToFriend, 8);

        this.newsCommand = new MenuCommand(config.companyNews, 10);
    }

    public abstract ResourceLoader createConfig();

    public abstract AppBase createPainter();

    public abstract ResourceTable createMealData();

    public abstract void onLayout();

    /**
     * Creates a new store on each call and points the painter at it and at the config, so the
     * painter must already exist.
     */
    private void createStore()
    {
        this.store = new ImageCache();
        this.painter.display = this.store;
        this.painter.resources = this.config;
    }

    /**
     * Panels are registered in this order. The contact search form is added only when
     * tellFriendEnabled is set and no panel named "tellfriend" is already registered.
     */
    private void createMenus()
    {
        PanelNavigator group = this.navigator;
        group.addPanel(new MealMenuScreen(this));
        group.addPanel(new MealDetailForm(this));
        group.addPanel(new UpdateNoticeScreen(this));
        if ((tellFriendEnabled) && (group.findPanel("tellfriend") == null))
        {
            group.addPanel(new ContactSearchForm(this));
        }
        if (showTips)
        {
            group.addPanel(new InfoScreen(this));
        }
        if (hasRecipes)
        {
            group.addPanel(new ShoppingPlanPanel(this));
        }
        group.addPanel(new PopupScreen(this));
        group.addPanel(new DownloadPanel(this));
        if (hasCredits)
        {
            group.addPanel(new UpdateCheckScreen(this));
        }
    }

    public final void onRun()
    {
        this.navigator.showPanel("mainMenu");
    }

    /**
     * State is saved before the confirmation is shown, so it is kept whichever answer the user
     * gives.
     */
    public final void requestQuit()
    {
        saveState();
        KeyboardCanvas.currentScreen.showMessage(Strings.quitConfirm,
                Strings.yesLabel,
                Strings.noLabel,
                GameMidlet.gapBetweenScoreAndLogo);
        GameMidlet.setQuitConfirmOpen(true);
    }

    /**
     * Returns 0 without painting while blocked. Otherwise it returns the height from paintBottomBar,
     * and both labels sit one text ascent above the bottom, inset 4 pixels from each side.
     */
    public final int paintBottomBar(Graphics g, ContentPanel screen, String left,
            String right)
    {
        if (GameMidlet.isBlocked())
        {
            return (0);
        }
        g.setColor(this.bottomStyle.getBackgroundColor(true));
        TextRenderer textStyle = this.bottomStyle.getSlot(false);
        // The bar's height is the text ascent of the unselected slot, and both the bar and the
        // labels start that far above the screen bottom.
        int itemHeight = textStyle.ascent;

        int footerHeight = painter.paintBottomBar(g, GameMidlet.getScreenHeight() - itemHeight, itemHeight);
        // strings[0] is drawn as the left label and strings[1] as the right label.
        String[] strings = GameMidlet.getFitStrings(left, right, textStyle);
        textStyle.drawText(g, strings[0], 4,
                GameMidlet.getScreenHeight() - itemHeight,
                Graphics.TOP | Graphics.LEFT);
        textStyle.drawText(g, strings[1],
                GameMidlet.getScreenWidth() - 4,
                GameMidlet.getScreenHeight() - itemHeight, Graphics.TOP | Graphics.RIGHT);

        return footerHeight;
    }

    public final int paintTopBar(Graphics g, ContentPanel screen)
    {
        return painter.paintTopBar(g, screen, MealDetailForm.getCurrentIndex(), this.altStyle);
    }

    /**
     * Builds the full list for valueID into RecipeStore.recipes and returns the length of the
     * array that loadMeals allocated. Any exception or out-of-memory error returns -1.
     */
    public final int countMeals(int valueID)
    {
        try
        {
            // The previous array is dropped and garbage collection is requested before the new one
            // is allocated, so both lists are not held at once.
            RecipeStore.recipes = null;
            System.gc();
            loadMeals(valueID, -1);
            return RecipeStore.recipes.length;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
        catch (OutOfMemoryError error)
        {
            return (-1);
        }
    }

    /**
     * Collects every meal whose subtype list contains mealType, from the data files in order and
     * then from the schema. Each file meal records its file number and position, which
     * loadMealDetails uses to find its details.
     */
    private void loadMeals(int mealType, int filesToLoad) throws Exception, Error
    {
        // With filesToLoad at -1 the array is sized from the schema's category size, so a size of
        // 12 gives max(-1, 12) = 12. A positive filesToLoad sets the size directly.
        int numMeals = Math.max(filesToLoad, this.mealData.getCategorySize(mealType));
        if (filesToLoad > 0)
        {
            numMeals = filesToLoad;
        }
        int place = 0;
        System.out.println("MAX MEALS " + numMeals);
        RecipeStore.recipes = null;
        RecipeStore.recipes = new Record[numMeals];
        // Reads /D0N.data, /D1N.data and so on, up to DEFAULT_LIMIT files. The first missing file
        // returns at once, before the schema meals below are appended.
        for (int file = 0; file < ResourceTable.DEFAULT_LIMIT; file++)
        {
            long time = System.currentTimeMillis();
            InputStream resourceAsStream = getClass().getResourceAsStream("/D" + file + "N.data");
            time = System.currentTimeMillis();
            if (resourceAsStream == null)
            {
                System.err.println("File not found: /D" + file + "N.data");
                return;
            }
            DataInputStream dataStream = new DataInputStream(resourceAsStream);
            // Each resource starts with a byte length. The whole block is read into memory and
            // parsed from there.
            byte[] bytes = new byte[dataStream.readInt()];
            dataStream.readFully(bytes);
            dataStream.close();

            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            dataStream = new DataInputStream(byteStream);
            try
            {
                // Inside the block there is a record count, then for each record a type string, a
                // title string and a counted list of subtype ints.
                int numRecords = dataStream.readInt(), recipeIdx = 0;
                while (recipeIdx < numRecords)
                {
                    boolean matched = false;
                    String type = dataStream.readUTF();
                    String title = dataStream.readUTF();
                    int numSubtypes = dataStream.readInt();
                    int index = 0;
                    while (index < numSubtypes)
                    {
                        int value = dataStream.readInt();
                        if (!matched)
                        {
                            // Once matched is true it stays true, but the remaining ints are still
                            // read so that the stream stays aligned on the next record.
                            matched = (mealType == value);
                        }
                        index++;
                    }
                    if (matched)
                    {
                        RecipeStore.recipes[place++] = painter.createRecipe(title, type, file, recipeIdx);
                    }
                    recipeIdx++;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    dataStream.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            System.gc();
        }
        System.out.println("Meals added " + place);
        // Schema meals related to mealType are appended with file and index -1, since they have no
        // data file.
        for (int i = 0; i < this.mealData.getTagCount(); i++)
        {
            if (this.mealData.hasRelation(i, mealType))
            {
                Record recipe = painter.createRecipe(this.mealData.getTag(i), this.mealData.getOptions()[i], -1, -1);
                RecipeStore.recipes[place++] = recipe;
            }
        }
    }

    /**
     * Ids 299, 300 and 302 return fixed titles from the config. Any other id first loads that
     * category's meal list into RecipeStore.recipes and then returns its schema key.
     */
    public String getLabel(int id)
    {
        if (id == 299)
        {
            return this.config.favoritesTitle;
        }
        if (id == 300)
        {
            return this.config.plannedMealsTitle;
        }
        if (id == 302)
        {
            return this.config.newRecipesTitle;
        }

        countMeals(id);
        return this.mealData.keys[id];
    }

    public final DetailScreen loadMealDetails(Record meal)
    {
        DetailScreen state;
        state = new DetailScreen(meal.name, this);
        state.heading = meal.title;
        state.recordIndex = meal.recordIndex;
        state.dataFile = meal.dataFile;
        InputStream resourceAsStream = getClass().getResourceAsStream("/D" + meal.dataFile + "D.data");

        if (resourceAsStream == null)
        {
            System.err.println("File not found: /D" + meal.dataFile + "D.data");
            return null;
        }
        DataInputStream dataStream = new DataInputStream(resourceAsStream);
        try
        {
            // Skip the records stored before this meal in the data file
            for (int i = 0; i < meal.recordIndex; i++)
            {
                dataStream.readUTF();
                dataStream.readUTF();
                // The skipped layout matches the one read below: two strings, a count of three-int
                // ingredient rows, then a counted list of ints.
                int numIngredients = dataStream.readInt();
                for (int j = 0; j < numIngredients; j++)
                {
                    for (int k = 0; k < 3; k++)
                    {
                        dataStream.readInt();
                    }
                }
                int numSteps = dataStream.readInt();
                for (int j = 0; j < numSteps; j++)
                {
                    dataStream.readInt();
                }
            }
            state.info = dataStream.readUTF();
            state.instructions = dataStream.readUTF();
            int listLength = dataStream.readInt();
            // Each row stores amount, unit and ingredient at the DetailScreen column constants.
            int[][] tools = new int[listLength][];
            for (int position = 0; position < tools.length; position++)
            {
                tools[position] = new int[3];
                tools[position][DetailScreen.AMOUNT] = dataStream.readInt();
                tools[position][DetailScreen.UNIT] = dataStream.readInt();
                tools[position][DetailScreen.INGREDIENT] = dataStream.readInt();
            }
            state.ingredientRefs = tools;

            listLength = dataStream.readInt();
            int[] nutritionalFacts = new int[listLength];
            for (int position = 0; position < nutritionalFacts.length; position++)
            {
                nutritionalFacts[position] = dataStream.readInt();
            }

            state.sortKeys = nutritionalFacts;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                dataStream.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        System.gc();
        return state;
    }

    /**
     * Fills the screen from the schema entry found by the meal's name. After the copy, dataFile
     * and recordIndex are reset to -1. Both info and instructions take the same payload.
     */
    public final DetailScreen buildMealDetails(Record meal)
    {
        DetailScreen state;
        state = new DetailScreen(meal.name, this);
        state.heading = meal.title;
        state.recordIndex = meal.recordIndex;
        state.dataFile = meal.dataFile;
        int loc = this.mealData.indexOfOption(meal.name);
        state.instructions = this.mealData.getPayload(loc);
        state.dataFile = -1;
        state.recordIndex = -1;
        state.sortKeys = this.mealData.getRanges(loc);
        state.ingredientRefs = this.mealData.getSublists(loc);
        state.info = this.mealData.getPayload(loc);
        return state;
    }

    /**
     * Meals are matched by name, so a meal whose name is already planned is ignored. A new meal is
     * added and saved at once.
     */
    public final void addPlannedMeal(Record meal)
    {
        Enumeration recipes = this.plannedMeals.elements();
        while (recipes.hasMoreElements())
        {
            Record recipe = (Record)recipes.nextElement();
            if (recipe.name.equals(meal.name))
            {
                return;
            }

        }
        this.plannedMeals.addElement(meal);
        saveState();
    }

    /**
     * Matches by name and does not save. The change is written on the next saveState call.
     */
    public final void removePlannedMeal(Record meal)
    {
        Enumeration recipes = this.plannedMeals.elements();
        while (recipes.hasMoreElements())
        {
            Record recipe = (Record)recipes.nextElement();
            if (recipe.name.equals(meal.name))
            {
                this.plannedMeals.removeElement(recipe);
            }
        }
    }

    public final boolean isPlannedMeal(Record meal)
    {
        Enumeration recipes = this.plannedMeals.elements();
        while (recipes.hasMoreElements())
        {
            Record recipe = (Record)recipes.nextElement();
            if (recipe.name.equals(meal.name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one record in this order: favourites, the ready flag, planned meals, flagged ids, and
     * four schema string arrays. Each schema option follows with its tag, payload, sublists and
     * relations, and finally the extra ids and captions. loadState reads exactly this order, so
     * any change must be made in both.
     */
    public final void saveState()
    {
        byte[][] toSave = new byte[1][];

        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(ba);
        try
        {
            dos.writeInt(this.favourites.size());
            Enumeration meals = this.favourites.elements();
            while (meals.hasMoreElements())
            {
                ((Record)meals.nextElement()).writeTo(dos);
            }
            dos.writeBoolean(MealDetailForm.ready);
            dos.writeInt(this.plannedMeals.size());
            meals = this.plannedMeals.elements();
            while (meals.hasMoreElements())
            {
                ((Record)meals.nextElement()).writeTo(dos);
            }
            dos.writeInt(this.flaggedIds.size());
            meals = this.flaggedIds.elements();
            while (meals.hasMoreElements())
            {
                dos.writeInt(((Integer)meals.nextElement()).intValue());
            }
            dos.writeInt(this.mealData.getExtraNames().length);
            for (int i = 0; i < this.mealData.getExtraNames().length; i++)
            {
                dos.writeUTF(this.mealData.getExtraNames()[i]);
            }
            dos.writeInt(this.mealData.getExtraHints().length);
            for (int i = 0; i < this.mealData.getExtraHints().length; i++)
            {
                dos.writeUTF(this.mealData.getExtraHints()[i]);
            }
            dos.writeInt(this.mealData.getExtraDescriptions().length);
            for (int i = 0; i < this.mealData.getExtraDescriptions().length; i++)
            {
                dos.writeUTF(this.mealData.getExtraDescriptions()[i]);
            }
            dos.writeInt(this.mealData.getExtraLabels().length);
            for (int i = 0; i < this.mealData.getExtraLabels().length; i++)
            {
                dos.writeUTF(this.mealData.getExtraLabels()[i]);
            }
            dos.writeInt(this.mealData.getOptions().length);
            for (int i = 0; i < this.mealData.getOptions().length; i++)
            {
                dos.writeUTF(this.mealData.getOptions()[i]);
                dos.writeUTF(this.mealData.getTag(i));
                dos.writeUTF(this.mealData.getPayload(i));
                dos.writeInt(this.mealData.getSublists(i).length);
                for (int j = 0; j < this.mealData.getSublists(i).length; j++)
                {
                    // For each index, the range value and the three sublist ints are stored
                    // together, the same way loadState rebuilds them.
                    dos.writeInt(this.mealData.getRanges(i)[j]);
                    dos.writeInt(this.mealData.getSublists(i)[j][0]);
                    dos.writeInt(this.mealData.getSublists(i)[j][1]);
                    dos.writeInt(this.mealData.getSublists(i)[j][2]);
                }
                dos.writeInt((this.mealData.getRelations(i)).length);
                for (int j = 0; j < this.mealData.getRelations(i).length; j++)
                {
                    dos.writeInt(this.mealData.getRelations(i)[j]);
                }
            }

            int[] scaledIds = this.mealData.getExtraIds();
            String[] scaledTags = this.mealData.getExtraCaptions();
            // The trailing ids and captions are written only when at least one caption exists.
            // loadState treats end of stream at that point as their absence.
            if ((scaledTags != null) && (scaledTags.length > 0))
            {
                dos.writeInt(scaledIds.length);
                for (int i = 0; i < scaledIds.length; i++)
                {
                    dos.writeInt(scaledIds[i]);
                }
                dos.writeInt(scaledTags.length);
                for (int i = 0; i < scaledTags.length; i++)
                {
                    dos.writeUTF(scaledTags[i]);
                }
            }
            dos.flush();
            toSave[0] = ba.toByteArray();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                dos.close();
            }
            catch (Exception ex)
            {
            }
            try
            {
                ba.close();
            }
            catch (Exception ex)
            {
            }
        }

        writeSessions(toSave);
    }

    /**
     * Does nothing when no record is stored. Lists are appended to, not replaced, and the option
     * arrays are assigned only after every option has been read.
     */
    private void loadState()
    {
        byte[][] records = getSessions();
        if (records != null)
        {
            ByteArrayInputStream ba = new ByteArrayInputStream(records[0]);
            DataInputStream dis = new DataInputStream(ba);
            try
            {
                int noFavourites = dis.readInt();
                for (int i = 0; i < noFavourites; i++)
                {
                    System.out.println("READING FAVOURITE");
                    this.favourites.addElement(Record.readFrom(dis));
                }

                MealDetailForm.ready = dis.readBoolean();

                int noPlannedMeals = dis.readInt();
                for (int i = 0; i < noPlannedMeals; i++)
                {
                    this.plannedMeals.addElement(Record.readFrom(dis));
                }

                int noFlaggedIds = dis.readInt();
                for (int i = 0; i < noFlaggedIds; i++)
                {
                    this.flaggedIds.addElement(new Integer(dis.readInt()));
                }

                String[] names = new String[dis.readInt()];
                for (int i = 0; i < names.length; i++)
                {
                    names[i] = dis.readUTF();
                }
                this.mealData.extraNames = names;
                String[] hints = new String[dis.readInt()];
                for (int i = 0; i < hints.length; i++)
                {
                    hints[i] = dis.readUTF();
                }

                this.mealData.extraHints = hints;
                String[] descriptions = new String[dis.readInt()];
                for (int i = 0; i < descriptions.length; i++)
                {
                    descriptions[i] = dis.readUTF();
                }

                this.mealData.extraDescriptions = descriptions;
                String[] titles = new String[dis.readInt()];
                for (int i = 0; i < titles.length; i++)
                {
                    titles[i] = dis.readUTF();
                }
                this.mealData.extraLabels = titles;
                String[] options = new String[dis.readInt()];
                String[] tags = new String[options.length];
                String[] payloads = new String[options.length];
                int[][][] sublists = new int[options.length][][];
                int[][] ranges = new int[options.length][];
                int[][] relations = new int[options.length][];
                for (int i = 0; i < options.length; i++)
                {
                    options[i] = dis.readUTF();
                    tags[i] = dis.readUTF();
                    payloads[i] = dis.readUTF();
                    int max = dis.readInt();
                    ranges[i] = new int[max];
                    sublists[i] = new int[max][];
                    for (int j = 0; j < ranges[i].length; j++)
                    {
                        ranges[i][j] = dis.readInt();
                        sublists[i][j] = new int[]
                                {
                                    dis.readInt(), dis.readInt(), dis.readInt()
                                };
                    }
                    relations[i] = new int[dis.readInt()];
                    for (int j = 0; j < relations[i].length; j++)
                    {
                        relations[i][j] = dis.readInt();
                    }
                }
                this.mealData.relations = relations;
                this.mealData.options = options;
                this.mealData.tags = tags;
                this.mealData.payloads = payloads;
                this.mealData.sublists = sublists;
                this.mealData.ranges = ranges;
                // End of stream here means a save without the trailing ids and tags. extraIds and
                // extraCaptions keep their previous values.
                try
                {
                    // Both arrays are assigned only after both have been read fully, so a partial
                    // tail changes neither.
                    int[] scaledIds = new int[dis.readInt()];
                    for (int i = 0; i < scaledIds.length; i++)
                    {
                        scaledIds[i] = dis.readInt();
                    }

                    String[] scaledTags = new String[dis.readInt()];
                    for (int i = 0; i < scaledTags.length; i++)
                    {
                        scaledTags[i] = dis.readUTF();
                    }

                    this.mealData.extraIds = scaledIds;
                    this.mealData.extraCaptions = scaledTags;
                }
                catch (EOFException ex)
                {
                    System.err.println("old RMS version");
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                this.favourites = new Vector();
                this.plannedMeals = new Vector();
                this.flaggedIds = new Vector();
            }
            finally
            {
                try
                {
                    dis.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    /**
     * Integer.equals compares by value, so a fresh Integer finds a stored id.
     */
    public final boolean isFlagged(int type)
    {
        return this.flaggedIds.contains(new Integer(type));
    }

    /**
     * No check by name is made here, unlike addPlannedMeal. The list is saved right away.
     */
    public final void addFavourite(Record meal)
    {
        this.favourites.addElement(meal);
        saveState();
    }

    /**
     * The index steps back after each removal so that the element shifted into that slot is also
     * checked, which removes every entry with the name. Nothing is saved here.
     */
    public final void removeFavourite(Record meal)
    {
        for (int i = 0; i < this.favourites.size(); i++)
        {
            if (((Record)this.favourites.elementAt(i)).name.equals(meal.name))
            {
                this.favourites.removeElementAt(i--);
            }
        }
    }

    /**
     * The counts are read only when the stored version matches. Otherwise the rest of the stream
     * is left unread. Entries are appended and never merged by name.
     */
    public final void readExtra(DataInputStream dis) throws IOException
    {
        String version = dis.readUTF();
        if (SAVE_VERSION.equals(version))
        {
            int noUsageCounts = dis.readInt();
            for (int i = 0; i < noUsageCounts; i++)
            {
                String name = dis.readUTF();
                Object[] values =
                {
                    name, new Integer(dis.readInt())
                };
                this.usageCounts.addElement(values);
            }
        }
    }

    /**
     * With all set, every usage count is written. Otherwise a ten-slot table of the highest counts
     * is written, followed by each favourite's name and its usage count.
     */
    public final void writeExtra(DataOutputStream dos, boolean all) throws IOException
    {
        dos.writeUTF(SAVE_VERSION);
        if (all)
        {
            Enumeration counts = this.usageCounts.elements();
            dos.writeInt(this.usageCounts.size());
            while (counts.hasMoreElements())
            {
                Object[] descriptions = (Object[])counts.nextElement();
                dos.writeUTF((String)descriptions[0]);
                dos.writeInt(((Integer)descriptions[1]).intValue());
            }
        }
        else
        {
            // Each slot starts as an empty name with count 0. An entry takes the lowest slot only
            // when its count is strictly higher.
            Object[][] topMealDescriptions = new Object[10][3];
            for (int i = 0; i < topMealDescriptions.length; i++)
            {
                topMealDescriptions[i] = new Object[]
                        {
                            "", new Integer(0)
                        };
            }
            Enumeration counts = this.usageCounts.elements();
            while (counts.hasMoreElements())
            {
                Object[] descriptions = (Object[])counts.nextElement();
                // For example, with Soup at 5 and then Stew at 3, Soup replaces slot 0 (all zero)
                // and Stew replaces slot 1, the first slot still at 0.
                if (minCount(topMealDescriptions) < ((Integer)descriptions[1]).intValue())
                {
                    topMealDescriptions[indexOfMin(topMealDescriptions)] =
                            new Object[]
                            {
                                descriptions[0], descriptions[1]
                            };
                }
            }

            int noMealsToSave = 0;
            for (int i = 0; i < topMealDescriptions.length; i++)
            {
                if (((Integer)topMealDescriptions[i][1]).intValue() > -1)
                {
                    noMealsToSave++;
                }
            }

            dos.writeInt(noMealsToSave);
            for (int i = 0; i < noMealsToSave; i++)
            {
                dos.writeUTF((String)topMealDescriptions[i][0]);
                dos.writeInt(((Integer)topMealDescriptions[i][1]).intValue());
            }

            dos.writeInt(this.favourites.size());
            Enumeration meals = this.favourites.elements();
            while (meals.hasMoreElements())
            {
                Record meal = (Record)meals.nextElement();
                dos.writeUTF(meal.name);
                dos.writeInt(getUsageCount(meal.name));
            }
        }
    }

    /**
     * State is saved before the inherited exit runs.
     */
    public final void onExit()
    {
        saveState();
        super.onExit();
    }

    /**
     * Returns the count of the first entry with that name, or 0 when the name has never been used.
     */
    public final int getUsageCount(String name)
    {
        Enumeration counts = this.usageCounts.elements();
        while (counts.hasMoreElements())
        {
            Object[] descriptions = (Object[])counts.nextElement();
            if (descriptions[0].equals(name))
            {
                return ((Integer)descriptions[1]).intValue();
            }
        }
        return 0;
    }

    /**
     * Returns the count stored in the slot that indexOfMin picks.
     */
    private int minCount(Object[][] counts)
    {
        return ((Integer)counts[indexOfMin(counts)][1]).intValue();
    }

    /**
     * Scans left to right and keeps the first slot with the lowest count, since ties do not move
     * min. The scan stops early once the current minimum holds -1.
     */
    private static int indexOfMin(Object[][] counts)
    {
        int min = 0;
        for (int i = 0; i < counts.length; i++)
        {
            if (((Integer)counts[min][1]).intValue() == -1)
            {
                return min;
            }
            if (((Integer)counts[min][1]).intValue()
                    > ((Integer)counts[i][1]).intValue())
            {
                min = i;
            }
        }
        return min;
    }

    /**
     * Adding an id already present does nothing, and removal matches by value. The change is not
     * saved here.
     */
    public final void setFlagged(int metaId, boolean check)
    {
        Integer val = new Integer(metaId);
        if (check)
        {
            if (!this.flaggedIds.contains(val))
            {
                this.flaggedIds.addElement(val);
            }
        }
        else
        {
            this.flaggedIds.removeElement(val);
        }
    }

    /**
     * Replaces the Integer inside the existing array for a known name, so 2 becomes 3. A new name
     * is added with count 1.
     */
    public final void incrementUsage(String recipeName)
    {
        for (int i = 0; i < this.usageCounts.size(); i++)
        {
            Object[] description = (Object[])this.usageCounts.elementAt(i);
            if (description[0].equals(recipeName))
            {
                description[1] = new Integer(((Integer)description[1]).intValue() + 1);
                return;
            }
        }
        this.usageCounts.addElement(new Object[]
                {
                    recipeName, new Integer(1)
                });
    }

    /**
     * With a non-empty prefix tag, the result is the prefix, a colon and the inherited tag, so
     * "abc" and "x" give "abc:x". Otherwise recordStoreName is returned.
     */
    public String buildSaveTag()
    {
        if ((this.config.savePrefixTag != null) && (this.config.savePrefixTag.length() != 0))
        {
            return this.config.savePrefixTag + ":" + super.buildSaveTag();
        }
        return super.recordStoreName;
    }
}
