/*
 * Drives the started MIDlet by key presses, as a user would, to reach the pasta timer and check
 * its count-down, its stop, and the resume row that stopping adds. The two static helpers open the
 * timer list and pick a row; TimerRulesTest reuses them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.list;
import static unnamed.MidletDriver.text;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pasta cooking timer as a user runs it, through the started MIDlet. */
public class TimerJobTest {

	@BeforeClass
	public static void start() throws Exception {
		MidletDriver.start("timerjob");
	}

	/** "Mer" → "Timer" from the main menu; shows the panel it leads to. */
	static void openTimerItem(String panel) throws Exception {
		Thread.sleep(500);
		MidletDriver.press("SOFT1");
		MidletDriver.waitFor("popup");
		// Steps down the popup menu until the selected row's text is "timerpanel".
		while (!"timerpanel".equals(((NamedItem) list().getSelectedItem()).text))
			MidletDriver.press("DOWN");
		MidletDriver.press("SELECT");
		MidletDriver.waitFor(panel);
	}

	/** Picks the pasta row cooking that many seconds and returns the timer panel it opens. */
	static TimerPanel choose(int seconds) throws Exception {
		while (((PastaTypeItem) list().getSelectedItem()).seconds != seconds)
			MidletDriver.press(list().selectedIndex == list().items.length - 1 ? "UP" : "DOWN");
		MidletDriver.press("SELECT");
		MidletDriver.waitFor("timerpanel");
		return (TimerPanel) KeyboardCanvas.currentScreen;
	}

	@Test
	public void choosePastaCountDownStopAndContinueOffered() throws Exception {
		openTimerItem("pasta");
		assertEquals(19, list().items.length);
		assertEquals("Bavette (8 min.)", text(list().items[0]));
		TimerPanel timer = choose(180);
		assertEquals("03:00", timer.timerView.formatTime());
		assertEquals("Start", timer.leftLabel);

		MidletDriver.press("SOFT1");
		assertEquals("Stopp", timer.leftLabel);
		// After 2.2 s of running from 180, at most 178 seconds can be left; the lower bound leaves
		// room for a slow machine.
		Thread.sleep(2200);
		int left = timer.timerView.remainingSeconds();
		assertTrue("remaining " + left, left <= 178 && left > 170);

		MidletDriver.press("SOFT1");
		MidletDriver.waitFor("pasta");
		assertFalse(timer.timerView.isRunning());
		// Stopping adds one row, the resume row at index 0, to the 19 pasta rows.
		assertEquals(20, list().items.length);
		PastaTypeItem resume = (PastaTypeItem) list().items[0];
		assertTrue(resume.seconds <= left && resume.seconds >= left - 1);
		// With left between 171 and 178, the label reads "Fortsett (02:51)" to "Fortsett (02:58)",
		// so seconds - 120 always has two digits here.
		assertEquals("Fortsett (02:" + (resume.seconds - 120) + ")", text(resume));
	}
}
