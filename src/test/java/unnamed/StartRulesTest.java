package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * How GameMidlet.mapKeyCode turns MicroEmulator's key codes into the actions every screen gets. Only the
 * emulator runs (its own launcher, not the MIDlet), for a canvas that answers key names and game actions.
 */
public class StartRulesTest {

	static GameCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		MidletDriver.home("startrules");
		Headless.main(new String[0]);
		canvas = new GameCanvas(false) {
		};
	}

	@Test
	public void onTheEmulatorSoftKeysSelectAndArrowsMapByName() {
		GameMidlet.setPlatform(System.getProperty("microedition.platform").toUpperCase());
		GameMidlet.detectDevice();
		assertTrue(GameMidlet.isEmulator);
		assertEquals(-6, GameMidlet.mapKeyCode(canvas, -6));
		assertEquals(-7, GameMidlet.mapKeyCode(canvas, -7));
		assertEquals(Canvas.FIRE, GameMidlet.mapKeyCode(canvas, -5));
		assertEquals(Canvas.UP, GameMidlet.mapKeyCode(canvas, -1));
		assertEquals(Canvas.DOWN, GameMidlet.mapKeyCode(canvas, -2));
		assertEquals(Canvas.LEFT, GameMidlet.mapKeyCode(canvas, -3));
		assertEquals(Canvas.RIGHT, GameMidlet.mapKeyCode(canvas, -4));
		// Codes 96-105 are the number keys 0-9 there; "C" is never the clear key.
		assertEquals(canvas.getGameAction(Canvas.KEY_NUM1), GameMidlet.mapKeyCode(canvas, 97));
		GameMidlet.setIsExit(false);
		assertEquals(0, GameMidlet.mapKeyCode(canvas, 'C'));
		assertFalse(GameMidlet.isExit());
	}

	@Test
	public void elsewhereAKeyNamedCIsClearAndAsksToExit() {
		GameMidlet.setPlatform("SYSTEMEX");
		GameMidlet.isEmulator = false;
		GameMidlet.setIsExit(false);
		assertEquals(-10101, GameMidlet.mapKeyCode(canvas, 'C'));
		assertTrue(GameMidlet.isExit());
		assertEquals(0, GameMidlet.mapKeyCode(canvas, 97));
	}

	@Test(expected = EOFException.class)
	public void anEmptyDigitFontEndsInAnIOException() throws Exception {
		new IndexReader(new ByteArrayInputStream(new byte[0])).read(); // the font bank is then skipped
	}
}
