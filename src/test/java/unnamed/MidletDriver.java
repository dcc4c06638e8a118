package unnamed;

import java.io.File;
import java.lang.reflect.Field;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts the MIDlet headless in MicroEmulator, in this JVM, and presses its keys as a user would. */
final class MidletDriver {

	private MidletDriver() {
	}

	/** Makes a new home under the temp directory, named from the prefix, for the emulator to run in headless. */
	static File home(String prefix) {
		File home = new File(System.getProperty("java.io.tmpdir"), prefix + System.nanoTime());
		home.mkdirs();
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", home.getAbsolutePath());
		return home;
	}

	/** Starts the MIDlet with record stores on file under a new home, closes the hint, waits for the main menu and gives the app. */
	static MealScreen start(String prefix) throws Exception {
		home(prefix);
		System.setProperty("microedition.pim.version", "1.0");
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "com.veltenia.barilla.MIDlet" });
		// At 176x220 the main menu's hint does not fit under the large font; it comes first, as a message.
		waitFor("gekkoMessagePanel");
		press("SOFT1");
		waitFor("mainMenu");
		return (MealScreen) ContentPanel.app;
	}

	/** The name of the panel on the screen. */
	static String panel() {
		ContentPanel p = KeyboardCanvas.currentScreen;
		return p == null ? null : p.currentPanel;
	}

	/** Waits up to ten seconds for the named panel to be shown. */
	static void waitFor(String name) throws InterruptedException {
		for (int i = 0; i < 200 && !name.equals(panel()); i++)
			Thread.sleep(50);
		if (!name.equals(panel()))
			throw new AssertionError("expected panel " + name + " but was " + panel());
		// The canvas ignores keys for 100 ms after a panel is shown.
		Thread.sleep(200);
	}

	/** The form on the screen. */
	static ScrollForm form() {
		return (ScrollForm) KeyboardCanvas.currentScreen;
	}

	/** The list that has the focus on the form on the screen. */
	static ItemList list() {
		return (ItemList) form().focused;
	}

	/** The text a row shows: its last child's. */
	static String text(LayoutBox row) throws Exception {
		LayoutItem c = row.children[row.children.length - 1];
		if (c instanceof MarqueeItem)
			return ((MarqueeItem) c).title;
		Field f = TextLabel.class.getDeclaredField("text");
		f.setAccessible(true);
		return (String) f.get(c);
	}

	/** Backs out to the main menu, turns the carousel to the item and opens it. */
	static void openMain(int item, String panel) throws Exception {
		for (int i = 0; i < 8 && !"mainMenu".equals(panel()); i++) {
			Thread.sleep(300);
			press("SOFT2");
		}
		waitFor("mainMenu");
		Thread.sleep(500);
		CategoryCarousel c = (CategoryCarousel) form().focused;
		while (c.nav != item)
			press(c.nav < item ? "RIGHT" : "LEFT");
		press("SELECT");
		waitFor(panel);
		Thread.sleep(300);
	}

	/** Presses and releases the device button of that name (SOFT1, SOFT2, UP, DOWN, LEFT, RIGHT, SELECT, 0-9). */
	static void press(String button) throws InterruptedException {
		J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		J2SEButton b = null;
		for (Object o : DeviceFactory.getDevice().getButtons())
			if (((J2SEButton) o).getName().equals(button))
				b = (J2SEButton) o;
		im.buttonPressed(b, (char) 0);
		Thread.sleep(60);
		im.buttonReleased(b, (char) 0);
		Thread.sleep(300);
	}
}
