package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tell a friend (contact search, SMS) and About, through the started MIDlet. */
public class FriendJobTest {

	@BeforeClass
	public static void start() throws Exception {
		File contacts = File.createTempFile("contacts", ".txt");
		Writer w = new OutputStreamWriter(new FileOutputStream(contacts), "UTF-8");
		w.write("Hansen;Kari;Kari Hansen;+4791234567,+4722334455\nJohansen;Ola;;+4798765432\n");
		w.close();
		System.setProperty("contacts.file", contacts.getAbsolutePath());
		MidletDriver.start("friendjob");
	}

	/** Opens "Mer" and the popup row at the given index (0 Timer, 1 news, 2 about, 3 tell a friend). */
	private static void openMore(int row, String panel) throws InterruptedException {
		Thread.sleep(500); // lets a panel change end before the key
		MidletDriver.press("SOFT1");
		MidletDriver.waitFor("popup");
		((ItemList) child(MidletDriver.form(), ItemList.class, 0)).selectAt(0); // it keeps the last row
		for (int i = 0; i < row; i++)
			MidletDriver.press("DOWN");
		MidletDriver.press("SELECT");
		MidletDriver.waitFor(panel);
	}

	private static Object child(ScrollForm form, Class type, int n) {
		for (int i = 0; i < form.children.size(); i++)
			if (type.isInstance(form.children.elementAt(i)) && n-- == 0)
				return form.children.elementAt(i);
		throw new AssertionError("no " + type);
	}

	/** Waits until the dialog shows text, answers it with OK and waits for the form again. */
	private static void dismiss(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !text.equals(MessagePanelScreen.messageText); i++)
			Thread.sleep(50);
		assertEquals(text, MessagePanelScreen.messageText);
		MidletDriver.press("SOFT1");
		MidletDriver.waitFor("tellfriend");
	}

	private static void waitShown(ItemList list) throws InterruptedException {
		for (int i = 0; i < 100 && !list.shown; i++)
			Thread.sleep(50);
		assertTrue(list.shown);
	}

	/** Name search: empty name, no match, then a match picked and the invitation sent to its number. */
	@Test
	public void tellFriendFindsContactAndSendsSms() throws Exception {
		openMore(3, "tellfriend");
		ContactSearchForm form = (ContactSearchForm) ContentPanel.app.navigator.findPanel("tellfriend");
		FormField name = (FormField) child(form, FormField.class, 0);
		FormField number = (FormField) child(form, FormField.class, 1);
		ItemList list = (ItemList) child(form, ItemList.class, 0);
		assertTrue(name.shown);
		MidletDriver.press("DOWN");
		MidletDriver.press("SELECT");
		dismiss(Strings.letterRequired);

		name.setText("x");
		MidletDriver.press("UP");
		MidletDriver.press("SELECT");
		waitShown(list);
		assertFalse(list.active);
		assertEquals(1, list.items.length);

		name.setText("ka");
		MidletDriver.press("SELECT");
		waitShown(list);
		assertTrue(list.active);
		assertEquals(1, list.items.length);
		MidletDriver.press("DOWN");
		MidletDriver.press("SELECT");
		assertEquals("+4791234567", number.getText());
		assertEquals("contact lists left open", 0, javax.microedition.pim.PIM.openLists);
		MidletDriver.press("SELECT");
		dismiss(Strings.messageSent);
		assertEquals("+4791234567", org.microemu.cldc.sms.Connection.lastAddress);
		assertEquals(Strings.smsMessage, org.microemu.cldc.sms.Connection.lastText);
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("mainMenu");

		// the contact book fails: after the notice only the number field and its help are left
		System.setProperty("contacts.file", "/nonexistent/contacts.txt");
		openMore(3, "tellfriend");
		name.setText("ka");
		MidletDriver.press("DOWN");
		MidletDriver.press("SELECT");
		dismiss(ResourceLoader.pimNotSupported);
		Gauge nameHelp = (Gauge) child(form, Gauge.class, 0);
		Gauge numberHelp = (Gauge) child(form, Gauge.class, 1);
		assertFalse(nameHelp.shown || name.shown || list.shown);
		assertTrue(numberHelp.shown && number.shown);
		assertEquals(ResourceLoader.sendHelp, numberHelp.text);
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("mainMenu");
	}

	/** About shows the company text under its caption; back returns. */
	@Test
	public void aboutShowsCompanyText() throws Exception {
		openMore(2, "about");
		InfoScreen about = (InfoScreen) ContentPanel.app.navigator.findPanel("about");
		assertEquals(ResourceLoader.aboutCaption, about.message);
		assertEquals(ResourceLoader.aboutCompanyText, ((Gauge) child(about, Gauge.class, 0)).text);
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("mainMenu");
	}

	/** A number that fits its box stays where it starts when the caret is at its start. */
	@Test
	public void numberThatFitsStaysInPlaceWithTheCaretAtItsStart() {
		DateTimeField number = new DateTimeField();
		number.setText("4791234567");
		number.caret = 0; // LEFT moves it there on a phone with a clear key
		number.deferred = true;
		number.maxWidth = 10; // the box's left edge; the text starts after its padding
		number.textX = 15;
		final int[] x = { -1 };
		number.drawText(new Graphics() {
			public void drawString(String s, int px, int py, int anchor) {
				x[0] = px;
			}
		}, 0);
		assertEquals(15 + 3, x[0]); // after the caret
	}
}
