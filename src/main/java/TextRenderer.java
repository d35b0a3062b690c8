import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Text in a bitmap font. A font image holds the printable ASCII characters, space (32) to '~' (126),
 * side by side in one row of glyphs of equal width: a glyph is the image's width / 95 wide and its
 * height high. An instance keeps a text wrapped into lines for the pages and the story.
 */
public final class TextRenderer {

	private static final int FIRST = 32;

	private static final int GLYPHS = 95;

	private int width;

	private int height;

	private String title = "";

	Vector lines = new Vector();

	public TextRenderer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Draws the string centred on x, its top at y.
	 */
	public static void drawText(Graphics g, String text, int x, int y, Image font) {
		// With a 570 pixel wide font image, each glyph is 6 pixels.
		int w = font.getWidth() / GLYPHS;
		// Ten characters of 6 pixels centred on x 64 start at 34.
		drawLine(g, text, x - text.length() * w / 2, y, font);
	}

	public static void drawTitle(Graphics g, String text, int x, int y, Image font) {
		drawText(g, text, x, y, font);
	}

	public static void drawLabel(Graphics g, String text, int x, int y, Image font) {
		drawText(g, text, x, y, font);
	}

	/**
	 * Draws the string from x, its top at y.
	 */
	private static void drawLine(Graphics g, String text, int x, int y, Image font) {
		int w = font.getWidth() / GLYPHS;
		for (int i = 0; i < text.length(); i++) {
			int c = text.charAt(i) - FIRST;
			// Characters outside 32 to 126 draw nothing but still take their width, since each
			// position is x + i * w.
			if (c >= 0 && c < GLYPHS)
				g.drawRegion(font, c * w, 0, w, font.getHeight(), Sprite.TRANS_NONE, x + i * w, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Keeps the title and the text wrapped at spaces into lines of at most lineChars characters; a
	 * longer word is cut.
	 */
	public void setText(String title, String text, int lineChars) {
		this.title = title;
		lines.removeAllElements();
		int start = 0;
		while (start < text.length()) {
			int end = start + lineChars;
			if (end >= text.length())
				end = text.length();
			else {
				// The search includes the limit itself, so "one two three" at 7 breaks at the
				// space at index 7.
				int space = text.lastIndexOf(' ', end);
				// No space inside the line: the word is cut at lineChars, e.g. "abcdefgh ij" at 5
				// gives "abcde".
				if (space > start)
					end = space;
			}
			lines.addElement(text.substring(start, end));
			start = end;
			// Only the one space at the break is dropped, so the next line does not start with it.
			if (start < text.length() && text.charAt(start) == ' ')
				start++;
		}
	}

	/**
	 * Draws the title centred at top and the lines from top + 2 * lineHeight, each from left,
	 * lineHeight apart; lines below the height are left out.
	 */
	public void draw(Graphics g, int top, int left, int lineHeight, Image titleFont, Image textFont) {
		drawText(g, title, width / 2, top, titleFont);
		for (int i = 0; i < lines.size(); i++) {
			// The first line sits two line heights below top, leaving room for the title and a
			// gap.
			int y = top + (i + 2) * lineHeight;
			// Only the line's top is tested, so the last line drawn may run past height.
			if (y < height)
				drawLine(g, (String) lines.elementAt(i), left, y, textFont);
		}
	}
}
