/*
 * A text entry component drawn on a canvas that edits the inherited text string in place at a
 * caret, with plain, numeric, masked, decimal, date and time input modes. Keys reach handleKey,
 * which moves the caret, deletes through backspace, or inserts digits with insertAt and then
 * reformats them with normalizeDate or normalizeTime; other keys open a native TextBox, and
 * commandAction copies its result back. dispatchKey and beginEditing register the field as a
 * refresh task, so tick blinks the cursor, merges pending composition text and repaints every 200
 * ms until endEditing removes it. The Calendar is static, so all instances share it, and each
 * constructor replaces it.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class DateTimeField extends Component implements RefreshTask, javax.microedition.lcdui.CommandListener {
    /**
     * Shared by every instance and read only by validateDate; constructing any field replaces it.
     */
    private static Calendar calendar;
    public static String invalidDateMessage = "INVALID DATE";
    public static String okMessage = "OK";
    /**
     * Rebuilt on each paint: the masked string, or the text before the caret plus any composition,
     * which is then measured to place the cursor.
     */
    public String displayText;
    public String separator = "|";
    public boolean editing = false;
    /**
     * Index into text, from 0 to text.length(); drawText pulls it back to the length, and the date
     * and time normalizers move it to the end.
     */
    public int caret = 0;
    public boolean cursorVisible = false;
    /**
     * A pending character shown at the caret but not yet in text; tick or endEditing splices it in
     * at the caret.
     */
    public boolean hasComposition = false;
    public String compositionText = "";
    public String datePattern = "YYYYMMDD";
    public String dateSeparator = "/";
    /**
     * tick merges the composition only when more than 750 ms have passed since this time.
     */
    public long lastEditTime;
    /**
     * Throttles backspace: presses within 150 ms of the last accepted one are ignored.
     */
    public long lastTickTime = 0;
    // input modes:
    // 2: numeric 3: date 4: time (hh:mm) 7, 9: masked text 8: masked numeric 10: decimal
    public int inputMode = 1;

    public int textX;

    public int maxWidth;
    public boolean enabled = true;

    // text box
    public int defaultMode = 0;
    /**
     * Field initializers run in order, so mode, initialText, maxLength, commandLabel and okLabel
     * copy the defaults declared just above them; reset copies them again.
     */
    public int mode = defaultMode;
    public String emptyText = "";
    public String initialText = emptyText;
    public int maxSize = 255;
    public int maxLength = maxSize;
    public String defaultCommandLabel = Strings.backLabel;
    public String commandLabel = defaultCommandLabel;
    public String defaultOkLabel = Strings.okLabel;
    public String okLabel = defaultOkLabel;
    public TextBox textBox;

    /**
     * Calls readText(false), which first ends a deferred edit.
     */
    public final String getText() {
        return readText(false);
    }

    public DateTimeField() {
        calendar = Calendar.getInstance();
    }

    // Painting ------------------------------------------------------------------------------------------------------
    public void paintContent(Graphics graphics, int dx, int dy, int width) {
        drawText(graphics, dx);
    }

    // Text management -----------------------------------------------------------------------------------------------
    public final void showTextBox() {
        // initialText is passed to the TextBox as its title; it falls back to label, then to an
        // empty string.
        if (initialText == null) {
            initialText = label;
        }
        if (initialText == null) {
            initialText = "";
        }
        // The current text becomes the box content; commandLabel gets type BACK and okLabel type
        // OK, and this field is the listener, so commandAction receives the result.
        textBox = createTextBox(initialText, text, maxLength, mode, commandLabel, javax.microedition.lcdui.Command.BACK, okLabel, javax.microedition.lcdui.Command.OK, this);
        javax.microedition.lcdui.Display.getDisplay(ContentPanel.app)
                .setCurrent(textBox);
    }

    public final void drawText(Graphics graphics, int dx) {
        // Passing true reads text without ending a deferred edit.
        String value = readText(true);
        if (caret > value.length()) {
            caret = value.length();
        }

        // Masked numeric mode draws one '*' per character with the cursor at the end, whether or
        // not the field is deferred; for example "1234" is drawn as "****".
        if (inputMode == 8) {
            displayText = "";
            for (int i = 0; i < value.length(); i++) {
                displayText += "*";
            }
            getFont().drawText(graphics, displayText, textX, scrollY, Graphics.TOP | Graphics.LEFT);
            drawCursor(graphics, cursorVisible, textX + getFont().measureText(displayText), scrollY);
            return;
        }

        // Hides the committed characters but shows the pending composition after them; the cursor
        // is drawn only while deferred.
        if (inputMode == 7) { // Password
            displayText = "";
            for (int i = 0; i < value.length(); i++) {
                displayText += "*";
            }
            if (hasComposition) {
                displayText += compositionText;
            }
            getFont().drawText(graphics, displayText, textX, scrollY, Graphics.TOP | Graphics.LEFT);
            if (deferred) {
                drawCursor(graphics, cursorVisible, textX + getFont().measureText(displayText), scrollY);
            }
        } else if (inputMode == 9) { // Password
            // Shows the real text while deferred and stars otherwise.
            if (deferred) {
                drawScrolledText(graphics);
            } else {
                displayText = "";
                for (int i = 0; i < value.length(); i++) {
                    displayText += "*";
                }
                getFont().drawText(graphics, displayText, textX, scrollY, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (deferred) {
                drawScrolledText(graphics);
            } else {
                getFont().drawText(graphics, value, textX, scrollY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawScrolledText(Graphics graphics) {
        String value = readText(true);
        int dx = textX;
        // Starts as the text before the caret, so its width places the composition and the cursor.
        displayText = value.substring(0, caret);

        // maxWidth holds the box's left edge. Text scrolled past it moves back right until the
        // caret shows; text that starts inside the box stays where it is.
        while (value.length() > 3 && dx < maxWidth && (dx + getFont().measureText(displayText) <
                                      maxWidth + getFont().measureText("X"))) {
            dx += getFont().measureText("X");
        }

        if (hasComposition) {
            displayText += compositionText;
        }
        getFont().drawText(graphics, displayText, dx, scrollY, Graphics.TOP | Graphics.LEFT);
        dx += getFont().measureText(displayText);
        // A composition already marks the caret, so no cursor is drawn. drawCursor returns 3 even
        // when hidden, so the rest of the text does not shift as the cursor blinks.
        if (!hasComposition) {
            dx += drawCursor(graphics, cursorVisible, dx, scrollY);
        }
        if (caret < value.length()) {
            getFont().drawText(graphics, value.substring(caret, value.length()), dx, scrollY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a 3-pixel-wide I-beam: a top bar and a bottom bar 3 px inside the font ascent, joined
     * by a stem in the middle column. Always returns that width.
     */
    private int drawCursor(Graphics graphics, boolean cursorVisible, int dx, int dy) {
        int cursorHeight = getFont().ascent;
        if (cursorVisible) {
            graphics.setColor(getFont().color);
            graphics.drawLine(dx, dy + 3, dx + 2, dy + 3);
            graphics.drawLine(dx + 1, dy + 3, dx + 1, dy + cursorHeight - 3);
            graphics.drawLine(dx, dy + cursorHeight - 3, dx + 2, dy + cursorHeight - 3);
        }
        return 3;
    }

    // Key management ------------------------------------------------------------------------------------------------
    public final void dispatchKey(int key) {
        // When canDefer allows it, the key starts editing in place; otherwise it scrolls the
        // screen.
        if (canDefer()) {
            deferred = true;
            beginEditing();
        } else {
            screen.scrollByKey(key);
        }
    }

    public final void clearDeferred() {
        deferred = false;
        endEditing();
    }

    public final void beginEditing() {
        editing = true;
        if (text == null) {
            text = "";
        }
        // Editing always starts with the caret at the end of the text.
        caret = text.length();
        GameMidlet.getCurrentState()
                .addRefreshTask(this);
    }

    public final void endEditing() {
        if (hasComposition && !compositionText.equals("")) {
            hasComposition = false;
            text = text.substring(0, caret) + compositionText + (caret < text.length() ? text.substring(caret, text.length()) : "");
            compositionText = "";
        }

        editing = false;
        cursorVisible = false;
        GameMidlet.getCurrentState()
                .removeRefreshTask(this);
    }

    private void backspace() {
        // Example: two presses 100 ms apart delete one character, because the second falls inside
        // the 150 ms window.
        if (System.currentTimeMillis() - lastTickTime > 150) {
            lastTickTime = System.currentTimeMillis();
            if (editing) {
                if (text.length() > 0 && caret > 0) {
                    // A trailing separator is removed first, so one press deletes both it and the
                    // digit before it: "12:" with the caret at 3 becomes "12", then "1" with the
                    // caret at 1.
                    if (inputMode == 4 && text.endsWith(":")) {
                        text = text.substring(0, text.length() - 1);
                        caret--;
                    }
                    if (inputMode == 3 && text.endsWith(dateSeparator)) {
                        text = text.substring(0, text.length() - 1);
                        caret--;
                    }
                    // While a composition is pending, the press discards only the composition
                    // (cleared below) and keeps the committed text.
                    if (!hasComposition) {
                        text = text.substring(0, caret - 1) + (caret < text.length() ? text.substring(caret, text.length()) : "");
                        caret--;
                    }
                }
                compositionText = "";
                hasComposition = false;
            }
        }
    }

    public final void handleKey(int keyCode, int action) {
        // Action -6, or action 8 from any key but '5', skips to the else branch: it opens the
        // TextBox for submittable modes and otherwise only relays out the screen. Each other
        // action test excludes its digit key so that a digit can still be typed.
        if (!((action == -6) || (action == 8 && keyCode != 53))) {
            // Left (action 2, not key '4') counts as a control key unless an exit is requested, so
            // the caret-left branch below runs only while GameMidlet.hasClearKey() is true.
            if (isControlKey(keyCode, action)) {
                backspace();
                return;
            }

            if ((action == 2) && (keyCode != 52)) { // left
                if (isEditableMode()) {
                    if (caret > 0) {
                        caret--;
                    }
                    return;
                }
                backspace();
                return;
            }

            // Up and down leave the field through super.handleKey only when validateDate accepts
            // the date.
            if ((action == 1) && (keyCode != 50)) { // up
                if (validateDate()) {
                    super.handleKey(keyCode, action);
                }
                return;
            }

            if ((action == 6) && (keyCode != 56)) { // down
                if (validateDate()) {
                    super.handleKey(keyCode, action);
                }
                return;
            }

            if ((action == 5) && (keyCode != 54)) { // right
                if (caret < text.length()) {
                    caret++;
                }
                return;
            }

            // Numeric-style modes handle digits here and never fall through to showTextBox.
            if (inputMode == 2
                || inputMode == 8
                || inputMode == 4
                || inputMode == 3
                || inputMode == 10) {
                int length = text.length();
                // Caps time at five characters ("hh:mm") and date at ten; while
                // GameMidlet.isBlocked() is true, digits are accepted only during editing.
                if ((inputMode != 4 || text.length() < 5)
                    && (inputMode != 3 || text.length() < 10)
                    && (!GameMidlet.isBlocked() || GameMidlet.isBlocked() && editing)) {
                    switch (keyCode) {
                    // '*' and '#' insert a single decimal point in mode 10 only, and are ignored
                    // in the other modes.
                    case 42: // *
                    case 35: // #
                        if (inputMode == 10 && text.indexOf(".") == -1)//float
                        {
                            text = insertAt(text, ".", caret);
                        }
                        break;
                    case 48: // 0
                        text = insertAt(text, "0", caret);
                        break;
                    case 49: // 1
                        text = insertAt(text, "1", caret);
                        break;
                    case 50: // 2
                        text = insertAt(text, "2", caret);
                        break;
                    case 51: // 3
                        text = insertAt(text, "3", caret);
                        break;
                    case 52: // 4
                        text = insertAt(text, "4", caret);
                        break;
                    case 53: // 5
                        text = insertAt(text, "5", caret);
                        break;
                    case 54: // 6
                        text = insertAt(text, "6", caret);
                        break;
                    case 55: // 7
                        text = insertAt(text, "7", caret);
                        break;
                    case 56: // 8
                        text = insertAt(text, "8", caret);
                        break;
                    case 57: // 9
                        text = insertAt(text, "9", caret);
                        break;
                    }
                }

                // Only an inserted character moves the caret. In date and time modes the normalize
                // calls below set the caret to the end again.
                if (text.length() > length) {
                    caret++;
                }
                // Example: time "1" plus key '2' gives "12", and normalizeTime makes it "12:" with
                // the caret at 3.
                if (inputMode == 4) {
                    text = normalizeTime(text, true);
                }
                if (inputMode == 3) {
                    text = normalizeDate(text, true);
                }
                return;
            }
        } else {
            if (isSubmittable()) {
                showTextBox();
                return;
            } else {
                screen.relayout();
                return;
            }
        }
        // Reached by any other key in a mode outside the numeric set.
        showTextBox();
    }

    /**
     * Date, time and masked numeric modes never use a TextBox. Numeric mode uses one only when
     * mode is PHONENUMBER; every other mode does.
     */
    private boolean isSubmittable() {
        switch (this.inputMode) {
        case 2:
            if (mode == TextField.PHONENUMBER) {
                return true;
            }
            return false;
        case 3:
        case 4:
        case 8:
            return false;
        }

        return true;
    }

    public final String normalizeTime(String value, boolean verify) {
        // With verify set, a two-digit hour gains ':', built from the field's current text.
        if (value.length() == 2 && verify) {
            value = text + ":";
        }
        // Minutes above 59 are clamped: "12:75" becomes "12:59". Integer.parseInt throws on
        // non-digit characters.
        if (value.length() == 5 && Integer.parseInt(value.substring(3, 5)) > 59) {
            value = value.substring(0, 3) + "59";
        }
        caret = value.length();
        return value;
    }

    public final String normalizeDate(String value, boolean verify) {
        // In "YYYYMMDD" the layout is YYYY/MM/DD, with separators at indexes 4 and 7. The indexes
        // assume a one-character dateSeparator.
        if (datePattern.equals("YYYYMMDD")) {
            if (value.length() == 4 && verify) {
                value += dateSeparator;
            }
            // Example: "2024/15" becomes "2024/12", then "2024/12/" when verify is set.
            if (value.length() == 7) {
                int n = Integer.parseInt(value.substring(5, 7));
                if (n > 12) {
                    value = value.substring(0, 5) + "12";
                }
                if (verify) {
                    value += dateSeparator;
                }
            }
            if (value.length() == 10) {
                int n = Integer.parseInt(value.substring(8, 10));
                if (n > 31) {
                    value = value.substring(0, 8) + "31";
                }
            }
        } else {
            // Any other pattern is read as DD/MM: "45" becomes "31/" when verify is set, and a
            // month above 12 becomes 12.
            if (value.length() == 2) {
                int n = Integer.parseInt(value.substring(0, 2));
                if (n > 31) {
                    value = "31";
                }
                if (verify) {
                    value += dateSeparator;
                }
            }

            if (value.length() == 5) {
                int n = Integer.parseInt(value.substring(3, 5));
                if (n > 12) {
                    value = value.substring(0, 3) + "12";
                }
                if (verify) {
                    value += dateSeparator;
                }
            }
        }
        caret = value.length();
        return value;
    }

    /**
     * In these modes left moves the caret; in the others handleKey turns left into a backspace.
     */
    private boolean isEditableMode() {
        if (inputMode == 1 || inputMode == 2 || inputMode == 9) {
            return true;
        }
        return false;
    }

    /**
     * Action -10101 always counts as a clear key; left from any key but '4' counts as one too on
     * devices without a clear key.
     */
    private static boolean isControlKey(int key, int actions) {
        if (actions == -10101 || (!GameMidlet.hasClearKey() && actions == 2 && key != 52)) {
            return true;
        }
        return false;
    }

    /**
     * position must lie within 0..text.length(), or substring throws
     * StringIndexOutOfBoundsException.
     */
    private static String insertAt(String text, String ch, int position) {
        return text.substring(0, position) + ch + text.substring(position, text.length());
    }

    public final void onTouch(int x, int y) {
        if (deferred) {
            // Numeric-style modes open KeyboardCanvas, with its menu enabled only for the open
            // call; other modes open the TextBox and pass the touch on to Component.
            if (inputMode == 4 || inputMode == 3 || inputMode == 8 || inputMode == 2) {
                KeyboardCanvas.menuEnabled = true;
                KeyboardCanvas.open(inputMode, text, screen, this);
                KeyboardCanvas.menuEnabled = false;
            } else {
                showTextBox();
                super.onTouch(x, y);
            }
        }
    }

    // Text reading --------------------------------------------------------------------------------------------------
    public final String readText(boolean deferred) {
        // The parameter shadows the inherited field. When it is false and the field is deferred,
        // editing ends and key 6 is passed to dispatchKey before text is returned.
        if (super.deferred && !deferred) {
            clearDeferred();
            dispatchKey(6);
        }
        return text;
    }

    public final String setText(String value) {
        if (inputMode == 4 || inputMode == 3) {
            // In date and time modes, a value one character shorter than the current text is taken
            // as a deletion and stored as it is.
            if (value.length() == this.text.length() - 1) {
                text = value;
            } else {
                if (inputMode == 4) {
                    if (value.length() == 2) {
                        value += ":";
                    }
                    // Example: time "12" is stored as "12:", while "12:345" (six characters) is
                    // rejected and text stays unchanged. Dates of eleven or more characters are
                    // rejected the same way.
                    if (value.length() < 6) {
                        text = value;
                    }
                } else if (inputMode == 3) {
                    if (datePattern.equals("YYYYMMDD") && (value.length() == 4 || value.length() == 7) || !datePattern.equals("YYYYMMDD") && (value.length() == 2 || value.length() == 5)) {
                        value += dateSeparator;
                    }
                    if (value.length() < 11) {
                        text = value;
                    }
                }
            }
        } else {
            text = value;
        }
        // Returns the text actually stored, which may differ from the value passed in.
        caret = text.length();
        return text;
    }

    private boolean validateDate() {
        // Only date mode is checked; every other mode passes. Parse failures leave the calendar
        // fields as they were before.
        if (inputMode == 3) {
            try {
                calendar.set(Calendar.YEAR, Integer.parseInt(text.substring(0, 4)));
                calendar.set(Calendar.MONTH, Integer.parseInt(text.substring(5, 7)) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(8, text.length())));
            } catch (Exception err) {
            }
            try {
                // The round trip makes the calendar compute its time; if that throws, the field
                // shows invalidDateMessage and blocks the move.
                calendar.setTime(calendar.getTime());
            } catch (Exception e) {
                KeyboardCanvas.currentScreen.showMessage(invalidDateMessage, okMessage, "", 4);
                return false;
            }
        }
        return true;
    }

    // Time management -----------------------------------------------------------------------------------------------
    public final long tick() {
        // The cursor is visible for the 650 ms of each second after the 350 ms mark, and hidden
        // while a composition is pending.
        cursorVisible = System.currentTimeMillis() % 1000 > 350 && !hasComposition;

        // Only a field on the current KeyboardCanvas screen merges its composition and repaints.
        if (KeyboardCanvas.currentScreen == screen) {
            if (!KeyboardCanvas.inEvent && !KeyboardCanvas.textMode && hasComposition && System.currentTimeMillis() - lastEditTime > 750) {
                hasComposition = false;
                text = text.substring(0, caret) + compositionText + (caret < text.length() ? text.substring(caret, text.length()) : "");
                compositionText = "";
                // The caret moves past the merged composition by one position.
                caret++;
            }

            // Push updates.
            refresh();
        }
        // The return value asks for the next tick 200 ms from now.
        return System.currentTimeMillis() + 200;
    }

    public final void refresh() {
        // Repaints only the rows this field occupies.
        screen.repaintArea(y, getHeight());
        // Inform the application that the state has changed.
        GameMidlet.getCurrentState().requestRedraw();
    }

    /**
     * Stores the TextBox settings that showTextBox uses until reset restores the defaults.
     */
    public final void configure(String initialText, int maxLength, String commandLabel, String okLabel, int mode) {
        this.initialText = initialText;
        this.maxLength = maxLength;
        this.commandLabel = commandLabel;
        this.okLabel = okLabel;
        this.mode = mode;
    }

    /**
     * Adds the okLabel command with okType and the commandLabel command with commandType, both
     * with priority 1, then sets the listener and the maximum size.
     */
    public static TextBox createTextBox(String title, String initialText, int maxLength, int mode, String commandLabel, int commandType, String okLabel, int okType, CommandListener listener) {
        TextBox textBox = new TextBox(title, initialText, maxLength, mode);
        javax.microedition.lcdui.Command okCommand = new javax.microedition.lcdui.Command(commandLabel, commandType, 1);
        textBox.addCommand(new javax.microedition.lcdui.Command(okLabel, okType, 1));
        textBox.addCommand(okCommand);
        textBox.setCommandListener(listener);
        textBox.setMaxSize(maxLength);
        return textBox;
    }

    public void commandAction(Command command, Displayable displayable) {
        // Only the OK command copies the entered string back; any command returns the display to
        // the current state and relays out the screen.
        if (command.getCommandType() == javax.microedition.lcdui.Command.OK) {
            text = textBox.getString();
            // readText(true) leaves any deferred state untouched while the caret moves to the end.
            caret = readText(true).length();
        }

        Display.getDisplay(ContentPanel.app)
                .setCurrent(GameMidlet.getCurrentState());

        ContentPanel.app.restoreScreen();
        screen.relayout();
    }

    public void reset() {
        // Besides the Component state, restores the TextBox settings that configure changes.
        super.reset();

        mode = defaultMode;
        initialText = emptyText;
        okLabel = defaultOkLabel;
        commandLabel = defaultCommandLabel;
        maxLength = maxSize;
    }
}
