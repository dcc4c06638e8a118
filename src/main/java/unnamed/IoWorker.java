/*
 * Sends queued requests on a background thread while the connection's running flag stays set,
 * logging anything thrown so the loop survives. It waits up to half a second only when head equals
 * tail, so pending requests go out back to back.
 */
package unnamed;

public final class IoWorker implements Runnable {

    private final ServerConnection store;

    IoWorker(ServerConnection store) {
        this.store = store;
    }

    public final void run() {

        System.out.println(new StringBuffer().append("Started ").append(Thread.currentThread().getName())
                           .toString());
        while (this.store.running) {
            try {
                this.store.sendRequest();
            } catch (Throwable t) {
                GameMidlet.logMessage(new StringBuffer().append("ServerConnection.IOHandler : ").append(t
                                                                                                        .getMessage()).toString());
            }
            if (this.store.tail == this.store.head) {
                synchronized (this) {
                    try {
                        this.wait(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

    }
}
