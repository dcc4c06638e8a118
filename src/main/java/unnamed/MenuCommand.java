/*
 * A MIDP Command of type ITEM and priority 1 carrying an int or a string payload; the string
 * constructor leaves intValue at 0, and the int constructor leaves stringValue null.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class MenuCommand extends Command
{
    public int intValue;
    public String stringValue;
    
    public MenuCommand(final String label, final int intValue) {
        super(label, Command.ITEM, 1);
        this.stringValue = null;
        this.intValue = intValue;
    }
    
    public MenuCommand(final String label, final String stringValue) {
        super(label, Command.ITEM, 1);
        this.stringValue = null;
        this.stringValue = stringValue;
    }
}
