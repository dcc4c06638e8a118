package unnamed;

public final class AnimationTimer {
	public Tween[] frames;
	private long frameStart;
	private long totalDuration;

	/**
	 * Tweens play one after another in array order; start must be called before currentValue.
	 */
	public AnimationTimer(Tween[] frames) {
		this.frames = frames;
	}

	/**
	 * Get the current value for this Animation. Will automatically switch selected Tween if needed.
	 * 
	 * @return the current value of the current Tween
	 */
	public final int currentValue() {
		return frames[findFrameIndex()].currentValue();
	}

	/**
	 * Begin animation.
	 */
	public final void start() {
		// Each tween starts where the previous one ends. For example, durations 100 and 200 give
		// starts at t0 and t0 + 100, and a total of 300.
		this.totalDuration = 0;
		frameStart = System.currentTimeMillis();
		for(int d = 0; d < frames.length; d++) {
			frames[d].time = frameStart + totalDuration;
			totalDuration += frames[d].duration;
		}
	}

	/**
	 * Determine whether final Tween is complete.
	 * @return if last Tween is complete
	 */
	public final boolean isExpired() {
		if ((frameStart) < System.currentTimeMillis() - totalDuration)
			return true;
		return false;
	}

	/**
	 * Picks the first tween whose end time is not yet past. After the end, the last tween is kept.
	 */
	private int findFrameIndex() {
		long remainingTime = System.currentTimeMillis();
		
		for(int d = 0; d < frames.length; d++) {
			remainingTime-=frames[d].duration;
			if (remainingTime <= frameStart)  return d;
		}
		
		return frames.length-1;
	}
}
