/*
 * Binds the list of files queued for conversion. Each row has a cover, name, source type, codec
 * and duration, plus a drag handle and a more menu. Every row's drag handle uses one shared touch
 * listener. More clicks go to the abstract onItemClick with the position read at click time.
 * Payload rebinds repeat the full bind, so a change notification with any payload refreshes every
 * field of the row.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;

import java.util.List;

/**
 * Rows for files queued for conversion. An item without audio becomes an error row: red name,
 * error text shown, conversion block hidden.
 */
public abstract class MultiConvertAdapter extends LoadingListAdapter<AudioParameters> {
    private MediaRequestManager mediaLoader;
    private RequestOptions requestOptions;
    /**
     * Shared by every row's drag handle; it stays null until setTouchListener is called.
     */
    private View.OnTouchListener touchListener;

    private int primaryColor;

    public MultiConvertAdapter(Context context, MediaRequestManager mediaLoader, RequestOptions requestOptions) {
        super(context);
        this.mediaLoader = mediaLoader;
        this.requestOptions = requestOptions;
        // Resolved once here. This is the normal name colour; red is used instead for items
        // without audio.
        primaryColor = ContextCompat.getColor(getContext(), R.color.primary_text_color_light);
    }

    @Override
    protected BaseViewHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_multi_convert_item, parent, false);
        return new MultiConvertHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void bindDefaultItem(RecyclerView.ViewHolder holder, final int position) {
        final AudioParameters parameters = getItem(position);
        if (parameters != null) {
            // The cast has no type check, so every holder that reaches this method must come from
            // createDefaultViewHolder.
            final MultiConvertHolder multiConvertHolder = (MultiConvertHolder) holder;

            // Only items with audio load a cover and fill the format and duration texts. The other
            // branch swaps the cover only and does not reset those texts.
            if (parameters.isHasAudio()) {
                mediaLoader.asBitmap().load(parameters.getFilePath()).apply(requestOptions).into(multiConvertHolder.coverImage);
                multiConvertHolder.inputFormatText.setText(parameters.getMimeType());
                multiConvertHolder.outputFormatText.setText(parameters.getCodec());
                multiConvertHolder.durationText.setText(TimeFormatter.formatDurationMillis(parameters.getEffectiveDuration()));
            } else {
                // A load still pending for the row's previous item would cover the placeholder.
                mediaLoader.clear(multiConvertHolder.coverImage);
                multiConvertHolder.coverImage.setImageResource(R.drawable.ic_placeholder_error_video);
            }

            // Set in both cases because a recycled row may have shown the other state before.
            multiConvertHolder.nameText.setTextColor(parameters.isHasAudio() ? primaryColor : Color.RED);
            multiConvertHolder.nameText.setText(parameters.getFileName());
            multiConvertHolder.errorText.setVisibility(parameters.isHasAudio() ? View.GONE : View.VISIBLE);
            multiConvertHolder.convertView.setVisibility(parameters.isHasAudio() ? View.VISIBLE : View.GONE);
            // Set on each bind, so rows bound before setTouchListener keep the earlier listener,
            // possibly null, until they bind again.
            multiConvertHolder.dragHandle.setOnTouchListener(touchListener);

            multiConvertHolder.moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // holder.getAdapterPosition gives the position at click time rather than the
                    // stale bind-time one.
                    onItemClick(view, parameters, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Unlike the other list adapters here, a non-empty payload still runs the full bind, which
        // reloads the cover as well.
        if (!payloads.isEmpty()) {
            bindDefaultItem(holder, position);
        } else {
            super.bindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Takes effect as rows are next bound; rows already on screen are not refreshed here.
     */
    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Receives more-icon clicks with the item and its current position.
     */
    public abstract void onItemClick(View view, AudioParameters parameters, int position);

    private static class MultiConvertHolder extends BaseViewHolder {
        private ImageView dragHandle;
        private ImageView coverImage;
        private TextView nameText;
        private TextView errorText;
        private View convertView;
        private TextView inputFormatText;
        private TextView outputFormatText;
        private TextView durationText;
        private ImageView moreImage;

        MultiConvertHolder(View view) {
            super(view);
            dragHandle = view.findViewById(R.id.img_drag_handle);
            coverImage = view.findViewById(R.id.img_cover);
            nameText = view.findViewById(R.id.text_name);
            errorText = view.findViewById(R.id.text_error);
            convertView = view.findViewById(R.id.child_convert);
            inputFormatText = view.findViewById(R.id.text_input_format);
            outputFormatText = view.findViewById(R.id.text_output_format);
            durationText = view.findViewById(R.id.text_duration);
            moreImage = view.findViewById(R.id.img_more_handle);
        }
    }
}
