/*
 * Searches the device contact list for contacts whose name starts with a query, ignoring case, and
 * writes each match as a display text and phone number pair into a caller-supplied table.
 * findMatches walks the contacts, and for each one that has a readable phone number it calls
 * addContactMatches, which tries the structured name first and then the formatted name. The static
 * pimAvailable and pimChecked flags cache whether the PIM classes exist and are shared by all
 * instances. A failed search clears pimAvailable.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public class ContactFinder {

    /**
     * Returns how many rows of results were filled, from 0 up to results.length, or -1 if any
     * exception escapes the walk. Rows are filled from index 0 with no gaps, and each contact adds
     * at most one row. progressForm may be null, in which case no progress is shown.
     */
    public final int findMatches(String substring, String results[][], ContactSearchForm progressForm) {
        int i = 0;
        int j = 0;
        ContactList contactlist = null;
        try {
            PIM pim = PIM.getInstance();
            // Opens the contact list read-only, as PIM.CONTACT_LIST and PIM.READ_ONLY. The list is
            // closed in the finally block whatever the outcome.
            contactlist = (ContactList) pim.openPIMList(1, 1);
            Enumeration enumeration = contactlist.items();
            String query = substring;
            do {
                // The search stops once the table is full, so a 25-row table never receives more
                // than 25 matches even if more contacts match.
                if (!enumeration.hasMoreElements() || i >= results.length) {
                    break;
                }
                Contact contact = (Contact) enumeration.nextElement();
                String phoneNumber = null;
                // Contacts whose first phone number can't be read are skipped, not treated as errors.
                try {
                    // 115 = Contact.TEL
                    phoneNumber = contact.getString(115, 0);
                } catch (Exception e) {
                }
                if (phoneNumber != null) {
                    i = addContactMatches(results, i, contactlist, contact, query, phoneNumber);
                }
                // j counts every contact examined, including those that have no phone number or do
                // not match.
                j++;
                // Progress is reported on the 1st, 11th, 21st and later contacts (j % 10 == 1), so
                // the form is not redrawn for every contact.
                if (progressForm != null && j % 10 == 1) {
                    progressForm.showCount(new Integer(j));
                }
            } while (true);
            return i;
        } catch (Exception exception) {
            // Once isPimSupported has cached its check, later calls to it return this false value.
            pimAvailable = false;
            return -1;
        } finally {
            if (contactlist != null) {
                try {
                    contactlist.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Writes at most one row at results[index] and returns index + 1 when the contact matches,
     * otherwise index unchanged. The caller guarantees that index < results.length. If the
     * structured name exists but does not match, the formatted name is still tried, so either name
     * can produce the match.
     */
    private static int addContactMatches(String results[][], int index,
            ContactList contactList, Contact contact, String query, String phoneNumber) {
        // 106 = Contact.NAME, 105 = Contact.FORMATTED_NAME
        if (((PIMList) contactList).isSupportedField(106)) {
            if (((PIMItem) contact).countValues(106) != 0) {
                String fields[] = ((PIMItem) contact).getStringArray(106, 0);
                if (fields != null) {
                    String forename = "";
                    String surname = "";
                    boolean found = false;
                    // The given name (index 1) is tested first, then the family name (index 0).
                    // The display text reads "given family - phoneNumber".
                    if (fields[1] != null) {
                        found = startsWithIgnoreCase(forename = fields[1], query);
                    }
                    if (fields[0] != null) {
                        // This puts a space between the given and family names only when a given
                        // name is present. For fields {"Smith", "Ann"}, query "sm" and phone
                        // "555", "Ann" does not match but "Smith" does, so the row reads "Ann
                        // Smith - 555".
                        if (forename.length() > 0) {
                            forename = new StringBuffer().append(forename).append(" ").toString();
                        }
                        surname = new StringBuffer().append(surname).append(fields[0]).toString();
                        if (!found) {
                            found = startsWithIgnoreCase(surname, query);
                        }
                    }
                    if (found) {
                        results[index][0] = new StringBuffer().append(forename).append(surname).append(" - ").append(phoneNumber).toString();
                        results[index][1] = phoneNumber;
                        index++;
                        return index;
                    }
                }
            }
        }
        if (((PIMList) contactList).isSupportedField(105)
                && ((PIMItem) contact).countValues(105) != 0) {
            String formattedName = ((PIMItem) contact).getString(105, 0).trim();
            // The prefix "No name " is removed before matching, so contacts stored under that
            // prefix are matched on the text that follows it.
            if (formattedName.startsWith("No name ")) {
                formattedName = formattedName.substring("No name ".length());
            }
            // A formatted name that is empty after trimming never produces a row.
            if (formattedName != null && formattedName.length() > 0
                    && startsWithIgnoreCase(formattedName, query)) {
                results[index][0] = new StringBuffer().append(formattedName).append(" - ").append(phoneNumber).toString();
                results[index][1] = phoneNumber;
                index++;
            }

        }
        return index;
    }

    /**
     * The comparison upper-cases both strings, so "ann" matches "Annabel". An empty substring
     * would match every value.
     */
    private static boolean startsWithIgnoreCase(String value, String substring) {
        return value.toUpperCase().startsWith(substring.toUpperCase());
    }

    /**
     * The class probe runs only on the first call, and the result is cached in the static flags.
     * Any Throwable, not only ClassNotFoundException, counts as no support.
     */
    public final boolean isPimSupported() {
        if (!pimChecked) {
            try {
            	Class.forName("javax.microedition.pim.PIM");
                pimAvailable = true;
            } catch (Throwable e) {
                pimAvailable = false;
            }
            pimChecked = true;
        }
        return pimAvailable;
    }

    private static boolean pimAvailable;
    private static boolean pimChecked = false;
}
