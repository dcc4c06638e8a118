package unnamed;

/**
 * Callbacks of a queued feed request: onDataReply after an image or recipe reply, onVersionReply
 * after a version reply.
 */
public interface ReplyListener {
    void onDataReply();
    void onVersionReply();
}
