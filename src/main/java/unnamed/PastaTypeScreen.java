/*
 * Screen for choosing a pasta type for the timer. It keeps two prebuilt lists: one row per pasta
 * name, and the same rows behind a leading continue row. setup picks the list from the snapshot,
 * markPending shows the picked list and focuses it, and onSelect hands the chosen row's seconds to
 * the timer panel.
 */
package unnamed;

public final class PastaTypeScreen extends CommandMenu
{

	private Gauge header;
	private ItemList list;
	private TimerPanel recipeStore;
	private LayoutBox pastaItems[];
	private LayoutBox allItems[];
	public int selected;
	public static Class gaugeClass;
	public static Class listClass;

	public PastaTypeScreen(MealScreen mealScreen)
	{
		super(mealScreen);
		// A value of -1 means the plain list is shown. A value of 0 means the list that starts
		// with the continue row is shown.
		selected = -1;
		header = (Gauge)createComponent(gaugeClass != null ? gaugeClass
				: (gaugeClass = classForName("unnamed.Gauge")), mealScreen.commandUp);
		list = (ItemList)createComponent(listClass != null ? listClass
				: (listClass = classForName("unnamed.ItemList")), mealScreen.commandLeft);
		pastaItems = new LayoutBox[StringTable.pastaNames.length];
		allItems = new LayoutBox[StringTable.pastaNames.length + 1];
		// setup replaces this row whenever a snapshot is given, and that is also the only case in
		// which setup selects the longer list.
		allItems[0] = new PastaTypeItem("#", 123);
		recipeStore = (TimerPanel)mealScreen.navigator
			.findPanel(TimerPanel.NAME);
		// Each array gets its own row objects. Name and seconds are read from the two tables at
		// the same index, so Spaghetti, at index 13, carries 480.
		for(int i = 0; i < pastaItems.length; i++)
		{
			pastaItems[i] = new PastaTypeItem(StringTable.pastaNames[i],
					StringTable.pastaCookSeconds[i]);
			allItems[i + 1] = new PastaTypeItem(StringTable.pastaNames[i],
					StringTable.pastaCookSeconds[i]);
		}

		setPanelNames(new String[] { "pasta" }, new String[] { "type" });
		message = "Pastatype";
		subtitle = "";
	}
	
	@Override
	public final void setup(String s, Object param, Object snapshot) {
		super.setup(s, param, snapshot);
		
		// with a snapshot the list starts with a "continue" entry
		if(snapshot != null)
		{
				selected = 0;
				// The entry's seconds come from recipeStore.remainingSeconds(), not from the pasta tables.
				allItems[0] = new PastaTypeItem("Fortsett (" + recipeStore.formatTime() + ")", recipeStore.remainingSeconds());
		}
		else
		{
			selected = -1;
		}
		
	}
	
	@Override
	public final void markPending() {
		super.markPending();
		
		header.text = "Velg pastatype: ";
		
		header.padLeft = AppBase.getSidePadding();
		header.padRight = AppBase.getSidePadding();
		header.active = false;
		
		// Only a selected value of 0 shows the longer list; -1 or any other value shows the plain
		// pasta list.
		if(selected == 0)
			list.setItems(allItems);
		else
			list.setItems(pastaItems);
		
		relayout();
		setFocus(list);
	}


	@Override
	public final void onSelect() {

		// The chosen row's seconds become the timer value: the screen first goes back, then the
		// timer panel is replaced with that Integer. Any other focus or row type falls through to
		// the base handling.
		if(focused == list && (list.getSelectedItem() instanceof PastaTypeItem))
		{
// selval av pasta type her			
			
			int pastaCookSeconds = ((PastaTypeItem)list.getSelectedItem()).seconds;
			owner.navigator.goBack();
			owner.navigator.replacePanel(TimerPanel.NAME, new Integer(pastaCookSeconds));

		}
		else
		{
			super.onSelect();
		}
		
	}
	
	private static Class classForName(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

}
