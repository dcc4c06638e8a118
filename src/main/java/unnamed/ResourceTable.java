package unnamed;

import java.util.Vector;

/**
 * Recipe data model. The subclass fills the fixed tables; the downloaded ("extra") recipes and
 * their new table entries are set by RssFeedClient and restored by MealScreen.loadState. An index
 * past the end of a fixed table continues into its extra table, so names.length + k is extraNames[k].
 */
public abstract class ResourceTable {
	private static final String[] NO_TEXTS = new String[0];

	/**
	 * Number of /D<n>N.data and /D<n>D.data files.
	 */
	public static int DEFAULT_LIMIT;

	/**
	 * Ingredient names, units, amounts, section headings, categories, recipes per category,
	 * shopping section of each ingredient and the shopping section names.
	 */
	public String[] names, labels, descs, hints, keys;
	public int[] counts, ids;
	public String[] captions;

	/**
	 * Downloaded recipes: ids, names, instructions, category indexes, {desc, label, name} rows and
	 * the heading of each row. All are null until a download or a restore.
	 */
	public String[] options, tags, payloads;
	public int[][] relations, ranges;
	public int[][][] sublists;

	/**
	 * New table entries of the downloaded recipes. extraIds gives each new ingredient its position
	 * in extraCaptions, the downloaded shopping sections.
	 */
	public String[] extraNames, extraDescriptions, extraLabels, extraHints, extraCaptions;
	public int[] extraIds;

	private static String get(String[] base, String[] extra, int i) {
		return i < base.length ? base[i] : extra[i - base.length];
	}

	private static int indexOf(String[] base, String[] extra, String s) {
		int n = base.length + (extra == null ? 0 : extra.length);
		for (int i = 0; i < n; i++) {
			if (get(base, extra, i).equals(s)) {
				return i;
			}
		}
		return -1;
	}

	private static String[] orEmpty(String[] texts) {
		return texts == null ? NO_TEXTS : texts;
	}

	public final String getName(int i) {
		return get(names, extraNames, i);
	}

	public final String getLabel(int i) {
		return get(labels, extraLabels, i);
	}

	public final String getDesc(int i) {
		return get(descs, extraDescriptions, i);
	}

	public final String getHint(int i) {
		return get(hints, extraHints, i);
	}

	public final int indexOfName(String s) {
		return indexOf(names, extraNames, s);
	}

	public final int indexOfLabel(String s) {
		return indexOf(labels, extraLabels, s);
	}

	public final int indexOfDesc(String s) {
		return indexOf(descs, extraDescriptions, s);
	}

	public final int indexOfHint(String s) {
		return indexOf(hints, extraHints, s);
	}

	public final int indexOfKey(String s) {
		return indexOf(keys, null, s);
	}

	public final int indexOfOption(String id) {
		return indexOf(getOptions(), null, id);
	}

	public final int getNameCount() {
		return names.length;
	}

	public final int getLabelCount() {
		return labels.length;
	}

	public final int getDescCount() {
		return descs.length;
	}

	public final int getHintCount() {
		return hints.length;
	}

	/**
	 * Recipes listed in a category: those of the data files plus the downloaded ones in it.
	 */
	public final int getCategorySize(int type) {
		int n = counts[type];
		for (int i = 0; i < getTagCount(); i++) {
			if (hasRelation(i, type)) {
				n++;
			}
		}
		return n;
	}

	public final int getTagCount() {
		return tags == null ? 0 : tags.length;
	}

	public final String getTag(int i) {
		return tags[i];
	}

	public final boolean hasRelation(int i, int type) {
		for (int j = 0; j < relations[i].length; j++) {
			if (relations[i][j] == type) {
				return true;
			}
		}
		return false;
	}

	public final String getPayload(int i) {
		return payloads[i];
	}

	public final int[] getRanges(int i) {
		return ranges[i];
	}

	public final int[][] getSublists(int i) {
		return sublists[i];
	}

	public final int[] getRelations(int i) {
		return relations[i];
	}

	public final String[] getOptions() {
		return orEmpty(options);
	}

	public final String[] getExtraNames() {
		return orEmpty(extraNames);
	}

	public final String[] getExtraHints() {
		return orEmpty(extraHints);
	}

	public final String[] getExtraDescriptions() {
		return orEmpty(extraDescriptions);
	}

	public final String[] getExtraLabels() {
		return orEmpty(extraLabels);
	}

	public final String[] getExtraCaptions() {
		return orEmpty(extraCaptions);
	}

	public final int[] getExtraIds() {
		return extraIds == null ? new int[0] : extraIds;
	}

	/**
	 * Shopping section of an ingredient: captions index for a fixed one, captions.length plus its
	 * extraCaptions position for a downloaded one.
	 */
	public final int getCategoryIndex(int ingredient) {
		return ingredient < ids.length ? ids[ingredient] : captions.length + extraIds[ingredient - ids.length];
	}

	public final String getCategoryName(int i) {
		return get(captions, extraCaptions, i);
	}

	/**
	 * captions followed by the downloaded sections that are not already among them.
	 */
	public final String[] getCategoryNames() {
		Vector all = new Vector();
		for (int i = 0; i < captions.length + getExtraCaptions().length; i++) {
			if (!all.contains(getCategoryName(i))) {
				all.addElement(getCategoryName(i));
			}
		}
		String[] result = new String[all.size()];
		all.copyInto(result);
		return result;
	}
}
