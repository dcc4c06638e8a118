// Stand-in for the JSR 75 PIM API's ContactList, which no Maven artifact serves.
package javax.microedition.pim;

/**
 * The phone's contact book.
 */
public interface ContactList extends PIMList {
}
