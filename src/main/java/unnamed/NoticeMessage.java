/*
 * Reads the optional "message", "url" and "new" children of a Message. An absent child leaves its
 * field at null or false, and isNew is true only when that child's Integer value equals 1.
 */
package unnamed;

public final class NoticeMessage {

    public NoticeMessage(Message msg) {
        if (msg.getChild("message") != null) {
            message = msg.getChild("message").data.toString();
        }
        if (msg.getChild("url") != null) {
            url = msg.getChild("url").data.toString();
        }
        if (msg.getChild("new") != null) {
            isNew = ((Integer) msg.getChild("new").data).intValue() == 1;
        }
    }

    public String message;
    public String url;
    public boolean isNew;
}
