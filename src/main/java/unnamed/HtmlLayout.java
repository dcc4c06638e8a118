/*
 * Parses tag-marked text into lines of styled runs and paints them. The constructor splits
 * textState.name at '<' and keeps a stack of RunStyle values that opening tags push and closing
 * tags pop. It groups runs into ItemLine blocks, which end at /p and br, then splits each block
 * into lines at wrap width textState.index. width is that wrap width and height is the line pitch
 * from textState.source.getSize(). paint draws the lines at that pitch, clipped to a given height.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HtmlLayout {

    /**
     * Set at construction and again on every paint.
     */
    public long timestamp;
    private Vector pendingBlocks;
    private Vector lines;
    public int width;
    public int height;

    public HtmlLayout(ScreenState textState) {

        this.pendingBlocks = new Vector();
        this.lines = new Vector();
        this.timestamp = System.currentTimeMillis();
        parse(this, textState);
        this.width = textState.index;
        this.height = textState.source.getSize();
    }

    public final void paint(Graphics g, int i, int j, int k, boolean flag) {

        this.timestamp = System.currentTimeMillis();
        int i1 = j;
        Painter.pushClip(g, i, j, this.width, k);
        for (int j1 = 0; j1 < this.lines.size(); j1++) {
            // Stops once the next line would start at or below j + k. With pitch 16 and k = 40,
            // lines start at j, j+16 and j+32, and the last one is clipped.
            if (i1 >= j + k) {
                Painter.popClip(g);
                return;
            }
            ((ItemLine) this.lines.elementAt(j1)).paint(g, i, i1, flag);
            i1 += this.height;
        }
        Painter.popClip(g);
    }

    public final int getHeight() {
        // Total height is the line count times the fixed pitch.
        return this.height * this.lines.size();
    }

    private void addBlock(ItemLine line) {
        this.pendingBlocks.addElement(line);
    }

    private static void parse(HtmlLayout layout, ScreenState textState) {

        // Each piece after the first starts with a tag body up to '>', followed by its text.
        // "<p><b>Hi</b></p>" gives "", "p>", "b>Hi", "/b>" and "/p>".
        String[] strings = split(textState.name, "<");
        RunStyle scrollState = new RunStyle(textState.source);
        // The stack holds the styles to restore when closing tags arrive.
        Stack stack = new Stack();
        stack.push(scrollState);
        ItemLine block = new ItemLine(layout);
        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            if (!s.trim().equals("")) {
                if (isTag(s)) {
                    // /p or br closes the current block before any style change.
                    if (isLineBreak(s)) {
                        layout.addBlock(block);
                        block = new ItemLine(layout);
                    }
                    if (isOpenTag(s)) {
                        stack.push(scrollState);
                        scrollState = parseStyle(s, scrollState);
                    } else if (!s.startsWith("br") && !s.startsWith("BR")) {
                        if (!stack.isEmpty()) {
                            scrollState = (RunStyle) stack.pop();
                        } else {
                            // An unbalanced closing tag falls back to the base style instead of
                            // failing.
                            System.out.println(new StringBuffer().append("RECOVERING ERROR: RAN OUT OF STYLES, CHECK FORMAT OF STRING: ").append(textState.name).toString());
                            scrollState = new RunStyle(textState.source);
                        }
                    }
                }
                // The whole piece becomes a run in the style now current. Runs reporting isEmpty
                // are dropped.
                TextRun span = new TextRun(s, scrollState);
                if (!span.isEmpty()) {
                    block.addItem(span);
                }
            }
        }
        // A trailing block is added only if it holds runs.
        if (block.hasItems()) {
            layout.addBlock(block);
        }
        // Blocks are split into lines in their original order.
        while (layout.pendingBlocks.size() > 0) {
            ((ItemLine) layout.pendingBlocks.elementAt(0)).splitInto(layout.lines, textState.index);
            layout.pendingBlocks.removeElementAt(0);
        }
    }

    private static boolean isTag(String s) {
        // A piece counts as a tag when it contains '>' (char 62).
        if (s.indexOf(62) > -1) {
            return true;
        }
        return false;
    }

    private static boolean isLineBreak(String s) {

        String s2 = s.toLowerCase();
        if (s2.startsWith("/p") || s2.startsWith("br")) {
            return true;
        }
        return false;
    }

    private static boolean isOpenTag(String s) {
        // Any tag not starting with "/" or "br" opens a new style level.
        if (!s.startsWith("/") && !s.toLowerCase().startsWith("br")) {
            return true;
        }
        return false;
    }

    private static RunStyle parseStyle(String s, RunStyle scrollState) {

        RunStyle scrollState2 = new RunStyle(scrollState.source);
        // Only the text before '>' is used, lowercased, so tag names and attributes match without
        // regard to case. Each apply step copies the parent's value first.
        String s2 = s.substring(0, s.indexOf(62)).toLowerCase();
        applyAlignment(s2, scrollState2, scrollState);
        applyFontStyle(s2, scrollState2, scrollState);
        applyColor(s2, scrollState2, scrollState);
        applyNoBreak(s2, scrollState2, scrollState);
        return scrollState2;
    }

    private static void applyAlignment(String originalString, RunStyle scrollState, RunStyle fontMetrics) {

        scrollState.alignment = fontMetrics.alignment;
        String s2 = originalString;
        // Only tags starting with "p" change alignment. Others inherit it.
        if (s2.startsWith("p")) {
            if (s2.indexOf("center") > -1 || s2.indexOf("centre") > -1) {
                // A plain p gets LEFT.
                scrollState.alignment = Graphics.HCENTER;
                return;
            } else if (s2.indexOf("right") > -1 || s2.indexOf("right") > -1) {
                scrollState.alignment = Graphics.RIGHT;
                return;
            } else {
                scrollState.alignment = Graphics.LEFT;
            }
        }
    }

    private static void applyFontStyle(String s, RunStyle scrollState, RunStyle fontMetrics) {

        scrollState.fontStyle = fontMetrics.fontStyle;
        String s2 = s;
        // OR keeps the styles of enclosing tags.
        if (s2.startsWith("u")) {
            scrollState.fontStyle |= Font.STYLE_UNDERLINED;
        } else if (s2.startsWith("b")) {
            scrollState.fontStyle |= Font.STYLE_BOLD;
        } else if (s2.startsWith("i")) {
            scrollState.fontStyle |= Font.STYLE_ITALIC;
        }
    }

    private static void applyColor(String s, RunStyle scrollState, RunStyle fontMetrics) {

        scrollState.color = fontMetrics.color;
        scrollState.selectedColor = fontMetrics.selectedColor;
        try {
            String s2 = s;
            // Tags starting with "c" and at least 8 characters long set colours. "c 0xff0000
            // 0x00ff00" gives color 0xFF0000 and selectedColor 0x00FF00. "c #123abc" sets both to
            // 0x123ABC.
            if (s2.startsWith("c") && s2.length() >= 8) {
                if (s2.indexOf("0x") > -1) {
                    scrollState.color = Integer.parseInt(s2.substring(s2.indexOf("0x") + 2, s2.indexOf("0x") + 8), 16);
                    scrollState.selectedColor = scrollState.color;
                    s2 = s2.substring(s2.indexOf("0x") + 3);
                    if (s2.indexOf("0x") > -1) {
                        scrollState.selectedColor = Integer.parseInt(s2.substring(s2.indexOf("0x") + 2, s2.indexOf("0x") + 8), 16);
                        return;
                    }
                    return;
                } else if (s2.indexOf("#") > -1) {
                    scrollState.color = Integer.parseInt(s2.substring(s2.indexOf("#") + 1, s2.indexOf("#") + 7), 16);
                    scrollState.selectedColor = scrollState.color;
                    return;
                } else {
                    return;
                }
            }
        } catch (Exception ex) {
            // A parse failure only prints a trace. Colours set before it keep their values.
            ex.printStackTrace();
        }
    }

    private static void applyNoBreak(String s, RunStyle scrollState, RunStyle fontMetrics) {

        scrollState.noBreak = fontMetrics.noBreak;
        // Only an exact "nobr" tag turns no-break on. Otherwise the parent's value holds.
        if (s.toLowerCase().equals("nobr")) {
            scrollState.noBreak = true;
        }
    }

    public static String[] split(String string, String token) {

        // Occurrences at the very end are not counted, so a trailing token yields no empty last
        // piece: "a<b<" gives "a" and "b".
        int index = 1;
        for (int i = 0; string.indexOf(token, i) > -1; i = string.indexOf(token, i) + 1) {
            if (string.indexOf(token, i) + token.length() < string.length()) {
                index++;
            }
        }
        String[] strings = new String[index];
        for (int i = 0; i < index; i++) {
            if (string.indexOf(token) > -1) {
                strings[i] = string.substring(0, string.indexOf(token));
                string = string.substring(string.indexOf(token) + token.length(), string.length());
            } else {
                strings[i] = string;
            }
        }
        return strings;
    }


}
