/*
 * Builds request URLs for two action identifiers. Each URL carries the device language, this
 * package's name and version code, a fixed sdk_code of 1, and the first-install and last-update
 * times.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

public class ApiUrls {
    private static final String baseUrl = ServerConfig.urlPrefix + "mad." + ServerConfig.domain;
    private static String packageName;
    private static int appVersionCode;


    public static String getInstallActionUrl(Context context) {
        return buildActionUrl(context, 1003);
    }

    public static String getUpdateActionUrl(Context context) {
        return buildActionUrl(context, 1002);
    }

    private static String buildActionUrl(Context context, int actionId) {
        // Package name and version code are read once and kept in static fields. Later calls read
        // them again only while the version code is zero or below or the name is unset.
        if (appVersionCode <= 0 || packageName == null) {
            packageName = context.getPackageName();
            appVersionCode = PackageUtils.getVersionCode(context, packageName, 0);
        }

        // Install and update times are read on every call; index 0 goes to first_install_time and
        // index 1 to last_update_time.
        long[] installAndUpdateTimes = PackageUtils.getInstallAndUpdateTimes(context, packageName);

        return baseUrl + "/api/action/?action_id=" + actionId
                + "&hl=" + Locale.getDefault().getLanguage()
                + "&app_code=" + appVersionCode
                + "&sdk_code=1"
                + "&pkg=" + packageName
                + "&first_install_time=" + installAndUpdateTimes[0]
                + "&last_update_time=" + installAndUpdateTimes[1];
    }

}
