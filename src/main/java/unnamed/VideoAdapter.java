/*
 * Grid adapter for videos. Each cell shows a thumbnail, a duration label and a selection checkbox.
 * bindDefaultItem loads the thumbnail through the shared image loader, formats the duration and
 * sets the checkbox from selectedPaths. Selection changes go through onItemChecked from
 * SelectablePickerAdapter, either from a direct checkbox click or from a cell tap while selection
 * mode is on. Each path also notifies the adapter's listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.landaria.videoeditor.videotomp3.R;

/**
 * Adapter to list videos in the grid
 */
public class VideoAdapter extends SelectablePickerAdapter {

    public VideoAdapter(Context context, MediaRequestManager imageLoader, MediaRequestOptions requestOptions) {
        super(context,imageLoader,requestOptions);
    }

    @Override
    public LoadingListAdapter.BaseViewHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so every cell uses the video layout.
        return new VideoViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.simple_video_item, parent, false));
    }

    @Override
    public void bindDefaultItem(RecyclerView.ViewHolder holder, int position) {

        final MediaItem item = getItem(position);

        if (item != null) {

            VideoViewHolder viewHolder = (VideoViewHolder) holder;

            imageLoader.asBitmap()
                    .load(item.getPath())
                    .apply(requestOptions)
                    .into(viewHolder.coverView);

            // Durations are in milliseconds: 65000 becomes 65 seconds and is shown as "01:05",
            // while 0 or a negative value shows "n/a".
            viewHolder.durationView.setText(item.getDuration() <= 0 ? "n/a" :
                    DateUtils.formatElapsedTime(item.getDuration() / 1000));

            // The visibility and checked state are reapplied on every bind, because recycled
            // holders keep whatever the previous item set.
            viewHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
            viewHolder.checkBox.setChecked(selectedPaths.contains(item.getPath()));

            // The listener is replaced on each bind, so it always refers to the item currently
            // shown.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click has already toggled the box, so its new state is what gets
                    // reported.
                    onItemChecked((CompoundButton)v, item);

                    if (VideoAdapter.this.getListener() != null) {
                        // The position is read at click time, so it stays current if items shift
                        // after binding.
                        VideoAdapter.this.getListener().onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
        // The base handling runs for every tap before any selection change.
        super.onItemClick(holder, v, position);

        MediaItem item = getItem(position);

        // Outside selection mode, a tap performs only the base handling.
        if (isSelectionMode() && item != null && holder instanceof VideoViewHolder) {
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            // A tap on the cell does not reach the checkbox, so it is toggled here to match the
            // new selection.
            viewHolder.checkBox.toggle();
            onItemChecked(viewHolder.checkBox, item);
        }
    }

    private static class VideoViewHolder extends LoadingListAdapter.BaseViewHolder {

        private ImageView coverView;
        private TextView durationView;
        private CheckBox checkBox;

        VideoViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.mp_cover);
            durationView = (TextView) itemView.findViewById(R.id.mp_duration);
            checkBox = (CheckBox) itemView.findViewById(R.id.mp_checkbox);
        }
    }
}
