/*
 * Adds multi-select and shared playback state to a list of MediaItem rows. Selected items are
 * tracked by path in selectedPaths, capped by maxSelection. Checkbox changes go through
 * onItemChecked, which undoes a check when the cap is hit and records this in limitReached.
 * selectedPosition and player are package-visible so a subclass can play one row at a time.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.android.libary.mediapicker.activity.AudioPlayer;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.android.libary.mediapicker.glide.MediaRequestOptions;

import java.util.ArrayList;

public abstract class SelectablePickerAdapter extends LoadingListAdapter<MediaItem> {


    final AudioPlayer player = new AudioPlayer();
    final ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * -1 means no row is playing; pausePlayback does nothing until this is set.
     */
    int selectedPosition = -1;
    private int maxSelection = 10;
    private boolean selectionEnabled;
    private boolean limitReached;
    MediaRequestManager imageLoader;
    MediaRequestOptions requestOptions;

    SelectablePickerAdapter(Context context, MediaRequestManager imageLoader, MediaRequestOptions requestOptions) {
        super(context);
        this.imageLoader = imageLoader;
        this.requestOptions = requestOptions;
    }

    @Override
    public long getItemId(int position) {

        if (hasStableIds()) {
            final MediaItem item = getItem(position);
            return item != null ? item.getId() : position;
        }
        return super.getItemId(position);
    }

    void onItemChecked(CompoundButton buttonView, MediaItem item) {

        // Outside selection mode the call returns at once and selectedPaths is left as it is.
        if (!selectionEnabled || buttonView == null || item == null) {
            return;
        }

        try {
            if (buttonView.isChecked()) {

                // With the default cap of 10 and 10 paths already held, checking an eleventh box
                // toggles it back off and sets limitReached, which wasLimitReached then reports.
                if (isLimitReached()) {
                    limitReached = true;
                    buttonView.toggle();
                } else {
                    limitReached = false;

                    if (!selectedPaths.contains(item.getPath()))
                        selectedPaths.add(item.getPath());
                }

            } else {
                limitReached = false;
                selectedPaths.remove(item.getPath());
            }
        } catch (Throwable fail) {
            // nothing
        }

    }


    private boolean isLimitReached() {
        return selectedPaths.size() >= maxSelection;
    }

    public void setMaxSelection(int limit) {
        // Only 1 to 100 is accepted; other values leave the cap unchanged. Call this before
        // setSelectionMode, which reads the cap to decide whether selection is enabled.
        if (limit > 0 && limit < 101) {
            maxSelection = limit;
        }
    }

    public int getMaxSelection() {
        return maxSelection;
    }

    public int getSelectedCount() {
        return selectedPaths.size();
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Not checked against maxSelection, so paths added here or through addAllSelected can exceed
     * the cap.
     */
    public void addSelected(String path) {
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
    }

    public void clearSelected() {
        selectedPaths.clear();
    }

    public void addAllSelected(ArrayList<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            for (String path : paths) {
                if (!TextUtils.isEmpty(path))
                    addSelected(path);
            }
        }
    }


    public boolean wasLimitReached() {
        return limitReached;
    }

    public void pausePlayback() {
        if (selectedPosition > -1) {
            player.pause();
            notifyItemChanged(selectedPosition, Integer.valueOf(2));
        }
    }

    public void reset() {
        clearItems();
        clearSelected();
        player.stop();
    }

    public void setSelectionMode(boolean selectionMode) {
        // With a cap of 1, selection mode never turns on, and turning it off drops every selected
        // path.
        selectionEnabled = selectionMode && maxSelection > 1;
        if (!selectionEnabled) clearSelected();
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionEnabled;
    }
}
