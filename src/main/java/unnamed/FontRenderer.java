/*
 * Holds a FontCache, logs font problems to standard error, and rasterises single characters into
 * tinted, alpha-masked images; createFont is left to subclasses.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class FontRenderer {
  public FontCache fontSource;
  private Object renderState;
  /**
   * Code points already logged, so each missing glyph prints only once.
   */
  private Vector reportedGlyphs = new Vector();

  public FontRenderer(FontCache fontSource) {
    this.fontSource = fontSource;
  }

  public abstract TextRenderer createFont(int fontId, int color, int size);

  public void reportOutOfMemory() {
    // Logging is suppressed whenever renderState is set.
    if (renderState != null)
      return;
    System.err.println("Out of memory!");
  }

  public void reportMissingGlyph(int codePoint) {
    if (renderState != null)
      return;
    if (!reportedGlyphs.contains(new Integer(codePoint))) {
      reportedGlyphs.addElement(new Integer(codePoint));
      System.err.println("Missing glyph: " + codePoint + " (" + (char) codePoint + ")");
      ThreadUtil.printStackTrace();
    }
  }

  /**
   * A color of 0 matches any renderer; otherwise the renderer's color must be equal, e.g. 0xFF0000
   * matches only a renderer whose color is 0xFF0000.
   */
  public static boolean matchesColor(int color, TextRenderer renderer) {
    if (color == 0) {
      return true;
    }
    if (renderer.color == color) {
      return true;
    }
    return false;
  }

  public final Image renderGlyph(int fontId, int color, int size, int codePoint) {
    // Draws in opaque black (0xFF000000), so the blue byte alone later gives coverage; the
    // caller's color is applied afterwards.
    TextRenderer fontRenderer = fontSource.createFont(fontId, -16777216, size);
    String cp = "" + (char) codePoint;
    int height = fontRenderer.ascent;
    Image glyphImage;
    int width = fontRenderer.measureText(cp);
    glyphImage = Image.createImage(width, height);
    fontRenderer.drawText(glyphImage.getGraphics(), cp, 0, 0, Graphics.LEFT | Graphics.TOP);
    int rgb[] = new int[width * height];
    glyphImage.getRGB(rgb, 0, width, 0, 0, width, height);
    // Turns the black-on-white glyph into an alpha mask tinted with the requested color.
    for (int i = 0; i < rgb.length; i++) {
      // Alpha is 255 minus the blue byte: a black pixel (0) becomes fully opaque, a white one
      // (255) fully transparent.
      rgb[i] = (255 - (rgb[i] & 0xff)) << 24 | (color & 0xffffff);
    }
    return Image.createRGBImage(rgb, width, height, true);
  }
}
