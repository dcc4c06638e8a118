package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for screens ("panels") driven by the midlet's navigator. It holds parallel arrays of
 * localized panel names and internal ids, one row of menu commands, and a small state field that
 * moves from IDLE to LOADING on setup, then to PENDING and READY. Shared message dialogs are
 * opened and closed through the static midlet's navigator, keyed by the panel name
 * "gekkoMessagePanel". Subclasses override the empty key, pointer, layout and paint hooks.
 */
public abstract class ContentPanel {
  public String[] panelNames = null;
  public String[] panelIds;
  public String currentPanel;
  private MenuCommand[][] commandRows;
  private int commandRow;
  public Object[] payload = null;
  /**
   * This is static, so each constructor that takes a midlet replaces the one instance shared by
   * all panels and by the static message helpers.
   */
  public static GameMidlet app;
  public int menuWidth;
  public int scrollOffset = 0;
  public int selectedIndex = 0;
  public ContentPanel parent = null;
  public String title = "";
  public String subtitle = "";
  public String hint = "";
  public String footer = "";
  public String status = "";
  public String message = "";
  public boolean enabled = true;
  public boolean visible = true;
  public boolean active = true;
  public boolean hasCommands = false;
  public volatile String pendingText = "";
  private int state = IDLE;
  /**
   * State codes: IDLE 1, LOADING 2, PENDING 3, READY 4; see setup and the mark methods for the
   * transitions.
   */
  private static final int IDLE = 1, LOADING = 2, PENDING = 3, READY = 4;

  public ContentPanel() {}

  public ContentPanel(GameMidlet midlet, int presetKey) {
    app = midlet;
    hasCommands = false;
  }

  public ContentPanel(GameMidlet midlet) {
    app = midlet;
  }

  public void setPanelNames(String[] localized, String[] keys) { // maps a localized name to an internal key
    // A second call only prints a warning and then replaces both arrays.
    if (this.panelNames != null) {
      System.err.println("Warning: don't initialize twice - ContentPanel.setPanelNames: " + localized[0]);
    }
    // Index i of localized is the display name for id i in keys.
    if (localized.length != keys.length) {
      throw new IllegalArgumentException("There must be exactly one panel name per panel id");
    }
    panelIds = keys;
    panelNames = localized;
  }

  public void onHide() {}

  /**
   * Closes the shared message panel if it is the one on screen.
   */
  public static void closeMessage() {
    app.navigator.onPanelClosed("gekkoMessagePanel");
  }

  public final void showMessage(String title, String body, String action, int type) {
    // Shows the message with no listener and no chain object attached.
    showMessageWithCallback(title, body, action, null, null);
  }

  public static void showMessageWithCallback (String title, String body, String action, ValueListener target, Object chain) {
    // The payload order is title, body, action, target, chain.
    app.navigator.replacePanel("gekkoMessagePanel", new Object[]{title, body, action, target, chain});
  }

  public final void computeMenuWidth() {
    // The result is the widest label of the current command row, measured with the default
    // layout's normal font, plus 10. For example, labels 30 and 42 wide give 52. setCommands must
    // have supplied rows first.
    menuWidth = 0;

    for (int i = 0; i < commandRows[commandRow].length; ++i) {
      TextRenderer layout;
      if ((layout = ScrollForm.defaultLayout.getSlot(false)).measureText(commandRows[commandRow][i].getLabel()) > menuWidth) {
        menuWidth = layout.measureText(commandRows[commandRow][i].getLabel());
      }
    }
    menuWidth += 10; // padding
  }

  public void setCommands(MenuCommand[] commands) {
    if (commands != null) {
      // A null argument keeps any earlier rows. Otherwise the array becomes the only row, row 0.
      commandRows = new MenuCommand[][]{commands};
    }

    hasCommands = commandRows != null;
    // If this panel is on screen, the current state rebuilds its commands at once.
    if (KeyboardCanvas.currentScreen == this) {
      GameMidlet.getCurrentState().rebuildCommands();
    }
  }

  public final void resetRow() {
    commandRow = 0;
  }

  public final MenuCommand[] getCommands() {
    return commandRows[commandRow];
  }

  public void onCommand(int index) {}

  public void paintPanel(Graphics g, int width, int available, Rect clip) {}

  public void onKeyAction(int keyCode, int action) {
    // Any key action moves the panel to READY.
    markReady();
  }

  public void onPointerPressed(int x, int y) {}
  public void onPointerDragged(int x, int y) {}
  public void onPointerReleased(int x, int y) {}

  public String localize(String str) { // maps an internal key to a localized name
    return str;
  }

  public void onLayout() {}
  public void onKey(int keyCode, int action) {}
  public static Object currentScreen() { return null; }

  public Object getContent() {
    return null;
  }

  public void setup(String key, Object arg1, Object persistentData) {
    currentPanel = key;
    // Starting a panel records its key and puts it in LOADING.
    state = LOADING;
  }

  public void markPending() { state = PENDING; }

  public void markReady() { state = READY; }

  /**
   * markInactive sets the same PENDING state as markPending, and markActive the same LOADING state
   * as setup.
   */
  public void markInactive() { state = PENDING; }

  public final void markActive() { state = LOADING; }

  public void markIdle() { state = IDLE; }

  public final boolean isReady() { return state == READY; }

  public final boolean isPanel(String key) {
    // key must not be null; a null currentPanel just gives false.
    return key.equals(currentPanel);
  }
}
