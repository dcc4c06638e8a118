/*
 * Text component that lays out and paints HTML-style text, optionally beside an image at its
 * bottom right, and can hand editing to a native TextBox. reset copies inputEnabled, leftImage and
 * preferredWidth into the working fields that layout and painting read. getHeight and paintContent
 * both depend on getWidth. The TextBox's commands come back through commandAction, which returns
 * the display to the current state.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class Gauge extends Component implements CommandListener {

    public int preferredWidth;
    public int maxLines;
    public boolean inputEnabled;
    public boolean promptOnEdit;
    public int widthLimit;
    private int minHeight;
    private TiledImage leftImage;
    private TiledImage rightImage;
    private boolean askOnTap;
    private boolean editableFlag;
    private int constraints;
    private String inputText;
    private int maxSize;
    private String okLabel;
    private String cancelLabel;
    private TextBox inputBox;

    public Gauge() {
        this.editableFlag = false;
        this.rightImage = null;
        this.askOnTap = false;
        this.maxLines = 4;
        this.preferredWidth = -1;
        this.inputEnabled = false;
        this.minHeight = 0;
        this.inputText = "";
        this.maxSize = 160;
        this.promptOnEdit = false;
        this.widthLimit = -1;
        // Runs after the defaults above, so the working fields start from them.
        reset();
    }

    public final void reset() {
        super.reset();
        this.editableFlag = this.inputEnabled;
        this.rightImage = this.leftImage;
        this.widthLimit = this.preferredWidth;
        this.okLabel = Strings.backLabel;
        this.cancelLabel = Strings.okLabel;
    }

    /**
     * Height is the text height measured at the inner width plus vertical padding, and never below
     * minHeight. With an image, the text width also loses the image width and the taller of text
     * and image counts: text 30 and image 40 with pads of 4 and 4 give 48.
     */
    public final int getHeight() {
        if (this.rightImage == null) {
            int h = HtmlText.measureHeight(super.text, getWidth() - super.padRight - super.padLeft, this.getTheme());

            return Math.max(this.minHeight, (h + super.padBottom) + super.padTop);
        }

        int h = HtmlText.measureHeight(super.text, (getWidth() - super.padRight - super.padLeft) -
                                                      this.rightImage.getTotalWidth(), this.getTheme());

        return Math.max(this.minHeight,
                        (Math.max(h, this.rightImage.getTotalHeight()) + super.padBottom) + super.padTop);

    }

    /**
     * Available width is the viewport minus both margins; widthLimit replaces it only when set
     * above -1 and not larger. With viewport 240 and margins 5 and 5, a limit of 200 gives 200 and
     * a limit of 300 gives 230.
     */
    public final int getWidth() {
        int w = super.screen.getViewportWidth() - super.marginLeft - super.marginRight;
        if (this.widthLimit > -1 && this.widthLimit <= w) {
            return this.widthLimit;
        } else {
            return w;
        }
    }

    public final void paintContent(Graphics g, int offset, int width, int height) {
        // The text top is stored in scrollY so the background, image and text below line up; the
        // background starts padTop above it.
        super.scrollY = ((super.y + width) + super.padTop) - offset;
        this.paintBackground(g, super.marginLeft, super.scrollY - super.padTop, getWidth(),
                             getHeight());

        if (this.rightImage != null) {
            this.rightImage.paint(g, getWidth() - super.padRight, super.scrollY + getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            HtmlText.drawText(g, super.text, super.padLeft, super.scrollY,
                                   getWidth() - this.rightImage.getTotalWidth() - super.padRight, 0, this.getTheme(),
                                   super.deferred);
        } else {
            HtmlText.drawText(g, super.text, super.padLeft + super.marginLeft, super.scrollY,
                                   (getWidth() - super.padLeft) - super.padRight, 0, this.getTheme(), super.deferred);
        }
    }

    /**
     * True only while shown and either active or editable.
     */
    public final boolean canDefer() {
        if ((super.active || this.editableFlag) && super.shown) {
            return true;
        }

        return false;
    }

    /**
     * With askOnTap set, any key event type other than 1 and 6 opens a TextBox instead of the
     * normal key handling.
     */
    public final void handleKey(int code, int type) {
        if (this.askOnTap && type != 1 && type != 6) {
            this.inputBox = createInputBox(this.inputText, super.text, this.maxSize, this.constraints,
                                           this.okLabel, 2, this.cancelLabel, 4, this);

            Display.getDisplay(ContentPanel.app).setCurrent(this.inputBox);
        } else {
            super.handleKey(code, type);
        }
    }

    private static TextBox createInputBox(String title, String text, int maxSize, int constraints, String okLabel,
                                          int okType, String cancelLabel, int cancelType, CommandListener listener) {
        TextBox inputBox = new TextBox(title, text, maxSize, constraints);
        Command okCommand = new Command(okLabel, okType, 1);

        Command cancelCommand = new Command(cancelLabel, cancelType, 1);
        inputBox.addCommand(cancelCommand);
        inputBox.addCommand(okCommand);
        inputBox.setCommandListener(listener);
        inputBox.setMaxSize(maxSize);
        return inputBox;
    }

    /**
     * A command of type 4 copies the box's string into the text; every command then returns the
     * display to the current state and restores the screen.
     */
    public void commandAction(Command cmd, Displayable screen) {
        if (cmd.getCommandType() == 4) {
            super.text = this.inputBox.getString();
        }

        Display.getDisplay(ContentPanel.app).setCurrent(GameMidlet.getCurrentState());
        ContentPanel.app.restoreScreen();
    }
}
