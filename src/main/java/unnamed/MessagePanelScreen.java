/*
 * Shows a modal message with up to two answers over the screen underneath it. setup stores the
 * text, the yes and no labels, a listener and its argument. markPending lays the panel out and
 * centers it. onKey records 1 for key -6 or 2 for key -7 when that answer has a label, then pops
 * the overlay. markIdle later hands the result (0 if there was no answer) to the listener. The
 * text and labels are static, so they are shared across instances, and hasAnswerLabel reads them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MessagePanelScreen extends ScrollForm implements SendListener {

    public MessagePanelScreen(GameMidlet midlet, TextLayoutState style) {
        super(midlet);
        icon = style;
        setPanelNames(new String[]{
                    "gekkoMessagePanel"
                }, new String[]{
                    "gmp"
                });
        header = (Gauge) addChildWithLayout(new Gauge(), style);
        bodyPanel = (TextComponent) addChildWithLayout(new TextComponent(), style);
        footerPanel = (TextComponent) addChildWithLayout(new TextComponent(), style);
        // With no commands set, the panel's soft keys carry only the yes and no labels.
        setCommands(null);
        message = "";
    }

    /**
     * Order matters here. prepareChildren sets the text and padding, relayout computes contentHeight,
     * centerVertically centers with it, and a second relayout applies the new top padding.
     */
    public final void markPending() {
        super.markPending();
        // padding2 is half the default layout size, and it is used as the margin for both the
        // frame and the centering fallback.
        padding2 = ScrollForm.defaultLayout.getSize() / 2;
        prepareChildren();
        relayout();
        centerVertically();
        relayout();
        // When blocked and a no label exists, focus starts on the no button. Otherwise it starts
        // on the yes button.
        if (GameMidlet.isBlocked() && noLabel != "") {
            setFocus(footerPanel);
        } else {
            if (GameMidlet.isBlocked()) {
            }
            setFocus(bodyPanel);
        }
        // When the content is taller than the visible area between the header and the bottom edge,
        // the panel scrolls back to the top.
        if (KeyboardCanvas.bottomY - KeyboardCanvas.headerHeight < contentHeight) {
            scroll = 0;
        }
    }

    /**
     * Select answers for the focused button: the yes button acts like key -6 and any other focus
     * acts like key -7.
     */
    public final void onSelect() {
        if (focused == bodyPanel) {
            onKey(-6, -6);
        } else {
            onKey(-7, -7);
        }
    }

    /**
     * When blocked, the whole content is centered. Otherwise only the header is centered. For
     * example, a screen height of 320 and a content height of 100 give a top padding of 160 - 50 =
     * 110. Content taller than the screen falls back to padding2.
     */
    private void centerVertically() {
        header.padTop = 0;
        if (GameMidlet.isBlocked()) {
            if (GameMidlet.getScreenHeight() < contentHeight) {
                header.padTop = padding2;
                return;
            }
            header.padTop = GameMidlet.getScreenHeight() / 2 - contentHeight / 2;
        } else {
            if (GameMidlet.getScreenHeight() < header.measureHeight()) {
                header.padTop = padding2;
                return;
            }
            header.padTop = GameMidlet.getScreenHeight() / 2 - header.measureHeight() / 2;
        }
    }

    /**
     * The answer buttons are shown only when blocked and only for labels that are non-empty.
     * Otherwise the answers are made through the soft key labels alone.
     */
    private void prepareChildren() {
        leftFocusLabel = yesLabel;
        leftLabel = yesLabel;
        rightLabel = noLabel;
        rightFocusLabel = noLabel;
        header.theme = icon;
        bodyPanel.theme = icon;
        footerPanel.theme = icon;
        header.widthLimit = GameMidlet.getScreenWidth();
        header.padLeft = padding2 * 3 / 2;
        header.padRight = padding2 * 3 / 2;
        // The message is wrapped in a centered paragraph for the header's markup renderer.
        header.text = new StringBuffer().append("<p center>").append(messageText).append("</p>").toString();
        header.padTop = ScrollForm.defaultLayout.getSize() / 3;
        header.padBottom = ScrollForm.defaultLayout.getSize() / 3;
        header.active = false;
        bodyPanel.shown = false;
        footerPanel.shown = false;
        bodyPanel.padLeft = ScrollForm.defaultLayout.getSize();
        bodyPanel.padRight = ScrollForm.defaultLayout.getSize();
        footerPanel.padLeft = ScrollForm.defaultLayout.getSize();
        footerPanel.padRight = ScrollForm.defaultLayout.getSize();
        footerPanel.extraTop = ScrollForm.defaultLayout.getSize() / 2;
        if (GameMidlet.isBlocked()) {
            if (yesLabel != "") {
                bodyPanel.shown = true;
                bodyPanel.alignment = 1;
                bodyPanel.label = yesLabel;
                bodyPanel.active = true;
            }
            if (noLabel != "") {
                footerPanel.shown = true;
                footerPanel.alignment = 1;
                footerPanel.label = noLabel;
                footerPanel.active = true;
            }
        }
    }

    public final void onKey(int keyCode, int action) {
        // While the quit confirmation is open, key -6 exits the application before any other
        // handling runs.
        if (GameMidlet.isQuitConfirmOpen() && action == -6) {
            ContentPanel.app.exit();
        }
        switch (action) {
            case Canvas.UP:
            case Canvas.DOWN:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                super.onKey(keyCode, action);
                break;

            default:
                // Keys that do not navigate close the panel only if the matching answer has a
                // label. Any other key is ignored.
                if (hasAnswerLabel(action)) {
                    GameMidlet.setQuitConfirmOpen(false);
                    if (action == -6) {
                        result = 1;
                    } else {
                        result = 2;
                    }
                    // Without a listener, the key is passed on to the screen below.
                    // ContactSearchForm.onKeyAction relies on this to react to its notices.
                    ContentPanel.app.navigator.popOverlay();
                    if (callback == null) {
                        parent.onKeyAction(keyCode, action);
                    }
                }
                break;
        }
    }

    private static boolean hasAnswerLabel(int i) {
        if (i == -6 && !yesLabel.equals("")) {
            return true;
        }
        return i == -7 && !noLabel.equals("");
    }

    private static void setLabels(String s, String s1, String s2) {
        messageText = s;
        yesLabel = s1;
        noLabel = s2;
    }

    /**
     * The listener is called only after the panel has gone idle, with the result recorded in onKey
     * or 0 if the panel closed without an answer.
     */
    public final void markIdle() {
        super.markIdle();
        if (callback != null) {
            callback.onValueChanged(callbackArg, result);
        }
    }

    /**
     * The screen underneath is painted first, then a framed box is drawn around the message, inset
     * by padding2 on each side. With i = 0, a top padding of 110 and padding2 = 8, the box starts
     * at y = 102. When keys are remapped, nothing is painted here.
     */
    public final void paintBackground(Graphics g, int i, int j) {
        int px = 0 + padding2;
        int py = i + header.padTop - padding2;
        int width = GameMidlet.getScreenWidth() - padding2 * 2;
        int height = j + padding2 * 3 / 2 - header.padTop;
        if (!GameMidlet.isRemapKeys()) {
            ContentPanel.app.paintScreen(g, parent);
            Painter.drawBox(g, px, py, width, height, icon.getBackgroundColor(true), icon.getBorderColor(true), false, false);
        }
    }

    /**
     * obj1 must be an Object[] of {message, yes label, no label, ValueListener or null, listener
     * argument}. result is reset so that a reused panel does not report the previous answer.
     */
    public final void setup(String s, Object obj, Object obj1) {
        super.setup(s, obj, obj1);
        Object aobj[] = (Object[]) obj1;
        setLabels((String) aobj[0], (String) aobj[1], (String) aobj[2]);
        callback = (ValueListener) aobj[3];
        callbackArg = aobj[4];
        result = 0;
    }

    /**
     * Send results are passed on to the underlying screen if it listens for them.
     */
    public final void onSendFailed() {
        // Send results go to the screen below only if it implements SendListener. Otherwise they
        // are dropped.
        if (parent != null && (parent instanceof SendListener)) {
            ((SendListener) parent).onSendFailed();
        }
    }

    public final void onSent() {
        if (parent != null && (parent instanceof SendListener)) {
            ((SendListener) parent).onSent();
        }
    }

    public Gauge header;
    public TextComponent bodyPanel;
    public TextComponent footerPanel;
    public int padding2;
    private ValueListener callback;
    private Object callbackArg;
    private int result;
    public static String messageText;
    public static String yesLabel;
    public static String noLabel;
    public TextLayoutState icon;
}
