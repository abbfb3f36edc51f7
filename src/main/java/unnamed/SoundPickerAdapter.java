/*
 * Binds audio MediaItem rows with cover art, name, duration, an optional checkbox and play and
 * pause controls, and plays one row at a time through the shared player. selectedPosition marks
 * the playing row. Play and pause clicks change it and the player, then request partial row
 * updates with payloads. A partial update skips the full bind and only reruns bindItem, which
 * redraws highlight, progress, buttons and wave from selectedPosition and the player state. While
 * playback runs, PlaybackProgressHandler ticks every 500 ms and refreshes the selected row so its
 * progress moves.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.android.libary.mediapicker.glide.CacheKey;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.android.libary.mediapicker.widget.SoundItemLayout;
import com.android.libary.mediapicker.widget.WaveView;
import com.landaria.videoeditor.videotomp3.R;

import java.util.List;

public class SoundPickerAdapter extends SelectablePickerAdapter {
    /**
     * Routes the payload-bearing bind through bindViewHolder below, so partial updates reach the
     * payload check there.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder((LoadingListAdapter.BaseViewHolder) holder, position, (List<Object>) payloads);
    }

    /**
     * Created in a field initializer, which runs before the constructor body, so it already exists
     * when the prepared listener below refers to it.
     */
    private final PlaybackProgressHandler playbackHandler = new PlaybackProgressHandler(new PlaybackProgressHandler.Callback() {
        @Override
        public void onTick() {
            try {
                // refresh the playing item's progress
                notifyItemChanged(selectedPosition, Integer.valueOf(3));
            } catch (Throwable ignored) {
                //nothing
            }
        }
    });


    private boolean showPreview = true;

    public SoundPickerAdapter(Context context, MediaRequestManager imageLoader, MediaRequestOptions requestOptions) {
        super(context, imageLoader, requestOptions);

        // When the player reports it is prepared, playback is started and the progress ticks
        // begin.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.start();
                playbackHandler.start();
            }
        });

    }


    /**
     * Without preview the rows have no play, pause or wave.
     */
    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
        notifyDataSetChanged();
    }

    @Override
    public LoadingListAdapter.BaseViewHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_audio_item, parent, false);
        return new SoundViewHolder(view);
    }

    @Override
    public void bindDefaultItem(RecyclerView.ViewHolder holder, int position) {
        final MediaItem item = getItem(position);

        if (item != null) {
            final SoundViewHolder soundHolder = (SoundViewHolder) holder;

            // Cover art is requested by a CacheKey of the path rather than by the file itself.
            imageLoader.asBitmap()
                    .load(new CacheKey(item.getPath()))
                    .apply(requestOptions)
                    .into(soundHolder.coverView);


            bindItem(soundHolder, item, position);

            soundHolder.nameView.setText(item.getFileName());
            soundHolder.durationView.setText(item.getInfo());


            // Rows are recycled, so the checkbox's visibility and checked state are set afresh on
            // every bind from the selection mode and selectedPaths.
            soundHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
            soundHolder.checkBox.setChecked(selectedPaths.contains(item.getPath()));

            soundHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time onClick runs, the click has already flipped the checkbox, so
                    // onItemChecked sees the new state. The listener is then told the row's
                    // current adapter position.
                    onItemChecked((CompoundButton) v, item);

                    if (getListener() != null) {
                        getListener().onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });


            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int id = v.getId();

                    // The previously playing row is saved before selectedPosition moves, so both
                    // rows can be refreshed afterwards.
                    int lastPosition = selectedPosition;
                    selectedPosition = soundHolder.getAdapterPosition();

                    if (id == R.id.mp_play) {

                        // On a different row, the current track stops and the new path plays. On
                        // the same row, playback resumes where it paused and the ticks restart.
                        if (lastPosition != selectedPosition) {
                            player.stop();
                            player.play(item.getPath(), false, true);
                        } else {
                            player.start();
                            playbackHandler.start();
                        }

                    } else if (id == R.id.mp_pause) {
                        player.pause();
                        playbackHandler.stop();
                    }

                    // For example, pressing play on row 5 while row 2 was playing refreshes row 2
                    // and then row 5; pausing row 5 refreshes only row 5.
                    notifyItemChanged(lastPosition, Integer.valueOf(1));

                    if (lastPosition != selectedPosition)
                        notifyItemChanged(selectedPosition, Integer.valueOf(2));
                }
            };

            soundHolder.playButton.setOnClickListener(onClickListener);
            soundHolder.pauseButton.setOnClickListener(onClickListener);
        }

    }

    @Override
    public void reset() {
        // Ticks are stopped as well, since the base reset only stops the player.
        super.reset();
        playbackHandler.stop();
    }

    @Override
    public void bindViewHolder(LoadingListAdapter.BaseViewHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload, whatever its value, only reruns bindItem. Cover loading, text and
        // click listeners from the full bind are kept.
        if (!payloads.isEmpty()) {
            final MediaItem item = getItem(position);

            if (item != null && holder instanceof SoundViewHolder) {
                bindItem((SoundViewHolder) holder, item, position);
            }
        } else {
            super.bindViewHolder(holder, position, payloads);
        }
    }


    private void bindItem(SoundViewHolder holder, final MediaItem item, int position) {

        // The selected row gets a translucent red tint (ARGB 0x20ff0000), and every other row is
        // transparent.
        holder.itemView.setBackgroundColor(selectedPosition == position ? 0x20ff0000 : Color.TRANSPARENT);

        if (holder.itemView instanceof SoundItemLayout) {
            SoundItemLayout itemLayout = (SoundItemLayout) holder.itemView;

            if (selectedPosition == position) {
                // Progress is drawn from the player's current position against the item duration
                // narrowed to int. Other rows are reset to zero.
                itemLayout.setProgress(player.getPosition(), (int) item.getDuration(),
                        0x50ff0000);
            } else {
                itemLayout.setProgress(0, 0, 0);
            }

        }

        // In player mode 2, every row shows play and hides pause. Otherwise only the selected row
        // swaps play for pause.
        if (player.getMode() == 2) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setVisibility(View.GONE);
        } else {
            holder.playButton.setVisibility(selectedPosition == position ? View.GONE : View.VISIBLE);
            holder.pauseButton.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        }


        // The wave is shown on the selected row even when paused, but animates only while the
        // player is playing.
        holder.waveView.setPlaying(selectedPosition == position && player.isPlaying());
        holder.waveView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

        if (!showPreview) {
            holder.playButton.setVisibility(View.GONE);
            holder.pauseButton.setVisibility(View.GONE);
            holder.waveView.setVisibility(View.GONE);
        }

    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
        super.onItemClick(holder, v, position);

        final MediaItem item = getItem(position);

        // The checkbox is toggled before onItemChecked because that method reads isChecked to
        // decide whether to add or remove the path.
        if (isSelectionMode() && item != null && holder instanceof SoundViewHolder) {
            SoundViewHolder viewHolder = (SoundViewHolder) holder;
            viewHolder.checkBox.toggle();
            onItemChecked(viewHolder.checkBox, item);
        }
    }

    @Override
    public void clear(boolean updateUi) {
        super.clear(updateUi);
        // selectedPosition goes back to -1 so no row stays highlighted after the list is cleared.
        selectedPosition = -1;
        player.stop();
    }


    private static class SoundViewHolder extends LoadingListAdapter.BaseViewHolder {
        private android.widget.ImageView playButton;
        private android.widget.ImageView pauseButton;
        private android.widget.ImageView coverView;
        private android.widget.TextView nameView;
        private android.widget.TextView durationView;
        private android.widget.CheckBox checkBox;
        private WaveView waveView;

        SoundViewHolder(View itemView) {
            super(itemView);
            playButton = (android.widget.ImageView) itemView.findViewById(R.id.mp_play);
            pauseButton = (android.widget.ImageView) itemView.findViewById(R.id.mp_pause);
            coverView = (android.widget.ImageView) itemView.findViewById(R.id.mp_cover);
            nameView = (android.widget.TextView) itemView.findViewById(R.id.mp_name);
            durationView = (android.widget.TextView) itemView.findViewById(R.id.mp_duration);
            waveView = (WaveView) itemView.findViewById(R.id.mp_wave_view);
            checkBox = (android.widget.CheckBox) itemView.findViewById(R.id.mp_checkbox);
        }
    }


    /**
     * Runs the progress refresh loop on the looper of the thread that created it, since it uses
     * Handler's no-argument constructor.
     */
    private static class PlaybackProgressHandler extends Handler {

        private boolean playing = false;
        private Callback callback;

        PlaybackProgressHandler(Callback callback) {
            this.callback = callback;
        }

        void start() {
            playing = true;
            // The first tick runs synchronously inside start; later ticks come from the delayed
            // messages that handleMessage schedules.
            handleMessage(new Message());
        }

        void stop() {
            playing = false;
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {

            // Clearing any pending message first keeps at most one tick queued, so calling start
            // twice does not double the refresh rate.
            removeMessages(0);

            if (playing) {
                Message message = obtainMessage(0);
                // Each tick schedules the next one 500 ms later before notifying, so updates
                // continue until stop clears the flag and the queue.
                sendMessageDelayed(message, 500);

                callback.onTick();
            }
        }

        interface Callback {
            void onTick();
        }
    }
}
