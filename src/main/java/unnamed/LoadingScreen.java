package unnamed;

import com.veltenia.barilla.MIDlet;

import javax.microedition.lcdui.Graphics;

// Simple loading screen showing a progress bar and the logo image.
public final class LoadingScreen extends ProgressScreen {
    private TiledImage logo;

    // Keeps the logo image and passes the MIDlet on to the progress screen.
    public LoadingScreen(MIDlet app, TiledImage logo) {
        super(app);
        this.logo = logo;
    }

    // Fills the screen with dark blue, centres the logo and draws the progress bar below it.
    public final void paintPanel(Graphics graphics, int width, int height, Rect rect) {
        graphics.setColor(0x4389);
        graphics.fillRect(0, 0, GameMidlet.getScreenWidth(), GameMidlet.getScreenHeight());
        // The logo is centred on the screen.
        logo.paint(graphics, GameMidlet.getScreenWidth() / 2, GameMidlet.getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        drawProgressBar(graphics, 0x00ff2a0c);
    }

    // White track with a coloured outline and a filled part for the current percentage, 10 pixels above the bottom edge.
    private void drawProgressBar(Graphics g, int color) {
        // Example: a 240 by 320 screen gives a 220-pixel track from y 294 to 310, and at 50
        // percent 110 pixels are filled. The fill is drawn after the outline and covers its left
        // part.
        int topM = GameMidlet.getScreenHeight() - 20 - 6;
        int h = GameMidlet.getScreenWidth() - 10 * 2;
        g.setColor(0x00ffffff);
        g.fillRect(10, topM, h, 16);
        g.setColor(color);
        g.drawRect(10, topM, h, 16);
        g.fillRect(10, topM, h * this.progress / 100, 16);
    }
}
