/*
 * Holds one shared static array of records, null until set.
 */
package unnamed;

public final class RecipeStore{
    public static Record[] recipes;
}
