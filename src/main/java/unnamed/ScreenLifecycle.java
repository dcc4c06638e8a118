package unnamed;

/**
 * Pair of no-argument callbacks, onShow and onHide2.
 */
public interface ScreenLifecycle {
    void onShow();
    void onHide2();
}
