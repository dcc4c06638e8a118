/*
 * Draws one of a few small line-art symbols, scaled to a band height, with Graphics.drawLine.
 * drawSymbol picks a size variant from the height and loads that variant's coordinate table for
 * the symbol into the static lines field. It then offsets the table to the left of x and around
 * the band's vertical middle, and draws each row as one segment. Symbols 0, 1, 2 and 4 have
 * tables.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LineDigits
{
    /**
     * Segment table shared by all calls, each row {x1, y1, x2, y2} relative to the computed
     * corner; a matching symbol replaces it, and it stays set between calls.
     */
    public static int[][] lines;
    
    public static void drawSymbol(final Graphics graphics, final int color, final int x, final int y, final int height, final int symbol) {
        // size level: 0..2 for small heights, 39 for the largest variant
        int size = 39;
        graphics.setColor(color);
        // Below 15 picks 0, 15 to 28 picks 1, 29 to 41 picks 2, and 42 or more keeps 39, which
        // each switch handles in its default branch. Example: height 30 fails the 29 test and
        // gives 2.
        if (height < 42) {
            size = 2;
            if (height < 29) {
                size = 1;
                if (height < 15) {
                    size = 0;
                }
            }
        }
        // Symbol 0, one table per size variant, with more rows in the larger variants.
        if (symbol == 0) {
            switch (size) {
                case 0: {
                    LineDigits.lines = new int[][] { { 0, 0, 0, 6 }, { 1, 0, 7, 0 }, { 8, 0, 8, 6 }, { 2, 2, 6, 2 }, { 2, 4, 6, 4 }, { 2, 6, 6, 6 } };
                    break;
                }
                case 1: {
                    LineDigits.lines = new int[][] { { 0, 0, 0, 10 }, { 1, 0, 11, 0 }, { 12, 0, 12, 10 }, { 3, 3, 9, 3 }, { 3, 6, 9, 6 }, { 3, 9, 9, 9 } };
                    break;
                }
                case 2: {
                    LineDigits.lines = new int[][] { { 0, 0, 0, 20 }, { 1, 0, 1, 20 }, { 2, 0, 22, 0 }, { 2, 1, 22, 1 }, { 24, 0, 24, 20 }, { 23, 0, 23, 20 }, { 6, 6, 18, 6 }, { 6, 5, 18, 5 }, { 6, 12, 18, 12 }, { 6, 11, 18, 11 }, { 6, 18, 18, 18 }, { 6, 17, 18, 17 } };
                    break;
                }
                // Reached with size 39, from heights of 42 or more.
                default: {
                    LineDigits.lines = new int[][] { { 0, 0, 0, 30 }, { 1, 0, 1, 30 }, { 2, 0, 2, 30 }, { 3, 0, 33, 0 }, { 3, 1, 33, 1 }, { 3, 2, 33, 2 }, { 36, 0, 36, 30 }, { 35, 0, 35, 30 }, { 34, 0, 34, 30 }, { 9, 9, 27, 9 }, { 9, 8, 27, 8 }, { 9, 7, 27, 7 }, { 9, 18, 27, 18 }, { 9, 17, 27, 17 }, { 9, 16, 27, 16 }, { 9, 27, 27, 27 }, { 9, 26, 27, 26 }, { 9, 25, 27, 25 } };
                    break;
                }
            }
        }
        else if (symbol == 1) {
            // Symbol 1, with the same four size variants.
            switch (size) {
                case 0: {
                    LineDigits.lines = new int[][] { { 0, 1, 0, 8 }, { 0, 8, 8, 8 }, { 8, 8, 8, 4 }, { 4, 1, 0, 1 }, { 2, 4, 2, 6 }, { 3, 5, 3, 7 }, { 4, 4, 4, 6 }, { 5, 3, 5, 5 }, { 6, 2, 6, 4 }, { 7, 1, 7, 3 }, { 8, 0, 8, 2 }, { 9, 0, 9, 1 } };
                    break;
                }
                case 1: {
                    LineDigits.lines = new int[][] { { 0, 1, 0, 10 }, { 0, 10, 10, 10 }, { 10, 10, 10, 4 }, { 5, 1, 0, 1 }, { 2, 5, 2, 7 }, { 3, 6, 3, 8 }, { 4, 5, 4, 7 }, { 5, 4, 5, 6 }, { 6, 3, 6, 5 }, { 7, 2, 7, 4 }, { 8, 1, 8, 3 }, { 9, 0, 9, 2 }, { 10, 0, 10, 1 }, { 11, 0, 11, 0 } };
                    break;
                }
                case 2: {
                    LineDigits.lines = new int[][] { { 0, 2, 0, 20 }, { 1, 2, 1, 20 }, { 0, 20, 20, 20 }, { 0, 19, 20, 19 }, { 20, 20, 20, 8 }, { 19, 20, 19, 9 }, { 14, 2, 0, 2 }, { 13, 3, 0, 3 }, { 3, 9, 3, 14 }, { 4, 10, 4, 15 }, { 5, 11, 5, 16 }, { 6, 12, 6, 17 }, { 7, 13, 7, 18 }, { 8, 12, 8, 17 }, { 9, 11, 9, 16 }, { 10, 10, 10, 15 }, { 11, 9, 11, 14 }, { 12, 8, 12, 13 }, { 13, 7, 13, 12 }, { 14, 6, 14, 11 }, { 15, 5, 15, 10 }, { 16, 4, 16, 9 }, { 17, 3, 17, 8 }, { 18, 2, 18, 7 }, { 19, 1, 19, 6 }, { 20, 0, 20, 5 }, { 21, 0, 21, 4 }, { 22, 0, 22, 3 }, { 23, 0, 23, 2 }, { 24, 0, 24, 1 } };
                    break;
                }
                default: {
                    LineDigits.lines = new int[][] { { 0, 3, 0, 30 }, { 1, 3, 1, 30 }, { 2, 3, 2, 30 }, { 0, 30, 30, 30 }, { 0, 29, 30, 29 }, { 0, 28, 30, 28 }, { 30, 30, 30, 12 }, { 29, 30, 29, 13 }, { 28, 30, 28, 14 }, { 21, 3, 0, 3 }, { 20, 4, 0, 4 }, { 19, 5, 0, 5 }, { 5, 13, 5, 21 }, { 6, 14, 6, 22 }, { 7, 15, 7, 23 }, { 8, 16, 8, 24 }, { 9, 17, 9, 25 }, { 10, 18, 10, 26 }, { 11, 18, 11, 26 }, { 12, 17, 12, 25 }, { 13, 16, 13, 24 }, { 14, 15, 14, 23 }, { 15, 14, 15, 22 }, { 16, 13, 16, 21 }, { 17, 12, 17, 20 }, { 18, 11, 18, 19 }, { 19, 10, 19, 18 }, { 20, 9, 20, 17 }, { 21, 8, 21, 16 }, { 22, 7, 22, 15 }, { 23, 6, 23, 14 }, { 24, 5, 24, 13 }, { 25, 4, 25, 12 }, { 26, 3, 26, 11 }, { 27, 2, 27, 10 }, { 28, 1, 28, 9 }, { 29, 0, 29, 8 }, { 30, 0, 30, 7 }, { 31, 0, 31, 6 }, { 32, 0, 32, 5 }, { 33, 0, 33, 4 }, { 34, 0, 34, 3 }, { 35, 0, 35, 2 }, { 36, 0, 36, 1 } };
                    break;
                }
            }
        }
        else if (symbol == 2) {
            // Symbol 2, with the same four size variants.
            switch (size) {
                case 0: {
                    LineDigits.lines = new int[][] { { 0, 1, 0, 6 }, { 0, 6, 10, 6 }, { 10, 6, 10, 1 }, { 10, 1, 0, 1 }, { 6, 0, 8, 0 }, { 3, 3, 3, 4 }, { 4, 3, 4, 4 }, { 5, 3, 5, 4 } };
                    break;
                }
                case 1: {
                    LineDigits.lines = new int[][] { { 0, 2, 0, 9 }, { 0, 9, 13, 9 }, { 13, 9, 13, 2 }, { 13, 2, 0, 2 }, { 8, 1, 10, 1 }, { 8, 0, 10, 0 }, { 4, 4, 4, 7 }, { 5, 4, 5, 7 }, { 3, 5, 6, 5 }, { 3, 6, 6, 6 } };
                    break;
                }
                case 2: {
                    LineDigits.lines = new int[][] { { 0, 4, 0, 18 }, { 1, 4, 1, 18 }, { 0, 18, 26, 18 }, { 0, 17, 26, 17 }, { 26, 18, 26, 4 }, { 25, 18, 25, 4 }, { 26, 4, 0, 4 }, { 26, 3, 0, 3 }, { 16, 2, 20, 2 }, { 16, 1, 20, 1 }, { 16, 0, 20, 0 }, { 8, 8, 10, 8 }, { 7, 9, 11, 9 }, { 6, 10, 12, 10 }, { 6, 11, 12, 11 }, { 6, 12, 12, 12 }, { 7, 13, 11, 13 }, { 8, 14, 10, 14 } };
                    break;
                }
                default: {
                    LineDigits.lines = new int[][] { { 0, 6, 0, 27 }, { 1, 6, 1, 27 }, { 2, 6, 2, 27 }, { 0, 27, 39, 27 }, { 0, 26, 39, 26 }, { 0, 26, 39, 26 }, { 39, 27, 39, 6 }, { 38, 27, 38, 6 }, { 37, 27, 37, 6 }, { 39, 5, 0, 5 }, { 39, 6, 0, 6 }, { 39, 7, 0, 7 }, { 24, 0, 30, 0 }, { 24, 1, 30, 1 }, { 24, 2, 30, 2 }, { 24, 3, 30, 3 }, { 24, 4, 30, 4 }, { 11, 11, 16, 11 }, { 10, 12, 17, 12 }, { 9, 13, 18, 13 }, { 8, 14, 19, 14 }, { 8, 15, 19, 15 }, { 8, 16, 19, 16 }, { 8, 17, 19, 17 }, { 8, 18, 19, 18 }, { 8, 19, 19, 19 }, { 9, 20, 18, 20 }, { 10, 21, 17, 21 }, { 11, 22, 16, 22 } };
                    break;
                }
            }
        }
        else if (symbol == 4) {
            // Symbol 4; for a symbol with no branch, lines keeps the table loaded by the previous
            // call.
            switch (size) {
                case 0: {
                    LineDigits.lines = new int[][] { { 0, 1, 0, 8 }, { 0, 8, 8, 8 }, { 8, 8, 8, 1 }, { 8, 1, 0, 1 } };
                    break;
                }
                case 1: {
                    LineDigits.lines = new int[][] { { 0, 1, 0, 10 }, { 0, 10, 10, 10 }, { 10, 10, 10, 1 }, { 10, 1, 0, 1 } };
                    break;
                }
                case 2: {
                    LineDigits.lines = new int[][] { { 0, 2, 0, 20 }, { 1, 2, 1, 20 }, { 0, 20, 20, 20 }, { 0, 19, 20, 19 }, { 20, 20, 20, 2 }, { 19, 20, 19, 2 }, { 20, 2, 0, 2 }, { 20, 3, 0, 3 } };
                    break;
                }
                default: {
                    LineDigits.lines = new int[][] { { 0, 3, 0, 30 }, { 1, 3, 1, 30 }, { 2, 3, 2, 30 }, { 0, 30, 30, 30 }, { 0, 29, 30, 29 }, { 0, 28, 30, 28 }, { 30, 30, 30, 3 }, { 29, 30, 29, 3 }, { 28, 30, 28, 3 }, { 30, 3, 0, 3 }, { 30, 4, 0, 4 }, { 30, 4, 0, 4 } };
                    break;
                }
            }
        }
        int left;
        int top;
        // The per-variant offsets move the table left of x and up from the middle of the band, y +
        // height / 2.
        switch (size) {
            case 0: {
                // Example: height 10 gives size 0, left x - 4 and top y - 3 + 5 = y + 2.
                left = x - 4;
                top = y - 3 + height / 2;
                break;
            }
            case 1: {
                // Example: height 20 gives size 1 and top y - 4 + 10 = y + 6.
                left = x - 6;
                top = y - 4 + height / 2;
                break;
            }
            case 2: {
                // Example: height 30 gives size 2 and top y - 10 + 15 = y + 5.
                left = x - 10;
                top = y - 10 + height / 2;
                break;
            }
            default: {
                // Example: height 50 gives size 39, left x - 16 and top y - 14 + 25 = y + 11.
                left = x - 16;
                top = y - 14 + height / 2;
                break;
            }
        }
        // Segments are drawn in table order in the colour set at the start.
        for (int i = 0; i < LineDigits.lines.length; ++i) {
            graphics.drawLine(left + LineDigits.lines[i][0], top + LineDigits.lines[i][1], left + LineDigits.lines[i][2], top + LineDigits.lines[i][3]);
        }
    }
}
