/*
 * Turns the API's JSON response into a list of NativeMAdDetails, one per object in the data array,
 * and serves as the parser for CachedJsonRequest.
 */
package unnamed;

import android.content.Context;

import com.android.internal.madsupport.model.NativeMAdDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses native ad entries from the API response
 */

public class NativeAdsRequest extends CachedJsonRequest<ArrayList<NativeMAdDetails>> {
    @Override
    protected ArrayList<NativeMAdDetails> parseResponse(JSONObject json) {
        return parseAds(json);
    }

    public NativeAdsRequest(Context context, String jsonName) {
        super(context, jsonName);
    }

    /**
     * Returns null when the JSON is null or its status is not 1, and an empty list when status is
     * 1 but data is absent. Array entries that are not objects are skipped, and each missing field
     * becomes an empty string. The nine values are passed in the order title, icon, sponsored,
     * body, cover, cta, video, url, pkg, which must match the NativeMAdDetails constructor.
     */
    protected ArrayList<NativeMAdDetails> parseAds(JSONObject jsonData) {
        ArrayList<NativeMAdDetails> items = null;

        if (jsonData != null && jsonData.optInt("status") == 1) {
            items = new ArrayList<>();

            JSONArray data = jsonData.optJSONArray("data");

            if (data != null) {

                for (int i = 0; i < data.length(); i++) {
                    JSONObject itemJson = data.optJSONObject(i);

                    if (itemJson != null) {
                        items.add(new NativeMAdDetails(itemJson.optString("title", ""),
                                itemJson.optString("icon", ""),
                                itemJson.optString("sponsored", ""),
                                itemJson.optString("body", ""),
                                itemJson.optString("cover", ""),
                                itemJson.optString("cta", ""),
                                itemJson.optString("video", ""),
                                itemJson.optString("url", ""),
                                itemJson.optString("pkg", "")));
                    }
                }
            }
        }

        return items;
    }
}
