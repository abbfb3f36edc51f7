/*
 * Binds promoted apps into list rows. Each row shows a circular icon loaded through the image
 * library, a title, and a button labelled open or install depending on whether the app's package
 * is on the device. The caller chooses the layout, and the holder finds three views in it by fixed
 * ids, so any layout passed in must contain them. Button taps go to the subclass's onItemAction
 * together with the bound item.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.MediaGlide;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.PromoApp;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.LoadingListAdapter.BaseViewHolder;

public abstract class AppListAdapter extends LoadingListAdapter<PromoApp> {
    private MediaRequestManager imageLoader;
    private int layoutResId;
    private MediaRequestOptions placeholderOptions;
    // Installed version codes by package name; only installed packages are cached
    private Map<String, Integer> installedVersions = new ConcurrentHashMap();

    /**
     * Called on each button tap with the tapped view and that row's item; the same callback serves
     * both the open and the install label.
     */
    public abstract void onItemAction(View view, PromoApp promoApp);

    public AppListAdapter(Context context, final int layoutResId, final ArrayList<PromoApp> listData) {
        super(context, listData);
        this.layoutResId = layoutResId;
        this.imageLoader = MediaGlide.getRequestManager(context);
        // Loading, fallback and error all show the same placeholder, and skipping the memory cache
        // makes each bind reload the icon from the library's lower cache levels or the network.
        this.placeholderOptions = new MediaRequestOptions()
                .placeholder(R.drawable.mp_ic_placeholder_photo)
                .fallback(R.drawable.mp_ic_placeholder_photo)
                .error(R.drawable.mp_ic_placeholder_photo)
                .dontAnimate()
                .skipMemoryCache(true)
                .circleCrop();
    }

    @Override
    public BaseViewHolder createDefaultViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new AppViewHolder(LayoutInflater.from(this.getContext()).inflate(this.layoutResId, viewGroup, false));
    }

    @Override
    public void bindDefaultItem(final RecyclerView.ViewHolder viewHolder, final int position) {
        final PromoApp promoApp = this.getItem(position);
        // Rows whose item is null, or whose holder is of another type, are left unbound.
        if (promoApp != null && viewHolder instanceof AppViewHolder) {
            AppViewHolder appViewHolder = (AppViewHolder)viewHolder;
            this.imageLoader
                    .asBitmap()
                    .load(promoApp.getIconUrl())
                    .apply(this.placeholderOptions)
                    .into(appViewHolder.thumbView);
            appViewHolder.titleView.setText(promoApp.getTitle());
            // The label is decided at bind time, so if a package is installed while the list is
            // showing, the label changes only after that row is bound again.
            appViewHolder.installButton.setText(this.isInstalled(promoApp.getPackageName()) ? R.string.dialog_button_open: R.string.dialog_button_install);
            // A new listener is set on each bind so it captures the current item, replacing any
            // listener a recycled holder still carries.
            appViewHolder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AppListAdapter.this.onItemAction(view, promoApp);
                }
            });
        }
    }

    /**
     * Answers from the cache when the package has been seen installed; otherwise it asks
     * PackageUtils with a default of 0 and treats any result above zero as installed. Absent
     * packages are not cached, so they are looked up again on every call, while a cached package
     * keeps reading as installed for the adapter's lifetime. An empty name or any throwable gives
     * false.
     */
    private boolean isInstalled(final String packageName) {
        boolean installed = false;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            if (this.installedVersions.containsKey(packageName)) {
                // Only positive codes are ever stored, so a cached entry always passes this check.
                if (this.installedVersions.get(packageName) > 0) {
                    installed = true;
                }
                return installed;
            }
            final int versionCode = PackageUtils.getVersionCode(this.getContext(), packageName, 0);
            if (versionCode > 0) {
                this.installedVersions.put(packageName, versionCode);
            }
            if (versionCode > 0) {
                installed = true;
            }
            return installed;
        }
        catch (Throwable t) {
            return false;
        }
    }

    /**
     * Keeps the three child views looked up once per inflated row, so binding does not search the
     * layout again.
     */
    private static class AppViewHolder extends BaseViewHolder
    {
        private TextView installButton;
        private ImageView thumbView;
        private TextView titleView;

        AppViewHolder(final View view) {
            super(view);
            this.thumbView = (ImageView)view.findViewById(R.id.image_thumb);
            this.titleView = (TextView)view.findViewById(R.id.title);
            this.installButton = (TextView)view.findViewById(R.id.btn_install);
        }
    }
}
