package unnamed;

import android.content.Context;

import com.landaria.videoeditor.videotomp3.model.MediaTracks;
import com.landaria.videoeditor.videotomp3.model.OutputSettings;
import com.landaria.videoeditor.videotomp3.model.PromoApp;

import org.json.JSONObject;

public class ConfigLoader2 extends JsonLoader<MediaTracks>
{
    @Override
    protected MediaTracks parse(final JSONObject jsonObject) {
        return this.parseConfig(jsonObject);
    }

    /**
     * The key names the cache file used by JsonLoader.
     */
    public ConfigLoader2(final Context context, final String cacheKey) {
        super(context, cacheKey);
    }

    /**
     * Never returns null. Unless status is 1, the result is an empty MediaTracks. Each of the app,
     * promo_view, promo_launch and promo_exit sections is optional, and a missing one leaves its
     * part unset.
     */
    protected MediaTracks parseConfig(final JSONObject jsonObject) {
        final MediaTracks mediaTracks = new MediaTracks();
        if (jsonObject != null && jsonObject.optInt("status") == 1) {
            final JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                final JSONObject app = data.optJSONObject("app");
                if (app != null) {
                    final OutputSettings outputSettings = new OutputSettings();
                    // The two defaults apply only when the key is absent: 600000 here and 1800000
                    // on the next line.
                    outputSettings.setBitrate(app.optInt("request_ttl",600000));
                    outputSettings.setSampleRate(app.optInt("promo_ttl",1800000));
                    // A missing force_update gives false, and a missing version_code gives 0.
                    outputSettings.setStereo(app.optBoolean("force_update"));
                    outputSettings.setThreadCount(app.optInt("version_code"));
                    outputSettings.setCodec(app.optString("pkg"));
                    outputSettings.setOutputPath(app.optString("title"));
                    outputSettings.setMimeType(app.optString("message"));
                    outputSettings.setTitle(app.optString("url"));
                    mediaTracks.setOutputSettings(outputSettings);
                }
                final JSONObject promoView = data.optJSONObject("promo_view");
                if (promoView != null) {
                    // Only promo_view carries an enable flag, and a missing one gives false. Every
                    // missing string field becomes "".
                    mediaTracks.setFirstTrack(new PromoApp(promoView.optBoolean("enable"), promoView.optString("icon", ""), promoView.optString("title", ""), promoView.optString("sponsored", ""), promoView.optString("body", ""), promoView.optString("cover", ""), promoView.optString("url", ""), promoView.optString("pkg", "")));
                }
                final JSONObject promoLaunch = data.optJSONObject("promo_launch");
                if (promoLaunch != null) {
                    mediaTracks.setSecondTrack(new PromoApp(promoLaunch.optString("icon", ""), promoLaunch.optString("title", ""), promoLaunch.optString("sponsored", ""), promoLaunch.optString("body", ""), promoLaunch.optString("cover", ""), promoLaunch.optString("url", ""), promoLaunch.optString("pkg", "")));
                }
                final JSONObject promoExit = data.optJSONObject("promo_exit");
                if (promoExit != null) {
                    mediaTracks.setThirdTrack(new PromoApp(promoExit.optString("icon", ""), promoExit.optString("title", ""), promoExit.optString("sponsored", ""), promoExit.optString("body", ""), promoExit.optString("cover", ""), promoExit.optString("url", ""), promoExit.optString("pkg", "")));
                }
            }
        }
        return mediaTracks;
    }
}
