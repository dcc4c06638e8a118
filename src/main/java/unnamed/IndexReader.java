/*
 * Parses an index stream in one pass. After the magic number check it reads an entry count and a
 * version, then an id, an offset and an IndexEntry for each entry into three parallel arrays of
 * that length; clear() drops the arrays again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IndexReader
{

	public int version;
	public IndexEntry entries[];
	public int ids[];
	public int offsets[];
	public int style;
	private InputStream input;

	public IndexReader(InputStream in)
	{
		input = in;
	}

	public final void read()
	throws IOException
	{
		DataInputStream in = new DataInputStream(new BufferedInput(input));
		int magic = in.readInt();
		// Any other first int stops the parse before any array is allocated.
		if(magic != 0x24224273)
			throw new IOException("Wrong magic");
		int entryCount = in.readInt();
		version = in.readInt();
		entries = new IndexEntry[entryCount];
		ids = new int[entryCount];
		offsets = new int[entryCount];
		for(int ii = 0; ii < entryCount; ii++)
		{
			ids[ii] = in.readInt();
			offsets[ii] = in.readInt();
			entries[ii] = new IndexEntry(in);
		}

		// Close errors are ignored because all data has already been read, and the stream
		// reference is dropped afterwards.
		try
		{
			in.close();
		}
		catch(Exception e)
		{}
		input = null;
	}

	public final void clear()
	{
		entries = null;
		ids = null;
		offsets = null;
	}
}
