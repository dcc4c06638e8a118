/*
 * Configures the app shell inherited from MealScreen: it supplies factories for the painter,
 * string table, meal data and image store, builds every text style in onLayout, registers images
 * in loadImages and adds optional panels according to device support. loadImages sets hasImages,
 * which addOptionalPanels and the timer-background registration read, so the flag only reflects
 * image support once loadImages has run. The remaining methods paint the panel background, scroll
 * thumb, waiting text and rounded item panels in fixed colours, and route the timer event.
 */
package com.veltenia.barilla;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ActivityListener;
import unnamed.AppBase;
import unnamed.ImageBank;
import unnamed.ImageCache;
import unnamed.KeyboardCanvas;
import unnamed.LoadingScreen;
import unnamed.GameMidlet;
import unnamed.MainMenuScreen;
import unnamed.MealScreen;
import unnamed.PastaTypeScreen;
import unnamed.Painter;
import unnamed.PlatformFeatures;
import unnamed.RecipeData;
import unnamed.ResourceLoader;
import unnamed.ResourceTable;
import unnamed.ScrollForm;
import unnamed.StringTable;
import unnamed.TextLayoutState;
import unnamed.TextRenderer;
import unnamed.TiledImage;
import unnamed.TimerPanel;
import unnamed.UnitConverterTab;

public class MIDlet extends MealScreen {
    
    /**
     * Starts true and is cleared by loadImages when /cat1.png cannot be loaded or any icon load
     * throws; addOptionalPanels reads it to decide whether MainMenuScreen is added.
     */
    private boolean hasImages = true;
    
    /**
     * Both styles are created in onLayout and stay null until it runs.
     */
    public TextLayoutState titleStyle;
    public TextLayoutState digitStyle;
    
    /**
     * Only assigns inherited settings: store name, feature switches and scroll track colour; no
     * resources are loaded here.
     */
    public MIDlet() {
        appName = "1.72";
        recordStoreName = "BARI";

        hasHelp = true;
        hasRecipes = true;
        showTips = true;
        tellFriendEnabled = true;
        hasCredits = true;
        hasExtras = true;
        hasAds = true;

        scrollTrackColour = 0xFFFFFFFF;
    }

    /**
     * Numbers 299, 300 and 302 return configured section titles; any other number indexes
     * StringTable.categoryNames directly, so it must lie within that array, and countMeals is
     * called with it before the lookup.
     */
    public final String getLabel(int command) {
        if (command == 299) {
            return config.favoritesTitle;
        } else if (command == 300) {
            return config.plannedMealsTitle;
        } else if (command == 302) {
            return config.newRecipesTitle;
        } else {
            countMeals(command);
            return StringTable.categoryNames[command];
        }
    }
  
    public final AppBase createPainter() {
        return new UnitConverterTab();
    }
    
    public final ResourceLoader createConfig() { 
        StringTable tbl = new StringTable();
        tbl.initStrings();
        return tbl;
    }
   
    public final ResourceTable createMealData() {
        return new RecipeData();
    }
    
    /**
     * Every style below is copied from ScrollForm.defaultLayout, so the portrait font cap must be
     * applied first for all copies to inherit it.
     */
    public final void onLayout() {
    	    	 
        int size = ScrollForm.defaultLayout.getSize();

        if (GameMidlet.getScreenHeight() > GameMidlet.getScreenWidth()) {        
          // in portrait mode, limit the default layout size to a tenth of the screen height
          if ( size > (GameMidlet.getScreenHeight() / 10)) {
          
        	  // Example: a 240 by 320 screen gives a cap of 32, so a default size of 40 becomes 32
        	  // while 30 is left unchanged.
        	  int index = GameMidlet.getScreenHeight() /10;  
        	  ScrollForm.defaultLayout.setFontSize(index);
          }          
        }
        
    	ScrollForm.defaultLayout.setBounds(0xFF000000, 0, 0xFF000000, 0);
    	ScrollForm.defaultLayout.setExtent(0xFF000000, 0, 0xffffffff, 0);
    	
        commandLeft = new TextLayoutState(ScrollForm.defaultLayout);
        commandLeft.setBounds(0xFF000000, 0, 0xFF000000, 0); 
        commandLeft.setBorderColors(0, 0);
        commandLeft.setBackgroundColors(0, 0);
        commandMiddle = new TextLayoutState(ScrollForm.defaultLayout);
        commandMiddle.setBounds(0x4389, 0, 0x4389, 0); 
        commandUp = new TextLayoutState(ScrollForm.defaultLayout);
        commandUp.setBounds(0xFF000000, 0, 0xFF000000, 0);
        commandDown = new TextLayoutState(ScrollForm.defaultLayout);
        commandDown.setBounds(0x4389, 0, 0x151515, 0);
        commandDown.setBorderColors(0x4389, 0x7C8387);
        commandDown.setBackgroundColors(0xDEE7EC, 0xFFFFFFFF);
        // Copied from commandLeft rather than the default layout, so it inherits the zero border
        // and background colours set just above; this line must stay after those calls.
        commandRight = new TextLayoutState(commandLeft);
        commandRight.setBounds(0xFF000000, 0, 0xFF000000, 0);
        commandRight.setExtent(0xFF000000, 0, 0xFF000000, 0);

        titleStyle = new TextLayoutState(ScrollForm.defaultLayout);
        titleStyle.setBounds(0x254C, 0x01, 0xFF000000, 0);

        // One local variable is reused to build three styles; each is assigned to its slot before
        // the variable is replaced.
        TextLayoutState slot = new TextLayoutState(ScrollForm.defaultLayout);
        slot.setBounds(-1, 0, -1, 0);
        bottomStyle = slot;

        slot = new TextLayoutState(ScrollForm.defaultLayout);
        slot.setBounds(-1, 1, -1, 1);
        altStyle = slot;

        slot = new TextLayoutState(ScrollForm.defaultLayout);
        slot.setBorderColors(0xDEE7EC, 0xDEE7EC);
        slot.setBackgroundColors(0xFFFFFFFF, 0xFFFFFFFF);
        slot.setBounds(0x4389, 0, 0x4389, 0);
        setStyle(slot);

        digitStyle = new TextLayoutState(ScrollForm.defaultLayout);
        digitStyle.setBounds(-1, 0, -1, 0);
        
        ImageBank numbers = new ImageBank(theme);
        numbers.loadBank(getClass().getResourceAsStream("/digi.res"), 0);
        // Half the screen height, capped at 128: a 320-pixel screen gives 160, so 128 is used,
        // while 200 gives 100.
        digitStyle.setFontSize(Math.min(128, GameMidlet.getScreenHeight() / 2));
         
        // The loaded digit bank becomes the style's table before releaseAll is called with that
        // style.
        digitStyle.table = numbers;
        numbers.releaseAll(new TextLayoutState[] { digitStyle });     
    }
 
    /**
     * Registers image paths in the store and probes image support; it returns true on every path,
     * including when icon loading fails.
     */
    public final boolean loadImages() {
        store.addImagePath("barilla_blue",        "/barilla_blue.png");

        for (int i = 0; i < painter.getMealTypes().length; i++) {
            // Each meal type name serves both as its store key and as the file name /<name>.png.
            store.addImagePath(painter.getMealTypes()[i], "/" + painter.getMealTypes()[i] + ".png");
        }
        store.addImagePath("checked",               "/check.png");
        store.addImagePath("cart",               "/cart.png");

        // only load icon images on devices with image support
        int iconSize = Math.min(80, ScrollForm.defaultLayout.getSize() * 5);
        // Example: a layout size of 12 gives min(80, 60) = 60 for icons and (60/5)*4 = 48 for
        // small icons; catSize on a 320-pixel screen is min(110, 106) = 106.
        int iconSizeSmall = (iconSize / 5) * 4;
        int catSize = Math.min(110, GameMidlet.getScreenHeight() / 3);

        try {
            // Check the first image on cat1.
            Image test = GameMidlet.getImage("/cat1.png");
            if (test == null) {
                hasImages = false;
            }
        } catch (Exception e) {
            hasImages = false;
        }

        if (hasImages) {

            // Three more entries than meal keys are loaded; index i maps to file number i+1, so
            // icon0 comes from /icon1.png.
            TiledImage[] mealIcons = new TiledImage[mealData.keys.length+3];
            TiledImage[] mealIconsSmall = new TiledImage[mealData.keys.length+3];
            TiledImage[] categorieIcons = new TiledImage[mealData.keys.length+3];

            try {
            	//Prepare Images
                for (int i=0; i<mealData.keys.length+3; i++) {
                    store.addImagePathSized("icon" + i,  "/icon" + (i+1) + ".png", 0, iconSize);
                    store.addImagePathSized("icon" + i + "_s", "/icon" + (i+1) + ".png", 0, iconSizeSmall);
                    mealIcons[i] = store.loadImage("icon" + i, false);              
                    mealIconsSmall[i] = store.loadImage("icon" + i + "_s", false);
                    
                    
                    // A failing category image only leaves its own slot null and the loop
                    // continues with the next index.
                    try {
                        store.addImagePathSized("cat" + i,  "/cat" + (i+1) + ".png", 0, catSize);                                   
                        categorieIcons[i] = store.loadImage("cat" + i, false);                                    
                    } catch (Exception e) {
                    	
                    }
                    
                }
            } catch (Throwable t) {
                // Any Throwable, including running out of memory, drops every icon and category
                // registration made so far and disables image use before requesting garbage
                // collection.
                store.removeImages("icon");
                store.removeImages("cat");
                hasImages = false;
                System.gc();
                t.printStackTrace();
            }

            if (hasImages) {
                // Registered only when every icon loaded without error.
                store.addImagePath("timer_background", "/barilla_timer_background.png");
            }
        }
        return true;
    }
    
    
    public final ImageCache createStore() {
        return store;
    }
    
    public final boolean addOptionalPanels() {
        ActivityListener ctrl;
        
        // The light control is created only when the media player class exists, because && skips
        // the second test; both timer panels require a non-null control.
        if (PlatformFeatures.hasMediaPlayer() && (ctrl = PlatformFeatures.createLightControl()) != null) {
            navigator.addPanel(new TimerPanel(this, ctrl));
            navigator.addPanel(new PastaTypeScreen(this));
        }

        if (hasImages) {
            // MainMenuScreen is only added when loadImages kept hasImages set.
            navigator.addPanel(new MainMenuScreen(this));
        }

        return true;
    }

    public final void clearRegion(Graphics g, int x, int y) {
      
    	// Footer height is the ascent of the bottom style's renderer.
    	int footerHeight = bottomStyle.getSlot(false).ascent;
        
        //panel background
        g.setColor(0x4389);
        g.fillRect(0, 0, GameMidlet.getScreenWidth(), GameMidlet.getScreenHeight());
        
        // Any exception while drawing the box is ignored, leaving only the plain fill.
        try {
            TextLayoutState altStyle = this.altStyle;
            TextRenderer headerText = altStyle.getSlot(false);

            // Defaults to the alternate style's ascent plus 4 and is replaced by the logo's height
            // when the store has it registered.
            int headerHeight = 4 + headerText.ascent;
            if (store.getImage("barilla_blue")!=null)
            	headerHeight = store.getImage("barilla_blue").getTotalHeight();

            // A ScrollForm supplies its viewport width, otherwise the full screen width is used;
            // example: header 40 and footer 20 on a 320-pixel screen give a box 260 high starting
            // at y 40.
            if (KeyboardCanvas.currentScreen instanceof ScrollForm) {
            	Painter.drawBox(g, GameMidlet.getSideMargin()/4,  headerHeight, ((ScrollForm)(KeyboardCanvas.currentScreen)).getViewportWidth() -  GameMidlet.getSideMargin()/4 - GameMidlet.getRightMargin() / 4, GameMidlet.getScreenHeight() -    headerHeight - footerHeight, 6, Graphics.TOP | Graphics.BOTTOM, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0, 0, 100, 0x4389, 1);
            }
            else {
            	Painter.drawBox(g, GameMidlet.getSideMargin()/4,  headerHeight, GameMidlet.getScreenWidth() -  GameMidlet.getSideMargin()/4 - GameMidlet.getRightMargin() / 4, GameMidlet.getScreenHeight() -    headerHeight - footerHeight, 6, Graphics.TOP | Graphics.BOTTOM, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0, 0, 100, 0x4389, 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The timer panel must have been added for this event, which addOptionalPanels only does when a
     * light control exists.
     */
    public final boolean onCustomEvent(String eventType, Object data) {
        // A running timer is closed by replacing its panel with null; otherwise the pasta panel is
        // shown. findPanel must return the timer or isRunning fails.
        if (eventType.equals(TimerPanel.NAME)) {
            TimerPanel timer = (TimerPanel)navigator.findPanel(TimerPanel.NAME);
            if (timer.isRunning()) {
                navigator.replacePanel(TimerPanel.NAME, null);
            } else {
                navigator.showPanel("pasta");
            }
            return true;
        } else {
            return super.onCustomEvent(eventType, data);
        }
    }
    
    public final void paintOverlay(Graphics g) {
        // Draws the fixed waiting text centred horizontally with its top at half the screen
        // height.
        g.setColor(0x4389);
        g.drawString("Vennligst vent ...", GameMidlet.getScreenWidth() / 2, (GameMidlet.getScreenHeight() / 2),  Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws nothing, so no track appears behind the thumb.
     */
    public final void paintScrollTrack(Graphics g, int y, int height) {
    }

    /**
     * Fills the scroll bar strip at the right screen edge, from y down by height.
     */
    public final void paintScrollThumb(Graphics g, int y, int height) {
        g.setColor(0xDEE7EC);
        g.fillRect(GameMidlet.getScreenWidth() -GameMidlet.getScrollBarWidth(), y, GameMidlet.getScrollBarWidth(), height);
    }

    public final String getStartupPanel() {
        // Reads the logo directly through GameMidlet.getImage rather than through the store.
        final TiledImage startup = new TiledImage(GameMidlet.getImage("/barilla_blue.png"));
     
        // The loading screen is kept in progress and added to the navigator; the method returns
        // the fixed name splash.
        progress = new LoadingScreen(this, startup);

        navigator.addPanel(progress);
        return "splash";
    }
        
    public static void drawPanel(Graphics g, int x, int y, int width, int height, boolean enabled) {
        // Corner radius is half the inner height, at most 5: height 8 gives 3, height 30 gives 5.
        int corner = Math.min((height - 2) / 2,5);
        
        // Enabled panels use the gradient colours; disabled ones pass -1 in place of two colours
        // and a flat fill.
        if (enabled) {
        	Painter.drawBox(g, x, y, width, height, corner, 48, 0xEDF2F5, 0xB8C8D5, 0xBDD0E1, 2, 0, 50, 0xFFFFFF, 1);
        }
        else
        	Painter.drawBox(g, x, y, width, height, corner, 48, -1, -1, 0xF3F3F3, 2, 0, 100, 0xFFFFFF, 1);    	    	
    }
    
    
}
