/*
 * Lists video files with a cover, name, duration and size, and lets the user pick several by path
 * in a selection mode. The play button and more icon share one listener that passes the clicked
 * view to the abstract onItemClick, so subclasses tell the two apart by the view. In selection
 * mode the checkbox replaces the more icon. Checkbox clicks, row clicks and selectItem all update
 * the shared selectedPaths list. Stable ids come from each file's modification time and size.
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
import android.widget.TextView;

import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;

import java.io.File;
import java.util.ArrayList;

public abstract class MyVideoAdapter extends LoadingListAdapter<VideoParameters> {
    private MediaRequestManager mediaLoader;
    private RequestOptions requestOptions;
    private boolean selectionMode;

    /**
     * Selected items are kept as file paths, so a selection stays with its file rather than its
     * row position; each path appears at most once.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();

    protected MyVideoAdapter(Context context, ArrayList<VideoParameters> videoParameters, MediaRequestManager mediaLoader, RequestOptions requestOptions) {
        super(context, videoParameters);
        this.mediaLoader = mediaLoader;
        this.requestOptions = requestOptions;
    }

    @Override
    public long getItemId(int position) {
        // An existing file of length 500 modified at 1000 gets id 1500; a missing file uses the
        // path's hash code, and a null item or path uses the position.
        if (hasStableIds()) {
            VideoParameters parameters = getItem(position);
            if (parameters != null && parameters.getFilePath() != null) {
                try {
                    File file = new File(parameters.getFilePath());
                    return file.exists() ? file.lastModified() + file.length() : parameters.getFilePath().hashCode();
                } catch (Throwable e) {
                    return parameters.getFilePath().hashCode();
                }
            } else {
                return position;
            }
        } else {
            return super.getItemId(position);
        }
    }

    @Override
    protected BaseViewHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_my_video_item, parent, false);
        return new VideoHolder(view);
    }

    @Override
    protected void bindDefaultItem(RecyclerView.ViewHolder holder, final int position) {
        final VideoParameters parameters = getItem(position);
        if (parameters != null) {
            VideoHolder videoHolder = (VideoHolder) holder;
            mediaLoader.asBitmap().load(parameters.getFilePath()).apply(requestOptions).into(videoHolder.coverImage);

            videoHolder.nameText.setText(parameters.getFileName());

            // A duration of 0 or less is shown as "n/a" instead of a time, and the size follows
            // either way.
            if (parameters.getDuration() <= 0) {
                videoHolder.durationText.setText("n/a" + " | " + StringUtils.formatFileSize(parameters.getFileSize()));
            } else {
                videoHolder.durationText.setText(TimeFormatter.formatDurationMillis(parameters.getDuration()) + " | " + StringUtils.formatFileSize(parameters.getFileSize()));
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, since the bind-time value goes stale
                    // after inserts or removals.
                    onItemClick(view, parameters, holder.getAdapterPosition());
                }
            };

            videoHolder.playButton.setOnClickListener(clickListener);
            videoHolder.moreImage.setOnClickListener(clickListener);

            videoHolder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            videoHolder.moreImage.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
            // Recomputed from selectedPaths on each bind, because a recycled row keeps the
            // previous item's check.
            videoHolder.checkBox.setChecked(selectedPaths.contains(parameters.getFilePath()));
            videoHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time this runs the click has already toggled the checkbox, so its
                    // current state is recorded; the outer listener is told afterwards.
                    updateSelection((CompoundButton) view, parameters);
                    if (getListener() != null) {
                        getListener().onItemClick(view, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        super.onItemClick(holder, view, position);

        final VideoParameters parameters = getItem(position);
        // The touch did not go to the checkbox, so in selection mode a row click toggles it by
        // hand.
        if (isSelectionMode() && parameters != null && holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;

            videoHolder.checkBox.toggle();
            updateSelection(videoHolder.checkBox, parameters);
        }
    }

    private void updateSelection(CompoundButton button, VideoParameters parameters) {
        // Ignored outside selection mode; a checked box adds the path once, and an unchecked box
        // removes it.
        if (selectionMode && button != null && parameters != null) {
            try {
                if (button.isChecked()) {
                    if (!selectedPaths.contains(parameters.getFilePath())) {
                        selectedPaths.add(parameters.getFilePath());
                    }
                } else {
                    selectedPaths.remove(parameters.getFilePath());
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Works even outside selection mode; a null or already selected path changes nothing and
     * causes no rebind.
     */
    public void selectItem(int position, boolean notifyChanged) {
        VideoParameters parameters = getItem(position);
        if (parameters != null && parameters.getFilePath() != null && !selectedPaths.contains(parameters.getFilePath())) {
            selectedPaths.add(parameters.getFilePath());
            if (notifyChanged)
                notifyItemChanged(position, 1);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter the selection.
     */
    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * A full rebind, so every visible checkbox is cleared.
     */
    public void clearSelection() {
        selectedPaths.clear();
        notifyDataSetChanged();
    }

    /**
     * No rebind here; checkboxes appear or disappear on each row's next bind.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public abstract void onItemClick(View view, VideoParameters parameters, int position);

    private static class VideoHolder extends BaseViewHolder {
        private ImageView coverImage;
        private ImageView playButton;
        private TextView nameText;
        private TextView durationText;
        private CheckBox checkBox;
        private ImageView moreImage;

        VideoHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.img_cover);
            playButton = view.findViewById(R.id.btn_play);
            nameText = view.findViewById(R.id.text_name);
            durationText = view.findViewById(R.id.text_duration);
            checkBox = view.findViewById(R.id.mp_checkbox);
            moreImage = view.findViewById(R.id.img_more_handle);
        }
    }
}
