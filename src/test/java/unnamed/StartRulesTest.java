package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * How GameMidlet.mapKeyCode turns MicroEmulator's key codes into the actions every screen gets, and how the
 * menu pictures are read and rescaled. Only the emulator runs (its own launcher, not the MIDlet), for a canvas
 * that answers key names and game actions.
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
		GameMidlet.setHasClearKey(false);
		assertEquals(0, GameMidlet.mapKeyCode(canvas, 'C'));
		assertFalse(GameMidlet.hasClearKey());
	}

	@Test
	public void elsewhereAKeyNamedCIsClearAndAsksToExit() {
		GameMidlet.setPlatform("SYSTEMEX");
		GameMidlet.isEmulator = false;
		GameMidlet.setHasClearKey(false);
		assertEquals(-10101, GameMidlet.mapKeyCode(canvas, 'C'));
		assertTrue(GameMidlet.hasClearKey());
		assertEquals(0, GameMidlet.mapKeyCode(canvas, 97));
	}

	/** The large bucket, which the app picks for 176x220, has its own font size. */
	@Test
	public void theLargeFontBucketIsTallerThanTheMedium() {
		FontCache fonts = new FontCache();
		assertTrue(fonts.heightOf(-3) > fonts.heightOf(-2));
	}

	@Test(expected = EOFException.class)
	public void anEmptyDigitFontEndsInAnIOException() throws Exception {
		new IndexReader(new ByteArrayInputStream(new byte[0])).read(); // the font bank is then skipped
	}

	@Test
	public void rescalingATiledPictureReadsEveryTileOfARow() {
		int[] rgb = new int[64 * 64];
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = i % 64 < 32 ? 0xFFFF0000 : 0xFF0000FF;
		TiledImage picture = new TiledImage(Image.createRGBImage(rgb, 64, 64, true), 64, 64, 1);
		assertEquals(2, picture.tiles[0].length);
		picture.scaleTo(32, 32, 1).tiles[0][0].getRGB(rgb, 0, 32, 0, 0, 32, 32);
		assertEquals(0xFFFF0000, rgb[0]);
		assertEquals(0xFF0000FF, rgb[31 * 32 + 31]);
	}

	/** Devices whose getRGB loses alpha rebuild the pixels; they land as getRGB would put them. */
	@Test
	public void rebuiltPixelsKeepOffsetScanLengthAndColumns() throws Exception {
		int[] rgb = new int[16];
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = 0xFF000000 | (i + 1);
		Image image = Image.createRGBImage(rgb, 4, 4, true);
		int[] want = new int[9];
		image.getRGB(want, 1, 4, 1, 1, 2, 2);
		Field manual = PixelCache.class.getDeclaredField("useManualRgb");
		manual.setAccessible(true);
		boolean was = manual.getBoolean(null);
		manual.setBoolean(null, true);
		try {
			int[] got = new int[9];
			PixelCache.getPixels(got, image, 1, 4, 1, 1, 2, 2);
			assertArrayEquals(want, got);
			// again from a cached 4x4 region, filled by a first read of the top row
			got = new int[9];
			PixelCache.allocateCache(4, 4);
			PixelCache.getPixels(new int[4], image, 0, 4, 0, 0, 4, 1);
			PixelCache.getPixels(got, image, 1, 4, 1, 1, 2, 2);
			assertArrayEquals(want, got);
		} finally {
			PixelCache.clearCache();
			manual.setBoolean(null, was);
		}
	}
}
