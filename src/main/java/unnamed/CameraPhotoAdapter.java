/*
 * Grid adapter for photos that may include a camera tile. getViewType returns 0 for a
 * CameraMediaItem and 1 otherwise, and that value selects the layout in createDefaultViewHolder.
 * In bindDefaultItem, only type 1 cells load a thumbnail, show a selection checkbox and are
 * checked when their path is in selectedPaths. Selection changes go through onItemChecked in two
 * cases: when the checkbox itself is clicked, and when a photo cell is tapped while selection mode
 * is on.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.landaria.videoeditor.videotomp3.R;

/**
 * Adapter to draw photo grid items including camera item
 */

public class CameraPhotoAdapter extends SelectablePickerAdapter {

    public CameraPhotoAdapter(Context context,MediaRequestManager imageLoader, MediaRequestOptions requestOptions) {
        super(context, imageLoader,requestOptions);
    }

    @Override
    public int getViewType(int position) {
        // The same two numbers are passed back as viewType when view holders are created.
        return getItem(position) instanceof CameraMediaItem ? 0 : 1;
    }

    @Override
    public LoadingListAdapter.BaseViewHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are wrapped in PhotoViewHolder, so a camera cell also looks up mp_cover and
        // mp_checkbox.
        int layout = viewType == 0 ? R.layout.simple_camera_item : R.layout.simple_photo_item;
        return new PhotoViewHolder(LayoutInflater.from(getContext()).inflate(layout, parent, false));
    }

    @Override
    public void bindDefaultItem(RecyclerView.ViewHolder holder, int position) {

        // Camera tiles get no binding here; they show only what their layout defines.
        if (getViewType(position) == 1) {

            final MediaItem item = getItem(position);

            if (item != null) {

                final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

                imageLoader.asBitmap()
                        .load(item.getPath())
                        .apply(requestOptions)
                        .into(viewHolder.coverView);

                // The checkbox is hidden outside selection mode, and on each bind its state is
                // rebuilt from selectedPaths rather than kept on the recycled view.
                viewHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
                viewHolder.checkBox.setChecked(selectedPaths.contains(item.getPath()));

                // The listener is replaced on every bind, so a recycled holder always acts on the
                // item it currently shows.
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // By the time this runs the click has already toggled the box, so
                        // onItemChecked receives its new state.
                        onItemChecked((CompoundButton) v, item);

                        if (CameraPhotoAdapter.this.getListener() != null) {
                            // The position is read when the click happens rather than captured at
                            // bind time, so it follows any later shifts in the list.
                            CameraPhotoAdapter.this.getListener().onItemClick(v, holder.getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
        // The base handling runs first for every tap, including taps on the camera tile.
        super.onItemClick(holder, v, position);
        int viewType = getViewType(position);

        MediaItem item = getItem(position);
        // Outside selection mode, or on a camera tile, nothing beyond the base handling happens.
        if (isSelectionMode() && viewType == 1 && item != null && holder instanceof PhotoViewHolder) {
            PhotoViewHolder viewHolder = ((PhotoViewHolder) holder);
            // A tap on the cell does not reach the checkbox, so it is toggled here before the new
            // state is reported.
            viewHolder.checkBox.toggle();
            onItemChecked(viewHolder.checkBox,item);
        }
    }

    private static class PhotoViewHolder extends LoadingListAdapter.BaseViewHolder {

        private ImageView coverView;
        private CheckBox checkBox;

        PhotoViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.mp_cover);
            checkBox = (CheckBox) itemView.findViewById(R.id.mp_checkbox);
        }
    }
}
