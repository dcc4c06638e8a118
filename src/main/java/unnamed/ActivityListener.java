package unnamed;

/**
 * Told of user or timer activity, for example to keep the backlight on while a timer runs.
 */
public interface ActivityListener {
	public abstract void onActivity(int level);
}
