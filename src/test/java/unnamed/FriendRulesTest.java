/*
 * Tests ContactFinder and SmsSender directly, without starting the MIDlet, pointing them at
 * temporary files through the contacts.file and sms.outbox system properties. find() flattens the
 * match rows into one string for comparison. The last test covers the star key in DateTimeField's
 * number input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Test;

/** The rules under tell a friend: ContactFinder's name match and SmsSender's failure report. */
public class FriendRulesTest {

	/**
	 * Shared by every test, so anything the finder keeps between calls, such as its isPimSupported
	 * answer, carries from one test to the next.
	 */
	private static final ContactFinder finder = new ContactFinder();

	private static File contacts(String lines) throws Exception {
		File f = File.createTempFile("contacts", ".txt");
		f.deleteOnExit();
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(lines);
		w.close();
		return f;
	}

	/** Rows for the query as "text|number", "; " between them. */
	private static String find(String query) {
		String[][] rows = new String[25][2];
		int n = finder.findMatches(query, rows, null);
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < n; i++)
			b.append(i > 0 ? "; " : "").append(rows[i][0]).append('|').append(rows[i][1]);
		return b.toString();
	}

	@Test
	public void matchesPrefixOfGivenFamilyOrFormattedName() throws Exception {
		// Lines read as family;given;formatted;numbers. The results show one row per contact using
		// only its first number, a case-insensitive prefix match on each name, no match on a later
		// word of the formatted name ("åse"), and no row for a contact with no number even though
		// "nils" fits both its names.
		System.setProperty("contacts.file", contacts("Hansen;Kari;Kari Hansen;+4791234567,+4722334455\n"
				+ "Johansen;Ola;;+4798765432\n;;Tante \u00C5se;+4740112233\nNilsen;Nils;;\n").getAbsolutePath());
		assertEquals("Kari Hansen - +4791234567|+4791234567", find("kar"));
		assertEquals("Ola Johansen - +4798765432|+4798765432", find("JOH"));
		assertEquals("Tante \u00C5se - +4740112233|+4740112233", find("tante"));
		assertEquals("", find("\u00E5se"));
		assertEquals("", find("nils"));
	}

	@Test
	public void failingContactBookGivesMinusOneAndTurnsSearchOff() throws Exception {
		System.setProperty("contacts.file", new File("/nonexistent/contacts.txt").getPath());
		finder.isPimSupported(); // the form asks first; the answer is kept
		assertEquals(-1, finder.findMatches("a", new String[25][2], null));
		assertFalse(finder.isPimSupported());
	}

	@Test
	public void failedSendIsReportedAsBlur() throws Exception {
		// The temporary file is deleted and made again as a directory of the same name.
		File dir = File.createTempFile("outbox", "");
		dir.delete();
		dir.mkdir();
		System.setProperty("sms.outbox", dir.getPath()); // a directory cannot be written: send throws
		final StringBuffer calls = new StringBuffer();
		new SmsSender().send(new SendListener() {
			public void onSent() {
				calls.append("sent");
			}

			public void onSendFailed() {
				calls.append("failed");
			}
		}, "+4791234567", "hei");
		// The result comes back through the listener, so this polls for up to five seconds.
		for (int i = 0; i < 100 && calls.length() == 0; i++)
			Thread.sleep(50);
		// Cleared before the assertion so a failure does not leave the property set for later
		// tests.
		System.clearProperty("sms.outbox");
		assertEquals("failed", calls.toString());
	}

	@Test
	public void starInTheNumberFieldLeavesTheCaretWhereItWas() {
		DateTimeField number = new DateTimeField();
		number.inputMode = 2;
		number.setText("1234");
		number.caret = 2; // LEFT moves it there on a phone with a clear key
		number.handleKey('*', 0);
		number.handleKey('5', 0);
		// The star added nothing and left the caret at 2, so '5' went in between "12" and "34".
		assertEquals("12534", number.text);
	}
}
