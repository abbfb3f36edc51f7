/*
 * Shows a list of File items, each row with a cover image and a name. Directories get a folder
 * icon, and files get a thumbnail loaded through the supplied image loader. Row 0 becomes a "..."
 * folder row whenever hasParentItem returns false, which this class always returns; a subclass can
 * override it so row 0 binds as a normal entry. The media type chosen at construction decides
 * whether thumbnails load by a path key or by the File itself.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.CacheKey;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.landaria.videoeditor.videotomp3.R;

import java.io.File;

public class FileOptionAdapter extends LoadingListAdapter<File> {

    private MediaRequestManager imageLoader;
    private MediaRequestOptions requestOptions;
    private int mediaType;

    protected FileOptionAdapter(Context context, MediaRequestManager imageLoader, MediaRequestOptions requestOptions, int mediaType) {
        super(context);

        this.imageLoader = imageLoader;
        this.requestOptions = requestOptions;
        this.mediaType = mediaType;
    }

    @Override
    public long getItemId(int position) {

        // With stable ids, an existing file's id is its last-modified time plus its length, for
        // example 1000 + 24 = 1024, so the id changes when the file changes. Null or missing files
        // fall back to the row position.
        if (hasStableIds()) {
            final File item = getItem(position);
            return item != null && item.exists() ? item.lastModified() + item.length() : position;
        }

        return super.getItemId(position);
    }

    @Override
    public LoadingListAdapter.BaseViewHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_option_picker_item, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void bindDefaultItem(RecyclerView.ViewHolder holder, int position) {
        final File item = getItem(position);

        if (item != null && holder instanceof FileViewHolder) {

            FileViewHolder fileHolder = (FileViewHolder) holder;

            // This check runs before the directory check, so row 0 shows the folder icon and "..."
            // whatever file sits there, though the item must still be non-null.
            if (position == 0 && !hasParentItem()) {
                fileHolder.coverView.setImageResource(R.drawable.mp_ic_folder_primary_24dp);
                fileHolder.nameView.setText("...");

            } else if (item.isDirectory()) {

                fileHolder.coverView.setImageResource(R.drawable.mp_ic_folder_primary_24dp);
                fileHolder.nameView.setText(item.getName());
            } else {

                // audio (type 3) loads its cover art through a CacheKey
                if (mediaType == 3) {
                    imageLoader.asBitmap()
                            .load(new CacheKey(item.getPath()))
                            .apply(requestOptions)
                            .into(fileHolder.coverView);

                } else {
                    imageLoader.asBitmap()
                            .load(item)
                            .apply(requestOptions)
                            .into(fileHolder.coverView);
                }

                fileHolder.nameView.setText(item.getName());
            }

        }
    }

    public boolean hasParentItem() {
        return false;
    }

    private static class FileViewHolder extends LoadingListAdapter.BaseViewHolder {
        private ImageView coverView;
        private TextView nameView;
        FileViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder, so later binds reuse them without
            // searching the view tree.
            coverView = (ImageView) itemView.findViewById(R.id.mp_cover);
            nameView = (TextView) itemView.findViewById(R.id.mp_name);
        }
    }


}
