/*
 * Checks and tracks runtime permissions, remembering in default SharedPreferences which permission
 * sets have been requested. Each request's result should go through handlePermissionResult so that
 * markRequested stores the set's key; shouldShowRationale later reads that key through
 * wasRequested. Below Marshmallow every permission counts as granted and as already requested.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {

	/**
	 * The permissions are concatenated in array order before StringUtils.toKey, so the array's
	 * order is part of the key's input.
	 */
	private static String buildPreferenceKey(@NonNull String[] permissions) {
		StringBuilder buf = new StringBuilder("");
		for (String p : permissions) {
			buf.append(p);
		}
		return StringUtils.toKey(buf.toString());
	}

	public static boolean shouldShowRationale(@NonNull Activity activity,
	                                          @NonNull String[] permissions) {
		boolean rationale = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (permissions.length > 0) {
				for (String p : permissions) {
					rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
					if (rationale) break;
				}
			}
		}

		// Below M, or with an empty array, rationale stays true and true is returned. Otherwise,
		// when no permission wants a rationale, true is still returned until a request for this
		// exact set has been recorded.
		if (!rationale) {
			return !wasRequested(activity, permissions);
		}

		return true;
	}

	public static boolean hasPermissions(@NonNull Context context, @NonNull String[] permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// An empty array counts as not granted on M+, but as granted below M.
			if (permissions.length < 1) {
				return false;
			}

			for (String p : permissions) {
				if (ActivityCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean handlePermissionResult(@NonNull Context context,
	                                             @NonNull String[] permissions,
	                                             @NonNull int[] grant_results) {
		markRequested(context, permissions);
		return isAllGranted(grant_results);
	}

	public static boolean isAllGranted(@NonNull int[] grants) {
		if (grants.length < 1) {
			return false;
		}

		for (int grant : grants) {
			if (grant != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private static boolean wasRequested(@NonNull Context context, @NonNull String[] permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.contains(buildPreferenceKey(permissions));
		}
		return true;
	}

	private static void markRequested(@NonNull Context context, @NonNull String[] permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			// wasRequested only checks that the key is present, so the stored value itself does
			// not matter.
			editor.putInt(buildPreferenceKey(permissions), 1).apply();
		}
	}
}
