/*
 * Holds a picture as a grid of Images, rows by columns, and can rescale it into tiles of at most
 * 32x32 pixels. A scale request first goes through computeScale to settle the target size.
 * scaleTiles then cuts the target into tiles, maps each tile to a block of source pixels, and has
 * scaleBlock build it by nearest-pixel, averaged or plain copying. scaleBlock reads from a single
 * Image or across the old grid through copyRow and drawTiled. The new grid replaces tiles only
 * after every tile is built, and paint lays the tiles back out from the size of the top-left one,
 * honoring Graphics anchors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledImage {

   /**
    * Indexed [row][column]. The totals read only the first column and first row, and paint steps
    * by the size of tiles[0][0]. That holds for grids built by scaleTiles, where only the last row
    * and column can be smaller. Null means no image: paint and scaleTo then do nothing and both
    * totals are 0.
    */
   public Image[][] tiles;

   /**
    * Leaves tiles null, since setImage ignores null.
    */
   public TiledImage() {
      super();
      this.setImage(null);
   }

   public TiledImage(Image image) {
      super();
      this.setImage(image);
   }

   /**
    * Scales the given Image once at construction; the size arguments follow computeScale's sign
    * rules and smoothness those of scaleBlock.
    */
   public TiledImage(Image image, int width, int height, int smoothness) {
      super();
      this.scaleImage(false, image, width, height, smoothness);
   }

   /**
    * Nulls every tile and row reference before dropping the grid, so the Images inside are
    * released even if another reference to the array is still held.
    */
   private void clearTiles() {
      if (tiles != null) {
         for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
               for (int j = 0; j < tiles[i].length; j++) {
                  tiles[i][j] = null;
               }
            }
            tiles[i] = null;
         }
         tiles = null;
      }
   }

   // val * num / denom in 19.13 fixed point
   private static int fixedScale(int num, int denom, int val) {
      // The ratio is truncated to 13 fractional bits before multiplying, and val * numer must stay
      // below 2^31, so val * num / denom must stay under 262144. Example: num 100, denom 200, val
      // 150 gives numer 4096, and 614400 >> 13 = 75.
      int numer = (num << 13) / denom;
      int newval = val * numer;
      return (newval >> 13);
   }

	/**
	 * Rescales the current grid, using the grid itself as source, and returns this for chaining;
	 * without tiles it does nothing. An OutOfMemoryError thrown while scaling leaves the old tiles
	 * in place.
	 */
	public final TiledImage scaleTo(int width, int height, int smoothness) throws OutOfMemoryError {
      if (tiles != null) {
         scaleImage(true, tiles, width, height, smoothness);
      }
      return this;
   }

   // negative sizes are upper bounds that keep the aspect ratio, zero is derived from the other side
   private static Size computeScale(int width, int height, int newWidth, int newHeight) {
      Size size = new Size(newWidth, newHeight);

      if (size.width < 0 && size.height == 0) {
         size.width = -size.width;
      }
      if (size.height < 0 && size.width == 0) {
         size.height = -size.height;
      }
      // Width is a bound and height is fixed, so the width the height implies (held in tmpHeight)
      // is tried first. Example: a 200x100 source asked for (-150, 100) implies width 200, which
      // passes 150, so the result is 150x75.
      if (size.width < 0 && size.height > 0) {
         int tmpHeight = fixedScale(width, height, size.height);
         if (tmpHeight > -size.width) {
            size.width = -size.width;
            size.height = fixedScale(height, width, size.width);
         } else {
            size.width = tmpHeight;
         }
      }
      // Mirror of the case above, with height as the bound and width fixed.
      if (size.height < 0 && size.width > 0) {
         int tmpWidth = fixedScale(height, width, size.width);
         if (tmpWidth > -size.height) {
            size.height = -size.height;
            size.width = fixedScale(width, height, size.height);
         } else {
            size.height = tmpWidth;
         }
      }
      // Both sides are bounds, so the result is the largest aspect-keeping size inside the box.
      // Example: 200x100 in (-150, -100) implies width 200 from height 100, which is over 150,
      // giving 150x75. In (-300, -100) the same source stays 200x100.
      if (size.height < 0 && size.width < 0) {
         int tmpHeight = fixedScale(width, height, -size.height);
         if (tmpHeight > -size.width) {
            int tmpWidth = fixedScale(height, width, -size.width);
            size.width = -size.width;
            size.height = tmpWidth;
         } else {
            size.height = -size.height;
            size.width = tmpHeight;
         }
      }
      // A side still zero is derived from the other through the aspect ratio; the first two checks
      // turn a lone negative side positive for this step.
      size.width = (size.width == 0 ? fixedScale(width, height, size.height) : (size.width));
      size.height = (size.height == (0) ? fixedScale(height, width, size.width) : (size.height));
      return size;
   }

   public final int getTotalHeight() {
      if (tiles != null) {
         return sumHeights(tiles);
      } else {
         return 0;
      }
   }

   public final int getTotalWidth() {
      if (tiles != null) {
         return sumWidths(tiles);
      } else {
         return 0;
      }
   }

   /**
    * Adds the heights down the first column only, so it matches the grid height only when each
    * row's tiles share one height; a row with no tiles throws.
    */
   private static int sumHeights(Image[][] tiles) {
      if (tiles != null) {
         int sum = 0;
         for (int i = 0; i < tiles.length; i++) {
            sum += tiles[i][0].getHeight();
         }
         return sum;
      } else {
         return 0;
      }
   }

   /**
    * Adds the widths along the first row only; tiles[0] must exist, so an empty outer array throws
    * here.
    */
   private static int sumWidths(Image[][] tiles) {
      if (tiles != null) {
         int sum = 0;
         for (int j = 0; j < tiles[0].length; j++) {
            sum += tiles[0][j].getWidth();
         }
         return sum;
      } else {
         return 0;
      }
   }

   /**
    * Draws the grid as one picture anchored at (x, y). BOTTOM or VCENTER moves the top up by the
    * full or half total height, and RIGHT or HCENTER moves the left edge by the full or half total
    * width. Other anchors keep (x, y) as the top-left corner. Example: a 75x40 grid painted at
    * (100, 50) with HCENTER | VCENTER starts at (63, 30).
    */
   public final void paint(Graphics graphics, int x, int y, int anchor) {
      if (tiles != null) {
         int baseY = y;
         int baseX = x;

         if ((anchor & javax.microedition.lcdui.Graphics.BOTTOM) == javax.microedition.lcdui.Graphics.BOTTOM) {
            baseY -= sumHeights(tiles);
         } else if ((anchor & javax.microedition.lcdui.Graphics.VCENTER) == javax.microedition.lcdui.Graphics.VCENTER) {
            baseY -= sumHeights(tiles) / 2;
         }

         if ((anchor & javax.microedition.lcdui.Graphics.RIGHT) == javax.microedition.lcdui.Graphics.RIGHT) {
            baseX -= sumWidths(tiles);
         } else if ((anchor & javax.microedition.lcdui.Graphics.HCENTER) == javax.microedition.lcdui.Graphics.HCENTER) {
            baseX -= sumWidths(tiles) / 2;
         }

         // Tiles are placed at multiples of the top-left tile's size, which lines up because only
         // the last row and column may be smaller.
         int tileW = tiles[0][0].getWidth();
         int tileH = tiles[0][0].getHeight();

         for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
               graphics.drawImage(tiles[i][j], baseX + tileW * j, baseY + tileH * i, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
            }
         }

      }
   }

   /**
    * Measures the source, either a single Image or the current grid, fixes the target size and
    * rebuilds tiles. When a tiled source meets the test below, its top-left tile is used as a
    * plain Image source instead.
    */
   private void scaleImage(boolean isTiled, Object image, int newWidth, int newHeight, int smoothness) throws OutOfMemoryError {
      if (isTiled && (((Image[][]) image).length == 1 && ((Image[][]) image)[0].length == 1 && ((Image[][]) image)[0][0].getWidth() > 32 || ((Image[][]) image)[0][0].getHeight() > 32)) {
         isTiled = false;
         image = ((Image[][]) image)[0][0];
      }
      int width = isTiled ? sumWidths((Image[][]) image) : (((Image) image).getWidth());
      int height = isTiled ? sumHeights((Image[][]) image) : (((Image) image).getHeight());
      Size size = computeScale(width, height, newWidth, newHeight);
      scaleTiles(isTiled, image, 0, 0, width, height, size.width, size.height, smoothness);
   }

   /**
    * originX and originY shift every source block; the only caller passes 0 for both.
    */
   private void scaleTiles(boolean isTiled, Object image, int originX, int originY, int width, int height, int newWidth, int newHeight, int smoothness) {

      // On a platform string containing NOKIA in any case and 6630, scaling is skipped and tiles
      // are left as they are when the current grid is wider than 252 or taller than 80 pixels.
      // With no tiles yet both totals are 0, so scaling goes on.
      if (GameMidlet.getPlatform().toUpperCase().indexOf("NOKIA") > -1) {
         if (GameMidlet.getPlatform().indexOf("6630") > -1) {
            if (getTotalWidth() > 252 || getTotalHeight() > 80) {
               return;
            }
         }
      }

      // the result is split into tiles of at most 32x32 pixels
      int xTiles = newWidth > 32 ? (newWidth >> 5) + (newWidth % 32 != 0 ? 1 : 0) : 1;
      int yTiles = newHeight > 32 ? (newHeight >> 5) + (newHeight % 32 != 0 ? 1 : 0) : 1;

      // Size of the last tile column. Example: newWidth 75 gives xTiles 3 and extraW 11, newWidth
      // 64 gives 2 columns with extraW 32, and newWidth 20 gives one column 20 wide.
      int extraW = newWidth > 32 ? newWidth - ((xTiles - 1) << 5) : newWidth;
      int extraH = newHeight > 32 ? newHeight - ((yTiles - 1) << 5) : newHeight;

      // Source pixels covered by one full 32-pixel target tile, truncated. Example: a source 150
      // wide scaled to 75 gives 64, so column j starts at j*64, and the last column reads 150 -
      // 128 = 22 source pixels for its 11 target pixels.
      int tileW = (width << 5) / newWidth;
      int tileH = (height << 5) / newHeight;

      int tempIndex = 0;
      int tempValue = 0;
      int tempCount = 0;

      Image[][] tmpTiles = new Image[yTiles][xTiles];

      for (int i = (0); i < yTiles; i++) {
         // startY and startX hold the target size of this tile: 32, except in the last row or
         // column.
         int startY;

         if (i == yTiles - 1) {
            startY = extraH;
         } else {
            startY = 32;
         }

         // Computed from i directly, so truncation error does not build up across tile rows as it
         // would with i * tileH.
         int orgY = (i * height << 5) / newHeight;

         for (int j = (0); j < xTiles; j++) {

            int startX;

            if (j == xTiles - 1) {
               startX = extraW;
            } else {
               startX = 32;
            }

            int orgX = (j * width << 5) / newWidth;

            int blockW;
            int blockH;

            // The last row and column take all remaining source pixels, so rounding in tileW and
            // tileH never leaves pixels unread at the right or bottom edge.
            if (j == xTiles - 1 && i == yTiles - 1) {
               blockW = width - orgX;
               blockH = height - orgY;
            } else if (j == xTiles - 1) {
               blockW = width - orgX;
               blockH = tileH;
            } else if (i == yTiles - 1) {
               blockW = tileW;
               blockH = height - orgY;
            } else {
               blockW = tileW;
               blockH = tileH;
            }

            // A pixel cache sized to the source block is set up for each tile and cleared after
            // it, also when OutOfMemoryError is thrown. The error is then rethrown and tiles keeps
            // its old grid.
            try {
               PixelCache.allocateCache(blockW, blockH);

               tmpTiles[i][j] = scaleBlock(isTiled, image, orgX + originX, orgY + originY, blockW, blockH, startX, startY, smoothness);

               PixelCache.clearCache();
            } catch (OutOfMemoryError e2) {
               PixelCache.clearCache();
               throw e2;
            }
         }
      }
      // Clearing must wait until every tile is built, because when rescaling, the source being
      // read is this same tiles array.
      clearTiles();
      tiles = null;
      tiles = tmpTiles;
   }

   /**
    * Builds one newWidth x newHeight target tile from the w x h source block at (startX, startY).
    * smoothness 0 picks nearest pixels, -1 copies the block unscaled, and any other value
    * averages. Any Error, OutOfMemoryError included, drops the buffers, runs System.gc and is
    * rethrown; any other exception is printed and yields a null tile.
    */
   private static Image scaleBlock(boolean isTiled, Object image, int startX, int startY, int w, int h, int newWidth, int newHeight, int smoothness) throws OutOfMemoryError {
      int[] rgb = null;
      Image destImg = null;

      try {
         rgb = new int[newWidth * newHeight];
         if (smoothness == 0) {
            scaleNearest(rgb, isTiled, image, startX, startY, w, h, newWidth, newHeight);
         } else if (smoothness == -1) {
            copyRow(rgb, isTiled, image, 0, w, startX, startY, w, h);
         } else {
            scaleAveraged(rgb, isTiled, image, startX, startY, w, h, newWidth, newHeight);
         }

         // The alpha channel of the ARGB data is kept.
         destImg = Image.createRGBImage(rgb, newWidth, newHeight, true);
      } catch (Error e) {
         rgb = null;
         destImg = null;

         System.gc();
         throw e;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
      return destImg;
   }

   // box filter: averages horizontally per source row, then vertically per column
   private static void scaleAveraged(int[] rgb, boolean isTiled, Object image, int startX, int startY, int w, int h, int newWidth, int newHeight) {
      int[] oldScans = new int[w];
      // Source step per target pixel in 13-bit fixed point. The range for target x runs from x*dx
      // >> 13 through (x+1)*dx >> 13 inclusive, clamped to w - 1, so neighbouring ranges share an
      // end pixel. Example: w 64 to newWidth 32 gives dx 16384, so x 0 averages pixels 0 to 2 and
      // x 31 averages 62 and 63.
      int dx = (w << 13) / newWidth;
      int dy = (h << 13) / newHeight;
      byte[] lastAlpha = null;
      byte[] lastRed = null;
      byte[] lastGreen = null;
      byte[] lastBlue = null;
      // Intermediate channels for newWidth x h pixels, stored row by row at srcy * newWidth + x.
      // Each value from 0 to 255 sits in a signed byte and is read back with & 0xFF.
      lastAlpha = new byte[newWidth * h];
      lastGreen = new byte[lastAlpha.length];
      lastBlue = new byte[lastAlpha.length];
      lastRed = new byte[lastAlpha.length];
      int lastAlphaPos = 0;
      for (int srcy = 0; srcy < h; srcy++) {
         int alphaSum = 0;
         int redSum = 0;
         int greenSum = 0;
         int blueSum = 0;
         int startXp = (0);
         int units = w;
         copyRow(oldScans, isTiled, image, startXp, startXp + units, startX, startY + srcy, w, 1);
         for (int x = 0; x < newWidth; x++) {
            int newStartX = (x * dx) >> 13;
            int newEndX = ((x + 1) * dx) >> 13;
            if (newEndX >= w) {
               newEndX = w - 1;
            }
            int newDx = newEndX - newStartX + 1;
            alphaSum = redSum = greenSum = blueSum = 0;
            int newVal = 0;
            for (int k = newStartX; k <= newEndX; k++) {
               int rgbVal = ((oldScans[k]));
               // Alpha is averaged over every pixel of the range, but colour only over pixels with
               // nonzero alpha, so fully transparent pixels do not pull the colour toward their
               // hidden RGB values. A range with no visible pixel becomes fully transparent black.
               alphaSum += (rgbVal >> (24)) & 0xFF;
               if (((rgbVal >> (24)) & 0xFF) != (0)) {
                  redSum += (rgbVal >> 16) & 0xFF;
                  greenSum += (rgbVal >> 8) & 0xFF;
                  blueSum += (rgbVal) & 0xFF;
                  newVal++;
               }
            }
            if (newVal > 0) {
               lastAlpha[lastAlphaPos] = (byte) (alphaSum / newDx);
               lastRed[lastAlphaPos] = (byte) (redSum / newVal);
               lastGreen[lastAlphaPos] = (byte) (greenSum / newVal);
               lastBlue[lastAlphaPos] = (byte) (blueSum / newVal);
            } else {
               lastAlpha[lastAlphaPos] = 0;
               lastRed[lastAlphaPos] = 0;
               lastGreen[lastAlphaPos] = 0;
               lastBlue[lastAlphaPos] = 0;
            }
            lastAlphaPos++;
         }
      }
      // The second pass walks each target column x and steps down the rows with the same inclusive
      // range rule. It reads the intermediate arrays with stride newWidth and writes rgb at y *
      // newWidth + x through yInc.
      for (int x = 0; x < newWidth; x++) {
         int y = 0, yInc = x;
         for (y = 0; y < newHeight; y++) {
            int publicAlpha = 0;
            int publicRed = 0;
            int publicGreen = 0;
            int publicBlue = 0;
            int newDy = 0;
            int newY = (y * dy) >> 13;
            int nextY = ((y + 1) * dy) >> 13;
            if (nextY >= h) {
               nextY = h - 1;
            }
            newDy = nextY - newY + 1;
            int xPos = x + (newY * newWidth);
            int newVal = 0;
            for (int i = newY; i <= nextY; i++) {
               publicAlpha += (lastAlpha[xPos]) & 0xFF;
               if (((lastAlpha[xPos]) & 0xFF) != (0)) {
                  publicRed += (lastRed[xPos]) & 0xFF;
                  publicGreen += (lastGreen[xPos]) & 0xFF;
                  publicBlue += (lastBlue[xPos]) & 0xFF;
                  newVal++;
               }
               xPos += newWidth;
            }

            if (newVal > 0) {
               rgb[yInc] = ((publicAlpha / newDy) << (24)) | ((publicRed / newVal) << 16) | ((publicGreen / newVal) << 8) | (publicBlue / newVal);
            } else {
               rgb[yInc] = (0);
            }

            yInc += newWidth;
         }
      }

   }

   /**
    * Copies one source row per target row, row (y*dy) >> 13, then takes column (x*dx) >> 13 from
    * it. Example: w 64 to newWidth 32 gives dx 16384, so target x 5 takes source pixel 10.
    */
   private static void scaleNearest(int[] rgb, boolean isTiled, Object image, int startX, int startY, int w, int h, int newWidth, int newHeight) {
      int[] oldScans = new int[w];
      int pos = 0;
      int dx = (w << 13) / newWidth;
      int dy = (h << 13) / newHeight;
      for (int y = 0; y < newHeight; y++) {
         int newStartY = (y * dy) >> 13;
         copyRow(oldScans, isTiled, image, 0, w, startX, startY + newStartY, w, 1);
         for (int x = 0; x < newWidth; x++) {
            int newStartX = (x * dx) >> 13;
            rgb[pos++] = oldScans[newStartX];
         }
      }
   }

   /**
    * Passes offset, scanlength, x, y, width and height unchanged, either to PixelCache.getPixels
    * for a single Image or to drawTiled for a grid.
    */
   private static void copyRow(int[] rgbData, boolean isTiled, Object image, int offset, int scanlength, int x, int y, int width, int height) {
      if (!isTiled) {
         PixelCache.getPixels(rgbData, (Image) image, offset, scanlength, x, y, width, height);
      } else {
         drawTiled(rgbData, (Image[][]) image, offset, scanlength, x, y, width, height);
      }
   }

   /**
    * Reads a strip of the grid as if it were one image, stitching pieces from consecutive tiles of
    * a single tile row. It never moves to the next tile row, so the rows asked for must lie within
    * the tile row that holds startY. Every caller here passes offset 0, so offset_ counts the
    * pixels copied so far.
    */
   private static void drawTiled(int[] rgbData, Image[][] image, int offset_, int scanlength, int startX, int startY, int width_, int height) {
      if (image.length == 1 && image[0].length == 1) {
         PixelCache.getPixels(rgbData, image[0][0], offset_, scanlength, startX, startY, width_, height);
         return;
      }
      int x = 0;
      int y = 0;

      int width = width_;
      int theY = startY;

      // find the tile row holding startY and the y offset inside it
      y = startY;
      // Example: with tile rows 32 high and startY 40, the first step leaves 8, kept as theY, and
      // the second goes negative, so row 1 is chosen with offset 8. A startY under the first
      // tile's height picks row 0 with theY equal to startY.
      for (x = 0; x < image.length; x++) {
         y -= image[x][0].getHeight();
         if (y < 0) {
            y = x;
            x = image.length;
         } else {
            theY = y;
         }
      }
      int startI = y;

      int startJ = startX, extraX = startX;
      int neededWidth = 0;

      // find the tile column holding startX and the x offset inside it
      x = startX;
      // Example: with columns 32 wide and startX 40, extraX becomes 8 and column 1 is chosen, so
      // its first read takes 24 pixels.
      for (y = 0; y < image[startI].length; y++) {
         x -= image[startI][y].getWidth();
         if (x <= 0) {
            x = y;
            y = image[startI].length;
         } else {
            extraX = x;
         }
      }
      startJ = x;
      neededWidth = image[startI][startJ].getWidth() - extraX;
      // Each pass reads from one tile at most what is left of that tile and of the requested
      // width; the next tile is then read from its left edge. A failed read is printed and its
      // span skipped, and the loop stops once width_ pixels have been filled.
      for (y = startJ; y < image[startI].length; y++) {
         int curWidth = 0;

         curWidth = neededWidth;
         if (curWidth > width) {
            curWidth = width;
         } else {
            width -= curWidth;
         }
         try {
            PixelCache.getPixels(rgbData, image[startI][y], offset_, scanlength, extraX, theY, curWidth, height);
         } catch (Exception e) {
            e.printStackTrace();
         }
         offset_ += curWidth;
         if (offset_ >= width_) {
            break;
         } else {
            extraX = 0;
            if (y + 1 < image[startI].length) {
               neededWidth = image[startI][y + 1].getWidth();
            }
            continue;
         }
      }
   }

   /**
    * A null image leaves tiles unchanged; any other image becomes a 1x1 grid.
    */
   private void setImage(Image image) {
      if (image != null) {
         tiles = new Image[][]{{image}};
      }
   }

// helper classes
   private static final class Size {

      /**
       * Target size worked out by computeScale; a side is negative or zero only while its sign
       * rules are being applied.
       */
      public int width;
      public int height;

      Size(int width, int height) {
         this.width = width;
         this.height = height;
      }
   }
}
