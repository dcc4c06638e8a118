/*
 * Holds one meal's texts, picture and ingredient table, and turns the table into display rows on
 * first use. Each ingredient row is an index triple into the static schema table, and sortKeys is
 * read in step with those rows. The static app must be set through setApp before getItems or
 * buildRecord run, and resetItems needs getItems to have built the rows first.
 */
package unnamed;

public final class DetailScreen {
    private static AppBase app;
    public static ResourceTable schema;
    /**
     * Positions in an ingredient row: amount, unit and ingredient index.
     */
    public static int AMOUNT;
    public static int UNIT;
    public static int INGREDIENT;
    public String mealId;
    public String heading;
    public String info;
    public String instructions;
    /**
     * One row per ingredient, read through AMOUNT, UNIT and INGREDIENT; sortKeys needs at least as
     * many entries.
     */
    public int[][] ingredientRefs;
    public int[] sortKeys;
    public int recordIndex;
    public int dataFile;
    public TiledImage picture;
    private boolean disabled;
    private final MealScreen meal;
    private LayoutBox[] items;

    public DetailScreen(String mealId, MealScreen meal) {
        this.disabled = false;
        this.mealId = mealId;
        this.meal = meal;
    }

    /**
     * Returns false while disabled; otherwise scans the favourites for one whose name equals
     * mealId.
     */
    public final boolean isStored() {
        if (this.disabled) {
            return false;
        }

        for (int i = 0; i < this.meal.favourites.size(); ++i) {
            if (((Record) this.meal.favourites.elementAt(i)).name.equals(this.mealId)) {
                return true;
            }
        }

        return false;
    }

    public final LayoutBox[] getItems() {
        if (this.items == null) {
            buildItems();
        }

        return this.items;
    }

    // Inserts a group header before each new non-zero sort key, followed by the ingredients.
    private void buildItems() {
        // Size is ingredients plus key changes. For sortKeys {0, 3, 3, 5}, countDistinct gives 2,
        // so there are six slots: ingredient 0, header 3, ingredients 1 and 2, header 5,
        // ingredient 3. A header slot does not advance i, so the same key is read again on the
        // next pass and then matches lastSortKey.
        this.items = new LayoutBox[this.ingredientRefs.length + this.countDistinct()];
        int i = 0;
        int lastSortKey = -1;

        for (int j = 0; j < this.items.length; ++j) {
            int refs;

            if ((refs = this.sortKeys[i]) == lastSortKey || refs == 0) {
                int[] refs2 = this.ingredientRefs[i];

                this.items[j] = app.createSetting(app
                                                  .joinText(schema.getDesc(refs2[AMOUNT]),
                                                            schema.getLabel(refs2[UNIT]), false),
                                                  schema.getName(refs2[INGREDIENT]), false);

                ++i;
            } else {
                lastSortKey = refs;
                this.items[j] = app.createForm(schema.getHint(refs));
            }
        }
    }

    public final void resetItems() {
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i] instanceof WidgetBase) {
                ((WidgetBase) this.items[i]).reset();
            }
        }
    }

    /**
     * Counts changes to a new non-zero key rather than distinct values, so {3, 5, 3} gives 3; this
     * matches how buildItems emits headers.
     */
    private int countDistinct() {
        int ptr = -1;
        int i = 0;

        for (int j = 0; j < this.sortKeys.length; ++j) {
            int sid;
            if ((sid = this.sortKeys[j]) != ptr && sid != 0) {
                ++i;
                ptr = sid;
            }
        }

        return i;
    }

    /**
     * Builds a new record on each call from heading, id, dataFile and recordIndex.
     */
    public final Record buildRecord() {
        return app.createRecipe(this.heading, this.mealId, this.dataFile, this.recordIndex);
    }

    public static void setApp(AppBase a) {
        app = a;
    }

    static {
        AMOUNT = 0;
        UNIT = 1;
        INGREDIENT = 2;
    }
}
