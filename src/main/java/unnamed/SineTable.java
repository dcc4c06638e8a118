package unnamed;

/**
 * Integer sine for the easing curves.
 */
public final class SineTable {

	/**
	 * Returns sin(degrees) times 1000 for 0 to 180 degrees, by Bhaskara's approximation, which
	 * is within 2 of the exact value. For example, 30 gives 500 and 90 gives 1000.
	 */
	public static int sin(int degrees) {
		int p = degrees * (180 - degrees);
		return 4000 * p / (40500 - p);
	}
}
