package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Specialized class for building texts from pre-rendered images.
 *
 */
public final class ImageBank extends FontRenderer
{
    /** Loaded image sources. */
    private Vector cachedImages;
    /** Fonts created from the image sources */
    private Vector loadedBanks;

    /**
     * Once this is set, every font comes from fontSource and no banks are loaded. It is set for
     * Painter levels below 4 and after any out-of-memory report.
     */
    private boolean lowMemory = false;

    public ImageBank(FontCache fontSource)
    {
        super(fontSource);

        cachedImages = new Vector();
        loadedBanks = new Vector();
        if( Painter.getLevel() < 4 )
            lowMemory = true;
    }

    public final TextRenderer createFont(int size, int color, int style)
    {
        if( lowMemory )
            return fontSource.createFont(size, color, style);

        // A negative size is resolved to a height by the font source before matching.
        if( size < 0)
            size = fontSource.heightOf(size);

        for(int i = 0; i < loadedBanks.size(); i++)
        {
            ImageTextRenderer font = (ImageTextRenderer)loadedBanks.elementAt(i);

            // Reuses an image font with the same color, all requested style bits and the same
            // ascent, so each combination is built once.
            if( matchesColor(color,  font) && (font.style & style) == style && font.ascent == size )
                return font;
        }

        // cachedImages is empty after releaseBanks, which also leads to fontSource.
        if( cachedImages != null && cachedImages.size() != 0 )
            return createImage(size, color, style);
        else
            // ask others to provide the font
            return fontSource.createFont(size, color, style);
    }

    private TextRenderer createImage(int size, int color, int style)
    {
        // pick an image source with the requested style
        IndexReader source = null;

        // style on a source holds the style given to loadBank.
        // With no match, the first source is used.
        for(int i = 0; i < cachedImages.size(); i++)
            if ((((IndexReader)cachedImages.elementAt(i)).style & style) == style)
            {
                source = (IndexReader)cachedImages.elementAt(i);
                break;
            }

        if (source == null)
            source = (IndexReader)cachedImages.elementAt(0);

        ImageTextRenderer img = new ImageTextRenderer(this, source, size, color, source.style);
        loadedBanks.addElement(img);
        return img;
    }

    public final void loadBank(InputStream graphicsStream, int style)
    {
        addBank(new IndexReader(graphicsStream), style);
    }

    private void addBank(IndexReader source, int style)
    {


        if( lowMemory )
            // do not allocate memory, we won't be using it
            return;

        try
        {
            // Either failure leaves the source unregistered and switches to low-memory mode
            // through reportOutOfMemory.
            source.read();
        }
        catch (IOException x)
        {
            x.printStackTrace();
            reportOutOfMemory();
            return;
        }
        catch(OutOfMemoryError o)
        {
            source.clear();
            System.gc();
            reportOutOfMemory();
            return;
        }

        // style is set only after a successful read.
        source.style = style;
        cachedImages.addElement(source);
    }

    public final void reportMissingGlyph(int ch)
    {
        super.reportMissingGlyph(ch);
    }

    public final void reportOutOfMemory()
    {
        super.reportOutOfMemory();
        this.lowMemory = true;
        for(int i = 0; i < loadedBanks.size(); i++)
        {
            ImageTextRenderer base = (ImageTextRenderer)loadedBanks.elementAt(i);
            // Fonts already handed out stay usable, each with a delegate from fontSource that has
            // the same ascent, color and style.
            base.setDelegate(fontSource.createFont(base.ascent, base.color, base.style));
        }
    }

    private void releaseBanks()
    {
        cachedImages.removeAllElements();

        for(int i = 0; i < loadedBanks.size(); i++ )
            ((ImageTextRenderer)loadedBanks.elementAt(i)).flush();
    }

    public final void releaseAll(TextLayoutState[] items)
    {
        // Each layout state is refreshed before the image sources are dropped.
        for(int i = 0; i < items.length; i++)
            items[i].refresh();

        releaseBanks();
    }
}
