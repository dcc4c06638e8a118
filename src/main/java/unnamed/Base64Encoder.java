package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 with '=' padding. Only encoding is implemented, plus a decode table built from the
 * alphabet.
 */
public final class Base64Encoder
{
	public final byte[] ALPHABET = {
		(byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',
		(byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J',
		(byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
		(byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
		(byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y',
		(byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd',
		(byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i',
		(byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
		(byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's',
		(byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x',
		(byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2',
		(byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
		(byte) '8', (byte) '9', (byte) '+', (byte) '/'
	};

	public byte padChar = (byte) '=';

	public final byte[] decodeTable = new byte[128];

	private void initDecodeTable()
	{
		for (int i = 0; i < ALPHABET.length; i++) {
			// All alphabet bytes are below 128, so they fit the table as indices.
			decodeTable[ALPHABET[i]] = (byte) i;
		}
	}

	public Base64Encoder()
	{
		// Initialize decode table
		initDecodeTable();
	}

    /**
     * Encode the given input data. This converts data into a base64 encoded stream of bytes
     * written to the given OutputStream. The number of bytes written to the OutputStream
     * is returned.
     * @param bb data to encode
     * @param from index to begin reading from
     * @param len number of bytes to read
     * @param os stream the encoded bytes are written to
     */
	public final int encode(byte[] bb, int from, int len, OutputStream os) throws IOException {
		// Whole 3-byte groups are encoded first, then the 1 or 2 leftover bytes. For example, len
		// 5 gives one group and rem 2.
		final int rem = len % 3;
		len -= rem;
		
        // Iterate through the given data. Write Base64 encoded representations.
		for (int i=from; i<from+len; i+=3) {
            final int    b1 = bb[i]&0x0ff,
                         b2 = bb[i+1]&0x0ff,
                         b3 = bb[i+2]&0x0ff;
            // Three bytes give four 6-bit indices. "Man" (77,97,110) gives 19,22,5,46, which is
            // "TWFu".
            final int    l1 = (b1>>>2)&0x03F,
                         l2 = (b1<<4 | b2>>>4)&0x03F,
                         l3 = (b2<<2 | b3>>>6)&0x03F,
                         l4 = b3&0x03F;
			os.write(ALPHABET[l1]);
			os.write(ALPHABET[l2]);
			os.write(ALPHABET[l3]);
			os.write(ALPHABET[l4]);
		}

		// Deal with remaining bytes. Add one or two '=' as neccessary
		switch (rem) {
		// One leftover byte gives two characters plus "==". Two give three characters plus "=".
		case 1:
            final int    b1 = bb[from+len]&0x0ff,
                         l1 = (b1>>>2)&0x03F,
                         l2 = (b1<<4)&0x03F;
			os.write(ALPHABET[l1]);
			os.write(ALPHABET[l2]);
			os.write(padChar);
			os.write(padChar);
			break;
		case 2:
            final int    b2 = bb[from+len]&0x0ff,
                         b3 = bb[from+len+1]&0x0ff,
                         le1 = (b2>>>2)&0x03F,
                         le2 = (b2<<4 | b3>>>4)&0x03F,
                         le3 = (b3<<2)&0x03F;
			os.write(ALPHABET[le1]);
			os.write(ALPHABET[le2]);
			os.write(ALPHABET[le3]);
			os.write(padChar);
			break;
		default:
			break;
		}
		// Returns the characters written: 4 per group plus 4 for a padded tail. len 5 gives 8.
		return ((len/3) * 4) + (rem==0?0:4);
	}
}
