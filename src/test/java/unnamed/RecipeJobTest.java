/*
 * Drives the started MIDlet by key presses through category browsing, an opened recipe's tabs and
 * search, and compares what is shown with expectations built independently from the shipped data
 * files. start reads every record of those files into shipped, in file order; hits filters it as
 * the search should, and views reads the app's per-recipe open counts. search and find type into
 * the "Mer" popup's field and fire it. All tests share one app, and searchRules puts any
 * downloaded tables it sets back to null in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.form;
import static unnamed.MidletDriver.list;
import static unnamed.MidletDriver.openMain;
import static unnamed.MidletDriver.text;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/** Browsing a category, opening a recipe and searching recipes, through the started MIDlet. */
public class RecipeJobTest {

	/**
	 * Shared by every test, so each test ends back on a screen the next one can start from.
	 */
	static MealScreen app;

	/** Every record of the /D<n>N.data files: {title, id, file, index, categories}. */
	static Vector shipped = new Vector();

	@BeforeClass
	public static void start() throws Exception {
		app = MidletDriver.start("recipejob");
		// Files 0 to 7 are read in turn; each starts with an int that is skipped, then a record
		// count, then for each record its id, title and category list.
		for (int f = 0; f < 8; f++) {
			DataInputStream in = new DataInputStream(RecipeJobTest.class.getResourceAsStream("/D" + f + "N.data"));
			in.readInt();
			for (int i = 0, n = in.readInt(); i < n; i++) {
				String id = in.readUTF(), title = in.readUTF();
				int[] cats = new int[in.readInt()];
				for (int k = 0; k < cats.length; k++)
					cats[k] = in.readInt();
				// Kept in file and record order, the order countMeals is checked against below.
				shipped.addElement(new Object[] { title, id, new Integer(f), new Integer(i), cats });
			}
		}
	}

	/** "Mer", the search field, its text typed in the phone's text box and OK, then FIRE. */
	static void search(String text, String panel) throws Exception {
		// Main menu item 3 opens a category list, the screen find expects to start from.
		openMain(3, "categoryMeals");
		find(text, panel);
	}

	/** The same from the screen on show. */
	static void find(String text, String panel) throws Exception {
		// SOFT1 opens the popup and UP moves focus to the search field, which sits above the
		// command list.
		MidletDriver.press("SOFT1");
		MidletDriver.waitFor("popup");
		MidletDriver.press("UP");
		FormField field = (FormField) form().focused;
		MidletDriver.press("5");
		// The text is set on the field's text box directly and committed with an OK command, as
		// the phone's editor would do.
		field.textBox.setString(text);
		field.commandAction(new Command("OK", Command.OK, 1), field.textBox);
		Thread.sleep(500);
		// SELECT fires the search; waitFor then expects the given panel, which stays "popup" when
		// nothing is searched.
		MidletDriver.press("SELECT");
		MidletDriver.waitFor(panel);
		Thread.sleep(300);
	}

	/** The shipped titles that contain the text, ignoring case, in file order. */
	static Vector hits(String text) {
		// Only the title is lowered, so text must already be lower case; e.g. hits("tagliatelle")
		// stands for the search typed as "TAGLIAtelle".
		Vector v = new Vector();
		for (int i = 0; i < shipped.size(); i++)
			if (((String) ((Object[]) shipped.elementAt(i))[0]).toLowerCase().indexOf(text) >= 0)
				v.addElement(((Object[]) shipped.elementAt(i))[0]);
		return v;
	}

	static int views(String id) {
		// usageCounts holds {id, Integer} pairs; an id not yet opened counts 0.
		for (int i = 0; i < app.usageCounts.size(); i++)
			if (((Object[]) app.usageCounts.elementAt(i))[0].equals(id))
				return ((Integer) ((Object[]) app.usageCounts.elementAt(i))[1]).intValue();
		return 0;
	}

	@Test
	public void browseCategoryKeepsPlaceWhenComingBack() throws Exception {
		// Main menu item 4 is category 1, whose row count must equal counts[1].
		openMain(4, "categoryMeals");
		assertEquals("Vegetarisk", form().message);
		LayoutBox[] rows = list().items;
		assertEquals(app.mealData.counts[1], rows.length);
		assertEquals("Pasta med grønnsaker 1", text(rows[0]));
		// Ten DOWN presses select row 10 and scroll the list; after SOFT2 both the selection and
		// the scroll position must be back.
		for (int i = 0; i < 10; i++)
			MidletDriver.press("DOWN");
		int scroll = form().scroll;
		assertTrue(scroll > 0);
		MidletDriver.press("SELECT");
		MidletDriver.waitFor("mealing");
		assertEquals(text(rows[10]), form().message);
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("categoryMeals");
		assertEquals(10, list().selectedIndex);
		assertEquals(scroll, form().scroll);
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("mainMenu");
	}

	@Test
	public void openRecipeShowsItsTabs() throws Exception {
		openMain(4, "categoryMeals");
		// Opening r010 must add one view; one DOWN from the top selects it.
		int views = views("r010");
		MidletDriver.press("DOWN");
		MidletDriver.press("SELECT");
		MidletDriver.waitFor("mealing");
		assertEquals(views + 1, views("r010"));
		assertEquals("Spaghetti med spinat 1", form().message);
		LayoutBox[] rows = list().items;
		// Eight rows: the add-to-planned command first, then ingredients, with a TextPanel heading
		// at row 5 followed by a Marker row.
		assertEquals(8, rows.length);
		assertEquals(ResourceLoader.addToPlanned, text(rows[0]));
		assertEquals("400 g Pastolino pesto rosso", text(rows[1]));
		assertEquals("Saus", text(rows[5]));
		assertTrue(rows[5] instanceof TextPanel);
		assertTrue(rows[6] instanceof Marker);
		// only the selected row's marquee runs
		assertTrue(!((MarqueeItem) rows[1].children[1]).scrolling);

		// RIGHT steps through the tabs mealing, mealins and mealpic; RIGHT on the last tab stays
		// there and LEFT goes back one.
		MidletDriver.press("RIGHT");
		MidletDriver.waitFor("mealins");
		Gauge body = null;
		// Finds the shown component whose text is the recipe's instructions, the text body whose
		// height is checked.
		for (int i = 0; i < form().children.size(); i++) {
			Component c = (Component) form().children.elementAt(i);
			if (c.shown && MealDetailForm.currentDetail.instructions.equals(c.text))
				body = (Gauge) c;
		}
		// three paragraphs laid out on lines of their own
		assertTrue(body.getHeight() >= 3 * body.getTheme().getSize());

		MidletDriver.press("RIGHT");
		MidletDriver.waitFor("mealpic");
		assertEquals(ResourceLoader.imageCaption, ((TextComponent) form().focused).label);
		MidletDriver.press("RIGHT");
		assertEquals("mealpic", MidletDriver.panel());
		MidletDriver.press("LEFT");
		MidletDriver.waitFor("mealins");
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("categoryMeals");
	}

	@Test
	public void searchFindsTitlesAndOpensAHit() throws Exception {
		// Typed in mixed case, so the result shows that search ignores case.
		search("TAGLIAtelle", "searchResult");
		assertEquals(ResourceLoader.searchResultTitle, form().message);
		LayoutBox[] rows = list().items;
		Vector hits = hits("tagliatelle");
		// One row per matching shipped title, listed in reverse file order.
		assertEquals(hits.size(), rows.length);
		// the latest match on top
		for (int i = 0; i < rows.length; i++)
			assertEquals(hits.elementAt(rows.length - 1 - i), text(rows[i]));
		// The title of the row selected after DOWN must become the heading of the opened recipe.
		MidletDriver.press("DOWN");
		String title = text(list().getSelectedItem());
		MidletDriver.press("SELECT");
		MidletDriver.waitFor("mealing");
		assertEquals(title, form().message);
	}

	@Test
	public void searchRules() throws Exception {
		// at most 30 from the data files
		assertTrue(hits("pasta").size() > 30);
		// More than 30 shipped titles contain "pasta", yet the list shows exactly 30.
		search("pasta", "searchResult");
		assertEquals(30, list().items.length);
		// a downloaded recipe is searched too
		app.mealData.tags = new String[] { "Qzx-gryte" };
		app.mealData.options = new String[] { "x1" };
		app.mealData.relations = new int[][] { { 0 } };
		try {
			search("qzx", "searchResult");
			assertEquals(1, list().items.length);
			assertEquals(-1, ((Record) list().items[0]).dataFile);
		} finally {
			// Reset in finally so that a failed assertion cannot leave the fake recipe for later
			// searches.
			app.mealData.tags = null;
			app.mealData.options = null;
			app.mealData.relations = null;
		}
		// Without the downloaded tables the same search yields a single row holding the no-results
		// text.
		search("qzx", "searchResult");
		assertEquals(1, list().items.length);
		assertEquals(ResourceLoader.noSearchResults, text(list().items[0]));
		// empty text and the placeholder are not searched
		search("", "popup");
		search(ResourceLoader.searchLabel, "popup");
		MidletDriver.press("SOFT2");
	}

	@Test
	public void searchFromTheMainMenuAfterNewRecipesKeepsMerOnTheLeftKey() throws Exception {
		// Visits the new-recipes list and returns, then searches from the main menu; SOFT1 on the
		// results must still open the popup.
		openMain(2, "categoryMeals");
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("mainMenu");
		find("pasta", "searchResult");
		MidletDriver.press("SOFT1");
		MidletDriver.waitFor("popup");
		MidletDriver.press("SOFT2");
	}

	@Test
	public void countMealsReadsEveryCategoryFromTheFiles() {
		// For each category c, countMeals(c) must return counts[c] and fill RecipeStore.recipes
		// with exactly the shipped records that list c, in file order; k counts those matches.
		for (int c = 0; c < app.mealData.keys.length; c++) {
			assertEquals(app.mealData.counts[c], app.countMeals(c));
			int k = 0;
			for (int i = 0; i < shipped.size(); i++) {
				Object[] s = (Object[]) shipped.elementAt(i);
				int[] cats = (int[]) s[4];
				for (int j = 0; j < cats.length; j++)
					if (cats[j] == c) {
						Record r = RecipeStore.recipes[k++];
						assertEquals(s[0], r.title);
						assertEquals(s[1], r.name);
						assertEquals(((Integer) s[2]).intValue(), r.dataFile);
						assertEquals(((Integer) s[3]).intValue(), r.recordIndex);
					}
			}
			assertEquals(k, RecipeStore.recipes.length);
		}
	}

	@Test
	public void loadMealDetailsSkipsToItsRecord() {
		// r010 is record 9 of file 0; its details are parsed into heading, info, instructions, six
		// ingredient rows and their sort keys.
		DetailScreen d = app.loadMealDetails(app.painter.createRecipe("Spaghetti med spinat 1", "r010", 0, 9));
		assertEquals("r010", d.mealId);
		assertEquals("Spaghetti med spinat 1", d.heading);
		assertEquals("<p>Vegetarisk. Spaghetti med spinat 1, ca. 25 minutter.</p>", d.info);
		assertTrue(d.instructions.startsWith("<p>Kok pastaen"));
		assertEquals(6, d.ingredientRefs.length);
		assertEquals(76, d.ingredientRefs[0][DetailScreen.INGREDIENT]);
		assertEquals(6, d.ingredientRefs[1][DetailScreen.UNIT]);
		assertEquals(397, d.ingredientRefs[1][DetailScreen.INGREDIENT]);
		assertEquals(2, d.sortKeys[5]);
		// the last record of the last file
		Object[] last = (Object[]) shipped.lastElement();
		// The last record of file 7, so loading has to skip through every record before it.
		d = app.loadMealDetails(app.painter.createRecipe((String) last[0], (String) last[1], 7, ((Integer) last[3]).intValue()));
		assertTrue(d.info.indexOf((String) last[0]) >= 0);
		// No file 99 exists, so loading returns null.
		assertNull(app.loadMealDetails(app.painter.createRecipe("x", "x", 99, 0)));
	}
}
