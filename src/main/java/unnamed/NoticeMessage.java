package unnamed;

public final class NoticeMessage {

    /**
     * Every field is optional; absent ones leave null or false. "new" must hold an Integer, and
     * only 1 sets isNew.
     */
    public NoticeMessage(Message msg) {
        if (msg.getField("message") != null) {
            message = msg.getField("message").value.toString();
        }
        if (msg.getField("url") != null) {
            url = msg.getField("url").value.toString();
        }
        if (msg.getField("new") != null) {
            isNew = ((Integer) msg.getField("new").value).intValue() == 1;
        }
    }

    public String message;
    public String url;
    public boolean isNew;
}
