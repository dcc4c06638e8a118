/*
 * Tracks outgoing requests in a 20-slot ring. enqueue stores the callback, payload, code and
 * deadline at nextSlot and hands the message to the ServerConnection under that slot index.
 * readResponse, onFailure and timeouts found by checkTimeouts all end in clearSlot. Subclasses
 * decide in processRecord what each decoded Message means. The slot arrays are guarded by locking
 * on the callbacks array, and serializer must be set before anything is read or written.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

/**
 * Queue of outgoing requests, each slot holding a callback and a timeout.
 */
public abstract class RequestQueue {
    public final GameMidlet app;
    public HandlerRegistry serializer;
    public ServerConnection recordStore;
    /**
     * These four arrays are parallel and indexed by slot, and their shared length of 20 is the
     * ring size.
     */
    public Object[] data = new Object[20];
    public RequestCallback[] callbacks = new RequestCallback[20];
    public long[] timeouts = new long[20];
    public int slotCodes[] = new int[20];

    public int nextSlot = 0;

    public RequestQueue(String aName, GameMidlet midlet) {
        app = midlet;
        recordStore = new ServerConnection(this, aName);
    }

    public void onBeforeSend(Message msg) {
    }

    public abstract boolean processRecord(Message rec);

    /**
     * Every Message the serializer decodes goes to processRecord until read returns null. The
     * result of processRecord is ignored, and the method always returns true.
     */
    public final boolean readResponse(int slotCode, DataInputStream aDataInput) {
        Message msg = null;
        while ((msg = serializer.read(aDataInput)) != null) {
            processRecord(msg);
        }

        // slotCode indexes the slot arrays directly, so it must lie between 0 and 19.
        clearSlot(slotCode);

        return true;
    }


    public void onFailure(String reason, int slotCode) {
        System.err.println(slotCode + " Communication failed");

        // A negative code has no slot to clean up, so only the log line is written.
        if (slotCode < 0) {
            return;
        }

        synchronized (callbacks) {
            if (callbacks[slotCode] != null) {
                callbacks[slotCode].onFailure(reason);
            }
            // The slot is cleared under the same lock even when no callback was set.
            clearSlot(slotCode);
        }
    }

    public final void clearSlot(int slotCode) {
        synchronized (callbacks) {
            callbacks[slotCode] = null;
            data[slotCode] = null;
            // A zero deadline is what checkTimeouts treats as no deadline.
            timeouts[slotCode] = 0;
            System.out.println(slotCode + " cleared");
        }
    }

    public final void enqueue(RequestCallback aListener, Object data,
        Message message, long timeoutMS, int slotCode) {
        synchronized (callbacks) {
            // nextSlot is the array index; the caller's slotCode is only stored in slotCodes and
            // is not used for indexing.
            this.data[nextSlot] = data;
            callbacks[nextSlot] = aListener;
            slotCodes[nextSlot] = slotCode;
            System.out.println(nextSlot + " Enqueued " + aListener);
            recordStore.enqueue(nextSlot, message);
            // The deadline is the current time plus timeoutMS; sendStats passes 60000, one minute.
            timeouts[nextSlot] = System.currentTimeMillis() + timeoutMS;
            // The index wraps, so slot 19 is followed by slot 0.
            nextSlot = (nextSlot + 1) % callbacks.length;
        }
    }

    /**
     * Any slot with a callback and a nonzero deadline already passed fails with reason Timed out,
     * which also clears it. The return value tells whether at least one slot did.
     */
    public final boolean checkTimeouts() {
        boolean had = false;
        for (int ii = 0; ii < callbacks.length; ii++) {
            if (callbacks[ii] != null && timeouts[ii] > 0 &&
                    timeouts[ii] < System.currentTimeMillis()) {
                System.out.println(ii + " Time out");
                onFailure("Timed out", ii);
                had = true;
            }
        }
        return had;
    }

    public final void writeRecord(Message aMessage, DataOutputStream aDataOutput) {
        serializer.write(aMessage, aDataOutput);
    }

    /**
     * A null record yields an empty byte array.
     */
    public final byte[] serialize(Message rec) {
        ByteArrayOutputStream bytea = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytea);

        if (rec != null) {
            serializer.write(rec, output);
        }

        return bytea.toByteArray();
    }

    /**
     * Registers two record types: the stats record with id 100 and its per-panel child with id
     * 101. The field names here must match those that sendStats sets.
     */
    public static void registerSchemas(HandlerRegistry aSerializer) {
        aSerializer.register(new RecordType("gekkoStats", 100, (byte) 0, new SettingField[] {
                    new SettingField("gekkoStatsVersionId", 1),
                    new SettingField("gekkoStatsUniqueId", 1),
                    new SettingField("gekkoStatsNumStarts", 2),
                    new SettingField("gekkoStatsAverageStartInterval", 2)
                }));

        aSerializer.register(new RecordType("gekkoStatsPanel", 101,
                (byte) 4,
                new SettingField[] {
                    new SettingField("gekkoStatsPanelName", 1),
                    new SettingField("gekkoStatsPanelViewTime", 2),
                    new SettingField("gekkoStatsPanelViewCount", 2)
                }));
    }


    /**
     * One stats record carries the app name, session tag, start count and average start interval.
     * It also gets one child per key in the navigator's usage stats, holding that key's view time
     * and count. Subclasses can amend the record in onBeforeSend.
     */
    public final void sendStats() {
        Message rec = new Message("gekkoStats");
        rec.setField("gekkoStatsVersionId", GameMidlet.getAppName());
        rec.setField("gekkoStatsUniqueId", GameMidlet.getSessionTag());
        rec.setField("gekkoStatsNumStarts",
            new Integer(GameMidlet.getTotalSessions()));
        rec.setField("gekkoStatsAverageStartInterval",
            new Integer(GameMidlet.getAvgStartIntervalMinutes()));

        PanelNavigator saveMgr = app.navigator;

        if (saveMgr != null) {
            UsageStats dispatcher = saveMgr.usageStats;
            Enumeration en = saveMgr.usageStats.keys();

            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                Message panelRec = new Message("gekkoStatsPanel");
                panelRec.setField("gekkoStatsPanelName", key);
                panelRec.setField("gekkoStatsPanelViewTime",
                    new Integer(dispatcher.getTime(key)));
                panelRec.setField("gekkoStatsPanelViewCount",
                    new Integer(dispatcher.getCount(key)));
                rec.addChild(panelRec);
            }
        }

        onBeforeSend(rec);
        // Code -1 is stored for this request. On a timeout, checkTimeouts passes the slot index
        // instead, so this callback's log line still runs.
        enqueue(new RequestCallback() {
                    public final void onFailure(String reason) {
                        System.err.println("Stats failed: " + reason);
                    }
                },
            null, rec, 60000L, -1);
    }
}
