package unnamed;

import java.io.File;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts the MIDlet headless in MicroEmulator, in this JVM, and presses its keys as a user would. */
final class MidletDriver {

	private MidletDriver() {
	}

	/** Starts the MIDlet with record stores on file under {@code home} and waits for the main menu. */
	static void start(File home) throws Exception {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", home.getAbsolutePath());
		System.setProperty("microedition.pim.version", "1.0");
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "com.veltenia.barilla.MIDlet" });
		waitFor("mainMenu");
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
