package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.form;
import static unnamed.MidletDriver.list;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.RecipeServer;

/**
 * The jobs that need the recipe server, through the started MIDlet against the server's stand-in
 * on 127.0.0.1 (set to announce version 9.0). They run in name order: the later ones use the
 * recipes the first one downloads, and the last one stops the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerJobTest {

	private static final String RECIPES = "id: t1\nname: Testpasta med ost\ncategories: Fugl, Gourmet\n"
			+ "instructions: <p>Kok pastaen.</p>\n"
			+ "ingredient: 400 g | Pastolino fusilli | Tørrvarer\ningredient: * | Saus\n"
			+ "ingredient: 2 neve | testost | Meieri\ningredient: * | Testfyll\n"
			+ "ingredient: 1 ts | testkrydder | Krydder\ningredient: 3 dl | testost | Meieri\n"
			+ "id: t2\nname: Testsuppe\ncategories: Vegetarisk\ninstructions: <p>Kok.</p>\n"
			+ "ingredient: 1 l | testvann | \ningredient: 2 beger | testbuljong | Tørrvarer\n";

	private static MealScreen app;
	private static RecipeServer server;
	private static File dir;
	private static final List<String> platformRequests = new Vector<String>();

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("server").toFile();
		Files.write(new File(dir, "recipes.txt").toPath(), RECIPES.getBytes(StandardCharsets.UTF_8));
		new File(dir, "pictures").mkdir();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "pictures/t1.png"));
		server = new RecipeServer(dir, "9.0", "Versjon 9.0", null);
		System.setProperty("server.url", "http://127.0.0.1:" + server.start(0) + "/");
		org.microemu.app.ui.Message.addListener((level, title, text, error) -> platformRequests.add(text));
		app = MidletDriver.start("serverjob");
	}

	/** Titles of the recipe rows of the list on screen. */
	private static String rows() {
		if (!(KeyboardCanvas.currentScreen instanceof MealMenuScreen))
			return "";
		String rows = "";
		for (LayoutBox row : list().items)
			rows += row instanceof Record ? ((Record) row).title + ";" : "-;";
		return rows;
	}

	/** Texts of the shown components of the form on screen. */
	private static String texts() {
		String texts = "";
		for (Object c : form().children)
			if (((Component) c).shown)
				texts += ((Component) c).text + ";";
		return texts;
	}

	/** Goes back to the main menu and opens its item at index (2 new recipes, 3 + n category n). */
	private static void openMainItem(int index, String panel) throws Exception {
		home();
		for (int i = 0; i < 20 && ((CategoryCarousel) form().focused).nav != index; i++)
			MidletDriver.press("RIGHT");
		MidletDriver.press("SELECT");
		waitFor(panel);
	}

	private static void home() throws Exception {
		for (int i = 0; i < 6 && !"mainMenu".equals(MidletDriver.panel()); i++)
			MidletDriver.press("SOFT2");
		waitFor("mainMenu");
	}

	/** Waits for the panel and for input to be taken again, as replies change panels on the IO thread. */
	private static void waitFor(String panel) throws Exception {
		MidletDriver.waitFor(panel);
		waitUntil("input", () -> KeyboardCanvas.acceptingInput);
	}

	private static void waitUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++)
			Thread.sleep(50);
		assertTrue(what, done.call());
		Thread.sleep(300);
	}

	@Test
	public void a_downloadedRecipesReplaceEarlierOnesAndShowEverywhere() throws Exception {
		openMainItem(2, "categoryMeals");
		assertEquals("-;", rows());
		MidletDriver.press("SOFT1");
		waitUntil("downloaded list", () -> rows().equals("Testpasta med ost;Testsuppe;"));

		// In their categories and in search, and they open like any recipe.
		openMainItem(3 + 9, "categoryMeals");
		assertTrue(rows(), rows().endsWith(";Testpasta med ost;"));
		home();
		MidletDriver.press("SOFT1");
		waitFor("popup");
		MidletDriver.press("UP");
		((FormField) form().focused).text = "TESTSUPPE";
		MidletDriver.press("SOFT1");
		waitFor("searchResult");
		assertEquals("Testsuppe;", rows());
		MidletDriver.press("SELECT");
		waitFor("mealing");
		assertTrue(texts(), texts().contains("Testsuppe"));
		String ingredients = "";
		for (LayoutBox row : list().items)
			ingredients += row.getClass().getSimpleName() + ";";
		assertEquals("PaintedBox;Marker;Marker;", ingredients);

		// A second download replaces the first.
		Files.write(new File(dir, "recipes.txt").toPath(), RECIPES.substring(RECIPES.indexOf("id: t2")).getBytes(StandardCharsets.UTF_8));
		openMainItem(2, "categoryMeals");
		MidletDriver.press("SOFT1");
		waitUntil("second download", () -> rows().equals("Testsuppe;"));
		assertEquals(1, app.mealData.getTagCount());
		Files.write(new File(dir, "recipes.txt").toPath(), RECIPES.getBytes(StandardCharsets.UTF_8));
		MidletDriver.press("SOFT1");
		waitUntil("third download", () -> rows().equals("Testpasta med ost;Testsuppe;"));
	}

	/** A recipe whose ingredients element is empty is kept with no rows. */
	@Test
	public void ab_recipeWithoutIngredientsIsKept() throws Exception {
		Files.write(new File(dir, "recipes.txt").toPath(), (RECIPES + "id: t3\nname: Testtom\ncategories: Fugl\n"
				+ "instructions: <p>Ingenting.</p>\n").getBytes(StandardCharsets.UTF_8));
		openMainItem(2, "categoryMeals");
		MidletDriver.press("SOFT1");
		waitUntil("download", () -> rows().equals("Testpasta med ost;Testsuppe;Testtom;"));
		assertEquals(0, app.mealData.getSublists(2).length);
		Files.write(new File(dir, "recipes.txt").toPath(), RECIPES.getBytes(StandardCharsets.UTF_8));
		MidletDriver.press("SOFT1");
		waitUntil("download", () -> rows().equals("Testpasta med ost;Testsuppe;"));
	}

	/** Known names, units and sections keep their index; new ones are appended after the built-in ones. */
	@Test
	public void b_replyMergesNewIngredientsUnitsAndSections() {
		ResourceTable data = app.mealData;
		String rows = "";
		int[][] refs = data.getSublists(0);
		for (int i = 0; i < refs.length; i++)
			rows += data.getDesc(refs[i][0]) + "|" + data.getLabel(refs[i][1]) + "|" + data.getName(refs[i][2]) + "|"
					+ data.getCategoryName(data.getCategoryIndex(refs[i][2])) + "|" + data.getHint(data.getRanges(0)[i]) + ";";
		assertEquals("400|g|Pastolino fusilli|Tørrvarer|;2|neve|testost|Meieri|Saus;"
				+ "1|ts|testkrydder|Krydder|Testfyll;3|dl|testost|Meieri|Testfyll;", rows);
		assertEquals(data.indexOfName("Pastolino fusilli"), refs[0][2]);
		assertTrue(refs[0][2] < data.getNameCount() && refs[1][2] >= data.getNameCount());
		assertEquals(data.indexOfLabel("g"), refs[0][1]);
		assertTrue(refs[1][1] >= data.getLabelCount());
		assertEquals("no section", "", data.getCategoryName(data.getCategoryIndex(data.getSublists(1)[0][2])));
	}

	/** The first picture download also asks for the version; 9.0 is new, so "update" shows first. */
	@Test
	public void c_pictureIsDownloadedAndShown() throws Exception {
		openMainItem(2, "categoryMeals");
		MidletDriver.press("SELECT");
		waitFor("mealing");
		MidletDriver.press("RIGHT");
		MidletDriver.press("RIGHT");
		waitFor("mealpic");
		assertEquals(ResourceLoader.imageCaption, form().focused.label);
		MidletDriver.press("SELECT");
		waitFor("update");
		MidletDriver.press("SOFT2");
		waitFor("mealpic");
		waitUntil("picture", () -> ((ScrollableItem) form().focused).icon != null);
		assertNotNull(app.store.getImage("rss:t1"));
	}

	/** "opt" asks for the version; a new one opens "update", whose left key asks the platform for its url. */
	@Test
	public void d_updateCheckOffersNewVersion() throws Exception {
		home();
		MidletDriver.press("SOFT1");
		waitFor("popup");
		for (int i = 0; i < 6 && !(list().getSelectedItem() instanceof ButtonItem
				&& ((ButtonItem) list().getSelectedItem()).index == 10); i++)
			MidletDriver.press("DOWN");
		MidletDriver.press("SELECT");
		waitFor("opt");
		MidletDriver.press("SELECT");
		waitFor("update");
		assertTrue(texts(), texts().contains("Versjon 9.0"));
		MidletDriver.press("SOFT1");
		waitUntil("platform request", () -> platformRequests.toString().contains(
				(String) System.getProperty("server.url") + "update"));
	}

	/** With the server stopped a download ends in "error" with the client's message, and the app goes on. */
	@Test
	public void e_stoppedServerShowsError() throws Exception {
		server.stop();
		openMainItem(2, "categoryMeals");
		MidletDriver.press("SOFT1");
		waitFor("error");
		waitUntil("both requests failed", () -> app.feed.recordStore.head == app.feed.recordStore.tail);
		assertEquals(app.feed.recordStore.lastError + ";", texts());
		assertTrue(texts(), texts().contains("Connection refused"));
		for (long timeout : app.feed.timeouts) // each failure clears its slot, so no timeout repeats it
			assertEquals(0, timeout);
		MidletDriver.press("SOFT2");
		waitFor("categoryMeals");
		assertEquals("Testpasta med ost;Testsuppe;", rows());
	}
}
