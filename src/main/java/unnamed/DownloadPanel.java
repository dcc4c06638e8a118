/*
 * Panel that draws the painter's overlay and, once marked pending, joins the current state's
 * refresh tasks so its ticks reach the painter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DownloadPanel extends ContentPanel implements RefreshTask {

	public AppBase view;
	public ResourceLoader theme;


	public DownloadPanel(MealScreen m) {
		super(m);
                view = m.painter;
		theme = m.config;
		
		setPanelNames(new String[]{"download"}, new String[]{"d"});
		message = theme.downloadTitle;
	}
	
	public final void markPending() {
		super.markPending();
		GameMidlet.getCurrentState().addRefreshTask(this);
	}

	public final void paintPanel(Graphics g, int x, int y, Rect rect) {
		view.paintOverlay(g, x, y);
	}

	/**
	 * While this panel is the current screen, returns the painter's tick result. Otherwise it
	 * removes itself and returns 0, so ticking stops until markPending adds it again.
	 */
	public final long tick() {
		if (KeyboardCanvas.currentScreen==this) {
			return view.tick();
		}else{
			GameMidlet.getCurrentState().removeRefreshTask(this);
		}
		return 0;
	}


}
