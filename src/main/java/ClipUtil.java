import javax.microedition.lcdui.Graphics;

/**
 * Clip rectangles as {x, y, width, height}.
 */
public final class ClipUtil {

	/**
	 * Returns the intersection of the two rectangles, with a width and height of 0 when they do not
	 * meet.
	 */
	public static int[] intersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		int x = Math.max(x1, x2);
		int y = Math.max(y1, y2);
		int w = Math.min(x1 + w1, x2 + w2) - x;
		int h = Math.min(y1 + h1, y2 + h2) - y;
		// Apart or only touching gives w or h of 0 or less, e.g. x 20, w = min(10, 30) - 20 = -10;
		// both become 0.
		if (w <= 0 || h <= 0)
			return new int[] {x, y, 0, 0};
		return new int[] {x, y, w, h};
	}

	public static void setClip(Graphics g, int[] rect) {
		g.setClip(rect[0], rect[1], rect[2], rect[3]);
	}
}
