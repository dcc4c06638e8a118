/*
 * Caches images by name, each loaded from a resource path or from raw bytes with an optional
 * target size. A decoded image is held only through a weak reference, so loadImage returns it
 * while the garbage collector keeps it and otherwise decodes it again. Path images are rescaled
 * when the requested size is clearly off; byte images pass the size straight to the TiledImage
 * constructor.
 */
package unnamed;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
  /**
   * Maps an image name to its Entry.
   */
  private Hashtable entries = new Hashtable();

  public final void addImagePath(String name, String path) {
    this.addImagePathSized(name, path, 0, 0);
  }

  public final void addImagePathSized(String name, String path, int width, int height) {
    // Registering decodes nothing yet. Re-adding a name replaces its entry and drops any cached
    // image.
    entries.put(name, new Entry(path, null, width, height));
  }

  public final void removeImages(String prefix) {
    Enumeration keys = this.entries.keys();

    while(keys.hasMoreElements()) {
      String key;
      // The prefix is matched anywhere in the key, so "icon" also removes "bigicon".
      if ((key = keys.nextElement().toString()).indexOf(prefix) >= 0) {
        this.entries.remove(key);
      }
    }

  }

  public final TiledImage getImage(String name) { return loadImage(name, true); }

  public final TiledImage loadImage(String name, boolean required) {
    Entry entry;
    TiledImage image = null;
    // An unknown name gives null.
    if ((entry = (Entry)this.entries.get(name)) != null) {
      if (entry.ref != null) {
        image = (TiledImage)entry.ref.get();
      }

      if (image == null) {
        image = decodeImage(entry, required);
      }
    }

    return image;
  }

  private static TiledImage decodeImage(Entry entry, boolean required) {
    TiledImage image = null;

    try {
      if (entry.path != null) {
        image = new TiledImage(Image.createImage(entry.path));
        boolean rescale = false;
        // A requested dimension of 0 means keep the natural size. A nonzero one triggers rescaling
        // only when it differs by more than 5 pixels: 40 against an actual 44 keeps the image, 40
        // against 48 rescales.
        if (entry.width != 0 && Math.abs(entry.width - image.getTotalWidth()) > 5) {
          rescale = true;
        }

        if (entry.height != 0 && Math.abs(entry.height - image.getTotalHeight()) > 5) {
          rescale = true;
        }

        if (rescale) {
          image = image.scaleTo(entry.width, entry.height, 1);
        }

        entry.ref = new WeakReference(image);
      } else if (entry.bytes != null) {
        // The size is used only when both dimensions are given.
        if (entry.width != 0 && entry.height != 0) {
          image = new TiledImage(Image.createImage(entry.bytes, 0, entry.bytes.length), entry.width, entry.height, 1);
        } else {
          image = new TiledImage(Image.createImage(entry.bytes, 0, entry.bytes.length));
        }

        entry.ref = new WeakReference(image);
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      if (!required) {
        throw e;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return image;
  }

  private void addImageBytesSized(String name, byte[] bytes, int width, int height) {
    this.entries.put(name, new Entry(null, bytes, width, height));

    try {
      // Decodes at once. If decoding throws, the entry is removed again.
      this.getImage(name);
    } catch (Throwable e) {
      e.printStackTrace();
      this.entries.remove(name);
    }

  }

  public final void addImageBytes(String name, byte[] bytes) {
    this.addImageBytesSized(name, bytes, 0, 0);
  }

  private static final class Entry {
    public String path;
    public final byte[] bytes;
    public int width;
    public int height;
    public WeakReference ref;

    Entry(String path, byte[] bytes, int width, int height) {
      this.path = path;
      this.bytes = bytes;
      this.width = width;
      this.height = height;
    }
  }

}
