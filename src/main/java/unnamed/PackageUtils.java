package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PackageUtils {

	/**
	 * Retrieve package version code.
	 *
	 * @param context      Context reference.
	 * @param default_code Default value if version code is not available.
	 * @return Version code of package or {@code default_code} if package info could not be found.
	 */
	public static int getVersionCode(@NonNull Context context, int default_code) {
		return getVersionCode(context, context.getPackageName(), default_code);
	}

	/**
	 * Retrieve package version code.
	 *
	 * @param context      Context reference.
	 * @param pkg_name     The package name.
	 * @param default_code Default value if version code is not available.
	 * @return Version code of package or {@code default_code} if package info could not be found.
	 */
	public static int getVersionCode(@NonNull Context context,
	                                 @NonNull String pkg_name,
	                                 int default_code) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(pkg_name, PackageManager.GET_META_DATA);
			if (info != null) {
				return info.versionCode;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return default_code;
	}

	/**
	 * Retrieve package version name.
	 *
	 * @param context      Context reference.
	 * @param pkg_name     The package name.
	 * @param default_name Default value if version name is not available.
	 * @return The version name of package or {@code default_name} if package info could not be found.
	 */
	@Nullable
	public static String getVersionName(@NonNull Context context,
	                                    @NonNull String pkg_name,
	                                    @Nullable String default_name) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(pkg_name, PackageManager.GET_META_DATA);
			return (info != null) ? info.versionName : default_name;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return default_name;
	}

	/**
	 * Build the fallback uri for a package.
	 *
	 * @param pkg_name Package name.
	 * @return Complete uri string.
	 */
	public static String buildFallbackUrl(@NonNull String pkg_name) {
		StringBuilder buf = new StringBuilder(stringTable[12]);
		buf.append(pkg_name);
		return buf.toString();
	}

	/**
	 * Build the uri for a package.
	 *
	 * @param pkg_name Package name.
	 * @return Complete uri string.
	 */
	public static String buildPackageUrl(@NonNull String pkg_name) {
		StringBuilder buf = new StringBuilder(stringTable[4]);
		buf.append(pkg_name);
		return buf.toString();
	}

	/**
	 * Sets the component on intent to a known target if its package is installed,
	 * otherwise to the first resolved component.
	 *
	 * @param context Context reference.
	 * @param intent  Intent reference.
	 */
	public static void setTargetComponent(@NonNull Context context, @NonNull Intent intent) {
		try {
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo(stringTable[10], PackageManager.GET_ACTIVITIES);
			intent.setClassName(stringTable[5], stringTable[3]);
		} catch (Throwable t1) {
			try {
				PackageManager pm = context.getPackageManager();
				pm.getPackageInfo(stringTable[13], PackageManager.GET_ACTIVITIES);
				intent.setClassName(stringTable[8], stringTable[0]);
				intent.putExtra(stringTable[16], stringTable[8]);
			} catch (Throwable t2) {
				setFirstResolvedComponent(context, intent);
			}
		}
	}

	public static void openPackagePage(@NonNull Context context,
	                                   @NonNull String pkg_name) {
		try {
			String url = buildPackageUrl(pkg_name);
			Intent intent = new Intent(stringTable[15], Uri.parse(url));
			intent.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
			);
			context.startActivity(intent);
		} catch (Throwable t) {
			openUrl(context, buildFallbackUrl(pkg_name));
		}
	}

	/**
	 * Sets the component of the intent to the first activity resolved for a probe intent.
	 *
	 * @param intent Intent whose component is set
	 * @param ctx    Context in which this method is called
	 */
	public static void setFirstResolvedComponent(Context ctx, Intent intent) {
		try {
			Intent visibilityProbe = new Intent(stringTable[14]);
			visibilityProbe.addCategory(stringTable[9]);
			PackageManager pm = ctx.getPackageManager();
			List<ResolveInfo> resolveList = pm.queryIntentActivities(visibilityProbe, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveList != null && !resolveList.isEmpty()) {
				for (Iterator<ResolveInfo> iterator = resolveList.iterator(); iterator.hasNext(); ) {
					ResolveInfo curInfo = iterator.next();
					if (curInfo != null) {
						intent.setComponent(new ComponentName(curInfo.activityInfo.packageName, curInfo.activityInfo.name));
						break;
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void openUrl(@NonNull Context context,
	                           @NonNull String url) {
		try {
			Intent intent = new Intent(stringTable[15], Uri.parse(url));
			intent.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
			);
			context.startActivity(intent);
		} catch (Throwable t) {
			openUriWithSetup(context, url);
		}
	}

	public static void openLink(@NonNull Context context,
	                            @NonNull String target) {
		try {
			Intent intent = new Intent(stringTable[2], Uri.parse(new StringBuilder(stringTable[18]).append(target).toString()));
			intent.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
			);
			context.startActivity(intent);
		} catch (Throwable t) {
			try {
				Intent intent = new Intent(stringTable[15], Uri.parse(new StringBuilder(stringTable[17]).append(target).toString()));
				intent.addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
				);
				context.startActivity(intent);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}

	public static void openUriWithSetup(@NonNull Context context,
	                                    @NonNull String uri) {
		try {
			Intent intent = new Intent(stringTable[15], Uri.parse(uri));
			intent.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
			);
			setTargetComponent(context, intent);
			context.startActivity(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Launch an App by the package name.
	 *
	 * @param context      Context reference.
	 * @param package_name Package name.
	 */
	public static void launchApp(Context context, String package_name) {
		if (context != null) {
			try {
				if (CompareUtils.isEqual(package_name, context.getPackageName())) {
					return;
				}

				Intent launch_intent = context.getPackageManager().getLaunchIntentForPackage(package_name);
				if (launch_intent != null) {
					launch_intent.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK
					);
					context.startActivity(launch_intent);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public static void openPackageLink(@NonNull Context context,
	                                   @NonNull String pkg_name) {
		try {
			Uri uri = Uri.parse(stringTable[1] + pkg_name);
			Intent intent = new Intent(stringTable[6], uri);
			intent.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK
			);
			context.startActivity(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static boolean canLaunchPackage(@NonNull Context context,
	                                       @NonNull String pkg_name) {
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg_name);
			return intent != null;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	public static long getInstallTime(@NonNull Context context,
	                                  @NonNull String pkg_name) {
		return getInstallAndUpdateTimes(context, pkg_name)[0];
	}

	public static long[] getInstallAndUpdateTimes(Context context,
	                                              String pkg_name) {
		long[] ret_times = new long[2];
		if (context != null && !TextUtils.isEmpty(pkg_name)) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(pkg_name, PackageManager.GET_META_DATA);
				if (pi != null) {
					ret_times[0] = pi.firstInstallTime;
					ret_times[1] = pi.lastUpdateTime;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return ret_times;
	}

	public static String getInstallerPackage(@NonNull Context context,
	                                         @NonNull String pkg_name) {
		try {
			return context.getPackageManager().getInstallerPackageName(pkg_name);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return stringTable[7];
	}

	private static final String[] stringTable;

	// Unpacks the table: each packed string holds length-prefixed chunks,
	// every chunk XOR-ed with a repeating 7-char key. The packed strings are empty here,
	// so nothing is unpacked and every entry stays "".
	static {
		String[] strs = new String[19];
		Arrays.fill(strs, "");
		String s = "";
		int l = "".length();
		char c = '#';
		int idx = 0;
		int i = -1;
		boolean second = false;
		while (l > 0) {
			int off = i + 1;
			char[] val = s.substring(off, off + c).toCharArray();
			for (int pos = 0; pos < val.length; pos++) {
				char key;
				switch (pos % 7) {
					case 0:
						key = 'U';
						break;
					case 1:
						key = 's';
						break;
					case 2:
						key = ';';
						break;
					case 3:
						key = '5';
						break;
					case 4:
						key = '/';
						break;
					case 5:
						key = 14;
						break;
					default:
						key = 'm';
						break;
				}
				val[pos] = (char) (val[pos] ^ key);
			}
			strs[idx++] = new String(val).intern();
			i = off + c;
			if (i < l) {
				c = s.charAt(i);
				continue;
			}
			if (second) {
				break;
			}
			s = "";
			l = "".length();
			c = '0';
			i = -1;
			second = true;
		}
		stringTable = strs;
	}
}
