package unnamed;

/**
 * One carousel entry: its label with the large icon, the small icon and the category picture.
 */
public final class Triplet {
    public String label;
    public TiledImage normal;
    public TiledImage smallIcon;
    public TiledImage picture;

    public Triplet(String label, TiledImage normal, TiledImage smallIcon, TiledImage picture) {
        this.label = label;
        this.normal = normal;
        this.smallIcon = smallIcon;
        this.picture = picture;
    }
}
