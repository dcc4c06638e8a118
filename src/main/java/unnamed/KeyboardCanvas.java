/*
 * Full-screen game canvas that paints the current ContentPanel between a top and a bottom bar and
 * can overlay an on-screen QWERTY keyboard or numeric pad for field input. A background Refresher
 * thread ticks registered RefreshTask objects when they are due, and repaints after requestRedraw
 * wakes it. paintFrame works under the canvas lock and flushes the dirty back region after
 * releasing it. Key, pointer and command events meet in handleKey, which routes them to the
 * keyboard, the option menu or the screen according to textMode and optionMode. Most state is
 * static, and open() must run before text mode is painted, since it supplies the edited panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class KeyboardCanvas extends GameCanvas implements CommandListener {

	public GameMidlet app;

	/**
	 * Pixel height of one list row; it sets the info panel's distance above the bottom bar, the
	 * top of the option list and which option a tap hits.
	 */
	public static int rowHeight;
	/**
	 * Highlighted option in option mode: set to 0 when the menu opens and kept within the screen's
	 * command indexes by UP and DOWN.
	 */
	public static int selectedIndex;
	public static ContentPanel currentScreen;
	public static Image cachedImage;
	public static boolean running = false;
	public static boolean visible = true;
	/**
	 * True while the on-screen keyboard is up: set by openTextInput, cleared by closeKeyboard, and
	 * any key press in this mode closes the keyboard.
	 */
	public static boolean textMode = false;
	public static boolean upperCase = false;
	public static boolean repeatKeys = true;
	public static int inputMode = 1;
	public static int contentHeight = 0;
	/** keyboard panel vertical size */
	private static int panelHeight;
	/** keyboard panel horizontal size */
	private static int panelWidth;
	/**
	 * Values 2, 3, 4 and 8 select the numeric pad and any other value the QWERTY layout; 3 and 4
	 * also drop a trailing '/' or ':' on backspace.
	 */
	private static int keyboardType;
	/** keyboard button horizontal size */
	private static int keyWidth;
	/** keyboard panel horizontal offset */
	private static int panelX;
	/** keyboard panel vertical offset */
	private static int panelY;
	/** horizontal position of the key being drawn */
	private static int cursorX;

	/**
	 * These six offsets start at 0 and are only read in this class, so the translate calls around
	 * content, top bar and bottom bar painting are skipped while they stay 0.
	 */
	private static int menuOffsetX = 0;
	private static int menuOffsetY = 0;
	private static int contentOffsetX = 0;
	private static int contentOffsetY = 0;
	private static int scrollOffsetX = 0;
	private static int scrollOffsetY = 0;

	private static int menuHeight;

	/**
	 * Gate for keyPressed and pointerPressed; show() clears it, so startInput() must be called
	 * before input is taken again.
	 */
	public static boolean acceptingInput;

	/**
	 * Field being edited while textMode is on, set by open(); painting and keyboard taps read its
	 * inputMode and pass typed date or time text to it for normalizing.
	 */
	private static DateTimeField activePanel;
	private static ScrollForm listPanel;

	public static Graphics graphics;

	/**
	 * Bottom bar labels, chosen each frame in paintScreen from the screen's title and footer, its
	 * subtitle and status in option mode, or its hint in text mode.
	 */
	private static String headerText;
	private static String footerText;
	private static String inputText = "";

	public static boolean optionMode;
	public static boolean inEvent = false;

	public static int headerHeight;
	/**
	 * Top of the bottom bar, or the screen height when no bar is painted; taps below it act as
	 * soft keys, and the keyboard and option list sit above it.
	 */
	public static int bottomY;
	public static int optionsTop;

	/**
	 * Time of the last accepted FIRE or soft-key action or of opening the option menu; such
	 * actions within 250 ms of it, or an option accept within 350 ms of opening, are dropped.
	 */
	private static long lastKeyTime = 0;

	private static boolean sizeDirty = false;

	/**
	 * Reused field that paints a copy of the edited date or time text above the numeric pad.
	 */
	private FormField inputField = new FormField();

	public Command cancelCommand;
	public Command confirmCommand;

	/**
	 * Numeric pad in four rows of three, in the order drawn; 'C' at row 3, column 2 is handled as
	 * backspace.
	 */
	private static String[][] numpadKeys = { { "7", "8", "9" }, { "4", "5", "6" }, { "1", "2", "3" },
			{ "+", "0", "C" } };

	/**
	 * The first four rows hold 11 keys and the last holds seven, with SPACE drawn five keys wide,
	 * so every row spans 11 key widths.
	 */
	private static String[][] keyboardKeys = { { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "<-" },
			{ "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", ":" },
			{ "A", "S", "D", "F", "G", "H", "J", "K", "L", "<", ">" },
			{ "^", "Z", "X", "C", "V", "B", "N", "M", ",", ".", "+" },
			{ "\u00c5", "\u00c4", "\u00d6", "SPACE", "?", "@", "!" } };

	/**
	 * Parallel five-slot arrays: a null task slot is free, and the matching time is the
	 * millisecond timestamp when that task is next due.
	 */
	private RefreshTask[] refreshTasks = new RefreshTask[5];
	private long[] refreshTimes = new long[5];

	public static boolean menuEnabled = true;

	// layout engine
	// x, y, width, height
	private int[] bounds = new int[4];
	/**
	 * Swapped on each paintScreen: setRegion grows frontRegion, which becomes backRegion at the
	 * next swap, and backRegion bounds both the painted clip and the area flushed to the display.
	 */
	private Rect frontRegion;
	private Rect backRegion;

	private Refresher refresher;
	/**
	 * Once markLayoutNeeded sets this, every requestRedraw also marks the whole screen dirty.
	 */
	private boolean needsLayout = false;
	/**
	 * Set by relayout so the next paintFrame calls app.setupLayout exactly once.
	 */
	private boolean layoutPending = false;

	/**
	 * Returns true if the task is already registered or takes a free slot, due at once so the next
	 * refresher pass ticks it; returns false when all five slots are taken.
	 */
	public final boolean addRefreshTask(final RefreshTask who) {
		for (int i = 0; i < refreshTasks.length; i++) {
			if (refreshTasks[i] == who) {
				return true;// already in
			}
		}
		for (int i = 0; i < refreshTasks.length; i++) {
			if (refreshTasks[i] == null) {
				refreshTasks[i] = who;
				refreshTimes[i] = System.currentTimeMillis();

				// notify the wakeup thread that there are new tasks to..erm..wake up for...
				synchronized (refresher) {
					refresher.notify();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears every slot holding the task; the refresher skips empty slots when ticking and when
	 * picking its next wake time.
	 */
	public final void removeRefreshTask(final RefreshTask who) {
		for (int i = 0; i < refreshTasks.length; i++) {
			if (refreshTasks[i] == who) {
				refreshTasks[i] = null;
			}
		}
	}

	// menu commands added to the canvas
	private Vector menuCommands = new Vector();

	/**
	 * Initialize application
	 */
	public KeyboardCanvas(final GameMidlet instance) {
		// Passing false keeps key events delivered to keyPressed and keyRepeated.
		super(false);

		setFullScreenMode(true);
		this.app = instance;

		refresher = new Refresher();
		refresher.start();

		setCommandListener(this);

		frontRegion = new Rect(0, 0, GameMidlet.getScreenWidth(), GameMidlet.getScreenHeight());
		backRegion = new Rect(0, 0, GameMidlet.getScreenWidth(), GameMidlet.getScreenHeight());
	}

	/**
	 * Single loop that owns ticking and painting; the monitor of this object is the one that
	 * wake() and addRefreshTask notify.
	 */
	private final class Refresher extends Thread {

		private boolean pending;

		Refresher() {
			super("Refresher");
		}

		/**
		 * waitUntil rechecks pending under this lock before an untimed wait, so a wake arriving in
		 * between is not lost.
		 */
		public final void wake() {
			pending = true;
			synchronized (this) {
				notify();
			}
		}

		public final void run() {
			// Each pass ticks due tasks first, then takes the earliest next due time from the
			// updated slots, paints if a repaint was requested, and waits until that time or a
			// wake.
			while (true) {
				if (isShown()) {
					refreshDue();
					final long nextWake = nextWakeTime();
					paintOnce();
					// sleep until the next wake up is due, but wake up at once if there is pending
					// repaint tasks
					waitUntil(nextWake);
				} else {

					try {
						Thread.sleep(100);
					} catch (final InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Paints the display if there's a pending repaint request. This method should
		 * only be called in the repaint wake up thread.
		 */
		private void paintOnce() {
			if (!pending) {
				return;
			}
			pending = false;
			try {

				paintFrame();
			} catch (final Exception e) {

				e.printStackTrace();

				recover();

			} catch (final Error e) {

				e.printStackTrace();

				recover();
			}

		}

		/**
		 * After a 10 ms pause, marks the whole screen dirty and sets pending so the next pass
		 * repaints everything without waiting.
		 */
		private void recover() {

			try {
				Thread.sleep(10);
			} catch (final InterruptedException e) {

				e.printStackTrace();
			}

			// recover next iteration
			try {
				resetRegion();
			} catch (final Exception ex4) {
			}
			pending = true;
		}

		/**
		 * Sleeps until the given time, unless there is already pending repaint task
		 * that should be serviced immediately. Should be be called only by the repaint
		 * wake up thread.
		 * 
		 * @param absTime the time to wake up
		 */
		private void waitUntil(final long absTime) {
			if (pending) {
				return;
			}
			try {
				// -1 means no task is registered, so the thread sleeps until wake() or
				// addRefreshTask notifies it.
				if (absTime == -1) {
					synchronized (this) {
						if (!pending) {
							wait();
						}
					}
				} else {
					final long delay;
					// A due time 5 ms away or less returns at once; e.g. due in 3 ms, the next
					// refreshDue already counts that task as due.
					if ((delay = absTime - System.currentTimeMillis()) <= 5) {
						return;
					}
					synchronized (this) {
						wait(delay);
					}
				}
			} catch (final InterruptedException e) {
			}
		}

		/**
		 * Returns the time of the next wake up.
		 * 
		 * @return wake up time
		 */
		private long nextWakeTime() {
			// Earliest due time among occupied slots, or -1 when all are empty; e.g. slots due at
			// 1000 and 900 give 900.
			long minTime = -1;
			for (int i = 0; i < getRefreshTimes(KeyboardCanvas.this).length; i++) {
				if (getRefreshTasks(KeyboardCanvas.this)[i] != null) {
					if (minTime == -1 || getRefreshTimes(KeyboardCanvas.this)[i] < minTime) {
						minTime = getRefreshTimes(KeyboardCanvas.this)[i];
					}
				}
			}
			return minTime;
		}

		/**
		 * Updates the next refresh time of every task that is due.
		 */
		private void refreshDue() {
			for (int i = 0; i < getRefreshTimes(KeyboardCanvas.this).length; i++) {
				// A task counts as due up to 5 ms early; its tick() supplies its next due time.
				if (getRefreshTasks(KeyboardCanvas.this)[i] != null && getRefreshTimes(KeyboardCanvas.this)[i] - 5 < System
						.currentTimeMillis()) {

					try {

						// Ticking under the canvas lock keeps a task from changing state while
						// paintFrame paints.
						synchronized (KeyboardCanvas.this) {
							getRefreshTimes(KeyboardCanvas.this)[i] = getRefreshTasks(KeyboardCanvas.this)[i].tick();
						}
					} catch (final NullPointerException e) {
						if (getRefreshTasks(KeyboardCanvas.this)[i] != null) {

							e.printStackTrace();
						}
					} catch (final Exception ex) {

						ex.printStackTrace();
					} catch (final Error ex) {

						ex.printStackTrace();
					}
				}
			}
		}

	}

	public final void showNotify() {
		setFullScreenMode(true);
		// will update the screen dimensions next time the frame is painted
		sizeDirty = true;
		requestRedraw();
	}

	/**
	 * Restarts the input timer and turns input off before swapping screens; the swap takes the
	 * canvas lock so it never lands in the middle of paintFrame.
	 */
	public final void show(final ContentPanel next) {
		resetInputTimer();
		stopInput();

		synchronized (this) {
			setScreen(next);
		}
	}

	/**
	 * Blocks the caller, polling every 100 ms, until the canvas is shown, then keeps getGraphics()
	 * in the static field for all later painting.
	 */
	public final void ensureGraphics() {
		if (graphics == null) {
			while (!isShown()) {
				try {
					Thread.sleep(100);
				} catch (final InterruptedException e) {

					e.printStackTrace();
				}
			}
			graphics = getGraphics();
		}
	}

	private static void resetInputTimer() {
		// keyPressed and pointerPressed ignore events within 100 ms of this timestamp.
		GameMidlet.lastTime = System.currentTimeMillis();
		if (currentScreen != null) {
			optionMode = false;
		}
	}

	/**
	 * Display a different screen.
	 */
	private void setScreen(final ContentPanel next) {
		currentScreen = next;
		rebuildCommands();
	}

	/**
	 * Soft-key Commands are used only while GameMidlet.isBlocked() is true; otherwise paintScreen
	 * draws the bottom bar itself.
	 */
	public final void rebuildCommands() {
		clearCommands();
		if (GameMidlet.isBlocked()) {
			addScreenCommands();
		}
	}

	private void addScreenCommands() {
		cancelCommand = null;
		// BACK is always added, labelled with the screen's footer; OK, labelled with its title, is
		// added only when the screen has no command list and a non-empty title.
		cancelCommand = new Command(currentScreen.footer, Command.BACK, 0);
		addCommand(cancelCommand);

		if (currentScreen.hasCommands != true) {
			if (!currentScreen.title.equals("")) {
				confirmCommand = null;
				confirmCommand = new Command(currentScreen.title, Command.OK, 0);
				addCommand(confirmCommand);
			}
		}

		addMenuCommands();
	}

	private void addMenuCommands() {
		// Each added command is recorded so clearMenuCommands can remove it later.
		if (currentScreen.hasCommands && currentScreen.getCommands() != null) {
			for (int i = 0; i < currentScreen.getCommands().length; i++) {
				addCommand(currentScreen.getCommands()[i]);
				menuCommands.addElement(currentScreen.getCommands()[i]);
			}
		}
	}

	public final void clearCommands() {
		if (GameMidlet.isBlocked()) {
			removeScreenCommands();
		}
	}

	private void removeScreenCommands() {
		// Each removal sits in its own try, so one failure does not stop the others.
		try {

			removeCommand(cancelCommand);
		} catch (final Exception e) {
		}
		try {

			removeCommand(confirmCommand);
		} catch (final Exception e) {
		}
		try {

			clearMenuCommands();
		} catch (final Exception e1) {

			e1.printStackTrace();
		}
	}

	private void clearMenuCommands() {
		for (int i = 0; i < menuCommands.size(); i++) {
			try {

				// Every element is cast to MenuCommand; the vector is then replaced with an empty
				// one.
				removeCommand((MenuCommand) menuCommands.elementAt(i));
			} catch (final Exception ex3) {

				ex3.printStackTrace();
			}
		}
		menuCommands = null;
		menuCommands = new Vector();
	}

	public final void sizeChanged(final int width, final int height) {
		// will update the screen dimensions next time the frame is painted
		sizeDirty = true;
		requestRedraw();
	}

	public final void resetRegion() {
		setRegion(0, 0, GameMidlet.getScreenWidth(), GameMidlet.getScreenHeight());
	}

	public final void setRegion(final int x, final int y, final int w, final int h) {
		// The grown front region becomes the flushed back region after the next swap in
		// paintScreen.
		frontRegion.expandToInclude(x, y, w, h);
	}

	public final void paintFrame() {

		// Runs on the Refresher thread; getting the graphics may wait until the canvas is shown.
		ensureGraphics();
		synchronized (this) {

			checkLayout();

			// With no screen, the overlay is painted and flushed in full, and a pending layout is
			// applied after it rather than before.
			if (currentScreen == null) {
				app.paintOverlay(graphics);
				flushGraphics();

				if (layoutPending) {
					app.setupLayout();
					layoutPending = false;
				}

			} else {
				// if the layout has been updated, reapply it...then paint
				if (layoutPending) {
					app.setupLayout();
					layoutPending = false;
				}

				// paint the screen only once the navigator is ready
				if (app.navigator != null && app.navigator.isTransitionDone()) {
					paintScreen();
				}
			}
			// Undoing any leftover translation makes the next frame start at the origin.
			if (graphics.getTranslateX() != 0 || graphics.getTranslateY() != 0) {
				graphics.translate((graphics.getTranslateX() * -1), (graphics.getTranslateY() * -1));
			}
		}
		// Only the back region is pushed to the display, outside the lock: flushGraphics waits for
		// the event thread, which may be waiting for this lock in a key handler that changes panels.
		flushGraphics(backRegion.startX, backRegion.startY, backRegion.getWidth(), backRegion.getHeight());
	}

	private void checkLayout() {
		if (sizeDirty) {
			sizeDirty = false;

			// the view has been resized..a screen may have
			// to re-layout its content...

			relayout();
		}
	}

	/**
	 * Reevaluate screen dimensions and notify the current screen that the size has
	 * changed. Also marks the layout to be updated next time the screen is drawn.
	 */
	private void relayout() {

		GameMidlet.setScreenWidth(getWidth());
		GameMidlet.setScreenHeight(getHeight());

		// re layout on paint
		layoutPending = true;

		if (currentScreen != null) {
			// The current screen gets onHide, and both regions are reset to the new full screen.
			currentScreen.onHide();
		}

		frontRegion.setFrame(0, 0, GameMidlet.getScreenWidth(), GameMidlet.getScreenHeight());
		backRegion.setFrame(0, 0, GameMidlet.getScreenWidth(), GameMidlet.getScreenHeight());

		resetRegion();
	}

	private void paintScreen() {
		// swap the two instances
		final Rect swapRect = frontRegion;
		// The back region painted and flushed this frame is the area accumulated since the last
		// swap; the new front is reset to the full screen frame.
		frontRegion = backRegion;
		frontRegion.setFrame(0, 0, GameMidlet.getScreenWidth(), GameMidlet.getScreenHeight());
		backRegion = swapRect;

		headerHeight = 0;
		// paintTopBar returns the bar height, which becomes headerHeight and the screen's
		// scrollOffset; it stays 0 when the screen is not visible.
		if (currentScreen.visible) {
			headerHeight = app.paintTopBar(graphics, currentScreen);
		}
		currentScreen.scrollOffset = headerHeight;

		bottomY = GameMidlet.getScreenHeight();

		if (currentScreen.active && !GameMidlet.isBlocked()) {
			// This first paint with empty labels measures the bar so the content area is known;
			// the bar is painted again with labels after the content.
			bottomY -= app.paintBar(graphics, currentScreen, "", "");
		}

		currentScreen.selectedIndex = bottomY;
		// The screen's selectedIndex field receives bottomY; e.g. a 320-pixel screen with a
		// 20-pixel top bar and a 30-pixel bottom bar gives bottomY 290 and contentHeight 270.
		contentHeight = (bottomY - headerHeight);

		Painter.resetClip();
		// Clips nest, the content band between the bars and then the dirty back region, and both
		// are popped after paintPanel.
		Painter.pushClip(graphics, 0, headerHeight, GameMidlet.getScreenWidth(), bottomY);

		// extract the bounds of the backRegion
		backRegion.toIntArray(bounds);
		Painter.pushClip(graphics, bounds[0], bounds[1], bounds[2], bounds[3]);
		app.clearRegion(graphics, headerHeight, bottomY);


		if (getContentOffsetX() != 0 || getContentOffsetY() != 0) {
			graphics.translate(getContentOffsetX(), getContentOffsetY());
		}

		currentScreen.paintPanel(graphics, headerHeight, bottomY, backRegion);

		if (getContentOffsetX() != 0 || getContentOffsetY() != 0) {
			graphics.translate(-getContentOffsetX(), -getContentOffsetY());
		}

		Painter.popClip(graphics);
		Painter.popClip(graphics);

		// Labels default to title and footer; option mode and then text mode override them, so
		// text mode wins when both are on.
		headerText = currentScreen.title;
		footerText = currentScreen.footer;

		// update top bar with menu

		if (currentScreen.visible) {
			if (getMenuOffsetX() != 0 || getMenuOffsetY() != 0) {
				graphics.translate(getMenuOffsetX(), getMenuOffsetY());
			}
			// The top bar is painted again after the content, over anything the content drew in
			// its area.
			app.paintTopBar(graphics, currentScreen);

			if (getMenuOffsetX() != 0 || getMenuOffsetY() != 0) {
				graphics.translate(-getMenuOffsetX(), -getMenuOffsetY());
			}
		}

		if (optionMode) {
			headerText = currentScreen.subtitle;
			footerText = currentScreen.status;
		}

		if (textMode) {
			headerText = currentScreen.hint == null ? Strings.emptyText : currentScreen.hint;
			footerText = "";
		}

		if (currentScreen.active && !GameMidlet.isBlocked()) {

			// update bottom bar

			if (getScrollOffsetX() != 0 || getScrollOffsetY() != 0) {
				graphics.translate(getScrollOffsetX(), getScrollOffsetY());
			}
			// This labelled paint sets menuHeight and moves bottomY to the top of the bar.
			setMenuHeight(app.paintBar(graphics, currentScreen, headerText, footerText));

			if (getScrollOffsetX() != 0 || getScrollOffsetY() != 0) {
				graphics.translate(-getScrollOffsetX(), -getScrollOffsetY());
			}

			bottomY = GameMidlet.getScreenHeight() - getMenuHeight();
		}

		if (optionMode) {
			updateOptions();
		}

		if (textMode) {

			// Date (3) and time (4) input also show the info panel copy of the field above the
			// keyboard.
			if (activePanel.inputMode == 4 || ((FormField) activePanel).inputMode == 3) {
				currentScreen.markInactive();
				paintInfoPanel();
			}
			drawKeyboard(bottomY);
		}
	}

	private void paintInfoPanel() {
		activePanel.deferred = false;
		inputField.setPosition(0, 0);
		inputField.label = "";
		// Half the screen wide and centered through its indent, five rows above the bottom bar;
		// e.g. a 240-pixel screen gives width 120 and indent 60 minus the side margin.
		inputField.width = GameMidlet.getScreenWidth() / 2;
		inputField.text = activePanel.getText();
		inputField.y = bottomY - headerHeight - (rowHeight * 5) - 1;
		inputField.indent = (GameMidlet.getScreenWidth() / 4) - GameMidlet.getSideMargin();
		inputField.screen = listPanel;
		// Date input sets keyboardType 3 and any other mode 4, which chooses the separator dropped
		// on backspace.
		if (activePanel.inputMode == 3) {
			keyboardType = 3;
			inputField.inputMode = 3;
		} else {
			keyboardType = 4;
			inputField.inputMode = 4;
		}
		inputField.deferred = true;
		inputField.beginEditing();
		inputField.paintContent(graphics, 0, headerHeight, bottomY);
	}

	private static void drawKeyboard(final int bottomY) {
		final TextRenderer style = ScrollForm.defaultLayout.getSlot(false);

		// QWERTY branch: five rows of font ascent, keys one twelfth of the screen width, panel 11
		// keys wide and centered; e.g. a 240-pixel screen gives keys of 20 and a 220-wide panel at
		// x 10.
		if (keyboardType != 2 && keyboardType != 3 && keyboardType != 4 && keyboardType != 8) {
			panelHeight = (style.ascent) * 5;
			keyWidth = (GameMidlet.getScreenWidth() / 12);
			panelWidth = (keyWidth * 11);
			panelX = (GameMidlet.getScreenWidth() / 2) - (panelWidth / 2);
			panelY = (bottomY) - panelHeight - 1;

			graphics.setColor(GameMidlet.highlightColour);

			graphics.fillRect(panelX, panelY, panelWidth, panelHeight);
			graphics.setColor(GameMidlet.textColour);

			graphics.drawRect(panelX, panelY, panelWidth, panelHeight);

			for (int y = 0; y < keyboardKeys.length; y++) {
				cursorX = panelX;
				graphics.drawLine(panelX, panelY + (y * style.ascent), panelX + panelWidth,
						panelY + (y * style.ascent));
				for (int x = 0; x < keyboardKeys[y].length; x++) {
					graphics.drawLine(cursorX, panelY + (y * style.ascent), cursorX,
							panelY + (y * style.ascent) + style.ascent);

					// SPACE draws no label and advances five key widths.
					if (keyboardKeys[y][x].equals("SPACE")) {
						cursorX += keyWidth * 5;
					} else {

						style.drawText(graphics, keyboardKeys[y][x], cursorX + keyWidth / 2,
								panelY + (y * style.ascent), Graphics.TOP | Graphics.HCENTER);
						cursorX += keyWidth;
					}
				}
				graphics.drawLine(cursorX, panelY + (y * style.ascent), cursorX,
						panelY + (y * style.ascent) + style.ascent);

			}

			graphics.setColor(GameMidlet.highlightColour);
			// The typed text goes in a strip one key row above the panel, with the previous clip
			// saved and restored around it.
			graphics.fillRect(panelX, panelY - style.ascent, panelWidth, style.ascent);
			graphics.setColor(GameMidlet.textColour);

			final int tx = graphics.getClipX();
			final int ty = graphics.getClipY();
			final int tw = graphics.getClipWidth();
			final int th = graphics.getClipHeight();

			graphics.setClip(panelX, panelY - style.ascent, panelWidth, rowHeight);

			int cutOff = 0;
			// The text shifts left in steps of the width of "XX" until its width plus margin fits;
			// e.g. panel 220, text 250, margin 4 and step 14 give cutOff 42, keeping the end of
			// the text visible.
			while ((graphics.getFont().stringWidth(inputText) + GameMidlet.getSideMargin()) - cutOff > panelWidth) {
				cutOff += graphics.getFont().stringWidth("XX");
			}
			style.drawText(graphics, inputText, (panelX + GameMidlet.getSideMargin()) - cutOff, panelY - style.ascent,
					Graphics.TOP | Graphics.LEFT);

			graphics.setClip(tx, ty, tw, th);

		} else {

			// Numeric branch: keys three times the width of "8", four rows, the panel centered and
			// resting on bottomY.
			panelHeight = (style.ascent) * 4;
			keyWidth = style.measureText("8") * 3;
			panelWidth = (keyWidth * 3);
			panelX = (GameMidlet.getScreenWidth() - (keyWidth * 3)) / 2;
			panelY = (bottomY) - panelHeight;

			graphics.setColor(GameMidlet.highlightColour);
			graphics.fillRect(panelX, panelY, (keyWidth * 3), panelHeight);
			graphics.setColor(GameMidlet.textColour);

			for (int x = 0; x < 4; x++) {
				graphics
						.drawLine(panelX + (x * keyWidth), panelY, panelX + (x * keyWidth), (panelY) + (style.ascent * 4));
				// Horizontal lines are redrawn on every column pass, and labels go in only for
				// four rows and three columns, so the fourth pass draws just the right border.
				for (int y = 0; y < 5; y++) {
					graphics.drawLine(panelX, panelY + (y * style.ascent), panelX + (3 * keyWidth),
							panelY + (y * style.ascent));
					if (y < 4 && x < 3) {
						style.drawText(graphics, numpadKeys[y][x], panelX + (x * keyWidth) + (keyWidth / 2),
								panelY + (y * style.ascent), Graphics.TOP | Graphics.HCENTER);
					}
				}

			}

		}
		headerText = currentScreen.hint == null ? Strings.emptyText : currentScreen.hint;
		footerText = "";

	}

	private static void updateOptions() {
		currentScreen.computeMenuWidth();

		currentScreen.markInactive();

		// Options stack upward from the bottom bar; e.g. bottomY 290, rowHeight 20 and three
		// commands give optionsTop 229.
		optionsTop = bottomY - (rowHeight * currentScreen.getCommands().length) - 1;
	}

	private void cancelInput() {

		// Cancel and accept take the same path, resetting the screen's row.
		acceptOption(false);
	}

	private static void acceptOption(final boolean accept) {
		currentScreen.resetRow();

	}

	public final void keyPressed(final int i) {
		final long time = System.currentTimeMillis();
		// Events are ignored until startInput() and for 100 ms after the input timer was reset;
		// handler exceptions are printed so the event thread carries on.
		if (acceptingInput && System.currentTimeMillis() - GameMidlet.lastTime > 100) {
			inEvent = true;
			try {

				handleKey(GameMidlet.mapKeyCode(this, i), i);
			} catch (final Exception ex) {

				ex.printStackTrace();
			}
			inEvent = false;
		}
	}

	// handled key code!
	private void handleKey(final int action, int keyCode) {

		if (GameMidlet.isEmulator && keyCode >= 96 && keyCode <= 105) {
			// this is a 0-9 key (emulator compatibility)
			keyCode = keyCode - 48;// 96-48 = 48 ; 105->57 = 9
		}

		// Order matters: text mode takes any key to close the keyboard, option mode gets the
		// action next, -6 opens the option menu when the screen has commands, and FIRE (not key
		// 5), -6 and -7 are debounced at 250 ms before reaching the screen.
		if (textMode) {
			closeKeyboard();
		} else if (optionMode) {
			handleOptionKey(action);

		} else if (action == -6 && currentScreen.hasCommands) {
			selectedIndex = 0;
			optionMode = true;
			lastKeyTime = System.currentTimeMillis();
		} else if ((action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) || action == -6
				|| action == -7) {
			if (System.currentTimeMillis() - 250 > lastKeyTime) {
				lastKeyTime = System.currentTimeMillis();
				currentScreen.onKey(keyCode, action);
			}
		} else {
			currentScreen.onKey(keyCode, action);
		}
		if (currentScreen.enabled) {
			app.refreshAll();
		}
	}

	private void closeKeyboard() {
		// Editing passes from inputField back to activePanel, and the screen lays out its content
		// again.
		textMode = false;
		currentScreen.markInactive();
		inputField.endEditing();
		activePanel.beginEditing();
		activePanel.deferred = true;
		app.refreshAll();
		currentScreen.onLayout();

	}

	private void handleOptionKey(final int keyCode) {
		switch (keyCode) {
		case -6:
		case Canvas.FIRE:

			// Accepting within 350 ms of opening the menu is dropped, so a -6 repeated right after
			// opening does not also select.
			if (System.currentTimeMillis() - 350 > lastKeyTime) {
				acceptOption(true);
			} else {
				break;
			}
			break;

		case Canvas.UP:
			if (selectedIndex > 0) {
				selectedIndex--;
				break;
			}

			else {
				break;
			}

		case Canvas.DOWN:
			if (selectedIndex < currentScreen.getCommands().length - 1) {
				selectedIndex++;
				break;
			}

			else {
				break;
			}
		case -7:

			cancelInput();
			break;
		}

	}

	public final void pointerPressed(final int x, final int y) {
		// The first pointer press switches GameMidlet.wideLayout on and, for a ScrollForm screen,
		// lays it out again; later presses skip this.
		if (!GameMidlet.wideLayout) {
			GameMidlet.wideLayout = true;
			if (currentScreen != null) {
				if (currentScreen instanceof ScrollForm) {
					((ScrollForm) currentScreen).relayout();
				}
			}
		}

		final long time = System.currentTimeMillis();
		if (System.currentTimeMillis() - GameMidlet.lastTime > 100 && acceptingInput) {
			inEvent = true;

			if (textMode) {
				handleKeyboardTap(x, y);
			} else {
				// Taps below bottomY act as soft keys: the left half sends -6 and the right half
				// -7, the same codes commandAction uses for confirm and cancel.
				if (y > bottomY) {
					if (x < GameMidlet.getScreenWidth() / 2) {
						handleKey(-6, -6);
					} else {
						handleKey(-7, -7);
					}

				} else {
					if (optionMode) {
						handlePointerOption(x, y);
					} else {
						currentScreen.onPointerPressed(x, y);
					}
				}
			}

			if (currentScreen.enabled) {
				app.refreshAll();
			}
			inEvent = false;
		}
	}

	private void handlePointerOption(final int x, final int y) {

		// A tap inside the option list picks the row under it; e.g. optionsTop 229, rowHeight 20
		// and y 255 give index 1. Any other tap cancels.
		if (x < currentScreen.menuWidth && y > optionsTop) {
			selectedIndex = (y - optionsTop) / rowHeight;
			acceptOption(true);
			return;
		}
		cancelInput();
	}

	private void handleKeyboardTap(final int x, final int y) {
		// Taps on or outside the panel border close the keyboard; inside, row and column come from
		// key height and width, e.g. panelX 10, keyWidth 20 and x 75 give column 3.
		if (x <= panelX || x >= panelX + panelWidth || y <= panelY || y >= panelY + panelHeight) {
			closeKeyboard();

		} else {
			final TextRenderer style = ScrollForm.defaultLayout.getSlot(false);
			final int row = (y - panelY) / (style.ascent);
			int column = (x - panelX) / keyWidth;

			if (keyboardType != 2 && keyboardType != 3 && keyboardType != 4 && keyboardType != 8) {
				// Row 4, columns 3 to 7 fall on the wide SPACE key. Columns 8 to 10 shift back by
				// 4 to reach ?, @ and !.
				if (row == 4 && column > 2 && column < 8) {
					inputText += " ";
				} else {
					// QWERTY keyboard
					if (row == 4 && column > 6) {
						column -= 4;
					}
					// '^' toggles upper case and '<-' deletes one character; other keys append,
					// lower-cased unless upperCase is on.
					if (keyboardKeys[row][column] == "^") {
						upperCase = !upperCase;

					} else if (keyboardKeys[row][column] == "<-") {
						if (inputText.length() > 0) {
							inputText = (inputText.substring(0, inputText.length() - 1));
						}
					} else {
						if (upperCase) {
							inputText += keyboardKeys[row][column];
						} else {
							inputText += keyboardKeys[row][column].toLowerCase();
						}
					}
				}
			} else {

				// 'C' deletes the last character, and on time or date pads first a trailing ':' or
				// '/', so "12:" becomes "1".
				if (row == 3 && column == 2) {
					if (inputText.length() > 0) {
						if (keyboardType == 4 && inputText.endsWith(":")) {
							inputText = inputText.substring(0, inputText.length() - 1);
						}
						if (keyboardType == 3 && inputText.endsWith("/")) {
							inputText = inputText.substring(0, inputText.length() - 1);
						}
						inputText = (inputText.substring(0, inputText.length() - 1));
					}
				} else {
					inputText += numpadKeys[row][column];
					// Each appended digit is normalized by the panel as a date in mode 3 or a time
					// in mode 4.
					if (activePanel.inputMode == 3) {

						inputText = activePanel.normalizeDate(inputText, false);
					} else if (activePanel.inputMode == 4) {
						inputText = activePanel.normalizeTime(inputText, false);
					}
				}
			}

			// Every change made inside the panel is finally passed through the screen's localize.
			inputText = currentScreen.localize(inputText);
		}

	}

	/**
	 * Called when the pointer is dragged over the Canvas (may not happen on some
	 * platforms).
	 */
	public final void pointerDragged(final int x, final int y) {
		final long time = System.currentTimeMillis();

		// Drags reach the screen only outside option mode and inside the content band between the
		// bars.
		if (!optionMode && (y > headerHeight && y < bottomY)) {
			currentScreen.onPointerDragged(x, y);

		}
	}

	/**
	 * Called when the pointer is released over the Canvas (may not happen on some
	 * platforms).
	 */
	public final void pointerReleased(final int x, final int y) {
		currentScreen.onPointerReleased(x, y);

	}

	public final void keyRepeated(final int i) {
		final long time = System.currentTimeMillis();

		if (repeatKeys) {
			keyPressed(i);
		}
	}

	public static void stopInput() {
		acceptingInput = false;
	}

	public static void startInput() {
		acceptingInput = true;
	}

	private static void openTextInput(final int kbType, final String text) {
		// Nothing changes unless menuEnabled is set; otherwise the keyboard appears on the next
		// paint with the given text and lower case.
		if (menuEnabled) {
			inEvent = true;

			keyboardType = kbType;
			inputText = text;
			upperCase = false;

			textMode = true;
		}
	}

	public static void open(final int keyboardType, final String displayedTitle, final ScrollForm target,
			final DateTimeField inputPanel) {
		// The displayedTitle argument becomes the initial typed text; the panels are set even when
		// menuEnabled is false.
		openTextInput(keyboardType, displayedTitle);
		activePanel = inputPanel;
		listPanel = target;
	}

	public final void commandAction(final Command c, final Displayable s) {
		// Cancel and confirm reuse handleKey with -7 and -6, and any other command is a
		// MenuCommand whose intValue goes to the screen.
		if (c == cancelCommand) {

			handleKey(-7, -7);
		} else if (c == confirmCommand) {

			handleKey(-6, -6);
		} else {

			currentScreen.onCommand(((MenuCommand) c).intValue);
		}
		app.refreshAll();
	}

	private static int getMenuOffsetX() {
		return menuOffsetX;
	}

	private static int getMenuOffsetY() {
		return menuOffsetY;
	}

	private static int getContentOffsetX() {
		return contentOffsetX;
	}

	private static int getContentOffsetY() {
		return contentOffsetY;
	}

	private static int getScrollOffsetX() {
		return scrollOffsetX;
	}

	private static int getScrollOffsetY() {
		return scrollOffsetY;
	}

	private static void setMenuHeight(final int height) {
		menuHeight = height;
	}

	private static int getMenuHeight() {
		return menuHeight;
	}

	public final void requestRedraw() {
		if (needsLayout) {
			resetRegion();
		}
		// Only wakes the refresher; painting happens on its thread.
		refresher.wake();
	}

	public final void markLayoutNeeded() {
		needsLayout = true;
	}

	public static long[] getRefreshTimes(final KeyboardCanvas instance) {
		// These accessors return the live arrays, so the Refresher reads and updates the canvas's
		// own slots.
		return instance.refreshTimes;
	}

	public static RefreshTask[] getRefreshTasks(final KeyboardCanvas instance) {
		return instance.refreshTasks;
	}

}
