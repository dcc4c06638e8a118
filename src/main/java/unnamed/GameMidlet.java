/*
 * Runs a MIDlet's start-up, platform key handling, record-store persistence and bar painting from
 * mostly static shared state. startApp calls init once, which sets up the display, default layout
 * and KeyboardCanvas, then starts a thread that waits on gameLock until setupLayout marks the
 * layout ready; that thread then reads the platform, detects the device, builds the navigator and
 * message panel, calls onStart, updates session statistics and finally calls onRun. Screen size,
 * margins, platform, deviceType and session counters are static fields read by the painting and
 * key-mapping helpers. getSessions and writeSessions keep records in one RecordStore whose first
 * record, when present, holds the state written by writeState and read by readState.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Base MIDlet for a game: subclasses supply onStart and onRun, which run on a separate
 * thread once the layout is ready. Most state is static, so only one instance is expected to be
 * live.
 */
public abstract class GameMidlet extends MIDlet {
    /**
     * Number of sessions folded into avgStartIntervalMinutes; it grows only when a previous start
     * time is known, and it is saved and restored with the state record.
     */
    private static int totalSessions = 0;
    /**
     * -1 means no earlier start is known, so updateSessionStats skips the average and only stamps
     * the current time.
     */
    public static long sessionStartTime = -1L;
    /**
     * Whole-minute running average kept by updateSessionStats; integer division truncates each
     * update.
     */
    private static int avgStartIntervalMinutes = 0;
    public static String sessionTag;
    public static String userName = "";
    public static String appName = "";

    /**
     * Copied from userName by updateSessionStats and written only when writeState runs with active
     * false.
     */
    private static String userData;
    /**
     * The calls shown only ever set this to true, from detectDevice or when mapKeyCode sees a
     * clear key.
     */
    private static boolean hasClearKey = false;
    public static int borderSize = 4;
    /**
     * Doubles getScrollBarWidth and stops isBlocked from reporting true.
     */
    public static boolean wideLayout = false;
    private static boolean quitConfirmOpen = false;
    public static int scrollThumbColour = 0;
    public static int scrollTrackColour = 16711680;
    public static int highlightColour = 16711680;
    public static int textColour = 16777215;
    public static int gapBetweenScoreAndLogo = 3;

    /**
     * Screen size starts at 0 and must be set through the setters before setupLayout or
     * detectDevice, which derive margins, font size and device type from it.
     */
    private static int screenHeight = 0;
    private static int screenWidth = 0;
    public static long lastTime;

    /**
     * Name of the single RecordStore; writeSessions deletes and recreates it, so ids always
     * restart at 1.
     */
    public String recordStoreName = "GEKKO";

    /**
     * Stays at this placeholder until launchGame copies the upper-cased system property, so
     * logMessage prints nothing before then.
     */
    private static String platform = "A";
    /**
     * Created in init; randomBelow and buildSaveTag need init to have run first.
     */
    private static Random random;
    /**
     * These three defaults are replaced in setupLayout with values derived from the screen width.
     */
    private static int scrollBarWidth = 6;
    private static int sideMargin = 10;
    private static int rightMargin = 4;
    /**
     * The one KeyboardCanvas shown on the display; the static painting and key helpers read it
     * through getCurrentState.
     */
    private static KeyboardCanvas current;
    public static Display display;
    /**
     * Set by detectDevice for one platform string; while set, and the layout is not wide,
     * paintBottomBar draws nothing.
     */
    private static boolean isBlocked = false;

    /**
     * Codes 0, 3, 4, 5 and 6 are assigned in detectDevice and mapKeyCode, and the value is the
     * last field of the state record.
     */
    public static int deviceType = 0;
    /**
     * Changes mapKeyCode: clear-key detection by name is skipped and key codes 96 to 105 are
     * shifted down by 48.
     */
    public static boolean isEmulator = false;

    /**
     * Null until launchGame creates it after the navigator exists.
     */
    public MessagePanelScreen messagePanel;
    public FontCache theme;

    private TextLayoutState style;
    /**
     * Set only by setupLayout and polled by the launch thread before it does anything else.
     */
    private boolean isReady;
    /**
     * launchGame holds onRun back, polling once a second, while this is false.
     */
    private volatile boolean mayRun = true;
    public TextLayoutState bottomStyle;
    public TextLayoutState altStyle;
    public PanelNavigator navigator;
    /**
     * Separates the first startApp, which runs init, from later ones after pauseApp, which only
     * restore the screen.
     */
    private boolean isRunning = false;
    /**
     * Monitor shared by setupLayout, which notifies it, and launchGame, which waits on it.
     */
    private Object gameLock;
    public static boolean resetDisplayAfterRequest = false;
    /**
     * Makes readState act only on its first call for this instance.
     */
    private boolean stateRead = false;

    /**
     * Order matters: the display must exist before the canvas is shown, the default layout before
     * setStyle, and the launch thread starts last so that it sees every field set here.
     */
    public final void init() {
        gameLock = new Object();
        Painter.init();
        display = Display.getDisplay(this);
        display.numColors();
        random = new Random(System.currentTimeMillis());
        theme = new FontCache();
        ScrollForm.defaultLayout = new TextLayoutState();
        bottomStyle = ScrollForm.defaultLayout;
        altStyle = ScrollForm.defaultLayout;
        setStyle(ScrollForm.defaultLayout);
        // The canvas is registered as the current state before it is shown, so the static helpers
        // can reach it at once.
        setCurrentState(new KeyboardCanvas(this));
        display.setCurrent(getCurrentState());
        try {
            // Any failure while applying device quirks is swallowed so start-up carries on.
            DeviceQuirks.applyQuirks(this, getCurrentState());
        } catch (Throwable t) {
        }

        // The game runs on its own thread so that startApp returns instead of blocking on the
        // layout wait.
        new Thread() {
            public final void run() {
                launchGame();
            }
        }.start();
    }

    /**
     * Waits until the layout is set up, then starts the game on this thread.
     */
    private void launchGame() {
        // The timed wait rechecks isReady every second, so a notify sent before this thread
        // started waiting is not lost for good.
        while (!isReady) {
            synchronized (gameLock) {
                try {
                    gameLock.wait(1000L);
                } catch (InterruptedException e) {
                }
            }
        }
        try {
            // If the property is absent the null dereference is caught and the platform becomes
            // SYSTEMEX; upper-casing here lets later checks compare against upper-case text.
            setPlatform(System.getProperty("microedition.platform").toUpperCase());
        } catch (Exception e) {
            setPlatform("SYSTEMEX");
        }
        // Needs the screen size, which setupLayout has already relied on by the time isReady is
        // true.
        detectDevice();

        // The navigator must exist before createMessagePanel adds the message panel to it.
        navigator = new PanelNavigator(this);
        createMessagePanel();

        // A failing startup panel, Exception or Error alike, is ignored and launch continues.
        try {
            String startupPanel;
            if ((startupPanel = getStartupPanel()) != null)
                navigator.showPanel(startupPanel);
        } catch (Exception e1) {
        } catch (Error e) {
        }

        try {
            onStart();
            // Runs after onStart, so a subclass can set sessionStartTime or userName there
            // and have them counted.
            updateSessionStats();
            // Drops the splash entry, so back on the first screen quits.
            navigator.clearStack();
            // Polls mayRun on this object's monitor with a one-second timeout.
            while (!mayRun) {
                synchronized (this) {
                    wait(1000L);
                }
            }
            onRun();
        } catch (Throwable t) {
            // Any Throwable from onStart or onRun is printed and ends the game thread.
            t.printStackTrace();
        }
    }

    public String getStartupPanel() {
        return null;
    }

    public abstract void onStart();

    /**
     * Checks platform substrings in order and stops at the first match. Example: a platform
     * containing the first substring gets deviceType 3 and a clear key when the screen is wider
     * than tall, otherwise 0. The third check enters its inner block only when neither of its two
     * substrings is present; when one is, deviceType becomes 5 with a clear key.
     */
    public static void detectDevice() {
        if (getPlatform().toUpperCase().indexOf("NOKIAE90") > -1) {
            if (getScreenWidth() > getScreenHeight()) {
                deviceType = 3;
                setHasClearKey(true);
                return;
            }
            deviceType = 0;
            return;
        }
        if (getPlatform().toUpperCase().indexOf("NOKIA9300") > -1) {
            deviceType = 4;
            return;
        }
        if (getPlatform().toUpperCase().indexOf("NOKIAE71") <= -1
                && getPlatform().toUpperCase().indexOf("NOKIAE61") <= -1) {
            if (getPlatform().toUpperCase().indexOf("RIM WIRELESS") > -1) {
                // Marks the bottom bar as blocked and leaves deviceType unchanged.
                setIsBlocked(true);
                return;
            }
            if (getPlatform().toUpperCase().indexOf("MICROEMULATOR") > -1) {
                deviceType = 6;
                isEmulator = true;
            }
            return;
        }
        deviceType = 5;
        setHasClearKey(true);
    }

    private void createMessagePanel() {
        messagePanel = new MessagePanelScreen(this, style);
        navigator.addPanel(messagePanel);
    }

    // Updates the running average of minutes between sessions
    private static void updateSessionStats() {
        // Folds the minutes since the last stored start into the average. Example: totalSessions
        // 3, average 10 and 30 minutes gives (3*10+30)/4 = 15 and totalSessions 4. A negative
        // interval, from a clock set back, is skipped, but the start time is still reset to now.
        long minutes;
        if (sessionStartTime != -1L
                && (minutes = (System.currentTimeMillis() - sessionStartTime) / 60000L) >= 0L) {
            avgStartIntervalMinutes = (totalSessions * avgStartIntervalMinutes + (int) minutes)
                    / (totalSessions + 1);
            totalSessions++;
        }
        sessionStartTime = System.currentTimeMillis();
        setUserData(userName);
    }

    /**
     * Does nothing until a current canvas has been set.
     */
    public static void dirtyContentRegion() {
        if (getCurrentState() == null)
            return;
        getCurrentState().resetRegion();
    }

    /**
     * Posts a drawing request: marks the whole screen dirty and wakes the painting thread.
     */
    public static void refreshAll() {
        // Needs a current canvas; marks the region dirty before asking for the redraw.
        dirtyContentRegion();
        getCurrentState().requestRedraw();
    }

    /**
     * The layout flag is set before the region is dirtied, so the next paint lays out and then
     * redraws everything.
     */
    public final void relayout() {
        getCurrentState().markLayoutNeeded();
        dirtyContentRegion();
    }

    public static void logMessage(String message) {
        GameMidlet.logMessage("", message);
    }

    /**
     * If init throws an Exception, isRunning stays false and the next startApp tries init again;
     * an Error is printed and rethrown to the platform.
     */
    public void startApp() throws MIDletStateChangeException {
        try {
            if (isRunning) {
                restoreScreen();
                return;
            }
            init();
            isRunning = true;
        } catch (Error e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures from markReady are ignored, so showing the canvas again does not depend on
     * currentScreen being usable.
     */
    public final void restoreScreen() {
        display.setCurrent(getCurrentState());
        try {
            KeyboardCanvas.currentScreen.markReady();
        } catch (Throwable t) {
        }
    }

    /**
     * Prints only when the platform string contains one of the two substrings tested, and prefixes
     * the method name when one is given.
     */
    public static void logMessage(String method, String message) {
        if (platform.indexOf("SUNMICROSYSTEMS") > -1
                || platform.indexOf("SONYERICSSON") > -1) {
            if (method.length() > 0)
                System.out.println("[" + method + "]: " + message);
            else
                System.out.println(message);
        }
    }

    public abstract void onRun();

    public abstract void requestQuit();

    public void onExit() {
    }

    /**
     * exit and quit both call onExit before destroyApp, which calls notifyDestroyed.
     */
    public void exit() {
        quit();
    }

    public final void quit() {
        onExit();
        destroyApp(true);
    }

    /**
     * Once running, pausing only marks the current screen inactive; a pause before init has
     * completed quits the MIDlet.
     */
    public void pauseApp() {
        if (isRunning) {
            try {
                KeyboardCanvas.currentScreen.markInactive();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        quit();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Returns a Canvas game action, a soft-key code (-6 or -7), the clear code -10101, or the raw
     * key code. The platform string picks one of three branches: raw soft keys, fixed negative
     * codes, or key names queried from the canvas, with getGameAction as the last resort when
     * nothing matched. Example: in the second branch keyCode -3 gives Canvas.LEFT and -8 gives the
     * clear code.
     */
    public static int mapKeyCode(GameCanvas canvas, int keyCode) {
        int gameAction = 0;
        // On matching platforms the two soft-key codes pass through unchanged and nothing else is
        // mapped.
        if (((keyCode == -6) || (keyCode == -7))
                && (getPlatform().toUpperCase().indexOf("SONY") >= 0)) {
            gameAction = keyCode;
        } else if ((getPlatform().toUpperCase().indexOf("NOKIA") >= 0)
                || (getPlatform().toUpperCase().indexOf("PANASONIC") >= 0 && getPlatform()
                        .toUpperCase().indexOf("X70") >= 0)) {

            if (keyCode == -1)
                gameAction = Canvas.UP;
            else if (keyCode == -2)
                gameAction = Canvas.DOWN;
            else if (keyCode == -3)
                gameAction = Canvas.LEFT;
            else if (keyCode == -4)
                gameAction = Canvas.RIGHT;
            else if ((keyCode == -5) || (keyCode == 10))
                gameAction = Canvas.FIRE;
            else if ((keyCode == -8) || (keyCode == 8)) {
                setHasClearKey(true);
                gameAction = -10101; // clear/back key
            } else
                gameAction = keyCode;
            // Each key press in this branch also updates deviceType from the canvas orientation:
            // taller than wide gives 0, otherwise 3.
            if (getPlatform().toUpperCase().indexOf("NOKIAE90-1") > -1) {
                if (((Displayable) getCurrentState()).getHeight() > ((Displayable) getCurrentState())
                        .getWidth()) {
                    deviceType = 0;
                } else {
                    deviceType = 3;
                }
            } else if (getPlatform().toUpperCase().indexOf("NOKIAE71") > -1
                    || getPlatform().toUpperCase().indexOf("NOKIAE61") > -1) {
                deviceType = 5;
                setHasClearKey(true);
            }
        } else {

            // Key names are compared upper-cased, so the name match is case-insensitive.
            if (((Canvas) canvas).getKeyName(keyCode).toUpperCase().indexOf(
                    "FIRE") >= 0
                    || ((Canvas) canvas).getKeyName(keyCode).toUpperCase()
                            .indexOf("SEL") >= 0)
                gameAction = Canvas.FIRE;
            // Soft keys are told apart by name; a name matching both tests ends as -7, because
            // that check runs second.
            if (((Canvas) canvas).getKeyName(keyCode).toUpperCase().indexOf(
                    "SOFT") >= 0
                    || ((Canvas) canvas).getKeyName(keyCode).toUpperCase()
                            .indexOf("SELECTION") >= 0) {
                if (((Canvas) canvas).getKeyName(keyCode).indexOf("1") >= 0
                        || ((Canvas) canvas).getKeyName(keyCode).toUpperCase()
                                .indexOf("LEFT") >= 0)
                    gameAction = -6;
                if (((Canvas) canvas).getKeyName(keyCode).indexOf("2") >= 0
                        || ((Canvas) canvas).getKeyName(keyCode).indexOf("4") >= 0
                        || ((Canvas) canvas).getKeyName(keyCode).toUpperCase()
                                .indexOf("RIGHT") >= 0)
                    gameAction = -7;
            } else {
                // Exact names are checked only when the name contains neither SOFT nor SELECTION.
                if (((Canvas) canvas).getKeyName(keyCode).toUpperCase()
                        .equals("SK2(LEFT)")) {
                    gameAction = -6;
                } else if (((Canvas) canvas).getKeyName(keyCode).toUpperCase()
                        .equals("SK1(RIGHT)")) {
                    gameAction = -7;
                }
            }

            // The name-based clear key is tried only if nothing has been mapped yet and not in the
            // emulator.
            if (!isEmulator
                    && gameAction == 0
                    && (((Canvas) canvas).getKeyName(keyCode).toUpperCase()
                            .indexOf("CLEAR") >= 0 || ((Canvas) canvas)
                            .getKeyName(keyCode).toUpperCase().equals("C"))) {
                setHasClearKey(true);
                gameAction = -10101;
            }

            // Overrides earlier results on one platform; here -8 maps to FIRE, whereas in the
            // second branch it is the clear key.
            if (getPlatform().toUpperCase().indexOf("RIM WIRELESS") > -1) {
                if (keyCode == 8) {
                    setHasClearKey(true);
                    gameAction = -10101;
                } else if (keyCode == 10)
                    gameAction = Canvas.FIRE;
                else if (keyCode == -8)
                    gameAction = Canvas.FIRE;

                else if (keyCode == 114 || keyCode == 117 || keyCode == 97
                        || keyCode == 115 || keyCode == 100 || keyCode == 102
                        || keyCode == 101 || keyCode == 120 || keyCode == 69
                        || keyCode == 103 || keyCode == 114 || keyCode == 104
                        || keyCode == 106 || keyCode == 107 || keyCode == 108
                        || keyCode == 99 || keyCode == 98 || keyCode == 110
                        || keyCode == 109 || keyCode == 32 || keyCode == 48
                        || keyCode == 82 || keyCode == 89 || keyCode == 65
                        || keyCode == 83 || keyCode == 68 || keyCode == 70
                        || keyCode == 71 || keyCode == 72 || keyCode == 74
                        || keyCode == 75 || keyCode == 76 || keyCode == 88
                        || keyCode == 78 || keyCode == 77 || keyCode == 67
                        || keyCode == 85 || keyCode == 95 || keyCode == 36
                        || keyCode == 165)
                    gameAction = Canvas.GAME_A; // letter keys
                else if (keyCode == 131
                        || keyCode == 2)
                    gameAction = Canvas.LEFT;
                else if (keyCode == 132
                        || keyCode == 5)
                    gameAction = Canvas.RIGHT;

                else if (keyCode == 35 && deviceType == 2) {
                    gameAction = 35;
                }
            }
            // Moves codes 96 to 105 onto 48 to 57 before the fallback lookup, for example 97 to
            // 49.
            if (isEmulator && keyCode >= 96 && keyCode <= 105) {
                keyCode -= 48;
            }
            // Zero means no rule above matched, so the canvas's own mapping decides.
            if (gameAction == 0)
                gameAction = ((Canvas) canvas).getGameAction(keyCode);
        }
        return gameAction;
    }

    /**
     * Counts one token plus one per delimiter that does not end the string, then cuts tokens from
     * the front. Example: "a,,b" gives "a", "" and "b"; "a,b," gives only "a" and "b", since the
     * final delimiter is not counted; an empty input gives one empty token.
     */
    public static String[] splitString(String instr, String inToken) {
        int numTokens = 1;
        for (int tempPos = 0; instr.indexOf(inToken, tempPos) > -1; tempPos = instr
                .indexOf(inToken, tempPos) + 1) {
            if (instr.indexOf(inToken, tempPos) + inToken.length() < instr
                    .length())
                numTokens++;
        }
        String[] splits = new String[numTokens];
        for (int x = 0; x < splits.length; x++) {
            if (instr.indexOf(inToken) > -1) {
                splits[x] = instr.substring(0, instr.indexOf(inToken));
                instr = instr.substring(instr.indexOf(inToken)
                        + inToken.length(), instr.length());
            } else {
                splits[x] = instr;
            }
        }
        return splits;
    }

    /**
     * Runs once, and needs the screen size set first because margins and font size come from it.
     * Example: width 240 gives side and right margins of 12 and a scroll bar 6 wide. The theme
     * picks a font height from the screen size, which also sets the canvas row height.
     */
    public final void setupLayout() {
        if (isReady)
            return;
        ScrollForm.defaultLayout.setBounds(-65536, 1, -16777216, 0);
        ScrollForm.defaultLayout.setBackgroundColors(255, -1);
        ScrollForm.defaultLayout.setBorderColors(-65536, -16777216);
        ScrollForm.defaultLayout.setExtent(-16777216, 1, -16777216, 0);
        ScrollForm.defaultLayout.mode = -16777216;
        ScrollForm.defaultLayout.setSpacing(-1);

        ScrollForm.defaultLayout.table = theme;
        setSideMargin(getScreenWidth() / 20);
        setRightMargin(getSideMargin());
        setScrollBarWidth(getRightMargin() / 2);
        int x = theme.chooseHeight(getScreenWidth(), getScreenHeight());
        KeyboardCanvas.rowHeight = theme.heightOf(x);
        ScrollForm.defaultLayout.setFontSize(x);
        onLayout();

        // Set only after onLayout so the game thread never starts against a half-built layout.
        isReady = true;
        try {
            synchronized (gameLock) {
                gameLock.notify();
            }
        } catch (java.lang.Exception ex) {
        } catch (java.lang.Error err) {
        }
    }

    public void onLayout() {
    }

    /**
     * Returns null, after logging, when the image cannot be created.
     */
    public static Image getImage(String filename) {
        Image image = null;
        try {
            image = Image.createImage(filename);
        } catch (Throwable t) {
            GameMidlet.logMessage("GekkoMIDlet.loadImage",
                    "FAILED TO LOAD: " + filename);
        }
        return image;
    }

    /**
     * The random number is appended straight after the time with no separator; an empty userName
     * gives a tag beginning with a colon.
     */
    public String buildSaveTag() {
        return "" + userName + ":" + System.currentTimeMillis()
                + randomBelow(999);
    }

    public final byte[][] getSessions() {
        return getSessions(true);
    }

    /**
     * Opens an existing store only, so a missing store gives null. With readState and a navigator
     * holding panels, record 1 is the state record and the rest are returned. Example: 4 records
     * read state from record 1 and return records 2 to 4 in an array of 3. An empty store makes
     * that array size negative, which is caught and gives null.
     */
    public final byte[][] getSessions(boolean readState) {
        RecordStore settings = null;
        byte[][] records = null;
        // A fresh tag is made on every call; readState replaces it with the stored tag on its first
        // run.
        sessionTag = buildSaveTag();

        try {
            settings = RecordStore.openRecordStore(recordStoreName, false);

            if (readState && navigator != null
                    && navigator.panels != null) {
                try {
                    int num = settings.getNumRecords();
                    records = new byte[num - 1][];
                    DataInputStream dis = new DataInputStream(
                            new ByteArrayInputStream(settings.getRecord(1)));
                    readState(dis);
                    for (int x = 1; x < num; x++) {
                        // Record ids are read as 1 to n, which holds because writeSessions
                        // rebuilds the store from scratch.
                        records[x - 1] = settings.getRecord(x + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                int num = settings.getNumRecords();
                records = new byte[num][];
                for (int x = 0; x < num; x++)
                    records[x] = settings.getRecord(x + 1);
            }
        } catch (Exception e) {
            records = null;
        } finally {
            try {
                if (settings != null)
                    settings.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
        return records;
    }

    public final int writeSessions(byte[][] records) {
        return writeSessions(records, true);
    }

    /**
     * Rebuilds the store and returns how many data records were added, excluding the state record.
     * The state record is written first so that it gets id 1, where getSessions looks for it; both
     * calls must agree on whether a state record is present.
     */
    public final int writeSessions(byte[][] records, boolean saveState) {
        int numRecords = 0;
        RecordStore record = null;

        // just destroy the record store, recreate below...
        try {
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (Exception e) { // might not exist
        }

        try {
            record = RecordStore.openRecordStore(recordStoreName, true);

            if (saveState && navigator != null
                    && navigator.panels != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                writeState(dos, true);
                dos.flush();
                byte[] buff = baos.toByteArray();
                record.addRecord(buff, 0, buff.length);
                dos.close();
                baos.close();
            }

            for (int i = 0; i < records.length; i++) {
                try {
                    // A record that fails to add is skipped and not counted, so the result can be
                    // below records.length.
                    record.addRecord(records[i], 0, records[i].length);
                    numRecords++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (record != null)
                    record.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
        return numRecords;
    }

    /**
     * With active set, the field order must match readState exactly: magic, appName, sessionTag,
     * start time, counts, usageStats data, extras, device type. Without it, the output has no
     * magic or device type and carries userName and userData instead, so readState cannot read it
     * back.
     */
    public final void writeState(DataOutputStream dos, boolean active)
            throws IOException {
        if (active)
            dos.writeUTF("GEKKO");
        dos.writeUTF(appName);
        dos.writeUTF(sessionTag);

        if (active)
            dos.writeLong(sessionStartTime);
        else {
            dos.writeUTF(userName);
            dos.writeUTF(getUserData());
        }

        dos.writeInt(totalSessions);
        dos.writeInt(avgStartIntervalMinutes);

        // Usage stats are written only when a navigator exists, and readState must see the same
        // condition or the fields after them misalign.
        if (navigator != null)
            navigator.usageStats.save(dos);
        writeExtra(dos, active);

        if (active)
            dos.writeInt(deviceType);
    }

    public void writeExtra(DataOutputStream dis, boolean active)
            throws IOException {
    }

    /**
     * stateRead is set before the magic check, so a failed read is not retried by later calls.
     */
    public final void readState(DataInputStream dis) throws IOException {
        if (!stateRead)
            stateRead = true;
        else
            return;

        // The magic check ignores case; a mismatch throws and getSessions returns null.
        if (!dis.readUTF().toUpperCase().equals("GEKKO"))
            throw new IOException();

        // The stored name is always read to keep the stream aligned, but is used only when appName
        // is still empty.
        String s = dis.readUTF();
        if (appName == null || appName.length() == 0)
            appName = s;
        sessionTag = dis.readUTF();
        sessionStartTime = dis.readLong();
        totalSessions = dis.readInt();
        avgStartIntervalMinutes = dis.readInt();

        if (navigator != null)
            navigator.usageStats.load(dis);
        readExtra(dis);

        // A record that ends before the device type is accepted; the earlier fields are kept.
        try {
            deviceType = dis.readInt();
        } catch (Exception ex) {
            return;
        }
    }

    public void readExtra(DataInputStream dis) throws IOException {
    }

    /**
     * Bar height is the font ascent, raised in modes 1 and 4 to the image height when that is
     * larger, and in mode 2 to image plus text plus gap. In mode 1 the text is centred in the
     * space left of the image, for example at 100 when width is 240 and the image is 40 wide; mode
     * 4 puts the image left and the text centred at 140. If the text and image don't fit within
     * width minus 5, the text alone is cut to fit. Returns the height so callers can start content
     * below it.
     */
    public int paintTopBar(Graphics g, ContentPanel contentPanel) {
        TextRenderer t = altStyle.getSlot(false);
        int height = t.ascent;
        int fontHeight = height;
        if (KeyboardCanvas.running) {
            if (KeyboardCanvas.inputMode != 1 && KeyboardCanvas.inputMode != 4) {
                if (KeyboardCanvas.inputMode == 2) {
                    // Height of logo + height of score + spacing
                    height = KeyboardCanvas.cachedImage.getHeight() + fontHeight
                            + gapBetweenScoreAndLogo;
                }
            } else {
                height = (KeyboardCanvas.cachedImage.getHeight() > fontHeight) ? KeyboardCanvas.cachedImage
                        .getHeight()
                        : fontHeight;
            }
        }

        g.setColor(altStyle.getBackgroundColor(true));
        g.fillRect(0, 0, getScreenWidth(), height);

        // Display Score
        if (KeyboardCanvas.running
                && KeyboardCanvas.inputMode == 1
                && t.measureText(contentPanel.message)
                        + KeyboardCanvas.cachedImage.getWidth() < getScreenWidth() - 5) {
            t.drawText(g, contentPanel.message,
                    (getScreenWidth() - KeyboardCanvas.cachedImage.getWidth()) / 2, 0,
                    Graphics.TOP | Graphics.HCENTER);
            g.drawImage(KeyboardCanvas.cachedImage, getScreenWidth(), 0,
                    Graphics.TOP | Graphics.RIGHT);

        } else if (KeyboardCanvas.running && KeyboardCanvas.inputMode == 2) {
            g.drawImage(KeyboardCanvas.cachedImage, getScreenWidth() / 2,
                    gapBetweenScoreAndLogo,
                    Graphics.TOP | Graphics.HCENTER);
            t.drawText(g, contentPanel.message,
                    getScreenWidth() / 2, 0
                            + KeyboardCanvas.cachedImage.getHeight()
                            + gapBetweenScoreAndLogo,
                    Graphics.TOP | Graphics.HCENTER);

        } else if (KeyboardCanvas.running
                && KeyboardCanvas.inputMode == 4
                && t.measureText(contentPanel.message)
                        + KeyboardCanvas.cachedImage.getWidth() < getScreenWidth() - 5) {
            t.drawText(g, contentPanel.message,
                    (getScreenWidth() + KeyboardCanvas.cachedImage.getWidth()) / 2,
                    0, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(KeyboardCanvas.cachedImage, 0, height / 2,
                    Graphics.VCENTER | Graphics.LEFT);

        } else {
            t.drawText(g,
                    t.fitText(contentPanel.message, getScreenWidth(), ".."),
                    getScreenWidth() / 2, 0,
                    Graphics.TOP | Graphics.HCENTER);
        }
        return height;
    }

    public final int paintBar(Graphics g, ContentPanel contentPanel,
            String leftString, String rightString) {
        return paintBottomBar(g, contentPanel, leftString, rightString);
    }

    /**
     * Returns 0 when blocked so callers reserve no space; otherwise the bar is one ascent high at
     * the bottom edge, with both labels inset 4 pixels.
     */
    public int paintBottomBar(Graphics g, ContentPanel contentPanel,
            String leftString, String rightString) {
        if (isBlocked())
            return 0;
        g.setColor(bottomStyle.getBackgroundColor(true));
        TextRenderer t = bottomStyle.getSlot(false);
        int height = t.ascent;
        g.fillRect(0, getScreenHeight() - height,
                getScreenWidth(), height);
        // Draw left/default menu
        String[] divided = getFitStrings(leftString, rightString, t);
        t.drawText(g, divided[0], 4, getScreenHeight()
                - height, Graphics.TOP | Graphics.LEFT);
        // Draw right/info menu
        t.drawText(g, divided[1], getScreenWidth() - 4,
                getScreenHeight() - height, Graphics.TOP | Graphics.RIGHT);

        return height;
    }

    /**
     * Each side gets half the width left after both margins. Example: width 240 with margins of 12
     * gives 108; if both labels exceed 108 both are cut with an ellipsis. If only their sum
     * exceeds 216, the longer label is fitted to the screen width minus the shorter label minus
     * its own margin; otherwise both are returned unchanged.
     */
    public static String[] getFitStrings(String leftString,
            String rightString, TextRenderer t) {
        int leftStringLength = t
                .measureText(leftString);
        int rightStringLength = t
                .measureText(rightString);
        int maxSpace = (getScreenWidth()
                - getSideMargin() - getRightMargin()) / 2;
        if (leftStringLength > maxSpace && rightStringLength > maxSpace) {
            return new String[] {
                    t.fitText(leftString, maxSpace, "\u2026"),
                    t.fitText(rightString, maxSpace, "\u2026") };
        } else if (leftStringLength + rightStringLength > maxSpace * 2) {
            int smallString = getScreenWidth() - Math.min(leftStringLength,
                    rightStringLength);
            if (leftStringLength > maxSpace) {
                return new String[] {
                        t.fitText(leftString, smallString - getSideMargin(), "\u2026"),
                        rightString };
            } else {
                return new String[] {
                        leftString,
                        t.fitText(rightString, smallString
                                - getRightMargin(), "\u2026") };
            }
        } else {
            return new String[] { leftString, rightString };
        }
    }

    /**
     * Uses the default layout's background colour.
     */
    public void clearRegion(Graphics g, int y, int height) {
        g.setColor(ScrollForm.defaultLayout.getBackgroundColor(false));
        g.fillRect(0, y, getScreenWidth(), height);
    }

    /**
     * Paints a panel's content between the bars over the whole screen, for example the screen
     * under a dialog.
     */
    public void paintScreen(Graphics g, ContentPanel panel) {
        // Passes the whole screen as the area to repaint, with the space between the header and
        // bottomY as the content area.
        Rect all = new Rect(0, 0, getScreenWidth(), getScreenHeight());
        all.expandToInclude(0, 0, getScreenWidth(), getScreenHeight());
        panel.paintPanel(g, KeyboardCanvas.headerHeight, KeyboardCanvas.bottomY, all);
    }

    /**
     * Scales the remainder down by 12, giving 0 to max-1; for example max 999 takes the remainder
     * by 11988, then divides by 12 for 0 to 998.
     */
    public static int randomBelow(int max) {
        return Math.abs(random.nextInt()) % (max * 12) / 12;
    }

    /**
     * Track and thumb share the right-hand column, which doubles in width in the wide layout.
     */
    public void paintScrollTrack(Graphics g, int y, int height) {
        g.setColor(scrollTrackColour);
        g.fillRect(getScreenWidth() - getScrollBarWidth(), y,
                getScrollBarWidth(), height);
    }

    public void paintScrollThumb(Graphics g, int y, int height) {
        g.setColor(scrollThumbColour);
        g.fillRect(getScreenWidth() - getScrollBarWidth(), y,
                getScrollBarWidth(), height);
    }

    public boolean onCustomEvent(String id, Object data) {
        return false;
    }

    /**
     * Always false here; key remapping is off.
     */
    public static boolean isRemapKeys() {
        return false;
    }

    public static void setCurrentState(KeyboardCanvas current) {
        GameMidlet.current = current;
    }

    public static KeyboardCanvas getCurrentState() {
        return current;
    }

    public static void setScreenWidth(int screenWidth) {
        GameMidlet.screenWidth = screenWidth;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenHeight(int screenHeight) {
        GameMidlet.screenHeight = screenHeight;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScrollBarWidth(int scrollBarWidth) {
        GameMidlet.scrollBarWidth = scrollBarWidth;
    }

    /**
     * Doubled in the wide layout, so that layout's drawing uses the wider bar.
     */
    public static int getScrollBarWidth() {
        return isWideLayout() ? (scrollBarWidth * 2) : scrollBarWidth;
    }

    public static void setSideMargin(int sideMargin) {
        GameMidlet.sideMargin = sideMargin;
    }

    public static int getSideMargin() {
        return sideMargin;
    }

    public static void setRightMargin(int rightMargin) {
        GameMidlet.rightMargin = rightMargin;
    }

    public static int getRightMargin() {
        return rightMargin;
    }

    public static void setPlatform(String platform) {
        GameMidlet.platform = platform;
    }

    public static String getPlatform() {
        return platform;
    }

    public static void setIsBlocked(boolean isBlocked) {
        GameMidlet.isBlocked = isBlocked;
    }

    /**
     * The blocked flag counts only outside the wide layout.
     */
    public static boolean isBlocked() {
        if (isBlocked && !isWideLayout())
            return true;
        else
            return false;
    }

    public static void setHasClearKey(boolean hasClearKey) {
        GameMidlet.hasClearKey = hasClearKey;
    }

    public static boolean hasClearKey() {
        return hasClearKey;
    }

    public static void setUserData(String userData) {
        GameMidlet.userData = userData;
    }

    public static String getUserData() {
        return userData;
    }

    public static void setQuitConfirmOpen(boolean quitConfirmOpen) {
        GameMidlet.quitConfirmOpen = quitConfirmOpen;
    }

    public static boolean isQuitConfirmOpen() {
        return quitConfirmOpen;
    }

    /**
     * messagePanel is still null during init; later calls also restyle the panel.
     */
    public final void setStyle(TextLayoutState style) {
        this.style = style;
        if (messagePanel != null)
            messagePanel.icon = style;
    }

    public void paintOverlay(Graphics g) {
    } // default

    public static boolean isWideLayout() {
        return wideLayout;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getSessionTag() {
        return sessionTag;
    }

    public static int getAvgStartIntervalMinutes() {
        return avgStartIntervalMinutes;
    }

    public static int getTotalSessions() {
        return totalSessions;
    }

    public static void enableDisplayReset() {
        resetDisplayAfterRequest = true;
    }

    public static String getPlayerName() {
        return userName;
    }
}
