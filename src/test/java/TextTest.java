import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules that the pages and the story rest on: wrapping at spaces, and the story window's clip.
 */
public class TextTest {

	private static String[] wrap(String text, int lineChars) {
		TextRenderer renderer = new TextRenderer(128, 128);
		renderer.setText("", text, lineChars);
		String[] lines = new String[renderer.lines.size()];
		renderer.lines.copyInto(lines);
		return lines;
	}

	@Test
	public void wrapsAtSpacesAndCutsLongWords() {
		// The space at index 7 is the limit itself, so the break is there.
		assertArrayEquals(new String[] {"one two", "three"}, wrap("one two three", 7));
		// The space just at the limit splits two three-letter words.
		assertArrayEquals(new String[] {"one", "two"}, wrap("one two", 3));
		// No space in the first five, so the word is cut; then "fgh" breaks at the space.
		assertArrayEquals(new String[] {"abcde", "fgh", "ij"}, wrap("abcdefgh ij", 5));
		// Empty text gives no lines.
		assertEquals(0, wrap("", 5).length);
	}

	@Test
	public void intersectsRectangles() {
		// A clip wholly inside the screen comes back unchanged.
		assertArrayEquals(new int[] {10, 69, 108, 34}, ClipUtil.intersect(0, 0, 128, 128, 10, 69, 108, 34));
		assertArrayEquals(new int[] {20, 30, 5, 10}, ClipUtil.intersect(0, 30, 25, 10, 20, 0, 40, 128));
		// apart, or only touching: nothing left
		assertEquals(0, ClipUtil.intersect(0, 0, 10, 10, 20, 0, 10, 10)[2]);
		assertEquals(0, ClipUtil.intersect(0, 0, 10, 10, 0, 10, 10, 10)[3]);
	}
}
