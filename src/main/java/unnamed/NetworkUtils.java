/*
 * Reports whether the device has any connected network, using a ConnectivityManager fetched by a
 * service name that the static initializer builds once at class load. On Lollipop and later it
 * walks every Network and asks for its NetworkInfo; on older releases it walks getAllNetworkInfo
 * instead. Both paths share one test that requires an info to be available and in state CONNECTED.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

	private static final String SERVICE_NAME;

	// Decodes the service name passed to getSystemService (XOR with a repeating 7-char key).
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every 7 characters, so index 8 uses 8 % 7 = 1 and key 75.
			switch (i % 7) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 29;
					break;
				case 4:
					key = 123;
					break;
				case 5:
					key = 2;
					break;
				default:
					key = 92;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		SERVICE_NAME = new String(chars).intern();
	}

	/**
	 * Checks if device has network connectivity.
	 *
	 * @param context Context reference.
	 * @return True if device has network connectivity, false otherwise.
	 */
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(SERVICE_NAME);
			if (cm != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Network[] all_network = cm.getAllNetworks();
					if (all_network == null || all_network.length <= 0) {
						return false;
					}
					for (Network network : all_network) {
						if (isNetworkInfoConnected(cm.getNetworkInfo(network))) {
							return true;
						}
					}
					return false;
				}

				NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
				if (networkInfos != null && networkInfos.length > 0) {
					for (NetworkInfo networkInfo : networkInfos) {
						if (isNetworkInfoConnected(networkInfo)) {
							return true;
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return false;
	}

	/**
	 * A null info counts as disconnected, and so does an available one still in CONNECTING.
	 */
	private static boolean isNetworkInfoConnected(NetworkInfo networkInfo) {
		return networkInfo != null
				&& networkInfo.isAvailable()
				&& networkInfo.getState() == NetworkInfo.State.CONNECTED;
	}
}
