package unnamed;

/**
 * Interface for objects with timestamps.
 */
public interface Timestamped {
    /**
     * @return the timestamp of this object.
     */
    public abstract long getTime();
}
