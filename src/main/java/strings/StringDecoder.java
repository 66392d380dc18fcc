package strings;

/**
 * STAND-IN. The code hides some of its own strings behind decode(id); this build holds no decoder
 * and no plain text for them, and this stand-in decodes nothing. It returns a marker that no real
 * value equals or starts with (it begins with U+FFFF, a noncharacter), so each branch it guards
 * stays closed.
 */
public class StringDecoder {

	public static String decode(int id) {
		return "\uFFFF" + id;
	}
}
