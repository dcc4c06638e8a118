package unnamed;

/**
 * Told when a queued request fails.
 */
public interface RequestCallback {
	public abstract void onFailure(String reason);
}
