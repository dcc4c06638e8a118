/*
 * Tree node with a type name, optional data, child nodes and string-keyed fields kept in two
 * parallel arrays. Each add copies into an array one longer, so building n entries costs quadratic
 * copying; lookups scan linearly and return the first match. toString renders the tree with one
 * tab of indent per level.
 */
package unnamed;

public final class Message {
    public String type;
    public Message[] children;
    public Object data;
    private String[] keys;
    private Object[] values;

    public Message(String type) {
        this.type = type;
    }

    /**
     * Returns this so calls can be chained after the constructor.
     */
    public final Message setData(Object data) {
        this.data = data;
        return this;
    }

    public final void addChild(Message child) {
        if (this.children == null) {
            this.children = new Message[1];
            this.children[0] = child;
            return;
        }
        Message[] newArray = new Message[this.children.length + 1];
        System.arraycopy(this.children, 0, newArray, 0, this.children.length);
        this.children = newArray;
        this.children[this.children.length - 1] = child;
    }

    /**
     * Overwrites the first entry with an equal key, or appends a new one. On the first field,
     * addField creates the arrays and the loop then finds that same key, so only one entry
     * results.
     */
    public final void setField(String key, Object value) {
        if (this.keys == null) {
            this.addField(key, value);
        }

        for (int i = 0; i < this.keys.length; ++i) {
            if (this.keys[i] != null && this.keys[i].equals(key)) {
                this.values[i] = value;
                return;
            }
        }

        this.addField(key, value);
    }

    private void addField(String key, Object value) {
        if (this.keys == null) {
            this.keys = new String[1];
            this.values = new Object[1];
            this.keys[0] = key;
            this.values[0] = value;
            return;
        } else {
            String[] tmpKeys;
            // Both new arrays have length keys.length + 1, so keys and values stay the same length
            // and index-aligned.
            Object[] tmpValues = new Object[(tmpKeys = new String[this.keys.length + 1]).length];
            System.arraycopy(this.keys, 0, tmpKeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, tmpValues, 0, this.values.length);
            this.keys = tmpKeys;
            this.keys[this.keys.length - 1] = key;
            this.values = tmpValues;
            this.values[this.values.length - 1] = value;
            return;
        }
    }

    public final Object getField(String key) {
        if (this.keys == null) {
            return null;
        }
        for (int i = 0; i < this.keys.length; ++i) {
            if (this.keys[i] != null && this.keys[i].equals(key)) {
                return this.values[i];
            }
        }

        return null;
    }

    /**
     * Returns the first child whose type equals the argument, or null when there are no children.
     */
    public final Message getChild(String type) {
        if (this.children == null) {
            return null;
        }
        for (int i = 0; i < this.children.length; ++i) {
            if (type.equals(this.children[i].type)) {
                return this.children[i];
            }
        }

        return null;
    }

    public final String toString() {
        return this.format(0);
    }

    /**
     * Each line holds the indent, the type and " -> ", then " key=value" for each field. A node a
     * with field k=1 and child b gives the line a ->  k=1, followed by b -> on the next line
     * indented one tab.
     */
    private String format(int depth) {
        String headString = "";
        for (int i = 0; i < depth; ++i) {
            headString = new StringBuffer().append(headString).append("\t").toString();
        }

        String result;
        String headString2 = new StringBuffer().append(headString).append(this.type).append(" -> ").toString();
        if (this.keys != null) {
            for (int j = 0; j < this.keys.length; ++j) {
                headString2 = new StringBuffer().append(headString2).append(" ").append(this.keys[j])
                              .append("=").toString();

                headString2 = new StringBuffer().append(headString2).append(this.values[j]).toString();
            }
        }

        headString2 = new StringBuffer().append(headString2).append("\n").toString();
        result = headString2;
        if (this.children != null) {
            for (int k = 0; k < this.children.length; ++k) {
                result = new StringBuffer().append(result).append(this.children[k].format(depth + 1))
                         .toString();
            }
        }

        return result;
    }
}
