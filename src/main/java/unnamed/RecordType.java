package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wire format of one message type. A message is written as the int typeCode << 8 | version, its
 * fields in order, then by valueType: 1 a String, 2 an Integer, 3 a Long, 5 an int length and
 * that many bytes (-1 for none), otherwise an int child count and the children.
 */
public final class RecordType {
    public String name;
    public int typeCode;
    public HandlerRegistry elementCodec;
    private byte valueType;
    private SettingField[] fields;

    public RecordType(String name, int typeCode, byte valueType) {
        this(name, typeCode, valueType, new SettingField[0]);
    }

    public RecordType(String name, int typeCode, byte valueType, SettingField[] fields) {
        this.name = name;
        this.typeCode = typeCode;
        this.valueType = valueType;
        this.fields = fields;
    }

    /**
     * Writes version 0. A write error is only logged, as the connection then fails anyway.
     */
    public final void writeTo(Message msg, DataOutputStream out) {
        try {
            out.writeInt(typeCode << 8);
            for (int i = 0; i < fields.length; i++) {
                fields[i].write(this, msg, out);
            }
            if (valueType >= 1 && valueType <= 3) {
                writeTypedValue(valueType, msg.data, out);
            } else if (valueType == 5) {
                byte[] bytes = (byte[]) msg.data;
                out.writeInt(bytes == null ? -1 : bytes.length);
                if (bytes != null) {
                    out.write(bytes);
                }
            } else {
                int count = msg.children == null ? 0 : msg.children.length;
                out.writeInt(count);
                for (int i = 0; i < count; i++) {
                    elementCodec.write(msg.children[i], out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final Message readFrom(int version, DataInputStream in) throws IOException {
        Message msg = new Message(name);
        for (int i = 0; i < fields.length; i++) {
            fields[i].read(msg, in);
        }
        if (valueType >= 1 && valueType <= 3) {
            msg.setData(readTypedValue(valueType, in));
        } else if (valueType == 5) {
            int length = in.readInt();
            if (length >= 0) {
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                msg.setData(bytes);
            }
        } else {
            for (int count = in.readInt(); count > 0; count--) {
                msg.addChild(elementCodec.read(in));
            }
        }
        return msg;
    }

    /**
     * Type 1 writes a String, 2 an Integer and 3 a Long, as SettingField defines them.
     */
    public static void writeTypedValue(int type, Object value, DataOutputStream out) throws IOException {
        if (type == 1) {
            out.writeUTF((String) value);
        } else if (type == 2) {
            out.writeInt(((Integer) value).intValue());
        } else if (type == 3) {
            out.writeLong(((Long) value).longValue());
        }
    }

    /**
     * Gives null on a read error; the next read of the message then fails with it.
     */
    public static Object readTypedValue(int type, DataInputStream in) {
        try {
            if (type == 1) {
                return in.readUTF();
            } else if (type == 2) {
                return new Integer(in.readInt());
            } else if (type == 3) {
                return new Long(in.readLong());
            }
        } catch (IOException e) {
        }
        return null;
    }
}
