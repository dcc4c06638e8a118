package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Record extends LayoutBox {
  private static AppBase registry;

  public String name;
  public int width;
  public int height;
  public String kind;

  /**
   * The field order must match readFrom. name and kind must not be null for writeUTF.
   */
  public final void writeTo(DataOutputStream stream) throws IOException {
    stream.writeUTF(this.name);
    stream.writeInt(this.width);
    stream.writeInt(this.height);
    stream.writeUTF(this.kind);
  }

  public static Record readFrom(DataInputStream stream) throws IOException {
    String name = stream.readUTF();
    int width = stream.readInt();
    int height = stream.readInt();
    String kind = stream.readUTF();
    // setRegistry must be called before reading; kind selects the concrete type.
    return registry.createRecipe(kind, name, width, height);
  }

  public static void setRegistry(AppBase rec) {
    registry = rec;
  }

}
