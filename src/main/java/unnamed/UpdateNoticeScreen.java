/*
 * Update notice screen. setup stores the NoticeMessage, markPending copies its message and the
 * screen side margins into a gauge component, and the left soft key opens the notice's URL.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

public final class UpdateNoticeScreen extends CommandMenu {
    private NoticeMessage info;
    private Gauge panel;

    public UpdateNoticeScreen(MealScreen screen) {
        super(screen);
        this.panel = (Gauge)this.createComponent(AppBase.getGaugeClass(), null);
        this.setPanelNames(new String[]{"update"}, new String[]{"ud"});
        this.leftLabel = ResourceLoader.updateTitle;
    }

    public final void setup(String key, Object arg, Object data) {
        super.setup(key, arg, data);
        // data must be a NoticeMessage. markPending reads it, so setup must run first.
        this.info = (NoticeMessage)data;
    }

    public final void markPending() {
        super.markPending();
        this.panel.text = this.info.message;
        this.panel.padLeft = GameMidlet.getSideMargin();
        this.panel.padRight = GameMidlet.getRightMargin();
    }

    // The left soft key opens the update URL and closes the application
    public final void onKey(int key, int action) {
        try {
            // When platformRequest returns true, the midlet must exit before the URL can be
            // handled, so it destroys itself. A ConnectionNotFoundException is ignored, and the
            // key still reaches the superclass either way.
            if (action == -6 && this.owner.platformRequest(this.info.url)) {
                this.owner.destroyApp(false);
                this.owner.notifyDestroyed();
            }
        } catch (ConnectionNotFoundException e) {
        }

        super.onKey(key, action);
    }
}
