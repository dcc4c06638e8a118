/*
 * Checks the timer's time format and its 99:59 cap, that the digit font can be loaded again after
 * release, that resuming counts on from the stopped time, and the alarm at zero. The tests that
 * use the app reach the timer through openTimer, which reuses TimerJobTest's menu helpers, so each
 * starts from the main menu whatever screen the last one left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;

import com.samsung.util.LCDLight;

/** The rules the pasta timer rests on: its display, its limit, continuing after a stop, the alarm. */
public class TimerRulesTest {

	@BeforeClass
	public static void start() throws Exception {
		MidletDriver.start("timerrules");
	}

	/** Backs out to the main menu and opens the timer on the pasta cooking that many seconds. */
	static TimerPanel openTimer(int seconds) throws Exception {
		// SOFT2 backs out one screen at a time; five presses bound the walk back to the main menu.
		for (int i = 0; i < 5 && !"mainMenu".equals(MidletDriver.panel()); i++)
			MidletDriver.press("SOFT2");
		MidletDriver.waitFor("mainMenu");
		TimerJobTest.openTimerItem("pasta");
		return TimerJobTest.choose(seconds);
	}

	@Test
	public void timeShowsTwoDigitPartsUpTo9959() {
		TimerView t = new TimerView();
		t.setDuration(125);
		assertEquals("02:05", t.formatTime());
		t.setDuration(7);
		assertEquals("00:07", t.formatTime());
		// 100 minutes is 6000 seconds, capped at 5999, which shows as "99:59".
		t.setDuration(100 * 60);
		assertEquals(5999, t.remainingSeconds());
		assertEquals("99:59", t.formatTime());
	}

	@Test
	public void digitFontCanBeLoadedAgainAfterItsImagesWereReleased() {
		ImageBank bank = new ImageBank(new FontCache());
		// The empty array means no text layouts are given when the images are released.
		bank.releaseAll(new TextLayoutState[0]);
		bank.loadBank(getClass().getResourceAsStream("/digi.res"), 0);
		assertTrue(bank.createFont(40, 0, 0) instanceof ImageTextRenderer);
	}

	@Test
	public void continueAfterStopCountsOnFromTheRemainingTime() throws Exception {
		TimerPanel timer = openTimer(420);
		MidletDriver.press("SOFT1");
		Thread.sleep(2200);
		MidletDriver.press("SOFT1");
		MidletDriver.waitFor("pasta");
		int resume = ((PastaTypeItem) MidletDriver.list().items[0]).seconds;
		// After 2.2 s, 420 has dropped to somewhere from 419 down to 411.
		assertTrue("resume " + resume, resume < 420 && resume > 410);

		// The resume row is row 0, so the selection moves up to it.
		while (MidletDriver.list().selectedIndex != 0)
			MidletDriver.press("UP");
		MidletDriver.press("SELECT");
		MidletDriver.waitFor("timerpanel");
		assertEquals(resume, timer.timerView.remainingSeconds());
		MidletDriver.press("SOFT1");
		Thread.sleep(1200);
		int left = timer.timerView.remainingSeconds();
		assertTrue("left " + left, left < resume && left >= resume - 2);
		// Stops the timer so it does not go on running once the test ends.
		MidletDriver.press("SOFT1");
	}

	@Test
	public void alarmAtZeroBringsTheTimerBackPlaysFiveLoopsAndKeepsTheLightOn() throws Exception {
		TimerPanel timer = openTimer(180);
		// The player field is private, so reflection is used to add a listener that records each
		// event name in order.
		Field f = TimerView.class.getDeclaredField("player");
		f.setAccessible(true);
		final Vector events = new Vector();
		((Player) f.get(timer.timerView)).addPlayerListener(new PlayerListener() {
			public void playerUpdate(Player p, String event, Object data) {
				events.addElement(event);
			}
		});
		// A 2-second duration makes the alarm come within the wait below.
		timer.timerView.setDuration(2);
		// Reset to -1 so the final check sees only the value set by this alarm.
		LCDLight.onMillis = -1;
		MidletDriver.press("SOFT1");
		MidletDriver.press("SOFT2");
		MidletDriver.waitFor("mainMenu");

		// Leaving for the main menu while the timer runs means the timer panel can only come back
		// through the alarm.
		MidletDriver.waitFor("timerpanel");
		// Polls for up to 40 × 50 ms = 2 s, until the six expected events are in: STARTED and five
		// END_OF_MEDIA.
		for (int i = 0; i < 40 && events.size() < 6; i++)
			Thread.sleep(50);
		assertEquals(PlayerListener.STARTED, events.elementAt(0));
		int ends = 0;
		for (int i = 0; i < events.size(); i++)
			if (PlayerListener.END_OF_MEDIA.equals(events.elementAt(i)))
				ends++;
		assertEquals(5, ends);
		assertEquals(10000, LCDLight.onMillis);
	}
}
