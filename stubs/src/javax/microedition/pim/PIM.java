// Stand-in for the JSR 75 PIM API's PIM class, the phone's contact book, which no Maven artifact
// serves; only the members the project calls. The contacts come from the UTF-8 file named by the
// system property "contacts.file", one contact a line:
//     Family;Given;Formatted;phone1,phone2
// Empty parts are left out; blank lines and lines starting with '#' are skipped. The phone numbers
// are the values of Contact.TEL. Without the property the contact book is empty.
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Entry point to the phone's PIM lists; only the contact list exists here.
 */
public abstract class PIM {

	public static final int CONTACT_LIST = 1;

	public static final int READ_ONLY = 1;

	private static final PIM instance = new PIM() {
	};

	/** Lists opened and not yet closed; the phone holds a handle for each. */
	public static int openLists;

	public static PIM getInstance() {
		return instance;
	}

	/**
	 * Opens the contact list, reading the contacts file anew. The mode is ignored: the list is
	 * never written.
	 */
	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		if (pimListType != CONTACT_LIST) {
			throw new PIMException("list type not supported: " + pimListType);
		}
		final Vector contacts = new Vector();
		String file = System.getProperty("contacts.file");
		if (file != null) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				try {
					for (String line; (line = in.readLine()) != null;) {
						if (line.trim().length() > 0 && !line.startsWith("#")) {
							contacts.addElement(new FileContact(line.split(";", -1)));
						}
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new PIMException("cannot read " + file + ": " + e);
			}
		}
		openLists++;
		return new ContactList() {
			public void close() {
				openLists--;
			}

			public Enumeration items() {
				return contacts.elements();
			}

			public boolean isSupportedField(int field) {
				return field == Contact.NAME || field == Contact.FORMATTED_NAME || field == Contact.TEL;
			}
		};
	}

	/**
	 * One line of the contacts file.
	 */
	private static final class FileContact implements Contact {
		// family, given, other, prefix, suffix: the five parts of a JSR 75 name
		private final String[] name = new String[5];
		private final String formatted;
		private final String[] tel;

		FileContact(String[] parts) {
			name[NAME_FAMILY] = part(parts, 0);
			name[NAME_GIVEN] = part(parts, 1);
			formatted = part(parts, 2);
			Vector numbers = new Vector();
			String[] list = parts.length > 3 ? parts[3].split(",") : new String[0];
			for (int i = 0; i < list.length; i++) {
				if (list[i].trim().length() > 0) {
					numbers.addElement(list[i].trim());
				}
			}
			tel = new String[numbers.size()];
			numbers.copyInto(tel);
		}

		/** Part i of the line, trimmed; null when missing or empty. */
		private static String part(String[] parts, int i) {
			String s = i < parts.length ? parts[i].trim() : "";
			return s.length() > 0 ? s : null;
		}

		public int countValues(int field) {
			if (field == TEL) {
				return tel.length;
			}
			if (field == FORMATTED_NAME) {
				return formatted != null ? 1 : 0;
			}
			if (field == NAME) {
				return name[NAME_FAMILY] != null || name[NAME_GIVEN] != null ? 1 : 0;
			}
			return 0;
		}

		/** Throws IndexOutOfBoundsException when the field has no value at index. */
		public String getString(int field, int index) {
			if (field == TEL) {
				return tel[index];
			}
			if (field != FORMATTED_NAME || index >= countValues(field)) {
				throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
			}
			return formatted;
		}

		/** Throws IndexOutOfBoundsException when the field has no value at index. */
		public String[] getStringArray(int field, int index) {
			if (field != NAME || index >= countValues(field)) {
				throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
			}
			return name.clone();
		}
	}
}
