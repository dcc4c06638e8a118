/*
 * An overlay menu holding a spacer model and a timer view, with the spacer's height set to fill
 * the space that the view leaves. markPending wires the view's background image and ticker
 * listener. It then lays out twice, so the spacer is sized from the first pass's contentBottom.
 * Key actions either stop playback and close the overlay or go to the default handling, the left
 * soft label tracks whether the timer runs, and the queries delegate to timerView.
 */
package unnamed;

import com.veltenia.barilla.MIDlet;

import javax.microedition.lcdui.Graphics;

public final class TimerPanel extends CommandMenu
{
    /**
     * Registered through setPanelNames together with the short name "tp".
     */
    public static String NAME = "timerpanel";
    public TimerView timerView;
    private TimerModel timerModel;
    private ActivityListener listener;
    
    public TimerPanel(final MIDlet midlet, final ActivityListener listener) {
        super(midlet);
        this.enabled = false;
        try {
            // The model is created by reflection; if either exception is caught, timerModel and
            // timerView stay null.
            this.timerModel = (TimerModel)this.addChildWithLayout((Component)TimerModel.class.newInstance(), null);
            this.timerView = (TimerView)this.addChildWithLayout(new TimerView(), null);
        }
        catch (InstantiationException ex) {}
        catch (IllegalAccessException ex2) {}
        this.listener = listener;
        this.setPanelNames(new String[] { TimerPanel.NAME }, new String[] { "tp" });
        this.rightLabel = "Skjul";
    }
    
    public final boolean hasPlayer() {
        return this.timerView.hasPlayer();
    }
    
    public final void setup(final String name, final Object data, final Object value) {
        super.setup(name, data, value);
        // A new duration is applied only while the timer is stopped, and value must be an Integer
        // for the cast to succeed.
        if (value != null && !this.timerView.isRunning()) {
            this.timerView.setDuration((int)value);
        }
    }
    
    /**
     * The layout is refreshed once so contentBottom is current. The model's height is then set from
     * the remaining space, and the layout refreshed again to apply it.
     */
    public final void markPending() {
        this.timerView.image = this.painter.display.getImage("timer_background");
        this.timerView.ticker = this.listener;
        super.markPending();
        this.relayout();
        // Example: bottomY 300 and contentBottom 220 give the spacer a height of 80.
        this.timerModel.elapsed = KeyboardCanvas.bottomY - this.contentBottom;
        this.relayout();
        this.updateLeftLabel();
        // Focus is set last so that it lands on the view after both relayouts.
        this.setFocus(this.timerView);
    }
    
    public final boolean isRunning() {
        return this.timerView.isRunning();
    }
    
    public final void onKey(final int keyCode, final int action) {
        // Stops playback and closes the overlay without the default key handling.
        if (action == -7) {
            this.timerView.stopPlayback();
            this.owner.navigator.popOverlay();
        }
        else if (action == -6) {
            // While running, the "pasta" panel is shown with data -1, and the default key handling
            // still runs afterwards.
            if (this.isRunning()) {
                this.owner.navigator.showPanelWithData("pasta", new Integer(-1));
            }
            super.onKey(keyCode, action);
            this.updateLeftLabel();
        }
        else {
            super.onKey(keyCode, action);
            this.updateLeftLabel();
        }
    }
    
    private void updateLeftLabel() {
        // The left label reads "Stopp" while running and "Start" otherwise.
        if (this.timerView.isRunning()) {
            this.leftLabel = "Stopp";
        }
        else {
            this.leftLabel = "Start";
        }
    }
    
    public final void onContentChanged() {
        this.updateLeftLabel();
        // Asks the owner to refresh after the label update.
        this.owner.refreshAll();
    }
    
    public final void paintBackground(final Graphics graphics, final int x, final int y) {
        this.owner.paintTopBar(graphics, this);
        // At Painter level 4 or higher, drawBox covers the full screen width and extends 4000
        // pixels below contentBottom.
        if (Painter.getLevel() >= 4) {
            Painter.drawBox(graphics, 0, 0, GameMidlet.getScreenWidth(), this.contentBottom + 4000, -1442840576, 0, false, true);
        }
    }
    
    public final int remainingSeconds() {
        return this.timerView.remainingSeconds();
    }
    
    public final String formatTime() {
        return this.timerView.formatTime();
    }
}
