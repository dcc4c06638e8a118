/*
 * Supplies one tab style of the app to AppBase: the concrete widget classes behind each factory
 * method, the top bar, bottom bar and footer, a four-dot animation, and the formatting of recipe
 * quantities. combine and transform turn any volume into a count where 1 ml is 100 under the name
 * ml, and kilograms into grams. joinText converts the same way, then picks the largest unit in
 * which the amount reads as a whole number or a simple fraction. tick advances frame and
 * paintOverlay draws it, so the two share that field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnitConverterTab extends AppBase {

   /**
    * Index of the highlighted dot in paintOverlay, kept between 0 and 3 by tick.
    */
   private int frame = 0;
   private MenuCommand timer = null;
   /**
    * Parallel arrays sorted by growing factor, with index 0 as the base unit. Each factor is the
    * unit's size in a count where 1 ml is 100, so 1 dl is 10000 and 1 l is 100000. joinText's
    * search for a readable unit relies on this order.
    */
   private String[] unitNames = new String[]{"ml", "krm", "tsk", "cl", "msk", "dl", "l"};
   private int[] unitFactors = new int[]{100, 100, 500, 1000, 1500, 10000, 100000};

   /**
    * Same layout for mass, counted in grams.
    */
   private String[] massNames = new String[]{"g", "kg"};
   private int[] massFactors = new int[]{1, 1000};

   /**
    * Cache for getButtonClass; being static, one lookup serves every instance.
    */
   public static Class targetClass;

   /**
    * Fills the bottom bar across the full screen width and reports the height it was given as the
    * height used.
    */
   public final int paintBottomBar(Graphics graphics, int y, int height) {
      Painter.drawBox(graphics, 0, y, GameMidlet.getScreenWidth(), height, 0, 0, 17289, 9548, 9548, 0, 0, 100, 0, 1);
      return height;
   }

   /**
    * Image names of the tabs paintTopBar draws; their count sets how many tabs appear.
    */
   public final String[] getMealTypes() {
      return new String[]{"mealing", "mealins", "mealpic"};
   }

   /**
    * An x below 10 gives -1. Beyond that there are 40-pixel slots starting at 10, matching
    * MEALBOXLEFT and BOXWIDTH in paintTopBar, so 95 gives slot 2.
    */
   public final int tabAt(int x) {
      if (x < 10) {
         return -1;
      }
      return (x - 10) / 40;
   }

   /**
    * Paints the top bar and returns its height: the logo's total height when the logo image is
    * loaded, otherwise the text slot's ascent plus 4. When neither the panel nor its parent is
    * active it shows a title; otherwise it shows the meal tabs.
    */
   public final int paintTopBar(Graphics graphics, ContentPanel panel, int selected, TextLayoutState layout) {
      graphics.setColor(17289);
      int height = layout.getSlot(false).ascent + 4;
      TiledImage logo;
      if ((logo = display.getImage("barilla_blue")) != null) {
         height = display.getImage("barilla_blue").getTotalHeight();
      }
      graphics.fillRect(0, 0, GameMidlet.getScreenWidth(), height);

      if (logo != null) {
         logo.paint(graphics, GameMidlet.getScreenWidth(), 0, javax.microedition.lcdui.Graphics.RIGHT | javax.microedition.lcdui.Graphics.TOP);
      }

      if (!isPanelActive(panel) && !isPanelActive(panel.parent)) {
         String title = null;
         // The current screen's message is used unless it is null or empty; the parent screen's
         // message is the fallback, and that one may itself be empty.
         if (KeyboardCanvas.currentScreen.message != null && !KeyboardCanvas.currentScreen.message.equals("")) {
            title = KeyboardCanvas.currentScreen.message;
         }
         if (title == null && KeyboardCanvas.currentScreen.parent != null && KeyboardCanvas.currentScreen.parent.message != null) {
            title = KeyboardCanvas.currentScreen.parent.message;
         }
         if (title != null) {
            TextRenderer r;
            r = layout.getSlot(false);
            // The title is cut with "..." to fit between the side margin and the logo. It is then
            // drawn at half the bar height with anchor value 6, which equals VCENTER | LEFT in
            // Graphics.
            String tmp = r.fitText(title, GameMidlet.getScreenWidth() - (logo != null ? logo.getTotalWidth() : 0) - GameMidlet.getSideMargin(), "...");
            graphics.setColor(-1);
            r.drawText(graphics, tmp, GameMidlet.getSideMargin(), height / 2, 1 << 1 | 1 << 2);
         }
      } else {

         String[] types = getMealTypes();
         int MEALBOXLEFT = 10;
         int MEALBOXTOP = 6;
         int BOXWIDTH = 40;

         int color1 = -1;
         int color2 = 12110037;
         int color3 = 10662853;

         for (int i = (0); i < types.length; i++) {
            // Each tab starts one pixel further left per index, so neighbours overlap by one
            // pixel: tab i begins at 10 + 39 * i, giving 10, 49 and 88.
            Painter.drawBox(graphics, MEALBOXLEFT + BOXWIDTH * i - i, MEALBOXTOP, BOXWIDTH, height - MEALBOXTOP, 6, Graphics.TOP, 15198183, i == selected ? color1 : color2, color3, 1, 0, 100, 17289, 1);

            graphics.setColor(i == selected ? color1 : color2);
            // The line along the tab's bottom edge uses the tab's selected or plain colour and
            // leaves out one pixel at each side.
            graphics.drawLine(MEALBOXLEFT + BOXWIDTH * i - i + 1, height - 1, MEALBOXLEFT + BOXWIDTH * i - i + BOXWIDTH - 2, height - 1);

            if (display.getImage(types[i]) != null) {
               display.getImage(types[i]).paint(graphics, MEALBOXLEFT + BOXWIDTH * i + BOXWIDTH / 2, MEALBOXTOP + (height - MEALBOXTOP) / 2, javax.microedition.lcdui.Graphics.VCENTER | javax.microedition.lcdui.Graphics.HCENTER);
            }
         }
      }

      return height;
   }

   /**
    * The entry whose label equals ResourceLoader.removeAllLabel gets no icon; every other action
    * shows the cart image.
    */
   public final ActionItem createAction(String label, String name, Object handler) {
      if (label.equals(ResourceLoader.removeAllLabel)) {
         return new PaintedBox(label, name, handler, null);
      }
      return new PaintedBox(label, name, handler, display.getImage("cart"));
   }

   public final TextWidget createField(String text) {
      return new TitleBar(text);
   }

   public final Counter createSlot(String text, int irrelevant) {
      return new CategoryButton(text, irrelevant);
   }

   public final BaseWidget createForm(String caption) {
      return new TextPanel(caption);
   }

   /**
    * The boolean argument is dropped; only the two texts reach Marker.
    */
   public final WidgetBase createSetting(String mainText, String subText, boolean irrelevant) {
      return new Marker(mainText, subText);
   }

   public final Record createRecipe(String title, String mealId, int dataFile, int recordIndex) {
      return new RangeField(title, mealId, dataFile, recordIndex);
   }

   public final ValueItem createRow(int size, String mainText, String detailText, boolean hasCheckbox) {
      return new CheckBoxItem(size, mainText, detailText, hasCheckbox);
   }

   public final LabelItem createWidget(String text) {
      return new LayoutPanel(text);
   }

   public final NamedItem createChoice(String firstText, int irrelevant, String secondText) {
      return new ButtonItem(firstText, irrelevant, secondText);
   }

   /**
    * Resets the clip to the whole screen first, so clipping left by earlier painting cannot cut
    * the box. The box is inset by a quarter of the side and right margins and is y_offset + 1
    * high.
    */
   public final void paintFooter(Graphics graphics, int y, int y_offset) {
      graphics.setClip(0, 0, GameMidlet.getScreenWidth(), GameMidlet.getScreenHeight());

      Painter.drawBox(graphics, GameMidlet.getSideMargin() / 4, y, GameMidlet.getScreenWidth() - GameMidlet.getSideMargin() / 4 - GameMidlet.getRightMargin() / 4, y_offset + 1, (1 << 0) | (1 << 2), Graphics.TOP, 15198183, -1, 14537460, 1, 0, 10, 0, 1);

   }

   /**
    * Resolved once by name and cached in targetClass; a class that cannot be found ends in
    * NoClassDefFoundError.
    */
   public final Class getButtonClass() {
      if (targetClass == null) {
         return targetClass = classForName("unnamed.HighlightBorder");
      }
      return targetClass;
   }

   /**
    * The current state's app must be a MealScreen. The timer entry is null for as long as getTimer
    * finds no TimerPanel with a player.
    */
   public final MenuCommand[] getItems() {
      return new MenuCommand[]{getTimer(), ((MealScreen) GameMidlet.getCurrentState().app).newsCommand};
   }

   /**
    * Returns the same two entries as getItems.
    */
   public final MenuCommand[] getOptions() {
      return new MenuCommand[]{getTimer(), ((MealScreen) GameMidlet.getCurrentState().app).newsCommand};
   }

   /**
    * Created lazily, only when a stored TimerPanel exists and hasPlayer returns true.
    * Otherwise null is returned, and the next call tries again.
    */
   private MenuCommand getTimer() {
      if (timer != null) {
         return timer;
      }
      TimerPanel p;
      if ((p = (TimerPanel) appState.navigator.findPanel(TimerPanel.NAME)) != null && p.hasPlayer()) {
         timer = new MenuCommand("Timer", TimerPanel.NAME);
      }
      return timer;
   }

   /**
    * Draws four square dots, each as large as the text ascent, one dot apart and centred on the
    * screen. The row spans seven dot widths, so it starts three and a half widths left of centre.
    * Only the dot at index frame gets the bar colour; the rest are white.
    */
   public final void paintOverlay(Graphics g, int top, int bottom) {
      int dotX;
      int boxSize = ScrollForm.defaultLayout.getSlot(false).ascent;
      // The dots' top edge sits half a dot below the midpoint of top and bottom.
      int dotY = (bottom + top) / 2 + boxSize / 2;
      dotX = GameMidlet.getScreenWidth() / 2 - boxSize * 3 - boxSize / 2;
      for (int i = (0); i < 4; i++) {
         if (frame == i) {
            g.setColor(17289);
         } else {
            g.setColor(-1);
         }
         g.fillRect(dotX + i * boxSize * 2, dotY, boxSize, boxSize);
      }

   }

   /**
    * Marks the area between the header and the bottom bar for redraw, moves the highlight to the
    * next dot, and returns the current time plus 250 ms.
    */
   public final long tick() {
      GameMidlet.getCurrentState().setRegion(0, KeyboardCanvas.headerHeight, GameMidlet.getScreenWidth(), KeyboardCanvas.bottomY - KeyboardCanvas.headerHeight);
      GameMidlet.getCurrentState().requestRedraw();
      frame = (frame + 1) % 4;
      return System.currentTimeMillis() + 250;
   }

   // converts to the base unit (ml or g) and picks the largest unit with a readable fraction
   public final String joinText(String quantity, String unit, boolean canBeZero) {
      // A NumberFormatException anywhere, such as from a non-numeric amount, returns the quantity
      // as converted so far.
      try {
         quantity = ShoppingPlanPanel.expandFraction(quantity);
         int base = 1;
         // Kilograms go to grams, and any volume unit except ml goes to the count where 1 ml is
         // 100. ml itself is left as is, so its amount must already be in that count, as combine
         // produces. A fraction a/b becomes factor / b * a with the division done first: 1/3 l
         // gives 33333 and 1/2 dl gives 5000.
         if (!massNames[massNames.length - 1].equals(unit)) {
            for (base = (1); base < unitNames.length; base++) {
               if (unitNames[base].equals(unit)) {
                  unit = unitNames[0];
                  if (quantity.indexOf("/") < 0) {
                     quantity = Integer.parseInt(quantity) * unitFactors[base] + "";
                  } else {
                     String[] parts = GameMidlet.splitString(quantity, "/");
                     quantity = unitFactors[base] / Integer.parseInt(parts[1]) * Integer.parseInt(parts[0]) + "";
                  }
                  break;
               }
            }
         } else {
            unit = massNames[0];
            if (quantity.indexOf("/") < 0) {
               quantity = Integer.parseInt(quantity) * massFactors[massNames.length - 1] + "";
            } else {
               String[] parts = GameMidlet.splitString(quantity, "/");
               quantity = massFactors[massNames.length - 1] / Integer.parseInt(parts[1]) * Integer.parseInt(parts[0]) + "";
            }
         }

         String[] rotation = null;
         int[] speedPerStep = null;
         // Only ml and g amounts are searched; any other unit goes straight to the AppBase
         // formatting.
         if (unit.equals("ml")) {
            rotation = unitNames;
            speedPerStep = unitFactors;
         } else if (unit.equals("g")) {
            rotation = massNames;
            speedPerStep = massFactors;
         }
         if (rotation != null) {
            int baseQ = Integer.parseInt(quantity);
            // Tries units from the largest down and returns the first in which the amount is
            // whole, or is under 10 with a remainder of ¼, 1/3, ½, 2/3 or ¾. Below one unit, a
            // fraction alone is accepted once the count exceeds 100. Examples: 20000 gives "2 dl",
            // 5000 gives "½ dl" and 33333 gives "1/3 l".
            for (int xfactors = (rotation.length - 1); xfactors >= 0; xfactors--) {
               int almostHit = 0;
               // With canBeZero, an amount of at least one unit is raised to the next remainder
               // among 0, ¼, 1/3, ½, 2/3 and ¾ of that unit, and the raised value is kept for
               // smaller units too. Example: 2100 in msk (1500) has remainder 600, is raised by
               // 150 to 2250, and is returned as "1 ½ msk".
               if (canBeZero && baseQ / speedPerStep[xfactors] != 0) {
                  while (((almostHit + baseQ) % speedPerStep[xfactors] != 0) && ((almostHit + baseQ) % speedPerStep[xfactors] != speedPerStep[xfactors] / 3 * 2) && ((almostHit + baseQ) % speedPerStep[xfactors] != speedPerStep[xfactors] / 3) && ((almostHit + baseQ) % speedPerStep[xfactors] != speedPerStep[xfactors] / 4) && ((almostHit + baseQ) % speedPerStep[xfactors] != speedPerStep[xfactors] / 2) && ((almostHit + baseQ) % speedPerStep[xfactors] != speedPerStep[xfactors] / 4 * 3)) {
                     almostHit++;
                  }
                  if (almostHit > 0 && (almostHit + baseQ) / speedPerStep[xfactors] > 0 || xfactors == 0) {
                     baseQ = (almostHit + baseQ);
                     // If rounding gives 10 or more of this unit, and the next larger unit holds
                     // at least one, or exactly ½, 1/3 or 2/3 of one, adding 2 before the loop's
                     // decrement retries that larger unit with the rounded value.
                     if (baseQ / speedPerStep[xfactors] >= 10 && rotation.length > xfactors + 1) {
                        if (baseQ / speedPerStep[xfactors + 1] > 0 || baseQ % speedPerStep[xfactors + 1] == speedPerStep[xfactors + 1] / 2 || baseQ % speedPerStep[xfactors + 1] == speedPerStep[xfactors + 1] / 3 || baseQ % speedPerStep[xfactors + 1] == speedPerStep[xfactors + 1] / 3 * 2) {
                           xfactors += 2;
                           continue;
                        }
                     }
                  }
               }
               if (baseQ / speedPerStep[xfactors] > 0 && baseQ % speedPerStep[xfactors] == 0) {
                  return (baseQ / speedPerStep[xfactors]) + " " + rotation[xfactors];
               } else if ((baseQ / speedPerStep[xfactors] < 10 && baseQ / speedPerStep[xfactors] > 0) || (baseQ / speedPerStep[xfactors] == 0 && baseQ > 100)) {
                  String fracStr = null;
                  if (baseQ % speedPerStep[xfactors] * 4 == speedPerStep[xfactors] && (baseQ / speedPerStep[xfactors] > 0 || xfactors == 0)) {
                     fracStr = "\u00BC";
                  } else if (baseQ % speedPerStep[xfactors] * 3 + 1 == speedPerStep[xfactors]) {
                     fracStr = "1/3";
                  } else if (baseQ % speedPerStep[xfactors] * 2 == speedPerStep[xfactors]) {
                     fracStr = "\u00BD";
                  } else if (baseQ % speedPerStep[xfactors] / 2 * 3 + 1 == speedPerStep[xfactors]) {
                     fracStr = "2/3";
                  } else if (baseQ % speedPerStep[xfactors] / 3 * 4 == speedPerStep[xfactors] && (baseQ / speedPerStep[xfactors] > 0 || xfactors == 0)) {
                     fracStr = "\u00BE";
                  }
                  if (fracStr != null) {
                     if (baseQ / speedPerStep[xfactors] == 0) {
                        return fracStr + " " + rotation[xfactors];
                     } else {
                        return baseQ / speedPerStep[xfactors] + " " + fracStr + " " + rotation[xfactors];
                     }
                  }
               }
            }
         }
         // Amounts that no unit fits are formatted by ShoppingPlanPanel.formatAmount and passed,
         // with the possibly converted unit, to the AppBase version.
         return super.joinText(ShoppingPlanPanel.formatAmount(quantity), unit, canBeZero);
      } catch (NumberFormatException e2) {
         return quantity;
      }

   }

   /**
    * Gives the unit name combine converts to: g for kg, ml for any other volume unit, and any
    * other name unchanged.
    */
   public final String transform(String unit) {
      if (massNames[massNames.length - 1].equals(unit)) {
         return massNames[0];
      }
      for (int i = (1); i < unitNames.length; i++) {
         if (unitNames[i].equals(unit)) {
            return unitNames[0];
         }
      }
      return unit;
   }

   /**
    * Converts an amount to the base count without renaming its unit. kg is multiplied by 1000 for
    * grams, and any volume unit, ml included, by its factor, so 2 ml gives 200 and 2 dl gives
    * 20000. Other units are returned after ShoppingPlanPanel.expandFraction only, and a
    * non-numeric amount throws NumberFormatException.
    */
   public final String combine(String quantity, String unit) {
      quantity = ShoppingPlanPanel.expandFraction(quantity);
      int base = 1;
      if (massNames[massNames.length - 1].equals(unit)) {
         if (quantity.indexOf("/") < 0) {
            quantity = Integer.parseInt(quantity) * massFactors[massNames.length - 1] + "";
         } else {
            String[] parts = GameMidlet.splitString(quantity, "/");
            quantity = massFactors[massNames.length - 1] / Integer.parseInt(parts[1]) * Integer.parseInt(parts[0]) + "";
         }
      } else {
         for (base = (0); base < unitNames.length; base++) {
            if (unitNames[base].equals(unit)) {
               unit = unitNames[0];
               if (quantity.indexOf("/") < 0) {
                  quantity = Integer.parseInt(quantity) * unitFactors[base] + "";
               } else {
                  String[] parts = GameMidlet.splitString(quantity, "/");
                  quantity = unitFactors[base] / Integer.parseInt(parts[1]) * Integer.parseInt(parts[0]) + "";
               }
            }
         }
      }
      return quantity;
   }

   /**
    * Turns a missing class into NoClassDefFoundError carrying the lookup's message.
    */
   private static Class classForName(String par0) {
      try {
         return Class.forName(par0);
      } catch (ClassNotFoundException e2) {
         throw new NoClassDefFoundError(e2.getMessage());
      }
   }

}
