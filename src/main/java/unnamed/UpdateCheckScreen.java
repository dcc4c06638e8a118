package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Manual update check, the panel "opt": a hint and a button that asks the feed for the version
 * notice. A new version opens the "update" panel; otherwise the no-update message is shown.
 */
public final class UpdateCheckScreen extends CommandMenu implements ReplyListener {
    private Gauge hint;
    private TextComponent button;

    public UpdateCheckScreen(MealScreen screen) {
        super(screen);
        hint = (Gauge) createComponent(AppBase.getGaugeClass(), screen.commandUp);
        button = (TextComponent) createComponent(painter.getButtonClass(), screen.commandRight);
        message = ResourceLoader.updateTitle;
        setPanelNames(new String[]{"opt"}, new String[]{"op"});
    }

    public void markPending() {
        super.markPending();
        hint.text = ResourceLoader.updateHint;
        hint.padLeft = GameMidlet.getSideMargin();
        hint.padRight = GameMidlet.getRightMargin();
        button.label = ResourceLoader.searchUpdateLabel;
        button.alignment = Graphics.HCENTER;
        setFocus(button);
        relayout();
    }

    /**
     * The button. Without a cached notice the request is queued and the reply calls onVersionReply.
     */
    public void onSelect() {
        showNotice(feed.requestVersion(ResourceLoader.appId, GameMidlet.getPlayerName(), this, null));
    }

    /**
     * The version reply has arrived and its notice is cached.
     */
    public void onVersionReply() {
        showNotice(feed.requestVersion(ResourceLoader.appId, GameMidlet.getPlayerName(), null, null));
    }

    /**
     * An image or recipe reply; this screen waits for none.
     */
    public void onDataReply() {
    }

    private void showNotice(NoticeMessage notice) {
        if (notice == null) {
            return;
        }
        if (notice.isNew) {
            owner.navigator.showPanelWithData("update", notice);
        } else {
            showMessage(ResourceLoader.noUpdateMessage, Strings.okLabel, "", 0);
        }
    }
}
