import java.util.TimerTask;

/**
 * Repaints the canvas on each tick of its timer; every paint moves the shown screen on by one frame.
 */
public final class RepaintTask extends TimerTask {

	private GameCanvas canvas;

	public RepaintTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		// Only requests a paint; the paint itself runs later on the UI thread.
		canvas.repaint();
	}
}
