/*
 * Keeps a growable list of RecordType codecs, writes a Message through each codec whose name
 * equals its type, and reads a Message by dispatching on a code packed into a leading int;
 * registering a codec points its elementCodec back at this registry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class HandlerRegistry {

  private RecordType[] handlers = new RecordType[5];

  private int count = 0;

  private int capacity = 5;

  public final void register(final RecordType codec) {
    if (count == capacity)
      grow();
    handlers[count++] = codec;
    codec.elementCodec = this;
  }

  private void grow() {
    capacity += 5;
    RecordType[] h = new RecordType[capacity];
    System.arraycopy(handlers, 0, h, 0, handlers.length);
    handlers = h;
  }

  public final void write(final Message msg, final DataOutputStream out) {
    for (int i = 0; i < count; i++)
      if (handlers[i].name.equals(msg.type))
        handlers[i].writeTo(msg, out);
  }

  public final Message read(final DataInputStream in) {
    try {
      // The low byte is the version and the bits above it are the type code, e.g. 0x0203 gives
      // version 3 and code 2; no matching code or an IOException returns null.
      final int i = in.readInt();
      final int version = i % 256;
      final int codecint = i >> 8;
      for (int j = 0; j < count; j++)
        if (handlers[j].typeCode == codecint) {
          return handlers[j].readFrom(version, in);
        }
    } catch (final IOException ioe) {
    }

    return null;
  }
}
