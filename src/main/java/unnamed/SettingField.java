/*
 * Describes one named, typed field of a message. When writing, it sends the message's value
 * through RecordType, or the type's default value when the field is missing. When reading, it
 * stores the value read for its type back under its key.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Defines one typed value with a default.
 *
 */

public final class SettingField{
    private String key = "";
    private Object defaultValue;
    private int type;

    private SettingField(String name, int type, Object defaultValue){
        this.key = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public SettingField(String name, int type){
        this(name, type, defaultFor(type));
    }

    /**
     * Type 1 defaults to "", 2 to Integer 0 and 3 to Long 0; any other type has a null default.
     */
    private static Object defaultFor(int type){
        switch (type){
            case 1:
                return "";
            case 2:
                return new Integer(0);
            case 3:
                return new Long(0);
        }
        return null;
    }

    public final void write(RecordType recordType, Message message,
            DataOutputStream out) throws IOException{

        // A missing field still writes a value, so the output has an entry for this field even
        // when the message never set it.
        if(message.getField(key) == null){
            RecordType.writeTypedValue(type, defaultValue, out);
            return;
        }
        RecordType.writeTypedValue(type, message.getField(key), out);
    }

    public final void read(Message msg, DataInputStream in){
        msg.setField(key,  RecordType.readTypedValue(type, in));
    }
}
