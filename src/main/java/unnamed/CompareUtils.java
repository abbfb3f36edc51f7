/*
 * Static helpers for null-tolerant checks: one throws with a caller-supplied message when a
 * reference is null, two compare strings exactly or ignoring case, and one treats a null list like
 * an empty one.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class CompareUtils {

	public static void checkNotNull(@Nullable Object reference, @NonNull String error_message) {
		if (reference == null) {
			throw new NullPointerException(error_message);
		}
	}

	/**
	 * Two nulls compare as not equal, so isEqual(null, null) is false, and the same holds for
	 * isEqualIgnoreCase.
	 */
	public static boolean isEqual(@Nullable String str_a, @Nullable String str_b) {
		try {
			return str_a != null && str_b != null && str_a.equals(str_b);
		} catch (NullPointerException npe) {
			throw npe;
		}
	}

	public static boolean isEqualIgnoreCase(@Nullable String str_a, @Nullable String str_b) {
		try {
			return str_a != null && str_b != null && str_a.equalsIgnoreCase(str_b);
		} catch (NullPointerException npe) {
			throw npe;
		}
	}

	@Deprecated
	public static boolean isEmpty(@Nullable List<?> list) {
		return list == null || list.isEmpty();
	}
}
