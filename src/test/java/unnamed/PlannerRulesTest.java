/*
 * Starts the MIDlet once and uses its painter as the unit converter for every test. merge reaches
 * the private static mergeAmounts by reflection, and shop chains combine, transform and joinText
 * the way the shopping list does. download overwrites the app's ResourceTable with one downloaded
 * recipe, which the section test and the saved-state test then read. The tests share one app, so
 * each test that fills plannedMeals or favourites empties it again before it ends.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the shopping list and the saved state: amounts, unit conversion, sections, record store. */
public class PlannerRulesTest {

	/**
	 * Shared by every test; tests change its mealData and lists in place, so each one restores
	 * what later tests depend on.
	 */
	static MealScreen app;
	/**
	 * The app's painter, which provides combine, transform and joinText.
	 */
	static AppBase units;

	@BeforeClass
	public static void start() throws Exception {
		app = MidletDriver.start("plannerrules");
		units = app.painter;
	}

	private static String merge(String a, String b) throws Exception {
		// mergeAmounts is private, so it is looked up by name and made accessible; invoke gets a
		// null receiver because the method is static.
		Method m = ShoppingPlanPanel.class.getDeclaredMethod("mergeAmounts", new Class[] { String.class, String.class });
		m.setAccessible(true);
		return (String) m.invoke(null, new Object[] { a, b });
	}

	/** What the shopping list shows for one amount: to the base unit and back. */
	private static String shop(String amount, String unit) {
		// combine brings the amount into the base unit of unit, and transform names that base
		// unit, so joinText receives base amounts; true selects the shopping-list form, e.g. 100
		// ml comes back as "1 dl".
		return units.joinText(units.combine(amount, unit), units.transform(unit), true);
	}

	@Test
	public void mergeAmountsAddsWholeNumbersAndFractions() throws Exception {
		// Fractions are added and reduced ("1/4" + "1/4" gives "1/2"), the ½ and ¼ glyphs are read
		// as fractions, and a sum over one stays improper ("3/2") until formatAmount writes it as
		// "1 1/2"; a null or empty side yields the other side.
		assertEquals("800", merge("400", "400"));
		assertEquals("1", merge("1/2", "1/2"));
		assertEquals("1/2", merge("1/4", "1/4"));
		assertEquals("3/4", merge("\u00bd", "\u00bc"));
		assertEquals("3/2", merge("1", "1/2"));
		assertEquals("1 1/2", ShoppingPlanPanel.formatAmount(merge("1", "\u00bd")));
		assertEquals("3", merge(null, "3"));
		assertEquals("2", merge("2", ""));
	}

	@Test
	public void volumesAndMassesGoToTheBaseUnitAndBack() throws Exception {
		// A unit with a known base maps to it; an unknown unit such as "ss" maps to itself.
		assertEquals("ml", units.transform("dl"));
		assertEquals("ml", units.transform("ml"));
		assertEquals("g", units.transform("kg"));
		assertEquals("ss", units.transform("ss"));
		// Equal quantities give equal base amounts: 1 dl matches 100 ml and 1 tsk matches 5 ml.
		assertEquals(units.combine("1", "dl"), units.combine("100", "ml"));
		assertEquals(units.combine("5", "ml"), units.combine("1", "tsk"));
		assertEquals("1 dl", shop("100", "ml"));
		assertEquals("1 l", shop("10", "dl"));
		assertEquals("1 \u00bd dl", shop("3/2", "dl"));
		assertEquals("1/3 dl", shop("1/3", "dl"));
		// Half a litre plus 3 dl, merged in the ml base, comes to 800 ml and is shown as "8 dl".
		assertEquals("8 dl", units.joinText(merge(units.combine("1/2", "l"), units.combine("3", "dl")), "ml", true));
		assertEquals("2 kg", shop("2", "kg"));
		assertEquals("1 \u00bd kg", units.joinText(merge(units.combine("1", "kg"), units.combine("500", "g")), "g", true));
		assertEquals("250 g", shop("250", "g"));
		assertEquals("2 ss", shop("2", "ss"));
		// With false the ½ glyph is written out as "1/2".
		assertEquals("1/2 ts", units.joinText("\u00bd", "ts", false));
	}

	/** One downloaded recipe: 400 g capellini (a fixed ingredient) and 2 dl of a new one in a new section. */
	private static void download() {
		ResourceTable d = app.mealData;
		d.options = new String[] { "web1" };
		d.tags = new String[] { "Safranpasta" };
		d.payloads = new String[] { "Kok pastaen." };
		d.relations = new int[][] { { 0 } };
		// The third number of each row indexes a name; getNameCount() points one past the built-in
		// names, i.e. at the first of extraNames ("safran"), whose extraIds entry 1 selects the
		// caption "Krydder".
		d.sublists = new int[][][] { { { 0, 0, 279 }, { 6, 5, d.getNameCount() } } };
		d.ranges = new int[][] { { 0, 0 } };
		d.extraNames = new String[] { "safran" };
		// The chained assignment makes these three fields share one empty array.
		d.extraDescriptions = d.extraLabels = d.extraHints = new String[0];
		d.extraIds = new int[] { 1 };
		d.extraCaptions = new String[] { "", "Krydder" };
	}

	@Test
	public void downloadedIngredientsGoUnderTheirOwnSection() throws Exception {
		download();
		app.plannedMeals.removeAllElements();
		// The recipe is created with -1 for both file and record index; the saved-state test
		// checks that dataFile stays -1 after a restart.
		app.plannedMeals.addElement(units.createRecipe("Safranpasta", "web1", -1, -1));
		MidletDriver.openMain(1, "shoppingPlanner");
		LayoutBox[] rows = MidletDriver.list().items;
		// Only rows 2 to 5 are checked: a heading and one ingredient for each of the two sections.
		assertEquals(6, rows.length);
		String[] texts = new String[4];
		for (int i = 0; i < 4; i++)
			texts[i] = MidletDriver.text(rows[i + 2]);
		assertArrayEquals(new String[] { "T\u00f8rrvarer", "400 g Pastolino capellini", "Krydder", "2 dl safran" }, texts);
		app.plannedMeals.removeAllElements();
	}

	@Test
	public void savedStateIsReadBackWithAndWithoutDownloadedRecipes() throws Exception {
		ResourceTable d = app.mealData;
		download();
		// Clearing the list after addFavourite means the favourite can only be back after the
		// restart if addFavourite wrote it to the saved state.
		app.favourites.removeAllElements();
		app.addFavourite(units.createRecipe("Safranpasta", "web1", -1, -1));
		app.favourites.removeAllElements();
		// The downloaded tables are nulled in memory so the values asserted after the restart must
		// come from the saved state.
		d.options = d.tags = d.payloads = d.extraNames = d.extraCaptions = null;
		d.sublists = null;
		d.extraIds = null;
		PlannerJobTest.restart(app, false);
		assertEquals("web1", ((Record) app.favourites.elementAt(0)).name);
		assertEquals(-1, ((Record) app.favourites.elementAt(0)).dataFile);
		assertArrayEquals(new String[] { "Safranpasta" }, d.tags);
		assertArrayEquals(new String[] { "Kok pastaen." }, d.payloads);
		assertArrayEquals(new int[][][] { { { 0, 0, 279 }, { 6, 5, d.getNameCount() } } }, d.sublists);
		assertArrayEquals(new String[] { "safran" }, d.extraNames);
		assertArrayEquals(new int[] { 1 }, d.extraIds);
		assertArrayEquals(new String[] { "", "Krydder" }, d.extraCaptions);

		// Second half: saving while the downloaded tables are null keeps the favourite, but the
		// restart then finds no tags and no extra names.
		d.options = d.tags = d.payloads = d.extraNames = d.extraCaptions = null;
		d.extraIds = null;
		app.saveState();
		app.favourites.removeAllElements();
		PlannerJobTest.restart(app, false);
		assertEquals("web1", ((Record) app.favourites.elementAt(0)).name);
		assertEquals(0, d.getTagCount());
		assertEquals(0, d.getExtraNames().length);
		app.favourites.removeAllElements();
	}
}
