/*
 * Lists MediaFolder rows, each with a cover thumbnail, a name and an item count, and remembers the
 * last row tapped. selectedPosition starts at 0. The folder loaders put the combined folder at
 * index 0 whenever it has items, so before any tap getSelectedFolder returns that folder.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.landaria.videoeditor.videotomp3.R;

/**
 * Adapter for listing folders
 */
public class FolderAdapter extends LoadingListAdapter<MediaFolder> {

    /**
     * Only onItemClick changes this value, so it is not reset when a new folder list is shown.
     */
    private int selectedPosition = 0;
    private MediaRequestManager imageLoader;
    private MediaRequestOptions requestOptions;

    public FolderAdapter(Context context, MediaRequestManager imageLoader, MediaRequestOptions requestOptions) {
        super(context);
        this.imageLoader = imageLoader;
        this.requestOptions = requestOptions;
    }

    @Override
    public LoadingListAdapter.BaseViewHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.simple_popup_list_item, parent, false));
    }

    @Override
    public void bindDefaultItem(RecyclerView.ViewHolder holder, int position) {

        MediaFolder folder = getItem(position);

        if (folder != null) {
            FolderViewHolder viewHolder = (FolderViewHolder) holder;
            // The cover is the path set by the loader, which is a media file path rather than a
            // separate image.
            imageLoader.asBitmap()
                    .load(folder.getCoverPath())
                    .apply(requestOptions)
                    .into(viewHolder.coverView);

            viewHolder.nameView.setText(folder.getName());
            // The count is the number of items that passed MediaFolder's file-existence check, not
            // the number of cursor rows.
            viewHolder.countView.setText(String.valueOf(folder.getItems().size()));
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
        super.onItemClick(holder, v, position);
        // Records the choice only; no rows are redrawn here.
        selectedPosition = position;
    }

    public MediaFolder getSelectedFolder() {
        // Looks up the item at the remembered index at call time, so after the list is replaced
        // this index may point at a different folder.
        return getItem(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private static class FolderViewHolder extends LoadingListAdapter.BaseViewHolder {

        private ImageView coverView;
        private TextView nameView;
        private TextView countView;

        FolderViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.mp_cover);
            nameView = (TextView) itemView.findViewById(R.id.mp_name);
            countView = (TextView) itemView.findViewById(R.id.mp_count);
        }
    }
}
