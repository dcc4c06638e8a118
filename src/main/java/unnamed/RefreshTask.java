package unnamed;

/**
 * A task that the canvas runs each time it is due (KeyboardCanvas.addRefreshTask).
 */
public interface RefreshTask {
    /**
     * @return the time, in ms, at which it is due again.
     */
    public abstract long tick();
}
