// Stand-in for the JSR 75 PIM API's PIMException, which no Maven artifact serves.
package javax.microedition.pim;

/**
 * Thrown when a PIM list cannot be opened or read.
 */
public class PIMException extends Exception {

	public PIMException(String message) {
		super(message);
	}
}
