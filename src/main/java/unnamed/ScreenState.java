/*
 * Records a name, a layout source, an index and the source's size at creation. equals compares
 * that stored size against the other state's source as it is now, so a state whose source has
 * changed size no longer matches.
 */
package unnamed;

public final class ScreenState {

    public ScreenState(String s, TextLayoutState layoutState, int i) {
        name = s;
        source = layoutState;
        index = i;
        version = source.getSize();
    }

    public final boolean equals(Object obj) {
        ScreenState sb = (ScreenState) obj;
        return name.equals(sb.name) && index == sb.index && source == sb.source && version == sb.source.getSize();
    }

    public String name;
    public TextLayoutState source;
    public int index;
    public int version;
    public HtmlLayout owner;
}
