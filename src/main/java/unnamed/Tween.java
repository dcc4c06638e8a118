/*
 * Interpolates an integer from a start value to an end value over duration milliseconds, counted
 * from the clock time start() records; the constructors and set() call start(), and currentValue()
 * samples the curve chosen by mode.
 */
package unnamed;

public final class Tween {

	public static final int LINEAR = 0;
	public static final int FLUTTER2 = 1;
	public static final int FLUTTER3 = 2;
	public static final int POWER2 = 3;
	private int mode;
	public int duration;
	private int from;
	private int to;
	public long time;

	public Tween(final int mode, final int duration, final int startValue, final int endValue) {
		this.mode = mode;
		this.duration = duration;
		this.from = startValue;
		this.to = endValue;

		start();
	}

	public Tween(final int mode, final int duration) {
		this(mode, duration, 0, 100);
	}

	public final void set(final int mode, final int duration, final int startValue, final int endValue) {
		this.mode = mode;
		this.duration = duration;
		from = startValue;
		to = endValue;

		start();
	}

	public final void start() {
		this.time = System.currentTimeMillis();
	}

	private int valueAt(final long t) {
		int n = 0;
		// Elapsed time is capped at duration, and duration must be nonzero; e.g. 0 to 100 over 200
		// ms sampled at 50 ms gives 25 for LINEAR and 6 for POWER2.
		final int x = (int) Math.min(t - time, duration);

		switch (mode) {
		case LINEAR:
			n = from + ((to - from) * x) / duration;
			break;

		case FLUTTER2:
			n = from + ((to - from) * SineTable.sin((90 * x) / duration)) / 1000;
			break;

		case FLUTTER3:
			// FLUTTER3 holds the start value for the whole duration.
			n = from;
			break;

		case POWER2:
			n = from + ((to - from) * x * x) / (duration * duration);
			break;
		}

		return n;
	}

	public final int currentValue() {
		return valueAt(System.currentTimeMillis());
	}

	public final boolean isFinished() {
		if (System.currentTimeMillis() >= time + duration)
			return true;
		return false;
	}
}
