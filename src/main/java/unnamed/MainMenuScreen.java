/*
 * Main menu screen built around a category carousel. The constructor creates the carousel, the
 * panel names and the popup commands. setup builds the carousel's items only on its first run.
 * markPending gives the carousel focus and lays the screen out again. onSelect maps the carousel's
 * nav index to a panel: favorites, the planned-meal shopping list and new recipes come first, then
 * one item per category name.
 */
package unnamed;

import com.veltenia.barilla.MIDlet;

public final class MainMenuScreen extends CommandMenu
    implements ValueListener
{

	private CategoryCarousel menuModel;
    private Triplet categoryItems[];
    private MenuCommand tabs[];
    public static Class carouselClass;

    public MainMenuScreen(MIDlet midlet)
    {
        super(midlet);
        Class obj;
        // The looked-up class is cached in a static field, so the lookup happens once for all
        // instances.
        if(carouselClass == null)
            obj = carouselClass = classForName("unnamed.CategoryCarousel");
        else
            obj = carouselClass;
        menuModel = (CategoryCarousel)createComponent(((Class) (obj)), midlet.titleStyle);
        setPanelNames(new String[] {
            "mainMenu"
        }, new String[] {
            "mm"
        });
        tabs = mergeCommands(painter.getItems(), new MenuCommand[] {
                    midlet.aboutCommand, midlet.tellFriendCommand
                });
        message = ResourceLoader.mainMenuTitle;
    }

	@Override
	public final void setup(String name, Object param, Object snapshot) {
		super.setup(name, param, snapshot);
		
        if(categoryItems == null) {
            // Three fixed items are followed by one per category name, so 10 names give 13 items.
            // Images are looked up by index: item 4 uses icon4, icon4_s and cat4.
            categoryItems = new Triplet[2 + StringTable.categoryNames.length + 1];
            for(int i = 0; i < categoryItems.length; i++)
            {
                TiledImage normalIcon = painter.display.getImage("icon" + i);
                TiledImage selectedIcon = painter.display.getImage("icon" + i + "_s");
                TiledImage backgroundIcon = painter.display.getImage("cat" + i);
                if(i == 0)
                    categoryItems[i] = new Triplet(ResourceLoader.favoritesMenu, normalIcon, selectedIcon, backgroundIcon);
                else if(i == 1)
                    categoryItems[i] = new Triplet(ResourceLoader.showShoppingListForPlanned, normalIcon, selectedIcon, backgroundIcon);
                else if(i == 2)
                    categoryItems[i] = new Triplet(ResourceLoader.newRecipesTitle, normalIcon, selectedIcon, backgroundIcon);
                else
                    categoryItems[i] = new Triplet(StringTable.categoryNames[i - 3], normalIcon, selectedIcon, backgroundIcon);
            }
            menuModel.setCategories(categoryItems);
        }
	}
	
    @Override
	public final void markPending()
    {
        super.markPending();
        rightLabel = Strings.quitLabel;
        popupCommands = tabs;
        setFocus(menuModel);
        relayout();
    }

	@Override
	public final void onKey(int keyCode, int action) {
		super.onKey(keyCode, action);
    }

    @Override
	public final void onSelect() {
		
        // nav follows the item order built in setup. Values 0 to 2 are the fixed items, and from 3
        // up the category index is nav - 3, so nav 5 opens category 2.
        if(menuModel.nav == 0)
        {
            openCategory(299); // favorites
        }
        else if(menuModel.nav == 1)
        {
            owner.navigator.showPanel("shoppingPlanner");
        }
        else if(menuModel.nav == 2)
            openCategory(302); // new recipes
        else
            openCategory(menuModel.nav - 3); // category
        // The base handling runs after the panel switch has been requested.
        super.onSelect();
	}
	
    private void openCategory(int category)
    {
        owner.navigator.showPanelWithData("categoryMeals", new Integer(category));
    }
	
	public final void onValueChanged(Object obj, int i)
    {
        // Integer values are swallowed here. Null and every other type reach the base class.
        if(obj != null && (obj instanceof Integer))
            return;
        else
            super.onValueChanged(obj, i);
    }

    private static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // A missing class becomes an Error, so construction fails rather than going on without
            // a class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
