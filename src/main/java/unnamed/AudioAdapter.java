/*
 * Lists audio files in a RecyclerView and plays one of them inline through a single shared
 * AudioPlayer, with a per-row checkbox selection mode. The row being played is tracked by
 * playingPosition. Play and pause clicks, player errors and pausePlayback change that field or the
 * player, then ask for partial rebinds with a payload. Any non-empty payload goes through
 * bindViewHolder to bindAudioItem, which redraws row state without reloading the cover.
 * ProgressTicker sends such a rebind for the playing row once a second, so its time text and seek
 * bar follow the player. Selected items are kept as file paths in selectedPaths, which checkbox
 * clicks, row clicks and selectItem all update.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.AudioPlayer;
import com.android.libary.mediapicker.glide.CacheKey;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.android.libary.mediapicker.widget.WaveView;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AudioAdapter extends LoadingListAdapter<AudioParameters> {
    private MediaRequestManager mediaLoader;
    private RequestOptions requestOptions;
    private boolean selectionMode;
    /**
     * Adapter position of the row whose audio is loaded in player, or -1 when there is none; each
     * row compares it with its own position to decide whether to show playback controls.
     */
    private int playingPosition = -1;

    /**
     * Keyed by path rather than position, so a selection stays with its file when rows move;
     * contains and remove scan the whole list.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Shared by every row, so starting a different row stops the current file first.
     */
    private final AudioPlayer player = new AudioPlayer();
    /**
     * While running, asks for a payload rebind of the playing row every second so its progress
     * text and seek bar are redrawn.
     */
    private final ProgressTicker ticker = new ProgressTicker(new ProgressTicker.TickListener() {
        @Override
        public void onTick() {
            try {
                notifyItemChanged(playingPosition, 3);
            } catch (Throwable e) {
            }
        }
    });

    /**
     * These listeners are set once and outlive every bind, so they read playingPosition when they
     * fire rather than capturing a row.
     */
    protected AudioAdapter(Context context, ArrayList<AudioParameters> audioParameters, MediaRequestManager mediaLoader, RequestOptions requestOptions) {
        super(context, audioParameters);
        this.mediaLoader = mediaLoader;
        this.requestOptions = requestOptions;

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback and progress ticks start only after preparation finishes; a play click
                // on a new row only asks the player for the file.
                player.start();
                ticker.start();
            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // The row rebind happens on a later layout pass, when playingPosition is already
                // -1, so that row then draws without controls.
                ToastHelper.show(getContext(), R.string.toast_codec_not_supported);
                notifyItemChanged(playingPosition, 1);
                ticker.stop();
                playingPosition = -1;
                // Returning true reports the error to the player as handled.
                return true;
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // With stable ids, an item's id comes from its file: lastModified plus length when the
        // file exists, so a file modified at 1000 with length 500 gets id 1500. A missing file
        // falls back to the path's hash code, and a null item or path falls back to the position.
        if (hasStableIds()) {
            AudioParameters parameters = getItem(position);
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
        View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_my_audio_item, parent, false);
        return new AudioHolder(view);
    }

    @Override
    protected void bindDefaultItem(RecyclerView.ViewHolder holder, final int position) {
        final AudioParameters parameters = getItem(position);
        if (parameters != null) {
            AudioHolder audioHolder = (AudioHolder) holder;

            // The cast selects the load(Object) overload, so the loader gets the path wrapped in a
            // CacheKey rather than as a plain string.
            mediaLoader.asBitmap().load((Object) new CacheKey(parameters.getFilePath())).apply(requestOptions).into(audioHolder.coverImage);
            bindAudioItem(audioHolder, parameters, position);
            audioHolder.moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, because the bind-time position
                    // goes stale after inserts or removals.
                    onItemClick(view, parameters, holder.getAdapterPosition());
                }
            });

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int viewId = view.getId();
                    // The old value is kept so that both the row that stops and the row that
                    // starts can be refreshed.
                    int prevPlayingPosition = playingPosition;

                    playingPosition = holder.getAdapterPosition();

                    if (viewId == R.id.btn_play) {
                        // Clicking the same row again resumes: the file is already loaded, so the
                        // player and ticker start directly instead of reloading.
                        if (prevPlayingPosition != playingPosition) {
                            player.stop();
                            player.play(parameters.getFilePath(), false, true);
                        } else {
                            player.start();
                            ticker.start();
                        }
                    } else if (viewId == R.id.btn_pause) {
                        player.pause();
                        ticker.stop();
                    }

                    notifyItemChanged(prevPlayingPosition, 1);

                    // When the same row was clicked, the call above has already refreshed it.
                    if (prevPlayingPosition != playingPosition)
                        notifyItemChanged(playingPosition, 2);
                }
            };

            audioHolder.playButton.setOnClickListener(clickListener);
            audioHolder.pauseButton.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, final int position, List<Object> payloads) {
        // Any non-empty payload, whatever its value, takes this short path. State is redrawn, but
        // the cover is not reloaded and the more, play and pause listeners from the last full bind
        // are kept. The ticker's once-a-second rebind comes through here.
        if (!payloads.isEmpty()) {
            final AudioParameters parameters = getItem(position);
            if (parameters != null && holder instanceof AudioHolder) {
                AudioHolder audioHolder = (AudioHolder) holder;
                bindAudioItem(audioHolder, parameters, position);
            }
        } else {
            super.bindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        super.onItemClick(holder, view, position);

        final AudioParameters parameters = getItem(position);
        // The click did not land on the checkbox, so in selection mode the row toggles it by hand
        // and then records the new state.
        if (isSelectionMode() && parameters != null && holder instanceof AudioHolder) {
            AudioHolder audioHolder = (AudioHolder) holder;

            audioHolder.checkBox.toggle();
            updateSelection(audioHolder.checkBox, parameters);
        }
    }

    private void bindAudioItem(final AudioHolder audioHolder, final AudioParameters parameters, final int position) {
        // Compared with the bind position; for the row the ticker refreshes, the two are equal.
        boolean isItemPlaying = playingPosition == position;

        audioHolder.itemView.setBackgroundColor(isItemPlaying ? 0xffe3e3e3 : Color.TRANSPARENT);

        audioHolder.nameText.setText(parameters.getFileName());
        audioHolder.durationText.setText(parameters.getBitrateInfo() + " | " + StringUtils.formatFileSize(parameters.getFileSize()));

        audioHolder.playView.setVisibility(isItemPlaying ? View.VISIBLE : View.GONE);

        // Read from the one shared player on every bind, including rows that are not playing;
        // playView is shown only on the playing row.
        int currentPosition = player.getCurrentPosition();
        audioHolder.startText.setText(TimeFormatter.formatSeconds(currentPosition));
        audioHolder.endText.setText(TimeFormatter.formatSeconds(parameters.getDuration()));

        // The duration sets the bar's range and the player position sets its progress, so both are
        // read in the same unit; the cast narrows the long duration to int.
        audioHolder.seekBar.setMax((int) parameters.getDuration());
        audioHolder.seekBar.setProgress(currentPosition);
        audioHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress during a rebind also fires this callback, with fromUser false, so
                // only user drags move playback.
                if (fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        int playbackState = player.getPlaybackState();

        // When the player reports state 2, every row shows the play button; otherwise the playing
        // row shows pause and all other rows show play.
        if (playbackState == 2) {
            audioHolder.playButton.setVisibility(View.VISIBLE);
            audioHolder.pauseButton.setVisibility(View.GONE);
        } else {
            audioHolder.playButton.setVisibility(playingPosition == position ? View.GONE : View.VISIBLE);
            audioHolder.pauseButton.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);
        }

        // The wave animates only on the playing row and only while the player runs, so a paused
        // row keeps its wave visible but still.
        audioHolder.waveView.setPlaying(playingPosition == position && player.isPlaying());
        audioHolder.waveView.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);

        audioHolder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        audioHolder.moreImage.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        // Recomputed from selectedPaths on every bind, because a recycled row still carries the
        // previous item's check.
        audioHolder.checkBox.setChecked(selectedPaths.contains(parameters.getFilePath()));
        audioHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already toggled the checkbox, so its current state is the new one;
                // the outer listener is told afterwards.
                updateSelection((CompoundButton) view, parameters);
                if (getListener() != null) {
                    getListener().onItemClick(view, audioHolder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * playingPosition is kept, so a later play click on the same row resumes instead of reloading;
     * the payload rebind redraws that row.
     */
    public void pausePlayback() {
        if (playingPosition > -1) {
            player.pause();
            ticker.stop();
            notifyItemChanged(playingPosition, 2);
        }
    }

    /**
     * Stops playback without any rebind, so callers that need the rows redrawn must notify the
     * adapter themselves.
     */
    public void clearPlayback() {
        playingPosition = -1;
        player.stop();
        ticker.stop();
    }

    /**
     * Sets the field only, with no player call and no rebind.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    private void updateSelection(CompoundButton button, AudioParameters parameters) {
        // Outside selection mode nothing is recorded. A checked box adds the path at most once,
        // and an unchecked box removes it.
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
     * Unlike updateSelection, this works outside selection mode and skips null paths; a path that
     * is already selected changes nothing and causes no rebind.
     */
    public void selectItem(int position, boolean notifyChanged) {
        AudioParameters parameters = getItem(position);
        if (parameters != null && parameters.getFilePath() != null && !selectedPaths.contains(parameters.getFilePath())) {
            selectedPaths.add(parameters.getFilePath());
            if (notifyChanged)
                notifyItemChanged(position, 1);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change the adapter's
     * selection.
     */
    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * A full rebind, so every visible checkbox is unchecked.
     */
    public void clearSelection() {
        selectedPaths.clear();
        notifyDataSetChanged();
    }

    /**
     * Sets the flag only; rows show or hide their checkboxes on their next bind, so callers need
     * to refresh the list.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Receives clicks on a row's more icon, with the item and its adapter position at click time.
     */
    public abstract void onItemClick(View view, AudioParameters parameters, int position);

    private static class AudioHolder extends BaseViewHolder {
        private ImageView coverImage;
        private ImageView playButton;
        private ImageView pauseButton;
        private TextView nameText;
        private TextView durationText;
        private WaveView waveView;
        private CheckBox checkBox;
        private ImageView moreImage;
        private View playView;
        private SeekBar seekBar;
        private TextView startText;
        private TextView endText;

        AudioHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.img_cover);
            playButton = view.findViewById(R.id.btn_play);
            pauseButton = view.findViewById(R.id.btn_pause);
            nameText = view.findViewById(R.id.text_name);
            durationText = view.findViewById(R.id.text_duration);
            waveView = view.findViewById(R.id.mp_wave_view);
            checkBox = view.findViewById(R.id.mp_checkbox);
            moreImage = view.findViewById(R.id.img_more_handle);
            playView = view.findViewById(R.id.play_view);
            seekBar = view.findViewById(R.id.audio_seek_bar);
            startText = view.findViewById(R.id.text_start);
            endText = view.findViewById(R.id.text_end);
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, which
     * is the thread constructing the adapter.
     */
    private static class ProgressTicker extends Handler {
        interface TickListener {
            void onTick();
        }

        private boolean running = false;
        private TickListener listener;

        ProgressTicker(TickListener listener) {
            this.listener = listener;
        }

        /**
         * handleMessage is called directly, so the first tick happens at once and later ticks
         * follow every 1000 ms.
         */
        void start() {
            running = true;
            handleMessage(new Message());
        }

        /**
         * Clears the flag and any queued tick; a tick already being handled sees running as false
         * and does not schedule another.
         */
        void stop() {
            running = false;
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // Pending ticks are removed first, so at most one stays queued even if start is called
            // while already running.
            removeMessages(0);
            if (running) {
                sendMessageDelayed(obtainMessage(0), 1000);
                listener.onTick();
            }
        }
    }
}
