/*
 * A Component whose getHeight returns elapsed, which TimerPanel sets to fill leftover space; reset
 * zeroes it, and canDefer always returns false.
 */
package unnamed;

public class TimerModel extends Component
{
    public int elapsed;
    
    public TimerModel() {
        super();
        this.elapsed = 0;
    }
    
    public final void reset() {
        super.reset();
        this.elapsed = 0;
    }
    
    public final int getHeight() {
        return this.elapsed;
    }
    
    public final boolean canDefer() {
        return false;
    }
}
