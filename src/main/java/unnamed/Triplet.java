package unnamed;

/**
 * One carousel entry: its label with the large icon, the small icon and the category picture.
 */
public final class Triplet {
    public String label;
    public TiledImage normal;
    public TiledImage focused;
    public TiledImage pressed;

    public Triplet(String label, TiledImage normal, TiledImage focused, TiledImage pressed) {
        this.label = label;
        this.normal = normal;
        this.focused = focused;
        this.pressed = pressed;
    }
}
