/*
 * Reads from another InputStream through the byte buffer inherited from ByteArrayInputStream,
 * filling the buffer once in the constructor. Each read tops the buffer up from the source when
 * fewer bytes remain than requested, so most reads are served from memory. Marking is turned off
 * because the buffer contents are shifted on refill.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered input stream on top of ByteArrayInputStream.
 * It is only partly compatible with java.io.InputStream (i.e. you cannot mark()
 * it).
 *
 */
public final class BufferedInput extends ByteArrayInputStream{
    private final InputStream source;

    public BufferedInput(InputStream source){
        this(source, 8192);
    }

    private BufferedInput(InputStream source, int lead){
        // The buffer size starts at 8192 and is halved after each OutOfMemoryError; once it
        // reaches 10 or less, allocateBuffer gives up and returns null, e.g. 16 fails and 8 stops
        // the loop.
        super(allocateBuffer(lead));

        this.source = source;
        try{
            // An IOException or a source at its end leaves the buffer empty.
            count = Math.max(source.read(buf, 0, buf.length), 0);
        }
        catch (IOException e){
            count = 0;
        }
    }

    private static byte[] allocateBuffer(int pos){
        byte[] b = null;
        while (b == null && pos > 10)
            try{
                b = new byte[pos];
            }
            catch (OutOfMemoryError t){
                pos = pos / 2;
            }
        return b;
    }

    public final int read(){
        try{
            // An IOException is ignored here, so the read falls back to the bytes already buffered
            // and returns -1 when none are left.
            refillBuffer(1);
        }
        catch (IOException e){}
        return super.read();
    }

    private void refillBuffer(int needed) throws IOException{
        int available = super.available();
        if (available < needed) {
            // Unread bytes move to the front so new data lands after them; e.g. with pos 8190 and
            // count 8192, two bytes move to 0 and 1 and up to 8190 bytes are read after them.
            System.arraycopy(buf, pos, buf, 0, available);

            // top off the buffer
            int truncStart = available;

            // read into the buffer
            int used = source.read(buf, truncStart, buf.length - truncStart);

            pos = 0;
            // A source result of -1 at end of stream counts as zero new bytes, so count never
            // drops below the kept bytes.
            count = available + (used > 0 ? used : 0);
        }

    }

    public final synchronized int available(){
        try{
            return super.available() + source.available();
        }
        catch (IOException e){
            return super.available();
        }
    }

    public final synchronized void close() throws IOException{
        super.close();
        source.close();
    }

    public final boolean markSupported(){
        return false;
    }

    public final synchronized int read(byte[] buffer, int offset, int length){
        try{
            // A request larger than the buffer is still capped by what the buffer holds, so the
            // call may return fewer bytes than length.
            refillBuffer(length);
        }
        catch (IOException e){}
        return super.read(buffer, offset, length);
    }

    public final synchronized long skip(long n){
        long skipped;

        // Buffered bytes are skipped first, and the rest is skipped on the source; if the source
        // fails, only the buffered count is reported.
        if ((skipped = super.skip(n)) < n)
            try{
                return skipped + source.skip(n - skipped);
            }
            catch (IOException e){
                return skipped;
            }
        return skipped;
    }
}
