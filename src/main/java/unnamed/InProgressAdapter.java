/*
 * Shows one row per ongoing job, with a video or music placeholder, a detail line, a progress text
 * and a close icon. The close icon is offered only before progress starts. A full bind sets every
 * view and connects the close click to the abstract onItemClick. Payload rebinds refresh only the
 * progress text and close icon, so frequent progress updates leave the rest of the row alone.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.ProgressItem;

import java.util.List;

public abstract class InProgressAdapter extends LoadingListAdapter<ProgressItem> {

    protected InProgressAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_in_progress_item, parent, false);
        return new InProgressHolder(view);
    }

    @Override
    protected void bindDefaultItem(RecyclerView.ViewHolder holder, final int position) {
        final ProgressItem progressItem = getItem(position);
        if (progressItem != null && holder instanceof InProgressHolder) {
            InProgressHolder progressHolder = (InProgressHolder) holder;

            progressHolder.coverImage.setImageResource(progressItem.isVideo() ? R.drawable.ic_placeholder_movie : R.drawable.mp_ic_placeholder_music);
            progressHolder.nameText.setText(progressItem.getDetail());
            progressHolder.percentText.setText(progressItem.getProgressText());
            // Progress above 0 hides the close icon, so only items at 0 or less can be cancelled
            // from the row.
            progressHolder.closeImage.setVisibility(progressItem.getProgress() > 0 ? View.GONE : View.VISIBLE);
            progressHolder.closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the adapter position at click time, because the bind-time position goes
                    // stale once rows are added or removed.
                    onItemClick(view, progressItem, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload, whatever it holds, takes this short path; the cover, name and
        // listener stay as last bound.
        if (!payloads.isEmpty()) {
            final ProgressItem progressItem = getItem(position);
            if (progressItem != null && holder instanceof InProgressHolder) {
                InProgressHolder progressHolder = (InProgressHolder) holder;

                progressHolder.percentText.setText(progressItem.getProgressText());
                progressHolder.closeImage.setVisibility(progressItem.getProgress() > 0 ? View.GONE : View.VISIBLE);
            }
        } else {
            super.bindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public long getItemId(int position) {
        // With stable ids, the id is the label's hash code, so a row keeps its id while its
        // progress changes; a null item or label falls back to the position.
        if (hasStableIds()) {
            ProgressItem progressItem = getItem(position);
            if (progressItem != null) {
                if (progressItem.getLabel() != null) {
                    return progressItem.getLabel().hashCode();
                }
            }
            return position;
        } else {
            return super.getItemId(position);
        }
    }

    /**
     * Called with the close icon's view when it is clicked.
     */
    public abstract void onItemClick(View view, ProgressItem progressItem, int position);

    private static class InProgressHolder extends BaseViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView percentText;
        private ImageView closeImage;

        InProgressHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.img_cover);
            nameText = view.findViewById(R.id.text_name);
            percentText = view.findViewById(R.id.text_percent);
            closeImage = view.findViewById(R.id.img_close);
        }
    }
}
