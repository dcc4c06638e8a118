package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HtmlText {
    /**
     * The array is sized once, at class load; changing capacity later does not resize it.
     */
    public static int capacity = 15;
    public static ScreenState[] entries = new ScreenState[capacity];

    // Returns the cached layout for an equal key, or null
    private static HtmlLayout findLayout(ScreenState state) {
        for (int i = 0; i < entries.length; ++i) {
            // Hits depend on ScreenState.equals, because every call builds a new key.
            if (entries[i] != null && entries[i].equals(state)) {
                return entries[i].owner;
            }
        }

        return null;
    }

    // Stores the key in a free slot, or replaces the entry with the smallest timestamp
    private static void storeEntry(ScreenState state) {
        int slot;
        // Finds the first free slot; eviction happens only when none is left.
        for (slot = 0; slot < entries.length && entries[slot] != null; ++slot) {
        }

        if (slot < entries.length) {
            entries[slot] = state;
        } else {
            int oldest = findOldestIndex();
            entries[oldest] = state;
        }
    }

    private static int findOldestIndex() {
        int oldest = 0;

        for (int i = 1; i < entries.length; ++i) {
            // The smallest timestamp is evicted, and ties keep the lower index. All slots are
            // non-null here and each owner is set before storing.
            if (entries[oldest].owner.timestamp > entries[i].owner.timestamp) {
                oldest = i;
            }
        }

        return oldest;
    }

    private static HtmlLayout getOrCreateLayout(ScreenState state) {
        HtmlLayout cached;
        if ((cached = findLayout(state)) != null) {
            return cached;
        } else {
            HtmlLayout created = new HtmlLayout(state);
            // owner must be set before storeEntry, because eviction reads owner.timestamp.
            state.owner = created;
            storeEntry(state);
            return created;
        }
    }

    // Draws the wrapped text and returns its height
    public static int drawText(Graphics g, String text, int x, int y, int width, int height, TextLayoutState style, boolean selected) {
        // A width of zero or less draws nothing and returns 0.
        if (width <= 0) {
            return 0;
        } else {
            if (height == 0) {
                // A height of 0 means measure first. That also caches the layout, so the lookup
                // below hits.
                height = measureHeight(text, width, style);
            }

            ScreenState ref = new ScreenState(text, style, width);
            HtmlLayout layout = getOrCreateLayout(ref);
            layout.paint(g, x, y, height, selected);
            // Returns the laid-out height, not the height passed in.
            return layout.getHeight();
        }
    }

    public static int measureHeight(String text, int width, TextLayoutState layout) {
        if (width <= 0) {
            return 0;
        } else {
            ScreenState state = new ScreenState(text, layout, width);
            HtmlLayout result = getOrCreateLayout(state);
            return result.getHeight();
        }
    }
}
