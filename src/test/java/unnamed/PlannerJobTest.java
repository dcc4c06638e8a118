/*
 * Drives the MIDlet, started once for the class, by key presses through MidletDriver, checking
 * favourites, planned meals, shopping list ticks and what a restart reads back from the record
 * store. clear() empties the favourite, planned and flagged lists before each test so entries from
 * one test do not show in another. openRecipe, more and selectRow navigate by keys as a user
 * would, and restart runs the private loadState again through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.form;
import static unnamed.MidletDriver.list;
import static unnamed.MidletDriver.openMain;
import static unnamed.MidletDriver.text;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Favourites, planned meals, the shopping list and keeping them across restarts, through the started MIDlet. */
public class PlannerJobTest {

	/**
	 * Static because start() runs once for the whole class and every test shares this instance.
	 */
	static MealScreen app;

	@BeforeClass
	public static void start() throws Exception {
		app = MidletDriver.start("plannerjob");
	}

	@Before
	public void clear() {
		// Only memory is emptied here; usage counts are left alone and are cleared only in the
		// restart test.
		app.favourites.removeAllElements();
		app.plannedMeals.removeAllElements();
		app.flaggedIds.removeAllElements();
	}

	/** Opens the recipe on that row of the first category, on its ingredients tab. */
	static void openRecipe(int row) throws Exception {
		openMain(3, "categoryMeals");
		for (int i = 0; i < row; i++)
			MidletDriver.press("DOWN");
		MidletDriver.press("SELECT");
		MidletDriver.waitFor("mealing");
		Thread.sleep(300);
	}

	/** Picks the "Mer" popup row carrying that command id. */
	static void more(int id) throws Exception {
		MidletDriver.press("SOFT1");
		MidletDriver.waitFor("popup");
		ItemList menu = list();
		// Presses DOWN until the selected row carries the id, so the popup's row order does not
		// matter.
		while (((NamedItem) menu.getSelectedItem()).index != id)
			MidletDriver.press("DOWN");
		MidletDriver.press("SELECT");
		MidletDriver.waitFor("mealing");
	}

	/** Moves the selection of the shown list to the row, by keys. */
	static void selectRow(int row) throws Exception {
		ItemList list = list();
		// The direction is chosen again before each press.
		while (list.selectedIndex != row)
			MidletDriver.press(list.selectedIndex < row ? "DOWN" : "UP");
	}

	@Test
	public void favouritesAreAddedListedAndRemoved() throws Exception {
		openMain(0, "categoryMeals");
		// An empty favourites list still shows one placeholder row, with visible height.
		assertEquals(1, list().items.length);
		assertEquals(ResourceLoader.noFavorites, text(list().items[0]));
		assertTrue(list().items[0].getHeight() > 0);

		openRecipe(0);
		String id = MealDetailForm.currentDetail.mealId;
		more(1);
		assertTrue(MealDetailForm.currentDetail.isStored());
		openMain(0, "categoryMeals");
		assertEquals(app.config.favoritesTitle, KeyboardCanvas.currentScreen.message);
		assertEquals(id, ((Record) list().items[0]).name);

		MidletDriver.press("SELECT");
		MidletDriver.waitFor("mealing");
		more(3);
		assertFalse(MealDetailForm.currentDetail.isStored());
		openMain(0, "categoryMeals");
		assertEquals(ResourceLoader.noFavorites, text(list().items[0]));
	}

	@Test
	public void ingredientsRowTogglesPlannedMealAndShoppingListOpensPlannedList() throws Exception {
		openRecipe(1);
		String id = MealDetailForm.currentDetail.mealId;
		assertEquals(ResourceLoader.addToPlanned, text(list().items[0]));
		// SELECT on row 0 of the ingredients tab toggles the planned meal and flips that row's
		// label.
		MidletDriver.press("SELECT");
		assertEquals(id, ((Record) app.plannedMeals.elementAt(0)).name);
		assertEquals(ResourceLoader.removeFromPlanned, text(list().items[0]));

		openMain(1, "shoppingPlanner");
		// Row 0 of the shopping planner opens the planned meals in the categoryMeals panel.
		selectRow(0);
		MidletDriver.press("SELECT");
		MidletDriver.waitFor("categoryMeals");
		assertEquals(app.config.plannedMealsTitle, KeyboardCanvas.currentScreen.message);
		assertEquals(id, ((Record) list().items[0]).name);

		MidletDriver.press("SELECT");
		MidletDriver.waitFor("mealing");
		Thread.sleep(300);
		// A second SELECT on the same row removes the planned meal again.
		MidletDriver.press("SELECT");
		assertEquals(0, app.plannedMeals.size());
		assertEquals(ResourceLoader.addToPlanned, text(list().items[0]));
	}

	/** Recipes 3 and 4 of the first category both take 400 g capellini (ingredient 279). */
	@Test
	public void shoppingListSumsGroupsAndTicks() throws Exception {
		openMain(1, "shoppingPlanner");
		assertEquals(1, list().items.length);
		assertEquals(ResourceLoader.noPlannedMeals, text(list().items[0]));

		openRecipe(3);
		MidletDriver.press("SELECT");
		openRecipe(4);
		MidletDriver.press("SELECT");
		openMain(1, "shoppingPlanner");
		LayoutBox[] rows = list().items;
		String section = null, sections = "";
		int capellini = -1;
		// Starts at 2 to skip the two action rows; the rest are TitleBar section headers, each
		// followed by the CheckBoxItem ingredient rows of that category.
		for (int i = 2; i < rows.length; i++) {
			if (rows[i] instanceof TitleBar) {
				section = text(rows[i]);
				sections += section + ";";
			} else {
				int ingredient = ((CheckBoxItem) rows[i]).ingredientId;
				assertEquals(section, app.mealData.getCategoryName(app.mealData.getCategoryIndex(ingredient)));
				if (ingredient == 279) {
					assertEquals(-1, capellini);
					capellini = i;
				}
			}
		}
		assertEquals("T\u00f8rrvarer;Meieri;Frukt og gr\u00f8nt;Kj\u00f8l og frys;", sections);
		assertEquals("800 g Pastolino capellini", text(rows[capellini]));

		selectRow(capellini);
		assertEquals(ResourceLoader.markLabel, form().leftLabel);
		MidletDriver.press("SELECT");
		assertTrue(app.isFlagged(279));
		assertTrue(((CheckBoxItem) rows[capellini]).isChecked());
		assertEquals(ResourceLoader.removeLabel, form().leftLabel);
		MidletDriver.press("SELECT");
		assertFalse(app.isFlagged(279));
		MidletDriver.press("SELECT");

		// Row 1 clears every tick and stays on the shopping planner.
		selectRow(1);
		MidletDriver.press("SELECT");
		Thread.sleep(300);
		assertEquals("shoppingPlanner", MidletDriver.panel());
		assertEquals(0, app.flaggedIds.size());
		assertFalse(((CheckBoxItem) list().items[capellini]).isChecked());
	}

	/** What a second start reads back: the store is written, memory emptied and loadState run again. */
	@Test
	public void stateIsKeptAcrossRestart() throws Exception {
		openRecipe(0);
		more(1);
		// Adds the open recipe to the planned meals; more(1) above made it a favourite.
		MidletDriver.press("SELECT");
		String id = MealDetailForm.currentDetail.mealId;
		app.setFlagged(35, true);
		// Opening the recipe counted views, so the count is above zero.
		int views = app.getUsageCount(id);
		assertTrue(views > 0);
		// Written to the store before memory is emptied, so restart can only get the values back
		// from the store.
		app.saveState();

		app.favourites.removeAllElements();
		app.plannedMeals.removeAllElements();
		app.flaggedIds.removeAllElements();
		app.usageCounts.removeAllElements();
		restart(app, true);

		assertEquals(id, ((Record) app.favourites.elementAt(0)).name);
		assertEquals(id, ((Record) app.plannedMeals.elementAt(0)).name);
		assertTrue(app.isFlagged(35));
		assertEquals(views, app.getUsageCount(id));
		openMain(0, "categoryMeals");
		assertEquals(id, ((Record) list().items[0]).name);
	}

	/** Runs the start-up read of the record store again, as a new start would; record 1 (view counts) only once per run. */
	static void restart(MealScreen app, boolean record1) throws Exception {
		// Record 1, the view counts, is read only once per run; clearing stateRead when record1 is
		// true lets loadState read it again, while passing false leaves the flag set so only the
		// other records are read.
		Field read = GameMidlet.class.getDeclaredField("stateRead");
		read.setAccessible(true);
		read.setBoolean(app, !record1);
		Method load = MealScreen.class.getDeclaredMethod("loadState");
		load.setAccessible(true);
		load.invoke(app);
	}
}
