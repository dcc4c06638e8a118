package unnamed;

/**
 * Receives a changed value.
 *
 */
public interface ValueListener{
    /**
     * Called with the changed value and an int priority.
     */
    public void onValueChanged(Object value, int priority);
}
