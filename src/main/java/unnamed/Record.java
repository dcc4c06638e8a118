package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Record extends LayoutBox {
  private static AppBase registry;

  public String name;
  public int dataFile;
  public int recordIndex;
  public String title;

  /**
   * The field order must match readFrom. name and title must not be null for writeUTF.
   */
  public final void writeTo(DataOutputStream stream) throws IOException {
    stream.writeUTF(this.name);
    stream.writeInt(this.dataFile);
    stream.writeInt(this.recordIndex);
    stream.writeUTF(this.title);
  }

  public static Record readFrom(DataInputStream stream) throws IOException {
    String name = stream.readUTF();
    int dataFile = stream.readInt();
    int recordIndex = stream.readInt();
    String title = stream.readUTF();
    // setRegistry must be called before reading.
    return registry.createRecipe(title, name, dataFile, recordIndex);
  }

  public static void setRegistry(AppBase rec) {
    registry = rec;
  }

}
