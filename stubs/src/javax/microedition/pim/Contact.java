// Stand-in for the JSR 75 PIM API's Contact, which no Maven artifact serves; only the field ids the
// contacts file supplies.
package javax.microedition.pim;

/**
 * A contact in the phone's contact book.
 */
public interface Contact extends PIMItem {

	/** The formatted name, a string. */
	int FORMATTED_NAME = 105;

	/** The structured name, a string array. */
	int NAME = 106;

	/** A phone number, a string. */
	int TEL = 115;

	/** Index of the family name in NAME. */
	int NAME_FAMILY = 0;

	/** Index of the given name in NAME. */
	int NAME_GIVEN = 1;
}
