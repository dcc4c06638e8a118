/*
 * Defines the shared base for the app's widget factory and painter: subclasses supply the abstract
 * factory methods that build menu items, rows and fields, and the paint methods for the top bar,
 * bottom bar, footer and overlay. The base adds defaults that subclasses may override: a fixed
 * list of meal panel types, identity text shaping for amounts and units, and null item and option
 * lists. It also resolves several widget classes by name at run time and caches them in static
 * fields shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class of the app-specific widget factory and painter.
 * 
 */
public abstract class AppBase{
    public ImageCache display;

    public ResourceLoader resources;

    public MealScreen appState;

    /**
     * A null panel is never active; otherwise the panel is active when isPanel accepts any name
     * from getMealTypes, so an override of getMealTypes changes which panels count.
     */
    public final boolean isPanelActive(ContentPanel panel){
        if (panel == null)
            return false;

        // getMealTypes builds a new array on each call, so the result is kept in a local rather
        // than fetched on every pass of the loop.
        final String[] appMealTypes = getMealTypes();
        for(int i = 0; i < appMealTypes.length; i++)
            if (panel.isPanel(appMealTypes[i]))
                return true;

        return false;
    }

    public String[] getMealTypes(){
        // The order matters to getMealType and getFirstMealType: index 0 gives "mealinfo", and an
        // index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return new String[]{"mealinfo", "mealing", "mealins",  "mealpic"};
    }

    public final String getMealType(int index){
        return getMealTypes()[index];
    }

    public final String getFirstMealType(){
        return getMealTypes()[0];
    }

    public static int getSidePadding(){
        return GameMidlet.getSideMargin();
    }

    /**
     * The default field only wraps the text; the shopping list uses it for category headers and
     * for the empty-list message.
     */
    public TextWidget createField(String ch){
        return new TextWidget(ch);
    }

    public abstract ActionItem createAction(String name, String command, Object arg);

    public abstract LabelItem createWidget(String labelId);

    public abstract BaseWidget createForm(String key);

    public abstract WidgetBase createSetting(String key, String text, boolean enabled);

    public abstract Counter createSlot(String key, int labelKey);

    public abstract Record createRecipe(String title, String mealId, int dataFile, int recordIndex);

    public abstract ValueItem createRow(int id, String amount, String unit, boolean enabled);

    public abstract NamedItem createChoice(String key, int selectedIndex, String list);

    public abstract int paintTopBar(Graphics g, ContentPanel panel, int selectedTab, TextLayoutState style);

    public abstract int paintBottomBar(Graphics g, int y, int height);

    public abstract int tabAt(int x);

    public abstract void paintFooter(Graphics g, int tx, int ty);

    public abstract void paintOverlay(Graphics g, int offsetX, int offsetY);

    public abstract long tick();

    /**
     * Null means no items, so callers must check for null before using the array.
     */
    public MenuCommand[] getItems(){
        return null;
    }

    public MenuCommand[] getOptions(){
        return null;
    }

    public static boolean isEnabled(){
        return true;
    }

    /**
     * Joins the first two arguments with one space and ignores the flag, e.g. ("150", "g", true)
     * gives "150 g".
     */
    public String joinText(String amount2, String amount1, boolean b){
        return new StringBuffer().append(amount2).append(" ").append(amount1).toString();
    }

    /**
     * The default returns the text unchanged; the shopping list runs unit labels through it before
     * using them in its keys.
     */
    public String transform(String unitOnlyAmount){
        return unitOnlyAmount;
    }

    /**
     * The default returns the first argument and ignores the second.
     */
    public String combine(String unitOnlyAmount, String amount){
        return unitOnlyAmount;
    }

    /**
     * These stay null until the matching getter first loads the class.
     */
    public static Class buttonClass;
    public static Class formFieldClass;
    public static Class itemListClass;
    public static Class gaugeClass;
    public static Class scrollableItemClass;

    /**
     * Each getter loads its class by name on first use and caches it in a static field, so each
     * lookup happens once. getButtonClass is an instance method but shares the static cache.
     */
    public Class getButtonClass(){
        if (buttonClass==null)
            return buttonClass=loadClass("unnamed.TextComponent");
        return buttonClass;
    }

    public static Class getFormFieldClass(){
        if (formFieldClass==null)
            return formFieldClass=loadClass("unnamed.FormField");
        return formFieldClass;
    }

    public static Class getItemListClass(){
        if (itemListClass==null)
            return itemListClass=loadClass("unnamed.ItemList");
        return itemListClass;
    }

    public static Class getGaugeClass(){
        if (gaugeClass==null)
            return gaugeClass=loadClass("unnamed.Gauge");
        return gaugeClass;
    }

    public static Class getScrollableItemClass(){
        if (scrollableItemClass==null)
            return scrollableItemClass=loadClass("unnamed.ScrollableItem");
        return scrollableItemClass;
    }

    /**
     * A missing class is turned into NoClassDefFoundError, which is an Error, so callers need no
     * try block and never get null back.
     */
    public static Class loadClass(String name){
        try{
            return Class.forName(name);
        }
        catch (ClassNotFoundException x){
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

}
