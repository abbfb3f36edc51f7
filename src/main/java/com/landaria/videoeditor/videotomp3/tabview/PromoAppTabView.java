/*
 * Shows promoted apps in a tab, either as a horizontal strip or as a vertical list, chosen at
 * construction. The constructor calls the inherited load(). The loadItems override fetches the
 * list through PromoListLoader, keyed by StringUtils.toKey of the request URL. The showItems
 * override wraps the items in an AppListAdapter inside a new RecyclerView. Taps reach openItem by
 * two paths, the adapter's item action and the onItemClick listener callback, and both hand the
 * app to the host SuperActivity.
 */
package com.landaria.videoeditor.videotomp3.tabview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.activity.SuperActivity;
import com.landaria.videoeditor.videotomp3.model.PromoApp;

import java.util.ArrayList;

import unnamed.AppListAdapter;
import unnamed.LoadingListAdapter;
import unnamed.PromoListLoader;
import unnamed.StringUtils;
import unnamed.UrlBuilder;

public class PromoAppTabView extends AbstractTabView<PromoApp> implements LoadingListAdapter.ItemEventListener {

    private AppListAdapter adapter;
    private boolean horizontal;

    public PromoAppTabView(Activity activity, boolean horizontal) {
        super(activity);
        // horizontal is assigned before load() is called, because loadItems and showItems both
        // read it.
        this.horizontal = horizontal;
        // The tab fills its parent in both directions.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        load();
    }

    @Override
    protected ArrayList<PromoApp> loadItems() {
        String api = UrlBuilder.actionUrl(1002);
        ArrayList<PromoApp> apps = new PromoListLoader(activity, StringUtils.toKey(api)).load(api);

        if (horizontal) {
            if (!apps.isEmpty()) {
                // Horizontal mode keeps at most the first 8 apps. With 12 loaded, maxApps stays 8.
                // With 5 loaded, it drops to 5 and all of them are kept.
                int maxApps = 8;
                if (apps.size() < maxApps) {
                    maxApps = apps.size();
                }

                ArrayList<PromoApp> selectedPromo = new ArrayList<>();
                for (int i = 0; i < maxApps; i++) {
                    selectedPromo.add(apps.get(i));
                }

                // The loaded list is cleared once its head is copied. An empty list skips the trim
                // and is returned as it is.
                apps.clear();
                return selectedPromo;
            }
        }

        return apps;
    }

    @Override
    protected void showItems(ArrayList<PromoApp> items) {
        super.showItems(items);
        // Each call builds and adds a new RecyclerView, and the row layout and the layout manager
        // both follow the orientation.
        RecyclerView lv = new RecyclerView(activity);
        lv.setHasFixedSize(true);
        lv.setLayoutManager(horizontal
            ? new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            : new LinearLayoutManager(activity));

        adapter = new AppListAdapter(activity,
            horizontal ? R.layout.layout_promo_h_item : R.layout.layout_promo_v_item,
            items) {
            // The adapter's item action opens the app with usePackageName true, while a plain row
            // click through onItemClick passes false.
            @Override public void onItemAction(View view, PromoApp item) {
                openItem(item, true);
            }
        };

        adapter.setListener(this);
        lv.setAdapter(adapter);
        setGravity(Gravity.TOP);
        addView(lv);
    }

    @Override public void onItemClick(View view, int position) {
        // adapter stays null until showItems has run, so clicks that arrive earlier are ignored.
        if (adapter != null) {
            PromoApp item = adapter.getItem(position);
            openItem(item, false);
        }
    }

    @Override public void onItemLongClick(View view, int position) {
    }

    /**
     * The activity must be a SuperActivity, or the cast throws ClassCastException.
     */
    public void openItem(PromoApp item, boolean usePackageName) {
        ((SuperActivity) activity).onPromoClicked(item, usePackageName);
    }
}
