/*
 * Exercises start-up, the carousel main menu, the "Mer" popup, the panel stack, pause and resume
 * and quit on one started MIDlet. The tests run in name order because z quits the app, and each
 * earlier test starts from the main menu through carousel and leaves it shown again. Private
 * fields (the carousel's categories, MealMenuScreen's menuItems) are read by reflection, and home
 * locates the record store file that quit writes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.form;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Start, the carousel main menu, the "Mer" popup, the panel stack, pause and resume, and quit; quit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobTest {

	/**
	 * The emulator keeps the record store below this directory, where the quit test looks for it.
	 */
	static File home;
	static MealScreen app;

	@BeforeClass
	public static void start() throws Exception {
		app = MidletDriver.start("startjob");
		home = new File(System.getProperty("user.home"));
		// The canvas drops keys for 100 ms after a panel is shown; the menu was shown just now.
		Thread.sleep(500);
	}

	/**
	 * Waits for the main menu, then returns its first CategoryCarousel child; an AssertionError
	 * fails the test if there is none.
	 */
	static CategoryCarousel carousel() throws InterruptedException {
		MidletDriver.waitFor("mainMenu");
		for (int i = 0; i < form().children.size(); i++)
			if (form().children.elementAt(i) instanceof CategoryCarousel)
				return (CategoryCarousel) form().children.elementAt(i);
		throw new AssertionError("no carousel");
	}

	/** Presses a carousel key and waits for its half-second slide, which swallows keys until it ends. */
	static void slide(String key) throws Exception {
		MidletDriver.press(key);
		Thread.sleep(400);
	}

	@Test
	public void a_startShowsTheSplashThenTheCarouselOfThirteenItemsThatWraps() throws Exception {
		// Start-up must have taken the splash to 100 before the menu shows.
		assertEquals(100, ((ProgressScreen) app.navigator.findPanel("splash")).progress);
		CategoryCarousel c = carousel();
		Field f = CategoryCarousel.class.getDeclaredField("categories");
		f.setAccessible(true);
		Triplet[] items = (Triplet[]) f.get(c);
		// Three fixed items plus the ten category names make 13.
		assertEquals(13, items.length);
		assertEquals(ResourceLoader.favoritesMenu, items[0].label);
		assertEquals(ResourceLoader.showShoppingListForPlanned, items[1].label);
		assertEquals(ResourceLoader.newRecipesTitle, items[2].label);
		for (int i = 0; i < 10; i++)
			assertEquals(StringTable.categoryNames[i], items[3 + i].label);
		assertEquals(Strings.moreLabel, form().title);
		assertEquals(Strings.quitLabel, form().footer);

		// nav wraps both ways: LEFT from 0 gives 12, and RIGHT from 12 gives 0.
		assertEquals(0, c.nav);
		slide("LEFT");
		assertEquals(12, c.nav);
		slide("RIGHT");
		assertEquals(0, c.nav);
		slide("RIGHT");
		assertEquals(1, c.nav);
		slide("LEFT");
		assertEquals(0, c.nav);
	}

	@Test
	public void b_morePopupHasTheSearchFieldThenTheCommandsAndRunsOne() throws Exception {
		carousel();
		MidletDriver.press("SOFT1");
		MidletDriver.waitFor("popup");
		ScrollForm popup = form();
		// The popup is an overlay, so the form under it still reports mainMenu as its current
		// panel.
		assertEquals("mainMenu", popup.parent.currentPanel);
		int field = -1, list = -1;
		for (int i = 0; i < popup.children.size(); i++) {
			Object child = popup.children.elementAt(i);
			if (child instanceof FormField)
				field = i;
			else if (child instanceof ItemList)
				list = i;
		}
		// The search field must come before the command list.
		assertTrue(field >= 0 && field < list);
		LayoutBox[] rows = ((ItemList) popup.children.elementAt(list)).items;
		assertEquals(4, rows.length);
		assertEquals(TimerPanel.NAME, ((NamedItem) rows[0]).text);
		assertEquals(10, ((NamedItem) rows[1]).index);
		assertEquals(7, ((NamedItem) rows[2]).index);
		assertEquals(8, ((NamedItem) rows[3]).index);

		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("mainMenu");
		// Closing the overlay detaches it, so the main menu form has no parent.
		assertNull(form().parent);

		MidletDriver.press("SOFT1");
		MidletDriver.waitFor("popup");
		MidletDriver.press("DOWN");
		MidletDriver.press("DOWN");
		MidletDriver.press("SELECT");
		MidletDriver.waitFor("about");
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("mainMenu");
	}

	@Test
	public void c_panelStackShowsPushesOverlaysKeepTheStackAndBackRestores() throws Exception {
		CategoryCarousel c = carousel();
		// Three RIGHT slides reach item 3, the first category, which opens with payload 0.
		slide("RIGHT");
		slide("RIGHT");
		slide("RIGHT");
		MidletDriver.press("SELECT");
		MidletDriver.waitFor("categoryMeals");
		ContentPanel meals = KeyboardCanvas.currentScreen;
		assertEquals(new Integer(0), meals.payload[2]);

		// replacePanel shows the popup above meals, which becomes its parent; popOverlay brings
		// meals back and clears the link.
		app.navigator.replacePanel("popup", new MenuCommand[0]);
		assertEquals("popup", MidletDriver.panel());
		assertSame(meals, form().parent);
		app.navigator.popOverlay();
		assertSame(meals, KeyboardCanvas.currentScreen);
		assertNull(meals.parent);

		// The pause lets the canvas accept keys again after meals was shown anew.
		Thread.sleep(200);
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("mainMenu");
		// Returning keeps the carousel on the item that was opened.
		assertEquals(3, c.nav);
		// showPanelWithData pushes the list with its payload; goBack must report true and show the
		// main menu.
		app.navigator.showPanelWithData("categoryMeals", new Integer(4));
		assertEquals(new Integer(4), KeyboardCanvas.currentScreen.payload[2]);
		assertTrue(app.navigator.goBack());
		assertEquals("mainMenu", MidletDriver.panel());
		Thread.sleep(200);
		// Three LEFT slides bring nav back to 0 for the later tests.
		slide("LEFT");
		slide("LEFT");
		slide("LEFT");
		assertEquals(0, c.nav);
	}

	@Test
	public void c_titledHeaderWithoutTheLogoImageIsOneTextLineHigh() throws Exception {
		carousel();
		// The logo is removed for this check and added back in finally so later tests keep it;
		// without it the bar is one alt-style line, its ascent plus 4.
		app.painter.display.removeImages("barilla_blue");
		try {
			int height = app.paintTopBar(Image.createImage(GameMidlet.getScreenWidth(), 40).getGraphics(),
					KeyboardCanvas.currentScreen);
			assertEquals(app.altStyle.getSlot(false).ascent + 4, height);
		} finally {
			app.painter.display.addImagePath("barilla_blue", "/barilla_blue.png");
		}
	}

	/** As MicroEmulator's window does on iconify and de-iconify. */
	@Test
	public void d_pauseAndSecondStartReturnToTheSameScreen() throws Exception {
		carousel();
		MidletDriver.press("SELECT");
		MidletDriver.waitFor("categoryMeals");
		ContentPanel shown = KeyboardCanvas.currentScreen;
		// Pause and start as MicroEmulator sends them; the same panel must stay shown and ready,
		// and the MIDlet must still have a context.
		MIDletBridge.getMIDletAccess(app).pauseApp();
		assertSame(shown, KeyboardCanvas.currentScreen);
		MIDletBridge.getMIDletAccess(app).startApp();
		assertSame(shown, KeyboardCanvas.currentScreen);
		assertTrue(shown.isReady());
		assertNotNull(MIDletBridge.getMIDletContext(app));
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("mainMenu");
	}

	/** Without images the main menu is MealMenuScreen's list: the fixed entries the flags turn on, then the categories. */
	@Test
	public void e_listMainMenuHasTheFixedEntriesOfTheFlagsThatAreOn() throws Exception {
		Field f = MealMenuScreen.class.getDeclaredField("menuItems");
		f.setAccessible(true);
		// hasHelp is turned off only while the menu is built and restored in finally; two fixed
		// entries remain, followed by one entry per category whose count is its category index.
		app.hasHelp = false;
		try {
			Counter[] items = (Counter[]) f.get(new MealMenuScreen(app));
			assertEquals(2 + StringTable.categoryNames.length, items.length);
			assertEquals(301, items[0].count);
			assertEquals(302, items[1].count);
			for (int i = 2; i < items.length; i++)
				assertEquals(i - 2, items[i].count);
		} finally {
			app.hasHelp = true;
		}
	}

	@Test
	public void z_quitAsksSavesAndNeiReturnsJaEnds() throws Exception {
		carousel();
		// SOFT2 on the main menu asks to quit, with "Ja" on the left key and "Nei" on the right;
		// the store file already exists at this point.
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("gekkoMessagePanel");
		assertEquals(Strings.quitConfirm, MessagePanelScreen.messageText);
		assertEquals("Ja", form().title);
		assertEquals("Nei", form().footer);
		File store = new File(home, ".microemulator/suite-null/BARI.rs");
		assertTrue(store.isFile());

		// "Nei" returns to the main menu with the MIDlet still running.
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("mainMenu");
		assertNotNull(MIDletBridge.getMIDletContext(app));

		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("gekkoMessagePanel");
		// The store is deleted before "Ja", so finding it again after the MIDlet ends shows that
		// quitting writes it.
		assertTrue(store.delete());
		MidletDriver.press("SOFT1");
		assertNull(MIDletBridge.getMIDletContext(app));
		assertTrue(store.isFile());
	}
}
