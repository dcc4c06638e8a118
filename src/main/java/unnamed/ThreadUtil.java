package unnamed;

public final class ThreadUtil {

	/**
	 * Returns immediately after printing the stack trace; it never blocks or waits.
	 */
	public static void printStackTrace() {
		try {
			// The null receiver always throws, so this prints the caller's stack trace.
			Object obj = null;
			obj.wait();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
