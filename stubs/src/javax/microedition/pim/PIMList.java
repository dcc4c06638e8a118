// Stand-in for the JSR 75 PIM API's PIMList, which no Maven artifact serves; only the members the
// project calls.
package javax.microedition.pim;

import java.util.Enumeration;

/**
 * A list of PIM items, here the contacts read from the contacts file.
 */
public interface PIMList {

	/**
	 * Returns every item in the list.
	 */
	Enumeration items() throws PIMException;

	/**
	 * Tells whether items of this list can hold the given field.
	 */
	boolean isSupportedField(int field);

	/**
	 * Closes the list and frees the phone's handle for it.
	 */
	void close() throws PIMException;
}
