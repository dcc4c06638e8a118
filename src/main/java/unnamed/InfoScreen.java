/*
 * Serves the about and error panels with one Gauge view: setup keeps the text passed as arg2 for
 * the error panel, and markPending fills the view with the about text or that stored message, sets
 * its side paddings, focuses it and lays out again.
 */
package unnamed;

/**
 * Information panel for about and error info.
 */
public final class InfoScreen extends CommandMenu {
    private Gauge infoView;
    
    private String errorMessage;

    public InfoScreen(MealScreen game) {
        super(game);
        
        infoView = (Gauge)createComponent(AppBase.getGaugeClass(), game.commandUp);
        leftLabel = "";
        setPanelNames(new String[] { "about", "error" }, new String[] { "a", "err" });
    }
    
    public void setup(String name, Object arg1, Object arg2) {
        super.setup(name, arg1, arg2);
        
        // Only the error panel stores arg2, which must be a String.
        if (name.equals("error")) {
            errorMessage = (String)arg2;
        }
    }

    public void markPending() {
        super.markPending();
        
        if (isPanel("about")) {
            infoView.text = ResourceLoader.aboutCompanyText;
            message = ResourceLoader.aboutCaption;
        } else {
            infoView.text = errorMessage;
            message = "";
        }

        // Both side paddings take the value returned by AppBase.getSidePadding.
        infoView.padLeft = AppBase.getSidePadding();
        infoView.padRight = AppBase.getSidePadding();
        
        setFocus(infoView);
        relayout();
    }
}
