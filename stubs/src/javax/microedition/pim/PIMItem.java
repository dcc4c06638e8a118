// Stand-in for the JSR 75 PIM API's PIMItem, which no Maven artifact serves; only the members the
// project calls.
package javax.microedition.pim;

/**
 * One entry of a PIM list.
 */
public interface PIMItem {

	/**
	 * Returns how many values the field holds.
	 */
	int countValues(int field);

	/**
	 * Returns value index of a string field.
	 */
	String getString(int field, int index);

	/**
	 * Returns value index of a string-array field.
	 */
	String[] getStringArray(int field, int index);
}
