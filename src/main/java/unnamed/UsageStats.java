/*
 * Keeps a visit count and a total time in milliseconds for each section, in a Hashtable that maps
 * a section id to an int pair. openKey turns a panel name into its id. switchSection then records
 * the section that was running and starts timing the new one. load merges a saved table in once,
 * and save writes the table out in the same layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class UsageStats {
    private Hashtable stats;
    private String currentSection = null;
    private long sectionStart = 0L;
    private boolean loaded = false;

    public UsageStats() {
        this.stats = new Hashtable();
    }

    public final void openKey(ContentPanel panel, String key) {
        String s = null;

        // With no matching name, s stays null. The running section is still recorded, but no new
        // one is timed.
        for(int i = 0; i < panel.panelNames.length; ++i) {
            if(panel.panelNames[i].equals(key)) {
                s = panel.panelIds[i];
                break;
            }
        }

        this.switchSection(s);
    }

    private void switchSection(String section) {
        // A null or empty section records nothing when it is closed.
        if (this.currentSection != null && !this.currentSection.equals("")) {
            this.addStat(this.currentSection, new int[]{1,
                    (int) (System.currentTimeMillis() - this.sectionStart)});
        }

        this.currentSection = section;
        this.sectionStart = System.currentTimeMillis();
    }

    public final void load(DataInputStream stream) throws IOException {
        if (!this.loaded) {
            // Each entry is a UTF key, then an int count, then an int time, matching save.
            int count = stream.readInt();

            for(int i = 0; i < count; ++i) {
                // Loaded pairs are added to anything recorded before load, not put in its place.
                this.addStat(stream.readUTF(),
                        new int[]{stream.readInt(),
                                stream.readInt()});
            }

            this.loaded = true;
        } else {
            throw new IllegalStateException("please don't try "
                    + "and load stats more than once");
        }
    }

    public final void save(DataOutputStream dout) throws IOException {
        dout.writeInt(this.stats.size());
        Enumeration enum1 = this.stats.keys();

        while(enum1.hasMoreElements()) {
            String s = (String)enum1.nextElement();
            int[] stats = (int[])this.stats.get(s);
            dout.writeUTF(s);
            dout.writeInt(stats[0]);
            dout.writeInt(stats[1]);
        }
    }

    public final Enumeration keys() {
        return this.stats.keys();
    }

    public final int getCount(String key) {
        int[] values;
        // -1 marks an unknown key, so it can be told apart from a real count of 0.
        return (values = (int[])this.stats.get(key)) == null?-1:values[0];
    }

    public final int getTime(String key) {
        int[] res;
        return (res = (int[])this.stats.get(key)) == null?-1:res[1];
    }

    private void addStat(String key, int[] res) {
        if (this.stats.containsKey(key) && this.stats.containsKey(key)) {
            // combine
            int[] existing = (int[])this.stats.get(key);
            // The sums go into the new array, which then replaces the old one. For example, {2,
            // 5000} plus {1, 1200} becomes {3, 6200}.
            res[0] += existing[0];
            res[1] += existing[1];
        }

        this.stats.put(key, res);
    }
}
