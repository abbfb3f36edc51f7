/*
 * Turns a response holding status 1 and a data array into a list of PromoApp, one per object
 * element. The result is never null: a null response, a different status or a missing array gives
 * an empty list, and array entries that are not objects are skipped.
 */
package unnamed;

import android.content.Context;

import com.landaria.videoeditor.videotomp3.model.PromoApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoListLoader extends JsonLoader<ArrayList<PromoApp>>
{
    @Override
    protected ArrayList<PromoApp> parse(final JSONObject jsonObject) {
        return this.parseList(jsonObject);
    }

    public PromoListLoader(final Context context, final String cacheKey) {
        super(context, cacheKey);
    }

    protected ArrayList<PromoApp> parseList(final JSONObject jsonObject) {
        final ArrayList<PromoApp> list = new ArrayList<>();
        // The status is checked again here because parse also receives JSON read from the cache
        // file, which load does not check.
        if (jsonObject != null && jsonObject.optInt("status") == 1) {
            final JSONArray array = jsonObject.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    final JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        // Each missing field becomes an empty string; the constructor receives
                        // icon, title, sponsored, body, cover, url and pkg in that order.
                        list.add(new PromoApp(item.optString("icon", ""), item.optString("title", ""), item.optString("sponsored", ""), item.optString("body", ""), item.optString("cover", ""), item.optString("url", ""), item.optString("pkg", "")));
                    }
                }
            }
        }
        return list;
    }
}
