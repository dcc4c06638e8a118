package unnamed;

/**
 * Result of an SMS send: onSent on success, onSendFailed on failure.
 */
public interface SendListener {
    void onSent();
    void onSendFailed();
}
