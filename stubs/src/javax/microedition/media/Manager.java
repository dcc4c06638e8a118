// Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager (microemu-midp), which it
// shadows from target/classes. The emulator's Manager returns null for "audio/amr"; this one gives an
// AMR player that plays without sound (the phone's audio device) and otherwise does what the
// emulator's does, for every member MicroEmulator and the project call.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

/**
 * Creates players.
 */
public final class Manager {

	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static final PCTone pcTone = new PCTone();

	public static String[] getSupportedContentTypes(String protocol) {
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[0];
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		return null;
	}

	/**
	 * "audio/amr" gives a silent AMR player, wave and mpeg audio the emulator's sampled player,
	 * "audio/midi" its MIDI player, anything else null.
	 */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.equals("audio/amr")) {
			Player p = new AmrPlayer(stream);
			MIDletBridge.addMediaPlayer(p);
			return p;
		}
		if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer p = new SampledAudioPlayer();
			p.open(stream, type);
			MIDletBridge.addMediaPlayer(p);
			return p;
		}
		if (type.equals("audio/midi")) {
			MidiAudioPlayer p = new MidiAudioPlayer();
			p.open(stream, type);
			MIDletBridge.addMediaPlayer(p);
			return p;
		}
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}

	/**
	 * Plays AMR audio without sound: it takes as long as the clip would (AMR-NB at 12.2 kbit/s,
	 * a 6-byte header then 32-byte frames of 20 ms; one second when the stream is missing or
	 * empty), goes through the player states and tells its listeners.
	 */
	static final class AmrPlayer implements Player {
		private final long clipMillis;
		private final Vector listeners = new Vector();
		private int state = UNREALIZED;
		private int loopCount = 1;
		// loops still to play, the position in the current loop and when that position was taken
		private int loopsLeft;
		private long position;
		private long since;
		// bumped by every start, stop, close and natural end, so a playback thread knows when it is stale
		private int run;

		AmrPlayer(InputStream in) throws IOException {
			long n = 0;
			if (in != null) {
				byte[] b = new byte[512];
				for (int r; (r = in.read(b)) > 0;) {
					n += r;
				}
			}
			long frames = Math.max(n - 6, 0) / 32;
			clipMillis = frames > 0 ? frames * 20 : 1000;
		}

		private void checkOpen() {
			if (state == CLOSED) {
				throw new IllegalStateException("player is closed");
			}
		}

		public synchronized void realize() {
			checkOpen();
			if (state == UNREALIZED) {
				state = REALIZED;
			}
		}

		public synchronized void prefetch() {
			realize();
			if (state == REALIZED) {
				state = PREFETCHED;
			}
		}

		public void start() {
			long at;
			synchronized (this) {
				prefetch();
				if (state == STARTED) {
					return;
				}
				if (loopsLeft == 0) {
					loopsLeft = loopCount;
				}
				state = STARTED;
				since = System.currentTimeMillis();
				at = position;
				final int mine = ++run;
				Thread t = new Thread() {
					public void run() {
						play(mine);
					}
				};
				t.setDaemon(true);
				t.start();
			}
			send(PlayerListener.STARTED, new Long(at * 1000));
		}

		public void stop() {
			long at;
			synchronized (this) {
				checkOpen();
				if (state != STARTED) {
					return;
				}
				position += System.currentTimeMillis() - since;
				at = position;
				state = PREFETCHED;
				run++;
				notifyAll();
			}
			send(PlayerListener.STOPPED, new Long(at * 1000));
		}

		/** The playback thread of start number mine: waits out each loop, then reports its end. */
		private void play(int mine) {
			while (true) {
				synchronized (this) {
					long left = clipMillis - position - (System.currentTimeMillis() - since);
					while (run == mine && left > 0) {
						try {
							wait(left);
						} catch (InterruptedException e) {
							return;
						}
						left = clipMillis - position - (System.currentTimeMillis() - since);
					}
					if (run != mine) {
						return;
					}
					position = 0;
					since = System.currentTimeMillis();
					// a loop count of -1 plays until stopped
					if (loopsLeft > 0 && --loopsLeft == 0) {
						state = PREFETCHED;
						run++;
					}
				}
				send(PlayerListener.END_OF_MEDIA, new Long(clipMillis * 1000));
				synchronized (this) {
					if (run != mine) {
						return;
					}
				}
			}
		}

		public void deallocate() {
			stop();
			synchronized (this) {
				if (state == PREFETCHED) {
					state = REALIZED;
				}
			}
		}

		public void close() {
			synchronized (this) {
				if (state == CLOSED) {
					return;
				}
				state = CLOSED;
				run++;
				notifyAll();
			}
			MIDletBridge.removeMediaPlayer(this);
			send(PlayerListener.CLOSED, null);
		}

		public synchronized long setMediaTime(long now) {
			checkOpen();
			position = Math.max(0, Math.min(now / 1000, clipMillis));
			since = System.currentTimeMillis();
			return position * 1000;
		}

		public synchronized long getMediaTime() {
			if (state == CLOSED) {
				return TIME_UNKNOWN;
			}
			return (position + (state == STARTED ? System.currentTimeMillis() - since : 0)) * 1000;
		}

		public synchronized int getState() {
			return state;
		}

		public long getDuration() {
			return clipMillis * 1000;
		}

		public String getContentType() {
			return "audio/amr";
		}

		public synchronized void setLoopCount(int count) {
			loopCount = count;
		}

		public void addPlayerListener(PlayerListener l) {
			if (l != null) {
				listeners.addElement(l);
			}
		}

		public void removePlayerListener(PlayerListener l) {
			listeners.removeElement(l);
		}

		public Control getControl(String type) {
			return null;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		private void send(String event, Object data) {
			for (int i = 0; i < listeners.size(); i++) {
				((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
			}
		}
	}
}
