/*
 * Encodes a byte array by passing all of it to one shared Base64Encoder and returning the bytes it
 * writes to an in-memory stream. An IOException from the encoder is rethrown as an unchecked
 * RuntimeException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Base64 {

    public static byte[] encode(byte[] bytes) {
        // This is four output characters for each started group of three input bytes, used as the
        // stream's starting capacity: 5 bytes give (5 + 2) / 3 * 4 = 8.
        int bytesLength = (bytes.length + 2) / 3 * 4;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bytesLength);
        try {
            encoder.encode(bytes, 0, bytes.length, bos);
        } catch (IOException ioe) {
            throw new RuntimeException("exception encoding base64 string: " + ioe);
        }
        return bos.toByteArray();
    }
    private static final Base64Encoder encoder = new Base64Encoder();
}
