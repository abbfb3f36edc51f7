/*
 * Turns a remote JSON config into an AppConfig of app info and three promoted apps. The loader
 * base is built with a context and cache key, and its parse hook hands the JSON object to
 * parseConfig. Each section found is read into its model object and stored on the config.
 */
package unnamed;

import android.content.Context;

import com.landaria.videoeditor.videotomp3.model.AppConfig;
import com.landaria.videoeditor.videotomp3.model.AppInfo;
import com.landaria.videoeditor.videotomp3.model.PromoApp;

import org.json.JSONObject;

public class AppConfigLoader extends JsonLoader<AppConfig>
{
    @Override
    protected AppConfig parse(final JSONObject jsonObject) {
        // parseConfig is kept separate and protected so a subclass can change the parsing without
        // overriding parse.
        return this.parseConfig(jsonObject);
    }

    public AppConfigLoader(final Context context, final String cacheKey) {
        super(context, cacheKey);
    }

    /**
     * Never returns null. Unless status is 1, the result is an empty AppConfig. Each of the app,
     * promo_view, promo_launch and promo_exit sections is optional, and a missing one leaves its
     * part unset.
     */
    protected AppConfig parseConfig(final JSONObject jsonObject) {
        final AppConfig appConfig = new AppConfig();
        // A missing status reads as 0 through optInt, so it yields the empty config, as does a
        // status-1 object with no data section.
        if (jsonObject != null && jsonObject.optInt("status") == 1) {
            final JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                final JSONObject app = data.optJSONObject("app");
                if (app != null) {
                    final AppInfo appInfo = new AppInfo();
                    // The fallbacks apply only when the key is missing or not a number: 600000 ms
                    // is 10 minutes and 1800000 ms is 30 minutes.
                    appInfo.setRequestTtl(app.optInt("request_ttl",600000));
                    appInfo.setPromoTtl(app.optInt("promo_ttl",1800000));
                    // A missing force_update reads as false and a missing version_code as 0.
                    appInfo.setForceUpdate(app.optBoolean("force_update"));
                    appInfo.setVersionCode(app.optInt("version_code"));
                    // optString without a fallback gives the empty string for a missing key, so
                    // these fields are never null.
                    appInfo.setPackageName(app.optString("pkg"));
                    appInfo.setTitle(app.optString("title"));
                    appInfo.setMessage(app.optString("message"));
                    appInfo.setUrl(app.optString("url"));
                    appConfig.setAppInfo(appInfo);
                }
                final JSONObject promoView = data.optJSONObject("promo_view");
                if (promoView != null) {
                    // promo_view is enabled only when its enable field is true; without one it
                    // reads as false.
                    appConfig.setPromoView(new PromoApp(promoView.optBoolean("enable"), promoView.optString("icon", ""), promoView.optString("title", ""), promoView.optString("sponsored", ""), promoView.optString("body", ""), promoView.optString("cover", ""), promoView.optString("url", ""), promoView.optString("pkg", "")));
                }
                final JSONObject promoLaunch = data.optJSONObject("promo_launch");
                if (promoLaunch != null) {
                    // promo_launch and promo_exit read no enable field, and their constructor
                    // always enables them.
                    appConfig.setPromoLaunch(new PromoApp(promoLaunch.optString("icon", ""), promoLaunch.optString("title", ""), promoLaunch.optString("sponsored", ""), promoLaunch.optString("body", ""), promoLaunch.optString("cover", ""), promoLaunch.optString("url", ""), promoLaunch.optString("pkg", "")));
                }
                final JSONObject promoExit = data.optJSONObject("promo_exit");
                if (promoExit != null) {
                    appConfig.setPromoExit(new PromoApp(promoExit.optString("icon", ""), promoExit.optString("title", ""), promoExit.optString("sponsored", ""), promoExit.optString("body", ""), promoExit.optString("cover", ""), promoExit.optString("url", ""), promoExit.optString("pkg", "")));
                }
            }
        }
        return appConfig;
    }
}
