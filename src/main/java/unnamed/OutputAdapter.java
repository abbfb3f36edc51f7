/*
 * RecyclerView adapter on LoadingListAdapter whose rows show an IOParameters item and forward
 * their two buttons to the abstract onItemClick. Covers load through the given MediaRequestManager
 * and options. The drag listener is supplied from outside and attached to each row's handle when
 * the row is bound. Payload updates take the same full bind as ordinary ones.
 */
package unnamed;

import android.annotation.SuppressLint;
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
import com.landaria.videoeditor.videotomp3.model.IOParameters;

import java.util.List;

/**
 * Rows of the files to merge, in merge order: drag handle, cover, name, trimmed duration and
 * codec, a more button and a delete button. Twin of MultiConvertAdapter.
 */
public abstract class OutputAdapter extends LoadingListAdapter<IOParameters> {
    private MediaRequestManager mediaLoader;
    private MediaRequestOptions requestOptions;
    /**
     * May be null; binding then sets a null touch listener, which clears the handle's listener.
     */
    private View.OnTouchListener dragTouchListener;

    public OutputAdapter(Context context, MediaRequestManager mediaLoader, MediaRequestOptions requestOptions) {
        super(context);
        this.mediaLoader = mediaLoader;
        this.requestOptions = requestOptions;
    }

    @Override
    protected BaseViewHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_output_item, parent, false);
        return new OutputHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void bindDefaultItem(final RecyclerView.ViewHolder holder, int position) {
        final IOParameters parameters = getItem(position);
        if (parameters != null) {
            // The cast relies on createDefaultViewHolder returning an OutputHolder, as it does
            // here.
            final OutputHolder outputHolder = (OutputHolder) holder;
            // Every row's cover uses the same request options.
            mediaLoader.asBitmap().load(parameters.getFilePath()).apply(requestOptions).into(outputHolder.coverImage);
            outputHolder.nameText.setText(parameters.getFileName());
            // The trimmed length, so an edit made through the cutter shows at once.
            outputHolder.durationText.setText(TimeFormatter.formatDurationMillis(parameters.getEffectiveDuration()));
            outputHolder.formatText.setText(parameters.getCodecName());
            outputHolder.dragHandle.setOnTouchListener(dragTouchListener);

            // Shared by the more and delete buttons; subclasses tell which was pressed from the
            // view passed in.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not captured at bind, so it stays right
                    // after drag moves or removals; for a row already removed it is -1.
                    onItemClick(view, parameters, holder.getAdapterPosition());
                }
            };
            outputHolder.moreImage.setOnClickListener(clickListener);
            outputHolder.deleteImage.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload rebinds the whole row.
        if (!payloads.isEmpty()) {
            bindDefaultItem(holder, position);
        } else {
            // Empty payloads go to the base method, which calls bindDefaultItem as well, so both
            // branches bind the whole row.
            super.bindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Reaches a row when it is next bound.
     */
    public void setDragTouchListener(View.OnTouchListener dragTouchListener) {
        this.dragTouchListener = dragTouchListener;
    }

    public abstract void onItemClick(View view, IOParameters parameters, int position);

    private static class OutputHolder extends BaseViewHolder {
        private View dragHandle;
        private ImageView coverImage;
        private TextView nameText;
        private TextView durationText;
        private TextView formatText;
        private View moreImage;
        private View deleteImage;

        /**
         * Each view is looked up once per holder, so rebinding does not search the layout again.
         */
        OutputHolder(View view) {
            super(view);
            dragHandle = view.findViewById(R.id.img_drag_handle);
            coverImage = view.findViewById(R.id.img_cover);
            nameText = view.findViewById(R.id.text_name);
            durationText = view.findViewById(R.id.text_duration);
            formatText = view.findViewById(R.id.text_format);
            moreImage = view.findViewById(R.id.img_more_handle);
            deleteImage = view.findViewById(R.id.img_delete);
        }
    }
}
