/*
 * Background loop that, every three seconds, clears the shared request queue when errorWaiting is
 * set and expires timed-out requests. Exceptions are printed and swallowed so the loop keeps
 * running; it never exits.
 */
package unnamed;

public final class ErrorWorker implements Runnable {

    private final ServerConnection store;

    ErrorWorker(ServerConnection store) {
        this.store = store;
    }

    public final void run() {
        System.out.println(new StringBuffer().append("Started ").append(Thread.currentThread()
                                                                        .getName()).toString());
        while (true) {
            try {
                if (this.store.errorWaiting) {
                    this.store.clearQueue();
                }

                this.checkTimeouts();
            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (this) {
                try {
                    this.wait(3000L);
                } catch (InterruptedException e) {
                }
            }
        }

    }

    /**
     * When the request queue reports a timeout, records the error text and drops every pending
     * request.
     */
    private void checkTimeouts() {
        if (this.store.queue.checkTimeouts()) {
            this.store.lastError = "Timeout!";
            this.store.clearQueue();
        }
    }
}
