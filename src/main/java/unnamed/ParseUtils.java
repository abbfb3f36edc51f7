/*
 * Parses trimmed strings into float, int, long or boolean, falling back to the caller's default
 * for null, empty or unparsable input.
 */
package unnamed;

import android.support.annotation.Nullable;

public class ParseUtils {

	public static float parseFloat(@Nullable String value, float default_value) {
		try {
			// Length is checked before trimming, so "  " passes this test but trims to "", which
			// the number parsers reject, so the default is returned.
			if (value != null && value.length() > 0) {
				return Float.parseFloat(value.trim());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return default_value;
	}

	public static int parseInt(@Nullable String value, int default_value) {
		try {
			if (value != null && value.length() > 0) {
				return Integer.parseInt(value.trim());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return default_value;
	}

	public static long parseLong(@Nullable String value, long default_value) {
		try {
			if (value != null && value.length() > 0) {
				return Long.parseLong(value.trim());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return default_value;
	}

	public static boolean parseBoolean(@Nullable String value, boolean default_value) {
		try {
			if (value != null && value.length() > 0) {
				// Non-empty text other than a case-insensitive "true" yields false, not the
				// default.
				return Boolean.parseBoolean(value.trim());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return default_value;
	}
}
