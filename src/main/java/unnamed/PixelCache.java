/*
 * Reads ARGB pixels from an Image and switches, at class load, to a slower path on platforms where
 * getRGB is not relied on. The static block sets useManualRgb when the platform string matches a
 * fixed list, or when a decoded transparent test image does not report zero alpha. On that path,
 * pixels are rebuilt by drawing the region over black and over white, either straight into the
 * caller's array or through a cached window of cacheWidth by cacheHeight pixels. All state is
 * static and shared: allocateCache enables the window, and clearCache drops it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PixelCache
{
    /**
     * Size of the cached window; -1 when none is allocated.
     */
    private static int cacheHeight;
    private static int cacheWidth;
    /**
     * Fixed once in the static block; selects getCachedPixels over Image.getRGB.
     */
    private static boolean useManualRgb;
    private static int[] cache;
    /**
     * Image coordinates of the window's top-left corner; 9999 until the first rebuild, so any
     * request with x or y below 9999 forces one.
     */
    private static int cacheY;
    private static int cacheX;
    
    public PixelCache() {
        super();
    }
    
    /**
     * Takes width first, then height.
     */
    public static void allocateCache(final int width, final int height) {
        // One int per window pixel, row by row with a stride of width.
        PixelCache.cache = new int[width * height];
        PixelCache.cacheHeight = height;
        PixelCache.cacheWidth = width;
    }
    
    public static void clearCache() {
        PixelCache.cache = null;
        // While cache is null, getCachedPixels builds every request directly into the caller's
        // array.
        PixelCache.cacheY = 9999;
        PixelCache.cacheHeight = -1;
        PixelCache.cacheX = 9999;
        PixelCache.cacheWidth = -1;
    }
    
    /**
     * Parameters follow Image.getRGB: offset is the first index written, and scanLength is the
     * stride between rows of rgbData.
     */
    public static void getPixels(final int[] rgbData, final Image image, final int offset, final int scanLength, final int x, final int y, final int width, final int height) {
        if (PixelCache.useManualRgb) {
            getCachedPixels(rgbData, image, offset, scanLength, x, y, width, height);
            return;
        }
        image.getRGB(rgbData, offset, scanLength, x, y, width, height);
    }
    
    // devices whose getRGB is unreliable
    private static boolean isKnownDevice() {
        // Only the vendor tests upper-case the platform string; the model substrings are matched
        // case-sensitively against the original.
        return (GameMidlet.getPlatform().toUpperCase().indexOf("NOKIA") > -1 && (GameMidlet.getPlatform().indexOf("3230") > -1 || GameMidlet.getPlatform().indexOf("6670") > -1 || GameMidlet.getPlatform().indexOf("7610") > -1 || GameMidlet.getPlatform().indexOf("6620") > -1 || GameMidlet.getPlatform().indexOf("6260") > -1 || GameMidlet.getPlatform().indexOf("6600") > -1 || GameMidlet.getPlatform().indexOf("7710") > -1)) || (GameMidlet.getPlatform().toUpperCase().indexOf("PANASONIC") > -1 && (GameMidlet.getPlatform().indexOf("X700") > -1 || GameMidlet.getPlatform().indexOf("X800") > -1)) || (GameMidlet.getPlatform().toUpperCase().indexOf("SAMSUNG") > -1 && GameMidlet.getPlatform().indexOf("SDH-D720") > -1);
    }
    
    // decodes a 1x1 transparent PNG and checks that getRGB reports a zero alpha
    private static boolean checkAlphaSupport() {
        final byte[] imageData = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 1, 0, 0, 0, 1, 1, 3, 0, 0, 0, 37, -37, 86, -54, 0, 0, 0, 3, 80, 76, 84, 69, -1, 0, 0, 25, -30, 9, 55, 0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102, 0, 0, 0, 10, 73, 68, 65, 84, 8, -103, 99, 96, 0, 0, 0, 2, 0, 1, -12, 113, 100, -90, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
        final int[] array = { 0 };
        Image.createImage(imageData, 0, imageData.length).getRGB(array, 0, 1, 0, 0, 1, 1);
        // Masks the alpha byte; any nonzero alpha makes the static block choose the manual path.
        return (array[0] & 0xFF000000) == 0x0;
    }
    
    private static void getCachedPixels(final int[] rgbData, final Image image, final int offset, final int scanLength, final int x, final int y, final int width, final int height) throws OutOfMemoryError {
        // With no cache allocated, or a request taller than cacheHeight, the region is built
        // straight into rgbData.
        if (PixelCache.cache != null && height <= PixelCache.cacheHeight) {
            // rebuild the cached region when the request falls outside it
            if (y < PixelCache.cacheY || y + height > PixelCache.cacheY + PixelCache.cacheHeight || PixelCache.cacheX > x || PixelCache.cacheX + PixelCache.cacheWidth < x + width) {
                // A rebuild anchors the window at the requested corner, so the copy below starts
                // at its first row and column.
                PixelCache.cacheY = y;
                PixelCache.cacheX = x;
                buildAlphaMask(PixelCache.cache, image, 0, PixelCache.cacheWidth, PixelCache.cacheX, PixelCache.cacheY, PixelCache.cacheWidth, PixelCache.cacheHeight);
            }
            // Example: window at x 0, y 10 with width 50, request at x 5, y 12 with height 3:
            // startRow is 2 and the first copied row starts at index 2 * 50 + 5 = 105.
            final int startRow = y - PixelCache.cacheY;
            int target = offset;
            for (int i = startRow; i < startRow + height; ++i) {
                final int rowStart = i * PixelCache.cacheWidth + x - PixelCache.cacheX;
                for (int j = 0; j < width; ++j) {
                    rgbData[target++] = PixelCache.cache[rowStart + j];
                }
                // Skips to the caller's next row, since rgbData rows are scanLength apart, not
                // width.
                target += scanLength - width;
            }
            return;
        }
        buildAlphaMask(rgbData, image, offset, scanLength, x, y, width, height);
    }
    
    // draws the region over black and over white; pixels that follow the background are transparent
    private static void buildAlphaMask(final int[] rgbData, final Image image, final int offset, final int scanLength, final int x, final int y, final int width, final int height) throws OutOfMemoryError {
        final int count = width * height;
        final int[] onBlack = new int[count];
        final int[] onWhite = new int[count];
        // createImage with a size gives a mutable image that can be drawn into and read back.
        final Image buffer = Image.createImage(width, height);
        final Graphics graphics = buffer.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        // Transform 0 and anchor 20 (TOP | LEFT) copy the source region unrotated to the buffer's
        // top-left corner.
        graphics.drawRegion(image, x, y, width, height, 0, 0, 0, 20);
        buffer.getRGB(onBlack, 0, width, 0, 0, width, height);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, width, height);
        graphics.drawRegion(image, x, y, width, height, 0, 0, 0, 20);
        buffer.getRGB(onWhite, 0, width, 0, 0, width, height);
        for (int i = 0; i < count; ++i) {
            // Maps the packed index to the caller's layout: with width 4 and i 6, that is row 1,
            // column 2, so offset + scanLength + 2.
            final int target = offset + i / width * scanLength + i % width;
            // Only pixels that are pure black over black and pure white over white become 0; all
            // others take the value read over black.
            if ((onBlack[i] & 0xFFFFFF) == 0x0 && (onWhite[i] & 0xFFFFFF) == 0xFFFFFF) {
                rgbData[target] = 0;
            }
            else {
                rgbData[target] = onBlack[i];
            }
        }
    }
    
    static {
        PixelCache.cacheHeight = -1;
        PixelCache.cacheWidth = -1;
        // isKnownDevice runs first, so listed platforms skip the image test.
        PixelCache.useManualRgb = (isKnownDevice() || !checkAlphaSupport());
        PixelCache.cache = null;
        PixelCache.cacheY = 9999;
        PixelCache.cacheX = 9999;
    }
}
