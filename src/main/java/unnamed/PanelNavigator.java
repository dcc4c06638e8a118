package unnamed;

import java.util.Stack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Overlay manager for the application
 *
 */
public final class PanelNavigator{

    /**
     * There is one history stack per index. Each entry is the Object[]{panel name, data, data2}
     * that was also set as that panel's payload. stackFlags[i] records whether the last display on
     * stack i pushed an entry.
     */
    private Stack[] panelStacks;
    private boolean[] stackFlags;
    private int currentStack = 0;  //current stack index

    public ContentPanel[] panels = null;  //registered Panels

    private GameMidlet owner;

    private int eventCount = 0;  //event count

    private String rootName = ""; //default overlay name

    private Object rootData = null; //start data

    public UsageStats usageStats;  //UsageStats

    //transition object
    private Tween transition;

    //transition variables
    private boolean transitioning;

    //display queue
    private Object[] displayQueue = new Object[5];
    /**
     * displayQueue is a ring of five, and queueHead is where the next entry goes. When the head
     * catches up with the tail, an entry is overwritten and this is only logged.
     */
    private int queueHead = 0;
    private int queueTail = 0;

    /**
     * Constructor
     *
     * @param owner Midlet
     *
     */
    public PanelNavigator(GameMidlet owner){
        this.currentStack = 0;
        this.owner = owner;
        // Starts with one stack and an empty root name.
        resetStacks(1, "", null);
        usageStats = new UsageStats();
    }

    /**
     * Reset stacks
     *
     * @param numStacks - number of stacks
     * @param initialPanel - default panel
     * @param param - parameter to send
     *
     */
    private void resetStacks(int numStacks, String initialPanel, Object param){
        panelStacks = new Stack[numStacks];
        stackFlags = new boolean[numStacks];
        for(int i = 0; i < numStacks; i++){
            panelStacks[i] = new Stack();
            stackFlags[i] = false;
        }
        rootName = initialPanel;
        rootData = param;
    }

    /**
     * Add new registered panel
     *
     * @param panel - Panel
     *
     */
    public final void addPanel(ContentPanel panel){
        // The array grows by one per call. Duplicate ids are only logged, both panels stay
        // registered, and findPanel returns whichever was registered first. panelNames and
        // panelIds are read with the same index, so they must be the same length.
        if (panels != null) {
            ContentPanel[] newPanels = new ContentPanel[panels.length + 1];
            System.arraycopy(panels, 0, newPanels, 0, panels.length);
            panels = newPanels;
        }
        else {
            panels = new ContentPanel[1];
        }
        panels[panels.length - 1] = panel;
        for(int i = 0; i < panels.length; i++){
            for(int k = 0; k < panels[i].panelIds.length; k++){
                for(int j = 0; j < panel.panelIds.length; j++){
                    if (panel != panels[i] && panel.panelIds[j].equals(panels[i].panelIds[k]))
                        System.err.println("Found duplicate panel id: " + panel.panelIds[j] + " for panel " + panel.panelNames[j]);
                }
            }
        }
    }

    /**
     * Show panel with name id
     *
     * @param panelName Panel Name
     *
     */
    public final void showPanel(String panelName){
        showPanelWithData(panelName,  null);
    }

    /**
     * Show panel with data
     *
     * @param panelName Panel Name
     * @param data Panel data
     *
     */
    public final void showPanelWithData(String panelName, Object data){
        showPanelStacked(panelName, data, true);
    }

    /**
     * Show panel stacked
     *
     * @param panelName Panel Name
     * @param data Panel data
     * @param saveToStack if the current panel should be saved to stack
     *
     */
    public final void showPanelStacked(String panelName, Object data, boolean saveToStack){
        ContentPanel curPanel = findPanel(panelName);
        // The current screen is taken before the switch. The new panel gets it as data and gets
        // the caller's data as data2.
        Object x = ContentPanel.currentScreen();
        // This must run before displayPanel clears the outgoing payload, or the outgoing panel's
        // content would not be saved.
        saveCurrentState();
        displayPanel(panelName, x, data, saveToStack, curPanel);
    }

    /**
     * Show panel (internal)
     *
     * @param panelName Panel Name
     * @param data Panel data
     * @param data2 Panel data2
     * @param saveToStack if the current panel should be saved to stack
     *
     */
    private void showPanelInternal(String panelName, Object data, Object data2, boolean saveToStack){
        ContentPanel curPanel = findPanel(panelName);

        // Used when going back. The stored data and data2 are passed as they were, and the current
        // state is not saved first.
        displayPanel(panelName, data, data2, saveToStack, curPanel);
    }

    /**
     * Replace current panel with panel with id - panelName
     *
     * @param panelName Panel Name
     * @param data Panel data
     *
     */
    public final void replacePanel(String panelName, Object data){
        // get canvas
        GameMidlet.getCurrentState().ensureGraphics();

        // Shows the panel as an overlay above the current root panel, which is the current screen,
        // or its parent if the screen is itself an overlay. The history stack is not changed.
        synchronized (GameMidlet.getCurrentState() ) {
            // the new panel keeps the current root panel as its parent
            ContentPanel inactivePanel = KeyboardCanvas.currentScreen;
            ContentPanel nextPanel;
            if (KeyboardCanvas.currentScreen.parent != null){
                inactivePanel = KeyboardCanvas.currentScreen.parent;
                KeyboardCanvas.currentScreen.markInactive();
                KeyboardCanvas.currentScreen.markActive();
                KeyboardCanvas.currentScreen.markIdle();
            }

            // new panel
            nextPanel = findPanel(panelName);
            nextPanel.parent = inactivePanel;
            nextPanel.parent.markInactive();
            nextPanel.setup(panelName, null, data);

            GameMidlet.getCurrentState().show(nextPanel);

            nextPanel.markPending();
            nextPanel.markReady();
            KeyboardCanvas.startInput();
        }

        // post drawing requests
        owner.refreshAll();
    }
    public final void onPanelClosed(String panelName){
        // Closing is ignored unless the named panel is the one on screen.
        if (!panelName.equals(KeyboardCanvas.currentScreen.currentPanel))
            return;
        popOverlay();
    }

    public final void popOverlay(){
        // Only overlays have a parent, so with none this does nothing.
        if (KeyboardCanvas.currentScreen.parent == null)
            return;
        GameMidlet.getCurrentState().ensureGraphics();

        synchronized (GameMidlet.getCurrentState() ) {
            //hide current panel
            KeyboardCanvas.currentScreen.markInactive();
            KeyboardCanvas.currentScreen.markActive();

            //panel being closed
            ContentPanel nextPanel = KeyboardCanvas.currentScreen;

            // return to the parent panel
            GameMidlet.getCurrentState().show(KeyboardCanvas.currentScreen.parent);
            KeyboardCanvas.currentScreen.markReady();
            KeyboardCanvas.startInput();
            KeyboardCanvas.currentScreen.parent = null;
            nextPanel.markIdle();
        }
    }
    /**
     * Display panel
     *
     * @param panelName Panel Name
     * @param data Panel data
     * @param data2 Panel data2
     * @param saveToStack if the current panel should be saved to stack
     * @param currentPanel - CurrentContentPanel
     *
     */
    private void displayPanel(String panelName, Object data, Object data2, boolean saveToStack, ContentPanel currentPanel){
        //enqueue drawing when transitioning
        if (transitioning) {
            // While a transition runs, requests are queued instead of shown.
            enqueueDisplay(panelName, data, data2, saveToStack, currentPanel);
            return;
        }

        // get canvas
        GameMidlet.getCurrentState().ensureGraphics();

        synchronized (GameMidlet.getCurrentState() ) {
            // deactivate the current panel
            if (KeyboardCanvas.currentScreen != null){
                // Clearing the payload makes saveCurrentState skip this panel later.
                KeyboardCanvas.currentScreen.payload = null;
                KeyboardCanvas.currentScreen.markInactive();
                KeyboardCanvas.stopInput();
                if (KeyboardCanvas.currentScreen.parent != null)
                    KeyboardCanvas.currentScreen.parent.markInactive();
            }

            // create new state
            currentPanel.payload = new Object[]{panelName, data, data2};
            this.eventCount++;

            // add new state
            if (saveToStack)
                panelStacks[currentStack].addElement(currentPanel.payload);
            // The pushed entry is the same array as the panel's payload, so a later write to
            // payload[1] by saveCurrentState also updates the stored entry.
            currentPanel.setup(panelName, data, data2);

            // start transition
            if (transition != null) {
                // With a transition set, the outgoing panel is not idled and the new panel is not
                // shown here.
                transitioning = true;
            }
            else {
                // prepare to display
                if (KeyboardCanvas.currentScreen != null){
                    KeyboardCanvas.currentScreen.markActive();
                    KeyboardCanvas.currentScreen.markIdle();
                    if (KeyboardCanvas.currentScreen.parent != null){
                        KeyboardCanvas.currentScreen.parent.markActive();
                        KeyboardCanvas.currentScreen.parent.markIdle();
                    }
                }
                GameMidlet.getCurrentState().show(currentPanel);
                currentPanel.markPending();
                currentPanel.markReady();
                KeyboardCanvas.startInput();
                owner.refreshAll();
            }
            usageStats.openKey(currentPanel, panelName);
        }

        // store the listen flag for the stack
        stackFlags[currentStack] = saveToStack;
        System.gc();
    }

    /**
     * Enqueue display
     *
     * @param panelName Panel Name
     * @param data Panel data
     * @param data2 Panel data2
     * @param saveToStack if the current panel should be saved to stack
     * @param currentPanel CurrentContentPanel
     *
     */
    private void enqueueDisplay(String panelName, Object data, Object data2, boolean saveToStack, ContentPanel currentPanel){
        // An entry holds the same five values as the displayPanel arguments, with saveToStack
        // boxed.
        displayQueue[queueHead] = new Object[]{panelName, data, data2, new Boolean(saveToStack), currentPanel};
        queueHead = (queueHead + 1) % displayQueue.length;
        if (queueHead == queueTail)
            System.out.println("Overrun in display queue!");
    }

    /**
     * Save current panel state
     */
    private void saveCurrentState(){
        // boundary condition
        if (panelStacks[currentStack].isEmpty())
            return;

        // check params
        if (KeyboardCanvas.currentScreen == null || KeyboardCanvas.currentScreen.payload == null)
            return;

        // update state
        KeyboardCanvas.currentScreen.payload[1] = KeyboardCanvas.currentScreen.getContent();
    }

    /**
     * Pop panel stack to index
     *
     * @param popTo Panel index
     *
     */
    public final void popTo(int popTo){
        // boundary check
        if (panelStacks[currentStack].size() == 0 && popTo == -1)
            return;

        // drop to index
        if (popTo < 0) {
            // A negative value drops that many entries from the top. A value from 0 to size - 1
            // keeps that many entries, and larger values leave the stack as it is. Example: with 4
            // entries, popTo(-1) leaves 3 and popTo(2) leaves 2.
            Stack stack = panelStacks[currentStack];
            int newSize = stack.size() + popTo;
            stack.setSize(newSize);
        }
        else if (popTo < panelStacks[currentStack].size()) {
            panelStacks[currentStack].setSize(popTo);
        }

        //trim the stack
        panelStacks[currentStack].trimToSize();
    }

    /**
     * Find panel by id
     *
     * @param panelName Panel Name
     *
     */
    public final ContentPanel findPanel(String panelName){
        // Returns the first panel that lists the name. With no match it logs all registered names
        // and ids and returns null.
        for(int i = 0; i < panels.length; i++){
            if (panels[i] != null && panels[i].panelNames != null)
                for(int j = 0; j < panels[i].panelNames.length; j++){
                    if (panelName.equals(panels[i].panelNames[j]))
                        return panels[i];
                }
        }

        System.err.println("Unable to find panel: " + panelName);
        System.err.println("Registered panels:");
        for(int i = 0; i < panels.length; i++)
            if (panels[i] != null && panels[i].panelNames != null)
                for(int j = 0; j < panels[i].panelNames.length; j++)
                    System.err.println(panels[i].panelNames[j] + " (" + panels[i].panelIds[j] + ")");
        return null;
    }

    /**
     * Go back
     *
     */
    public final boolean goBack(){
        // At the root, meaning no entries or one entry that the last display pushed, back quits on
        // stack 0, resets any other stack to its root panel, and returns false. Otherwise the
        // previous state is shown and true is returned.
        if(panelStacks[currentStack].size() <= 1 &&(panelStacks[currentStack].size() != 1 || stackFlags[currentStack])){
            if(currentStack == 0)
                owner.requestQuit();
            else{
                clearStack();
                showPanelWithData(rootName, rootData);
            }
            return false;
        }
        else{
            restorePrevious();

            return true;
        }
    }

    /**
     * Restore previous state
     *
     */
    private void restorePrevious(){
        // drop last state if the overlay is backed
        if (stackFlags[currentStack])
            panelStacks[currentStack].pop();
        // If the last display pushed its own entry, that entry is popped first so peek yields the
        // one beneath it.
        Object[] previousState = (Object[]) panelStacks[currentStack].peek();

        // show panel
        showPanelInternal((String)previousState[0], previousState[1], previousState[2], false);

        // showPanelInternal built a fresh payload. Pointing it back at the stack entry lets
        // saveCurrentState update that entry, and the flag set next makes the following back pop
        // it.
        KeyboardCanvas.currentScreen.payload = (Object[])panelStacks[currentStack].peek();

        // set flag
        stackFlags[currentStack] = true;
    }

    /**
     * Clear stack
     *
     */
    public final void clearStack(){
        // Only the current stack is replaced.
        panelStacks[currentStack].removeAllElements();
        panelStacks[currentStack] = null;
        panelStacks[currentStack] = new Stack();
    }

    /**
     * Send command
     *
     * @param commandName Command name
     *
     */
    public final void sendCommand(String commandName){
        // The owner sees every command first. Only if it returns false are quitnow, back and
        // request handled here, and any other name opens the panel of that name.
        dispatchCommand(commandName,  null);
    }

    /**
     * Distribute command
     *
     * @param commandName Command name
     * @param parameter Parameter
     *
     */
    private void dispatchCommand(String commandName, Object parameter){
        // dispatch to midlet
        if (owner.onCustomEvent(commandName, parameter))
            return;

        // command dispatch
        if (commandName.equals("quitnow"))
            ContentPanel.app.requestQuit();
        else if (commandName.equals("back"))
            goBack();
        else if (commandName.equals("request")){
            // The parameter must be a String for platformRequest. A ConnectionNotFoundException is
            // only printed.
            try{
                ( (MIDlet)ContentPanel.app).platformRequest((String)parameter);
            }
            catch (ConnectionNotFoundException e){
                e.printStackTrace();
            }
        }
        else {
            // push panel
            showPanelWithData(commandName,  parameter);
        }
    }

    /**
     * Check is transition is done
     *
     */
    public final boolean isTransitionDone(){
        // With no transition set, it counts as done.
        if (transition != null)
            return transition.isFinished();
        else
            return true;
    }
}
