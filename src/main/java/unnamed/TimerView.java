package unnamed;

import com.veltenia.barilla.MIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// On-screen countdown timer that plays an alarm sound when it runs out. While running it is registered as a refresh task and polled every 200 ms.
public final class TimerView extends Component implements RefreshTask, PlayerListener {

    // State.
    private int durationSeconds;
    private long startMillis;
    private int loopCount;
    private Player player;
    private boolean running;

    // Optional background image; without it the time is drawn on a plain bar.
    public TiledImage image;

    public ActivityListener ticker;

    public TimerView() {
        durationSeconds = 0;
        // The alarm is played with this loop count.
        loopCount = 5;
        startMillis = System.currentTimeMillis();
        running = false;
        try {
            // If the player cannot be created, player stays null and hasPlayer reports false.
            // startPlayback and stopPlayback then end in their catch.
            player = Manager.createPlayer(getClass().getResourceAsStream("/t.amr"), "audio/amr");
        } catch ( IOException ex) { ex.printStackTrace(); }
        catch (MediaException ex) { ex.printStackTrace(); }
    }

    public final boolean hasPlayer() {
        return player != null;
    }

    // Paints the remaining time, centred on the image if there is one, otherwise right-aligned on a coloured bar.
    public final void paintContent(Graphics g, int xOffset, int top, int bottom) {
        scrollY = y + top + padTop - xOffset;
        int y2 = scrollY;
        int viewWidth = 0;
        TextRenderer f = ((MIDlet)(GameMidlet.getCurrentState().app)).digitStyle.getSlot(false);
        if (image != null) {
            int x2 = (GameMidlet.getScreenWidth() / 2) - (image.getTotalWidth() / 2);
            // If the image, less 20 pixels, would extend past bottom, it is drawn at top instead.
            int ape = y2 + image.getTotalHeight() - 20;
            if (ape > bottom) y2 = top;
            image.paint(g, x2, y2, Graphics.TOP | Graphics.LEFT);
            
            x2 += image.getTotalWidth() / 2;
            // The text centre sits at 10/26 of the image height, e.g. 20 pixels down on a 52-pixel
            // image.
            int y3 = y2 + image.getTotalHeight() * 10 / 26;
            g.setColor(0x00ffffff);
            f.drawText(g, formatTime(), x2, y3, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            // No image.
            viewWidth = GameMidlet.getScreenWidth() / 2 + f.measureText("00:00") / 2;
            g.setColor(0x00ff2a0c);
            g.fillRect(0, y2 - f.ascent, GameMidlet.getScreenWidth(), f.ascent);

            g.setColor(0x00ffffff);
            f.drawText(g, formatTime(), viewWidth, y2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    // Returns the remaining time formatted as two-digit MM:SS, with 99 for a part that does not fit.
    public final String formatTime() {
        long totalSeconds = remainingSeconds();
        // Example: 125 seconds gives "02:05". A part of three or more digits shows as "99".
        String[] components = new String[] { String.valueOf(totalSeconds / 60), String.valueOf(totalSeconds % 60) };
        for (int i = 0; i < components.length; i++) {
            if (components[i].length() > 2) components[i] = "99";
            else if (components[i].length() < 2) components[i] = "0" + components[i];
        }
        return components[0] + ":" + components[1];
    }

    // Returns the number of seconds remaining until zero; 0 while the alarm plays.
    public final int remainingSeconds() {
        if (hasPlayer() && player.getState() == Player.STARTED) return 0;
        if (running) {
            // Whole seconds elapsed since startMillis, clamped at 0.
            return (int)Math.max(durationSeconds - (System.currentTimeMillis() - startMillis) / 1000, 0);
        } else {
            return durationSeconds;
        }
    }

    // Sets the timer duration up to 99 minutes, 59 seconds.
    public final void setDuration(int seconds) {
        // 5999 seconds, so the minutes never need more than two digits.
        durationSeconds = Math.min(seconds, 99*60 + 59);
    }

    // resume path: records the resume stamp, marks running, re-enrolls on the current canvas, and silences any alarm player.
    private void startTimer() {
        // startMillis is reset on every start and stopTimer leaves durationSeconds unchanged, so
        // each start counts the full duration from now. It is set before enrolling, as the first
        // tick may run at once.
        startMillis = System.currentTimeMillis();
        running = true;
        GameMidlet.getCurrentState().addRefreshTask(this);
        stopPlayback();
    }

    // pause path: clears running, de-registers from the canvas refresh, and silences any alarm player.
    private void stopTimer() {
        running = false;
        GameMidlet.getCurrentState().removeRefreshTask(this);
        stopPlayback();
    }

    // height policy: the theme's row height with no image; the image's total height otherwise.
    private int getContentSize() {
        if (image == null) return super.getTheme().getSize();
        return image.getTotalHeight();
    }

    final public int getHeight() {
        return getContentSize();
    }

    // Refresh task callback: on expiry starts the alarm and, when the panel's screen is not the current one, notifies the app (which brings the timer back only while the alarm counts as running); once nothing runs it leaves the refresh list. Asks to be called again after 200 ms.
    public final long tick() {
        long now = System.currentTimeMillis();
        GameMidlet.refreshAll();
        // running is cleared here, so expiry is handled on one tick only.
        if (remainingSeconds() <= 0 && running) {
            running = false;
            startPlayback();
            if (super.screen != KeyboardCanvas.currentScreen) {
                ContentPanel.app.navigator.sendCommand("timerpanel");
            }
        } else if (!isRunning()) {
            screen.onContentChanged();
            GameMidlet.getCurrentState().removeRefreshTask(this);
        }
        ticker.onActivity(100);
        return now + 200;
    }

    private void startPlayback() {
        try {
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception ex) { ex.printStackTrace(); }
        running = false;
        screen.onContentChanged();
    }
    public final void stopPlayback() {
        try {
            player.stop();
        } catch (Exception ex) {
            // ignored
        }
    }

    public final boolean isRunning() {
        // A playing alarm counts as running, so the toggle key during the alarm goes to stopTimer
        // and silences it.
        if (hasPlayer() && player.getState() == Player.STARTED) return true;
        return running;
    }

    // input: the left soft key toggles start/stop, other keys are forwarded up.
    public final void handleKey(int gameCode, int keyCode) {
        if (keyCode == -6) {
            if (isRunning()) stopTimer();
            else startTimer();
        } else super.handleKey(gameCode, keyCode);
        screen.onContentChanged();
    }

    // player listener: stopping clears the running flag and ends the activity; everything else is ignored.
    public final void playerUpdate(Player player, String event, Object data) {
        if (event.equals(PlayerListener.STOPPED)) {
            running = false;
            screen.onContentChanged();
        }
    }
}
