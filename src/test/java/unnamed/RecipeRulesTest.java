package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The rules a recipe's ingredient rows rest on: unit conversion and fractions, section headings. */
public class RecipeRulesTest {

	static final UnitConverterTab painter = new UnitConverterTab();

	static void join(String expected, String amount, String unit) {
		assertEquals(amount + " " + unit, expected, painter.joinText(amount, unit, false));
	}

	@Test
	public void joinTextConvertsToTheLargestReadableUnit() {
		join("3 dl", "3/10", "l");
		join("1 ½ l", "15", "dl");
		join("2 dl", "20", "cl");
		join("1 cl", "2", "tsk");
		join("3 msk", "3", "msk");
		join("1 ½ kg", "1500", "g");
		join("½ kg", "1/2", "kg");
		join("400 g", "400", "g");
	}

	@Test
	public void joinTextFractions() {
		join("½ dl", "\u00bd", "dl");
		join("1/3 l", "1/3", "l");
		join("2/3 l", "2/3", "l");
		// units it does not know keep the amount, written out
		join("3 ss", "3", "ss");
		join("1 1/2 pk.", "3/2", "pk.");
		join("0,3 stk.", "3/10", "stk.");
		// the shopping list rounds a base amount up to a readable fraction
		assertEquals("1 1/3 l", painter.joinText("130000", "ml", true));
	}

	@Test
	public void ingredientRowsGetAHeadingWhereTheSectionChanges() throws Exception {
		DetailScreen.setApp(painter);
		DetailScreen.schema = new RecipeData();
		DetailScreen d = new DetailScreen("r", null);
		int[] r0 = { 0, 0, 76 }, r1 = { 37, 5, 5 }, r2 = { 6, 3, 5 };
		d.ingredientRefs = new int[][] { r0, r1, r2, r2, r0 };
		// 0 is no section: the row goes on under the heading above it
		d.sortKeys = new int[] { 2, 2, 0, 7, 2 };
		LayoutBox[] rows = d.getItems();
		String[] texts = { "Saus", "400 g Pastolino pesto rosso", "½ dl salt", "2 stk. salt", "Dressing", "2 stk. salt",
				"Saus", "400 g Pastolino pesto rosso" };
		assertEquals(texts.length, rows.length);
		for (int i = 0; i < rows.length; i++) {
			assertTrue((i == 0 || i == 4 || i == 6 ? TextPanel.class : Marker.class).isInstance(rows[i]));
			assertEquals(texts[i], MidletDriver.text(rows[i]));
		}
	}

	@Test
	public void aBoxIsDrawnInItsSlotLessItsLeftAndRightMargins() {
		final int[] width = { -1 };
		LayoutItem box = new LayoutItem() {
			public int getContentWidth() {
				return 10;
			}

			public int getContentHeight() {
				return 10;
			}

			public void draw(LayoutBox panel, Graphics g, boolean highlighted, int x, int w, int y, int h) {
				width[0] = w;
			}
		};
		box.setMargins(0, 0, 0, 4); // as the check box of an ingredient row
		box.paintAt(null, null, false, 0, box.computeWidth(null, 100), 0, 10, 0);
		assertEquals(10, width[0]);
	}
}
