/*
 * Holds one line of text runs and paints it aligned left, centered or right within the layout's
 * width. The alignment is taken from the first run. splitInto breaks the line into several lines
 * that each fit a given width, and it consumes this line's runs while doing so.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemLine {

    public ItemLine(HtmlLayout htmllayout) {
        items = new Vector();
        bounds = htmllayout;
    }

    /**
     * Null runs are ignored. Only the first run has its leading spaces trimmed, so each line
     * starts flush with the margin.
     */
    public final void addItem(TextRun ui) {
        if (ui != null) {
            if (items.size() == 0) {
                ui.trimLeadingSpaces();
            }
            items.addElement(ui);
        }
    }

    public final boolean hasItems() {
        return items.size() > 0;
    }

    /**
     * The first run's alignment is Graphics.LEFT, HCENTER or RIGHT. Any other value paints nothing.
     */
    public final void paint(Graphics g, int i, int j, boolean flag) {
        if (items.size() == 0) {
            return;
        }
        if (((TextRun) items.elementAt(0)).style.alignment == Graphics.LEFT) {
            paintLeft(g, i, j, flag);
            return;
        }
        if (((TextRun) items.elementAt(0)).style.alignment == Graphics.HCENTER) {
            paintCentered(g, i, j, flag);
            return;
        }
        if (((TextRun) items.elementAt(0)).style.alignment == Graphics.RIGHT) {
            paintRight(g, i, j, flag);
        }
    }

    /**
     * Each run's draw returns the width it used, and that width advances x for the next run.
     */
    private void paintLeft(Graphics g, int i, int j, boolean flag) {
        int k = i;
        for (int l = 0; l < items.size(); l++) {
            k += ((TextRun) items.elementAt(l)).draw(g, k, j, flag);
        }
    }

    private void paintCentered(Graphics g, int i, int j, boolean flag) {
        // The leftover width is split evenly on both sides. For example, with a width of 100 and
        // runs totalling 60, painting starts at i + 20.
        i += (bounds.width - totalWidth()) / 2;
        paintLeft(g, i, j, flag);
    }

    /**
     * Runs are placed from the last one backwards, starting at the layout's right edge. With a
     * width of 100 and runs of 30 and 20, the last run is drawn at i + 80 and the first at i + 50.
     */
    private void paintRight(Graphics g, int i, int j, boolean flag) {
        int k = bounds.width;
        for (int l = items.size(); l > 0; l--) {
            k -= ((TextRun) items.elementAt(l - 1)).measureWidth();
            ((TextRun) items.elementAt(l - 1)).draw(g, i + k, j, flag);
        }

    }

    private int totalWidth() {
        int i = 0;
        for (int j = 0; j < items.size(); j++) {
            i += ((TextRun) items.elementAt(j)).measureWidth();
        }

        return i;
    }

    /**
     * Fills vector with lines no wider than i and empties this line's items as it goes. An empty
     * line is added unchanged, so blank lines are kept.
     */
    public final void splitInto(Vector vector, int i) {
        if (items.size() == 0) {
            vector.addElement(this);
            return;
        }
        int j = 0;
        ItemLine zline = new ItemLine(bounds);
        do {
            if (items.size() <= 0) {
                break;
            }
            TextRun ui = (TextRun) items.elementAt(0);
            int l = ui.measureWidth();
            // The run at index 0 is not removed here. splitAt returns the part that ends the
            // current line, and the next pass measures that run again on a fresh line with j = 0.
            if (j + l > i) {
                ui = ui.splitAt(i, j);
                zline.addItem(ui);
                vector.addElement(zline);
                zline = new ItemLine(bounds);
                j = 0;
                continue;
            }
            zline.addItem(ui);
            items.removeElementAt(0);
            j += l;
            // The final partial line is added only when the runs are used up, because the loop
            // only adds lines at splits.
            if (items.size() == 0) {
                vector.addElement(zline);
            }
        } while (true);
    }

    private Vector items;
    private HtmlLayout bounds;
}
