import javax.microedition.lcdui.Graphics;

/**
 * Fills a rectangle with a gradient between two 0xRRGGBB colours.
 */
public final class GradientRenderer {

	/**
	 * Direction 0 runs row by row from colors[0] at the top to colors[1] at the bottom.
	 */
	public static void draw(Graphics g, int x, int y, int width, int height, int[] colors, int direction) {
		for (int i = 0; i < height; i++) {
			int color = 0;
			// each channel in turn, blue, green, then red
			for (int shift = 0; shift < 24; shift += 8) {
				int from = colors[0] >> shift & 0xff;
				int to = colors[1] >> shift & 0xff;
				// Row i takes i / (height - 1) of the way, so the last row is colors[1]; max
				// avoids dividing by zero when height is 1.
				color |= from + (to - from) * i / Math.max(height - 1, 1) << shift;
			}
			g.setColor(color);
			g.drawLine(x, y + i, x + width - 1, y + i);
		}
	}
}
