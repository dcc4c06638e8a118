/*
 * Builds a shopping list from the owner's planned meals each time the panel becomes pending. It
 * loads the ingredient references of each meal, sums the amounts that share an ingredient and
 * unit, and groups those keys by category. The list starts with two action rows, then shows a
 * header for each named category followed by one checkable row per ingredient and unit. Selecting
 * a row stores its check state as a flag on the owner, and the uncheck action clears every flag
 * and reopens the panel. Amounts are merged as integers or a/b fractions, and the painter shapes
 * the unit and amount text.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Lists the summed ingredient amounts of the owner's planned meals under category headers, with two
 * action rows on top.
 */
public final class ShoppingPlanPanel extends CommandMenu{
    private ItemList mealList;

    private ActionItem categoryMealsItem;
    private ActionItem uncheckItem;

    public ShoppingPlanPanel(MealScreen app){
        super(app);
        // The list is created from the class that AppBase resolves by name and holds every row,
        // actions included.
        mealList = (ItemList)createComponent(AppBase.getItemListClass(), app.commandLeft);
        // onSelect opens this action's command as a panel and passes the Integer 300 as its data.
        // The uncheck action is handled separately and needs no argument.
        categoryMealsItem = this.painter.createAction(ResourceLoader.plannedMealsMenu, "categoryMeals", new Integer(300));
        uncheckItem = this.painter.createAction(ResourceLoader.removeAllLabel, "uncheck", null);
        setPanelNames(new String[]{"shoppingPlanner"}, new String[]{"sp"});
        this.message = ResourceLoader.shoppingListTitle;
    }

    public final void markPending(){
        super.markPending();
        leftLabel = "";
        // The list is rebuilt from the current plan on every activation, and before relayout, so
        // the layout measures the new rows.
        buildList();
        relayout();
        setFocus(mealList);
        // A saved scroll of zero or less starts the list at the top.
        if (savedScroll > 0)
            scroll = savedScroll;
        else
            scroll = 0;
        // Index 2 is the first entry after the two action rows when the plan is not empty.
        mealList.selectAt(2);
        // updateLeftLabel reads the selected item, so it runs once the new list has its selection.
        updateLeftLabel();
    }

    // Sums the ingredient amounts of the planned meals per ingredient and unit and lists them by category
    private void buildList(){
        // allItems maps a key "ingredient:units" to the summed amount, and allItemsOrdered maps a
        // category name to its keys in first-seen order; e.g. two meals using ingredient 12 in
        // unit "g" with "100" and "50" give "12:g" mapped to "150".
        Hashtable allItems = new Hashtable();
        Hashtable allItemsOrdered = new Hashtable();
        for(int i = 0; i < owner.plannedMeals.size(); i++){
            Record curItem = (Record) owner.plannedMeals.elementAt(i);
            DetailScreen data;
            // Both indexes at -1 mean the record is not in a data file, so its details are built
            // from the record itself instead of loaded.
            if (curItem.dataFile == -1 && curItem.recordIndex == -1)
                data = owner.buildMealDetails(curItem);
            else
                data = owner.loadMealDetails(curItem);
            for(int j = 0; j < data.ingredientRefs.length; j++){
                int[] values=data.ingredientRefs[j];
                // The transformed unit is part of the key, so the same ingredient in two different
                // units stays as two separate rows.
                String units = painter.transform(owner.mealData.getLabel(values[DetailScreen.UNIT]) + "");
                String onlyAmount = owner.mealData.getDesc(values[DetailScreen.AMOUNT]) + "";
                String unitOnlyAmount = painter.combine(onlyAmount, owner.mealData.getLabel(values[DetailScreen.UNIT]) + "");
                System.out.println(unitOnlyAmount + " " + units + " \"" + owner.mealData.getName(values[DetailScreen.INGREDIENT]) + "\" " + "(" + allItems.get(values[DetailScreen.INGREDIENT] + ":" + units) + ")");
                // The first occurrence stores its amount, and each later one is merged into the
                // stored text by mergeAmounts.
                if (allItems.get(values[DetailScreen.INGREDIENT] + ":" + units) == null)
                    allItems.put(values[DetailScreen.INGREDIENT] + ":" + units, unitOnlyAmount + "");
                else
                    allItems.put(values[DetailScreen.INGREDIENT] + ":" + units, mergeAmounts(unitOnlyAmount, allItems.get(values[DetailScreen.INGREDIENT] + ":" + units).toString()));
                Vector itemsOfThisCategory;
                String categoryName = owner.mealData.getCategoryName(owner.mealData.getCategoryIndex(values[DetailScreen.INGREDIENT]));
                if ( (itemsOfThisCategory = (Vector) allItemsOrdered.get(categoryName)) == null) {
                    allItemsOrdered.put(categoryName, itemsOfThisCategory = new Vector());
                }
                // The contains check lists each key once per category even when several meals use
                // it.
                if(!itemsOfThisCategory.contains(values[DetailScreen.INGREDIENT] + ":" + units))
                    itemsOfThisCategory.addElement(values[DetailScreen.INGREDIENT] + ":" + units);
            }
        }
        System.out.println("SUM DONE");
        // Counts one header for each category with a non-empty name plus its keys; e.g. "Dairy"
        // with 2 keys and "" with 1 key give 4, so the array below gets 6 slots with the two
        // action rows.
        int itemCount = 0;
        String categoryName;
        Vector orderedString;
        String[] categories = owner.mealData.getCategoryNames();
        // Categories appear in the order of getCategoryNames. A key whose category name is not in
        // that array is never shown.
        for(int n = 0; n < categories.length; n++){
            if ( (orderedString = (Vector) allItemsOrdered.get(categoryName = categories[n])) != null && orderedString.size() > 0) {
                if (categoryName.length() > 0)
                    itemCount++;
                itemCount += orderedString.size();
            }
        }
        LayoutBox[] nameItemsTmp;
        if (itemCount > 0) {
            nameItemsTmp = new LayoutBox[itemCount + 2];
            nameItemsTmp[0] = categoryMealsItem;
            nameItemsTmp[1] = uncheckItem;
            int itemIndex = 2;
            for(int j = 0; j < categories.length; j++){
                if ( (orderedString = (Vector) allItemsOrdered.get(categoryName = categories[j])) != null && orderedString.size() > 0) {
                    if (categoryName.length() > 0)
                        nameItemsTmp[itemIndex++] = painter.createField(categoryName);
                    for(int orderedIndex = 0; orderedIndex < orderedString.size(); orderedIndex++){
                        String key = (String) orderedString.elementAt(orderedIndex);
                        // The key is split back into the ingredient index and unit, and a missing
                        // part becomes "".
                        String[] keyParts = GameMidlet.splitString(key, ":");
                        String[] keyElements = new String[2];
                        if (keyParts.length > 0 && keyParts[0] != null)
                            keyElements[0] = keyParts[0];
                        else
                            keyElements[0] = "";
                        if (keyParts.length > 1 && keyParts[1] != null)
                            keyElements[1] = keyParts[1];
                        else
                            keyElements[1] = "";

                        int mealItemKey = Integer.parseInt(keyElements[0]);
                        String label = owner.mealData.getName(mealItemKey);
                        String amount = (String) allItems.get(keyElements[0] + ":" + keyElements[1]);
                        String unit = keyElements[1];
                        // With the base painter this gives text such as "150 g".
                        String fullAmount = painter.joinText(amount, unit, true);
                        // Check state comes from the owner's flag for the ingredient index, so it
                        // survives every rebuild of the list.
                        boolean checked = owner.isFlagged(mealItemKey);
                        ValueItem item = painter.createRow(mealItemKey, fullAmount, label, checked);
                        nameItemsTmp[itemIndex++] = item;
                    }
                }
            }
        }
        else {
            // With nothing planned, the list holds only the message field and no action rows.
            nameItemsTmp = new LayoutBox[1];
            nameItemsTmp[0] = painter.createField(ResourceLoader.noPlannedMeals);
        }
        mealList.setItems(nameItemsTmp);
    }

    public final void onSelect(){
        // A value row stores its isChecked() as the flag for its ingredientId id.
        if (focused == mealList) {
            if (mealList.getSelectedItem() instanceof ValueItem) {
                ValueItem vi = (ValueItem) mealList.getSelectedItem();
                owner.setFlagged(vi.ingredientId, vi.isChecked());
            }
            else if (mealList.getSelectedItem() instanceof ActionItem) {
                ActionItem action = (ActionItem) mealList.getSelectedItem();
                // All flags from 0 up to the name count plus the extra names are cleared. The
                // panel is then shown again with Boolean true, and popTo(-1) drops the stack entry
                // that call pushed, so the refresh adds no back step.
                if (action.label.equals("uncheck")) {
                    for(int i = 0; i < owner.mealData.getNameCount() + owner.mealData.getExtraNames().length; i++)
                        owner.setFlagged(i, false);
                    ( (GameMidlet) owner).navigator.showPanelWithData("shoppingPlanner",new Boolean(true));
                    ( (GameMidlet) owner).navigator.popTo( -1);
                }
                else {
                    ( (GameMidlet) owner).navigator.showPanelWithData(action.label, action.payload);
                }
            }
        }
        // The base handling runs after the flag and navigation work above.
        super.onSelect();
    }

    public final void onKey(int keyCode, int action){
        super.onKey(keyCode, action);
        // The soft label is refreshed after the base class handles each key, so it matches the row
        // now selected.
        updateLeftLabel();
    }

    private void updateLeftLabel(){
        // A checked row offers the remove label, an unchecked row the mark label, and any other
        // item shows none.
        if (mealList.getSelectedItem() instanceof ValueItem)
            leftLabel = ((ValueItem)mealList.getSelectedItem()).isChecked() ? ResourceLoader.removeLabel : ResourceLoader.markLabel;
        else
            leftLabel = "";
    }

    /**
     * The navigator stores this pair as the panel's saved data when another panel is shown over
     * this one.
     */
    public final Object getContent(){
        return new int[]{scroll, mealList.selectedIndex};
    }
    /**
     * If either amount is null or empty, the other is returned unchanged. Whole numbers add
     * directly, e.g. "2" and "3" give "5".
     */
    private static String mergeAmounts(String amount1, String amount2) {
        if (amount2 == null || amount2.equals(""))
            return amount1;
        if (amount1 == null || amount1.equals(""))
            return amount2;
        amount1 = expandFraction(amount1);
        amount2 = expandFraction(amount2);
        try {
            int numInt1 = Integer.parseInt(amount1);
            int numInt2 = Integer.parseInt(amount2);
            return (numInt1 + numInt2) + "";
        } catch (Exception e) {
        }
        // Both fractions are scaled to the denominator s1 times s2 and their numerators summed.
        // The sum is reduced by the last i from 1 up to the numerator that divides both; e.g.
        // "1/2" and "1/4" give 6/8 and then "3/4", and "1/2" and "1/2" give 4/4 and then "1".
        String result = "";
        int[] values1 = parseFraction(amount1);
        int[] values2 = parseFraction(amount2);
        int s1 = values1[1];
        int s2 = values2[1];
        values1[0] *= s2;
        values1[1] *= s2;
        values2[0] *= s1;
        values2[1] *= s1;
        int candidateNumerator = values1[0] + values2[0];
        int candidateDenominator = values2[1];
        // A sum of zero skips this loop and returns "". An amount that is neither an integer nor
        // a/b throws NumberFormatException from parseFraction.
        for(int i = 1; i <= candidateNumerator; i++) {
            int d1 = candidateNumerator % i;
            int d2 = candidateDenominator % i;
            if (d1 == 0 && d2 == 0) {
                if (values2[1] / i == 1)
                    result = ( (values1[0] + values2[0]) / i) + "";
                else
                    result = ( (values1[0] + values2[0]) / i) + "/" + (values2[1] / i);
            }
        }
        return result;
    }

    /**
     * The single-character fractions are rewritten in slash form so they can be parsed.
     */
    public static String expandFraction(String amount){
        if ("\u00bc".equals(amount))
            return "1/4";

        if ("\u00bd".equals(amount))
            return "1/2";

        if ("\u00be".equals(amount))
            return "3/4";

        return amount;
    }

    /**
     * A fraction with a slash after its first character is formatted, e.g. "7/4" gives "1 3/4".
     * Tenths use a decimal comma, e.g. "15/10" gives "1,5" and "5/10" gives "0,5". The whole part
     * is split off only when the numerator exceeds the denominator.
     */
    public static String formatAmount(String amount){
        int[] values;
        if (amount.indexOf('/') > 0) {
            values = parseFraction(amount);
            String leadingNumber = "";
            if (values[0] > values[1]) {
                leadingNumber = "" + (values[0] / values[1]);
                values[0] = values[0] % values[1];
            }
            if (values[1] == 10) {
                if (leadingNumber.equals(""))
                    leadingNumber = "0";
                return leadingNumber + "," + values[0];
            }
            else if (leadingNumber.equals(""))
                return values[0] + "/"+ values[1];
            else
                return leadingNumber + " " + values[0] + "/"+ values[1];
        }
        return amount;
    }

    /**
     * "3/4" gives {3, 4} and "2" gives {2, 1}; non-numeric parts throw NumberFormatException.
     */
    private static int[] parseFraction(String amount){
        if (amount.indexOf('/') >= 0) {
            String[] amountStr = GameMidlet.splitString(amount, "/");
            int[] amountInt = new int[amountStr.length];
            for(int i = 0; i < amountInt.length; i++)
                amountInt[i] = Integer.parseInt(amountStr[i]);
            return amountInt;
        }
        return new int[]{Integer.parseInt(amount), 1};
    }

}
