package unnamed;

/**
 * Pair of no-argument callbacks, onFocus and onBlur.
 */
public interface FocusListener {
    void onFocus();
    void onBlur();
}
