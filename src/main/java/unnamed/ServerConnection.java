/*
 * Sends queued messages to one URL over HTTP from a background thread and hands each reply or
 * failure to the RequestQueue under the request's id. Requests sit in a 20-slot ring: enqueue
 * writes at tail and sendRequest takes from head, and a non-null slot at tail means the ring is
 * full. A non-200 answer to a POST switches to GET, with the message Base64-encoded into a data
 * query parameter. A second thread clears the ring on timeouts.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;

public final class ServerConnection {

    RequestQueue queue;
    private String url;
    String lastError;
    /**
     * 0 means POST and 1 means GET; once it is set to 1, nothing here sets it back.
     */
    private volatile int mode;
    boolean running;
    private Thread ioThread;
    private Thread errorThread;
    private Message[] records;
    private int[] recordIds;
    /**
     * Ring indices into records and recordIds; head equal to tail means nothing is pending.
     */
    volatile int tail;
    volatile int head;
    boolean errorWaiting;

    public ServerConnection(RequestQueue queue, String url) {
        this.errorWaiting = false;
        this.lastError = "";
        this.mode = 0;
        this.records = new Message[20];
        this.recordIds = new int[20];
        this.tail = 0;
        this.head = 0;
        this.running = true;
        this.queue = queue;
        this.url = url;
        this.ioThread = new Thread(new IoWorker(this), "IO thread");
        this.ioThread.start();

        this.errorThread = new Thread(new ErrorWorker(this), "Error thread");
        this.errorThread.start();
    }

    private HttpConnection buildGetConnection() throws IOException {
        byte[] data = this.queue.serialize(this.records[this.head]);
        String dataStr = new String(Base64.encode(data));
        String suffix;
        // Character 63 is '?'. If the URL already has a query, data is appended with &; otherwise
        // it starts the query.
        if (this.url.indexOf(63) > -1) {
            suffix = new StringBuffer().append("&data=").append(dataStr).toString();
        } else {
            suffix = new StringBuffer().append("?data=").append(dataStr).toString();
        }
        return openConnection(new StringBuffer().append(this.url).append(suffix)
                              .toString());
    }

    private void readResponse(HttpConnection conn) throws IOException, EOFException {
        DataInputStream dis = conn.openDataInputStream();
        try {
            this.queue.readResponse(this.recordIds[this.head], dis);
        } finally {
            dis.close();
        }
    }

    /**
     * Handles the single request at head. In POST mode the message goes in the request body, and a
     * 200 reply is passed to the queue. Any other code in GET mode, or a second non-200 after the
     * fallback, reads nothing and reports no failure.
     */
    void sendRequest() {
        if (this.head == this.tail) {
            return;
        }
        System.out.println(new StringBuffer().append(this.recordIds[this.head])
                           .append(" Do HTTP-Connection ").toString());
        HttpConnection conn = null;
        try {
            int responseCode;
            if (this.mode == 0) {
                conn = openConnection(this.url);
                DataOutputStream dos = conn.openDataOutputStream();
                try {
                    this.queue.writeRecord(this.records[this.head], dos);
                } finally {
                    dos.close();
                }
            } else {
                conn = buildGetConnection();
            }
            if ((responseCode = conn.getResponseCode()) == 200) {
                readResponse(conn);
            } else if (this.mode == 0) {
                // POST was rejected: switch to GET with the request encoded in the URL.
                System.out.println("post failed, trying get");
                this.mode = 1;
                conn.close();
                conn = buildGetConnection();
                if ((responseCode = conn.getResponseCode()) == 200) {
                    readResponse(conn);
                }
            }
        } catch (Throwable t) {
            // Anything thrown, errors included, is reported to the queue as a readable text.
            if (t instanceof ConnectionNotFoundException) {
                this.lastError = "TCP serverConnection failed!";
            } else if (t instanceof SecurityException) {
                this.lastError = "User did not allow serverConnection";
            } else {
                this.lastError = t.toString();
            }

            t.printStackTrace();
            System.err.println(new StringBuffer().append(this.recordIds[this.head]).append(" Error: ")
                               .append(this.lastError).toString());
            this.queue.onFailure(this.lastError, this.recordIds[this.head]);
        } finally {
            // The slot is freed and head advanced even after a failure, so a failed request is
            // dropped rather than retried; with 20 slots, head 19 wraps to 0.
            this.records[this.head] = null;
            this.head = (this.head + 1) % this.records.length;

            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException ex) {
                }
            }
            synchronized (this.ioThread) {
                this.ioThread.notify();
            }
        }

        // When the flag is set, the display is cleared and then set back to the current state
        // after each request.
        if (GameMidlet.resetDisplayAfterRequest) {
            GameMidlet.display.setCurrent(null);
            GameMidlet.display.setCurrent(GameMidlet.getCurrentState());
        }
    }

    /**
     * The method follows mode at call time, so sendRequest sets mode to 1 before it builds the GET
     * connection.
     */
    private HttpConnection openConnection(String target) throws IOException {
        HttpConnection conn;
        if (target.startsWith("https")) {
            conn = (HttpsConnection) Connector.open(target);
        } else {
            conn = (HttpConnection) Connector.open(target);
        }
        conn.setRequestProperty("Content-Type", "binary/octet-stream");
        if (this.mode == 0) {
            conn.setRequestMethod("POST");

        } else {
            conn.setRequestMethod("GET");
        }

        return conn;
    }

    /**
     * Synchronized so that concurrent callers cannot claim the same tail slot. A full ring reports
     * the failure under the given id and returns false without storing the message.
     */
    public final synchronized boolean enqueue(int id, Message msg) {
        if (this.records[this.tail] != null) {
            System.err.println(new StringBuffer().append(id).append(" Queue was full: ")
                               .append(this.tail).toString());
            this.lastError = "Queue was full";
            this.queue.onFailure(this.lastError, id);
            return false;
        }

        this.records[this.tail] = msg;
        this.recordIds[this.tail] = id;
        this.tail = (this.tail + 1) % this.records.length;
        synchronized (this.ioThread) {
            this.ioThread.notify();
        }

        if (this.errorWaiting) {
            synchronized (this.errorThread) {
                this.errorThread.notify();
            }
        }

        return true;
    }

    /**
     * Drops every pending message and resets both indices to 0; stale ids stay until their slots
     * are reused.
     */
    void clearQueue() {
        for (int i = 0; i < this.records.length; ++i) {
            this.records[i] = null;
        }

        this.tail = 0;
        this.head = 0;
    }
}
