/*
 * Runs queued media conversion jobs inside a foreground service by building FFmpeg argument lists
 * and handing them to a shared runner. Static helpers send intents carrying an action_id, and
 * onStartCommand dispatches on it. ServiceEvent payloads add or remove audio, video and concat
 * tasks in three static lists that share the lock with runningPaths. Each task is started from the
 * callbacks of the one before: a poll moves its output path into runningPaths, a ConvertCallback
 * updates the notification and posts ConvertTask events to the default EventBus, media info goes
 * to MetadataDatabase, and the listener frees the path and polls again. Audio tasks drain first,
 * then video, then concat, and concat loops back to audio while anything is still pending.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.ConcatEntity;
import com.landaria.videoeditor.videotomp3.model.ConvertTask;
import com.landaria.videoeditor.videotomp3.model.IOParameters;
import com.landaria.videoeditor.videotomp3.model.MediaInfo;
import com.landaria.videoeditor.videotomp3.model.ProgressItem;
import com.landaria.videoeditor.videotomp3.model.ServiceEvent;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CompareUtils;
import unnamed.CommandLine;
import unnamed.ExecuteResponseHandler;
import unnamed.FfmpegOutputParser;
import unnamed.FFmpeg;
import unnamed.FileListener;
import unnamed.FileNames;
import unnamed.FileUtils;
import unnamed.IoUtils;
import unnamed.MediaInfoReader;
import unnamed.MediaScanHelper;
import unnamed.MetadataDatabase;
import unnamed.PackageUtils;
import unnamed.ProgressTracker;
import unnamed.StringUtils;
import unnamed.TimeFormatter;

public class SaveService extends Service {
    /**
     * Static and public, so the queues are shared by every instance of the service. Pending tasks
     * leave in FIFO order because each poll takes index 0, and onDestroy clears all three lists.
     */
    public static final ArrayList<AudioParameters> audioTasks = new ArrayList<>();
    public static final ArrayList<VideoParameters> videoTasks = new ArrayList<>();
    public static final ArrayList<ConcatEntity> concatTasks = new ArrayList<>();
    /**
     * The progress notification and startForeground use the current value.
     * showCompletedNotification posts under this id and then increments it, so each completion
     * notice keeps its own id. For example, the first completion stays at 1001 and later progress
     * moves to 1002.
     */
    private int notificationId = 1001;
    /**
     * Set in onCreate from FFmpeg.getInstance. Its isRunning state decides whether a new event or
     * a resume starts the processing chain, and whether readMediaInfo probes at all.
     */
    private FFmpeg runner;
    // output paths of the tasks currently being processed
    private final ArrayList<String> runningPaths = new ArrayList<>();
    /**
     * Guards the three static queues and runningPaths.
     */
    private final Object lock = new Object();
    /**
     * Stays null until initNotificationManager runs. showForegroundNotification does nothing while
     * it is null, and updateNotification and showCompletedNotification re-run the init first.
     */
    private NotificationManager notificationManager;

    /**
     * Action 1 shows an indeterminate progress notification and then handles the attached event,
     * adding or removing tasks as the event says.
     */
    public static void startConversion(Context context, ServiceEvent event) {
        Intent intent = new Intent(context, SaveService.class);
        intent.putExtra("action_id", 1);
        intent.putExtra("data", event);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Action 2 reads no event. It only starts the audio, video and concat chain when the runner is
     * idle, so a chain already in progress is not doubled.
     */
    public static void resumeQueue(Context context) {
        Intent intent = new Intent(context, SaveService.class);
        intent.putExtra("action_id", 2);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Action 3 only removes the foreground notification. The handler returns without stopping the
     * service and without clearing the queues.
     */
    public static void stopService(Context context) {
        Intent intent = new Intent(context, SaveService.class);
        intent.putExtra("action_id", 3);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Action 5 posts a snapshot of the queued tasks to EventBus as ProgressItems. Nothing is
     * posted when all three queues are empty.
     */
    public static void requestQueueUpdate(Context context) {
        Intent intent = new Intent(context, SaveService.class);
        intent.putExtra("action_id", 5);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Action 6 handles the event exactly as action 1 does, but it skips the indeterminate progress
     * notification.
     */
    public static void enqueue(Context context, ServiceEvent event) {
        Intent intent = new Intent(context, SaveService.class);
        intent.putExtra("action_id", 6);
        intent.putExtra("data", event);
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.initNotificationManager();
        this.showForegroundNotification();
        this.runner = FFmpeg.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system delivers when it restarts this START_STICKY service. In
        // that case only the foreground notification is shown again, and no queue work starts.
        if (intent != null) {
            // Every helper starts this service through startForegroundService, so each start
            // calls startForeground, also when an earlier task has already left the foreground.
            this.showForegroundNotification();
            // Action 4 comes from the Stop button that createBuilder attaches to the notification.
            // Only actions 1 and 6 break out of the switch to read the event; all other actions
            // return here.
            switch (intent.getIntExtra("action_id", -1)) {
                case 1:
                    this.updateNotification(0, 0, true, null, null);
                    break;
                case 2:
                    if (!this.runner.isRunning()) {
                        this.processAudioQueue();
                    }
                    return START_STICKY;
                case 3:
                    this.stopForeground(true);
                    return START_STICKY;
                case 4:
                    this.stopForeground(true);
                    return START_STICKY;
                case 5:
                    this.postQueue();
                    return START_STICKY;
                case 6:
                    break;
                default:
                    this.showForegroundNotification();
                    return START_STICKY;
            }

            // A missing or null "data" extra is ignored, so an action 1 intent without an event
            // still leaves the indeterminate notification showing.
            ServiceEvent event = intent.getParcelableExtra("data");
            if (event != null) {
                this.handleEvent(event);
            }
        } else {
            this.showForegroundNotification();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing happens under the lock so that a poll or update running on another thread never
        // sees half-cleared lists. Any Throwable is swallowed so that super.onDestroy still runs.
        synchronized (this.lock) {
            try {
                audioTasks.clear();
                videoTasks.clear();
                concatTasks.clear();
                this.runningPaths.clear();
            } catch (Throwable e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    private void initNotificationManager() {
        // On API 23 and later the class-typed lookup is used. The name-based lookup covers older
        // releases, and it also covers the case where the typed lookup returned null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.notificationManager == null) {
            this.notificationManager = this.getSystemService(NotificationManager.class);
        }

        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * The event's finished flag chooses the direction: true appends the listed tasks, and false
     * removes queued tasks with the same output paths. Afterwards the chain starts only when the
     * runner is idle.
     */
    private void handleEvent(ServiceEvent event) {
        if (event != null) {
            boolean finished = event.isFinished();
            this.updateAudioTasks(event.getAudioList(), finished);
            this.updateVideoTasks(event.getVideoList(), finished);
            this.updateConcatTasks(event.getConcatList(), finished);
            if (!this.runner.isRunning()) {
                this.processAudioQueue();
            }
        }
    }

    /**
     * Type codes 1, 2 and 3 mark audio, video and concat entries. Audio and video entries without
     * a format, and concat entries without a name, are left out of the snapshot.
     */
    private void postQueue() {
        ArrayList<ProgressItem> list = new ArrayList<>();
        synchronized (this.lock) {
            for (AudioParameters parameters : audioTasks) {
                if (parameters != null && parameters.getFormat() != null) {
                    list.add(new ProgressItem(1, parameters.getOutputPath(), parameters.getFormat()));
                }
            }

            for (VideoParameters parameters : videoTasks) {
                if (parameters != null && parameters.getFormat() != null) {
                    list.add(new ProgressItem(2, parameters.getOutputPath(), parameters.getFormat()));
                }
            }

            for (ConcatEntity entity : concatTasks) {
                if (entity != null && entity.getName() != null) {
                    list.add(new ProgressItem(3, entity.getPath(), entity.getName()));
                }
            }

            if (list.size() > 0) {
                post(list);
            }
        }
    }

    /**
     * Paths already in runningPaths are skipped in both directions, so a running task can be
     * neither re-queued nor cancelled here. Adding does not look for an equal path that is already
     * queued.
     */
    private void updateAudioTasks(ArrayList<AudioParameters> list, boolean add) {
        if (list != null) {
            synchronized (this.lock) {
                for (AudioParameters parameters : list) {
                    if (parameters != null && parameters.getOutputPath() != null
                            && this.isNotRunning(parameters.getOutputPath())) {
                        if (add) {
                            audioTasks.add(parameters);
                        } else {
                            this.removeAudioTask(parameters.getOutputPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first entry with an equal output path is removed. The caller already holds the
     * lock, so the iterator is not disturbed by other threads.
     */
    private void removeAudioTask(String path) {
        Iterator<AudioParameters> iterator = audioTasks.iterator();

        while (iterator.hasNext()) {
            AudioParameters parameters = iterator.next();
            if (parameters != null && parameters.getOutputPath() != null
                    && CompareUtils.isEqual(path, parameters.getOutputPath())) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Follows the same rules as updateAudioTasks: running paths are skipped, and the flag chooses
     * between appending and removing by output path.
     */
    private void updateVideoTasks(ArrayList<VideoParameters> list, boolean add) {
        if (list != null) {
            synchronized (this.lock) {
                for (VideoParameters parameters : list) {
                    if (parameters != null && parameters.getOutputPath() != null
                            && this.isNotRunning(parameters.getOutputPath())) {
                        if (add) {
                            videoTasks.add(parameters);
                        } else {
                            this.removeVideoTask(parameters.getOutputPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes at most one queued video entry whose output path equals path. It is called with the
     * lock held.
     */
    private void removeVideoTask(String path) {
        Iterator<VideoParameters> iterator = videoTasks.iterator();

        while (iterator.hasNext()) {
            VideoParameters parameters = iterator.next();
            if (parameters != null && parameters.getOutputPath() != null
                    && CompareUtils.isEqual(path, parameters.getOutputPath())) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * For concat entries the key is getPath, the merged output file. Entries with a null path are
     * ignored.
     */
    private void updateConcatTasks(ArrayList<ConcatEntity> list, boolean add) {
        if (list != null) {
            synchronized (this.lock) {
                for (ConcatEntity entity : list) {
                    if (entity != null && entity.getPath() != null && this.isNotRunning(entity.getPath())) {
                        if (add) {
                            concatTasks.add(entity);
                        } else {
                            this.removeConcatTask(entity.getPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the first queued concat entry with an equal path. The lock is already held by
     * updateConcatTasks.
     */
    private void removeConcatTask(String path) {
        Iterator<ConcatEntity> iterator = concatTasks.iterator();

        while (iterator.hasNext()) {
            ConcatEntity entity = iterator.next();
            if (entity != null && entity.getPath() != null && CompareUtils.isEqual(path, entity.getPath())) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Any Throwable thrown while posting is swallowed, so event delivery can never break the
     * conversion chain that called it.
     */
    private static void post(Object event) {
        try {
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        } catch (Throwable e) {
        }
    }

    /**
     * Rebuilds the whole notification on each call, starting from createBuilder's defaults. An
     * empty title or text keeps the default "converting" and "please wait" strings. Calling
     * startForeground again with the same id puts the service back into the foreground after a
     * completion or error has removed it.
     */
    private synchronized void updateNotification(int max, int progress, boolean indeterminate, String title,
            String text) {
        this.initNotificationManager();
        if (this.notificationManager != null) {
            NotificationCompat.Builder builder = this.createBuilder();
            builder.setProgress(max, progress, indeterminate);
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }

            if (!TextUtils.isEmpty(text)) {
                builder.setContentText(text);
            }

            Notification notification = builder.build();
            this.startForeground(this.notificationId, notification);
            this.notificationManager.notify(this.notificationId, notification);
        }
    }

    /**
     * Posts the default "converting" notification as the foreground notification. Failures, such
     * as startForeground throwing, are swallowed so that onStartCommand continues.
     */
    protected synchronized void showForegroundNotification() {
        if (this.notificationManager != null) {
            try {
                NotificationCompat.Builder builder = this.createBuilder();
                this.startForeground(this.notificationId, builder.build());
            } catch (Throwable e) {
            }
        }
    }

    /**
     * stopForeground(true) removes the progress notification before the completion notice goes up.
     * The notice opens MyConvertActivity and cancels itself when tapped. A null title falls back
     * to "Saved!", and a null text becomes empty.
     */
    private synchronized void showCompletedNotification(String title, String text) {
        this.initNotificationManager();
        if (this.notificationManager != null) {
            Intent intent = new Intent(this, MyConvertActivity.class);
            intent.putExtra("from_id", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            NotificationCompat.Builder builder = (new NotificationCompat.Builder(this, "bundle_channel_id"))
                    .setSmallIcon(R.drawable.ic_stat_notify).setColor(-1424583)
                    .setContentTitle(title == null ? "Saved!" : title).setContentText(text == null ? "" : text)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setProgress(0, 0, false).setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            createChannel(this.notificationManager);
            this.stopForeground(true);
            this.notificationManager.notify(this.notificationId++, builder.build());
        }
    }

    /**
     * The content intent opens SaveActivity. The Stop action is a service PendingIntent carrying
     * action_id 4, which onStartCommand answers with stopForeground. Distinct request codes (1 for
     * the service, 0 for the activity) keep the two PendingIntents apart.
     */
    private NotificationCompat.Builder createBuilder() {
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("from_id", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Intent stopIntent = (new Intent(this, SaveService.class)).putExtra("action_id", 4)
                .setPackage(this.getPackageName());
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = (new NotificationCompat.Builder(this, "bundle_channel_id"))
                .addAction(R.drawable.ic_notification_stopservice, this.getString(R.string.dialog_button_stop),
                        stopPendingIntent)
                .setSmallIcon(R.drawable.ic_stat_notify).setColor(-1424583)
                .setContentTitle(this.getString(R.string.text_converting))
                .setContentText(this.getString(R.string.text_please_wait)).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));
        // The channel must exist before the built notification is posted on API 26 and later, so
        // it is created here on every build. createChannel returns early once the channel is
        // there.
        createChannel(this.notificationManager);
        return builder;
    }

    /**
     * Creates the channel only when it is missing, so repeated calls are cheap. Low importance
     * with no sound and no vibration keeps the frequent progress updates silent.
     */
    private static void createChannel(NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager != null) {
                NotificationChannel channel = manager.getNotificationChannel("bundle_channel_id");
                if (channel == null) {
                    channel = new NotificationChannel("bundle_channel_id", "Save", NotificationManager.IMPORTANCE_LOW);
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                    channel.setShowBadge(true);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    manager.createNotificationChannel(channel);
                }
            }
        }
    }

    /**
     * Takes the head of the queue. Entries that are null, or whose path is null or already
     * running, are dropped rather than re-queued, and the loop moves on to the next entry. Returns
     * null when the queue runs out.
     */
    private ConcatEntity pollConcatTask() {
        synchronized (this.lock) {
            while (!concatTasks.isEmpty()) {
                ConcatEntity entity = concatTasks.remove(0);
                concatTasks.trimToSize();
                if (entity != null && this.markRunning(entity.getPath())) {
                    return entity;
                }
            }
            return null;
        }
    }

    /**
     * Follows the same polling rules as pollConcatTask, keyed by the video output path.
     */
    private VideoParameters pollVideoTask() {
        synchronized (this.lock) {
            while (!videoTasks.isEmpty()) {
                VideoParameters parameters = videoTasks.remove(0);
                videoTasks.trimToSize();
                if (parameters != null && this.markRunning(parameters.getOutputPath())) {
                    return parameters;
                }
            }
            return null;
        }
    }

    /**
     * Follows the same polling rules, keyed by the audio output path. A non-null result is already
     * registered in runningPaths.
     */
    private AudioParameters pollAudioTask() {
        synchronized (this.lock) {
            while (!audioTasks.isEmpty()) {
                AudioParameters parameters = audioTasks.remove(0);
                audioTasks.trimToSize();
                if (parameters != null && this.markRunning(parameters.getOutputPath())) {
                    return parameters;
                }
            }
            return null;
        }
    }

    /**
     * Returns false for a null path or for a path that is already running, which makes each poll
     * skip that entry. A true result means the caller owns the path until markFinished.
     */
    private boolean markRunning(String path) {
        synchronized (this.lock) {
            try {
                if (path == null || this.runningPaths.contains(path)) {
                    return false;
                }
                return this.runningPaths.add(path);
            } catch (Throwable e) {
                return false;
            }
        }
    }

    /**
     * Used by the update methods so that tasks which are already executing are neither added again
     * nor removed.
     */
    private boolean isNotRunning(String path) {
        synchronized (this.lock) {
            return !this.runningPaths.contains(path);
        }
    }

    private void execute(String[] args, ExecuteResponseHandler handler) {
        try {
            // Without a handler, a plain ExecuteResponseHandler is passed. If the call throws, the
            // handler gets onError and then onFinish. The parsers in this class do their work in
            // onFinish.
            this.runner.executeCommand(args, handler == null ? new ExecuteResponseHandler() : handler);
        } catch (Throwable e) {
            if (handler != null) {
                handler.onError(e.getMessage());
                handler.onFinish();
            }
        }
    }

    /**
     * Releases a path claimed by markRunning. Paths that were never claimed, and null, are
     * ignored, so a failure with no file set does no harm.
     */
    private void markFinished(String path) {
        synchronized (this.lock) {
            try {
                if (path != null && this.runningPaths.contains(path)) {
                    this.runningPaths.remove(path);
                    this.runningPaths.trimToSize();
                }
            } catch (Throwable e) {
            }
        }
    }

    // Audio tasks run first, then video tasks, then concatenation tasks.
    private void processAudioQueue() {
        // Both listener callbacks read the path that the conversion stored with setFile. They free
        // it and then poll again, so one failed task does not stall the rest of the queue.
        AudioParameters parameters = this.pollAudioTask();
        if (parameters != null) {
            this.convertAudio(parameters, new FileListener() {
                @Override
                public void onSuccess(String path) {
                    SaveService.this.markFinished(this.getFilePath());
                    SaveService.this.processAudioQueue();
                }

                @Override
                public void onFailure(String message) {
                    SaveService.this.markFinished(this.getFilePath());
                    SaveService.this.processAudioQueue();
                }
            });
        } else {
            this.processVideoQueue();
        }
    }

    /**
     * The audio is first extracted to a fixed tmp.<format> file in the app's files directory. From
     * there it is either muxed with a cover into the output path or renamed onto it. The effective
     * duration gives the progress tracker its total.
     */
    private void convertAudio(final AudioParameters parameters, final FileListener listener) {
        File dir = FileUtils.getDirectory(this, "files");
        final File tempFile = new File(dir, "tmp." + parameters.getFormat());
        final File output = new File(parameters.getOutputPath());
        long duration = parameters.getEffectiveDuration();
        this.extractAudio(parameters, tempFile.getPath(), new ConvertCallback(duration, output, true) {
            @Override
            public void onDuration(final long time) {
                try {
                    if (parameters.hasCover() && !TextUtils.isEmpty(parameters.getCoverPath())) {
                        SaveService.this.addCover(tempFile.getPath(), parameters.getCoverPath(),
                                parameters.getOutputPath(), new ExecuteResponseHandler() {
                                    @Override
                                    public void onFinish(String message) {
                                        try {
                                            // The temp file is only input to the cover step, so it
                                            // is deleted once that command finishes.
                                            tempFile.delete();
                                        } catch (Throwable e) {
                                        }

                                        SaveService.this.onAudioSaved(output, time, listener);
                                    }

                                    @Override
                                    public void onError(String message) {
                                        // without the cover, keep the plain converted file
                                        try {
                                            if (tempFile.exists() && tempFile.renameTo(output)) {
                                                SaveService.this.onAudioSaved(output, time, listener);
                                            } else {
                                                SaveService.this.onAudioFailed(output,
                                                        "can't move file to output folder", listener);
                                            }
                                        } catch (Throwable e) {
                                            SaveService.this.onAudioFailed(output, e.getMessage(), listener);
                                        }
                                    }
                                });
                    } else if (tempFile.exists() && tempFile.renameTo(output)) {
                        SaveService.this.onAudioSaved(output, time, listener);
                    } else if (listener != null) {
                        SaveService.this.onAudioFailed(output, "can't move file to output folder", listener);
                    }
                } catch (Throwable e) {
                    SaveService.this.onAudioFailed(output, e.getMessage(), listener);
                }
            }

            @Override
            public void onError(String message) {
                SaveService.this.onAudioFailed(output, message, listener);
            }
        });
    }

    private void onAudioSaved(final File file, long time, final FileListener listener) {
        // Runs the same completion steps as ConvertCallback.onDuration, plus saveAudioInfo. The
        // listener is told of success only after the metadata step calls its Finisher.
        this.showCompletedNotification(this.getString(R.string.text_convert_sucessfully), file.getName());
        // State 2 marks completion, as in ConvertCallback.onDuration. onAudioFailed uses 1 and
        // progress updates use 0.
        ConvertTask task = new ConvertTask(2, file);
        task.setAudio(true);
        // The pending count is the number of tasks still queued and not yet started.
        task.setPendingCount(this.pendingCount());
        task.setElapsedTime(time);
        post(task);
        MediaScanHelper.scanFile(this.getApplicationContext(), file.getPath());
        this.saveAudioInfo(file, new Finisher() {
            @Override
            void finish() {
                if (listener != null) {
                    listener.setFile(file);
                    listener.onSuccess(file.getPath());
                }
            }
        });
    }

    /**
     * Removes the foreground notification and posts a state 1 event with the error message. The
     * listener then frees the output path and polls the next audio task.
     */
    private void onAudioFailed(File file, String message, FileListener listener) {
        this.stopForeground(true);
        ConvertTask task = new ConvertTask(1, file);
        task.setAudio(true);
        task.setPendingCount(this.pendingCount());
        task.setErrorMessage(message);
        post(task);
        if (listener != null) {
            listener.setFile(file);
            listener.onFailure(message);
        }
    }

    /**
     * Builds the audio extraction command: -vn drops every video stream. Because -ss and -to come
     * after -i, they act as output options and trim the result. Trim values are formatted from
     * milliseconds by TimeFormatter.
     */
    public void extractAudio(AudioParameters parameters, String output, ExecuteResponseHandler handler) {
        CommandLine command = new CommandLine();
        command.appendArg("-i").appendArg(parameters.getInputPath());
        command.appendArg("-vn");
        if (parameters.isTrimValid()) {
            String start = TimeFormatter.formatDurationMillis(parameters.getTrimStart());
            String end = TimeFormatter.formatDurationMillis(parameters.getTrimEnd());
            command.appendArg("-ss").appendArg(start).appendArg("-to").appendArg(end);
        }

        // When the original is kept in the same format, the audio stream is copied as it is. In
        // that case the metadata tags and the audio settings below are not applied.
        if (parameters.isKeepOriginal() && parameters.isSameFormat()) {
            command.appendArg("-acodec").appendArg("copy");
        } else {
            if (!TextUtils.isEmpty(parameters.getTitle())) {
                command.appendArg("-metadata").appendArg("title=" + parameters.getTitle());
            }

            if (!TextUtils.isEmpty(parameters.getAlbum())) {
                command.appendArg("-metadata").appendArg("album=" + parameters.getAlbum());
            }

            if (!TextUtils.isEmpty(parameters.getArtist())) {
                command.appendArg("-metadata").appendArg("artist=" + parameters.getArtist());
            }

            if (!TextUtils.isEmpty(parameters.getGenre())) {
                command.appendArg("-metadata").appendArg("genre=" + parameters.getGenre());
            }

            // Every re-encoded file gets a comment tag built from this app's package name.
            command.appendArg("-metadata").appendArg("comment=" + PackageUtils.buildFallbackUrl(this.getPackageName()));
            // The volume filter and channel count are always set when audio settings are present.
            // Sample rate and bitrate are only added when they are non-empty.
            if (parameters.hasAudioSettings()) {
                command.appendArg("-af").appendArg("volume=" + parameters.getVolume());
                command.appendArg("-ac").appendArg(parameters.getChannels());
                if (!TextUtils.isEmpty(parameters.getSampleRate())) {
                    command.appendArg("-ar").appendArg(parameters.getSampleRate());
                }

                if (!TextUtils.isEmpty(parameters.getBitrate())) {
                    command.appendArg("-ab").appendArg(parameters.getBitrate());
                }
            }
        }

        command.appendArg("-y").appendArg(output);
        this.execute(command.toStringArray(), handler);
    }

    /**
     * Maps the first audio stream of the first input and the first video stream (the cover image)
     * of the second input. Both are copied without re-encoding, and an ID3v2.3 tag is written so
     * the picture is stored in it.
     */
    public void addCover(String audioPath, String coverPath, String output, ExecuteResponseHandler handler) {
        CommandLine command = new CommandLine();
        command.appendArg("-i").appendArg(audioPath);
        command.appendArg("-i").appendArg(coverPath);
        command.appendArg("-map").appendArg("0:a:0");
        command.appendArg("-map").appendArg("1:v:0");
        command.appendArg("-c").appendArg("copy");
        command.appendArg("-id3v2_version").appendArg("3");
        command.appendArg("-y").appendArg(output);
        this.execute(command.toStringArray(), handler);
    }

    /**
     * Convert type 1 compresses and type 2 converts. Any other value fails at once through the
     * listener, which frees the path and moves on to the next video task.
     */
    private void processVideoQueue() {
        VideoParameters parameters = this.pollVideoTask();
        if (parameters != null) {
            FileListener listener = new FileListener() {
                @Override
                public void onSuccess(String path) {
                    SaveService.this.markFinished(this.getFilePath());
                    SaveService.this.processVideoQueue();
                }

                @Override
                public void onFailure(String message) {
                    SaveService.this.markFinished(this.getFilePath());
                    SaveService.this.processVideoQueue();
                }
            };
            if (parameters.getConvertType() == 1) {
                this.compressVideo(parameters, listener);
            } else if (parameters.getConvertType() == 2) {
                this.convertVideo(parameters, listener);
            } else {
                listener.setFile(new File(parameters.getOutputPath()));
                listener.onFailure("unknown convert type");
            }
        } else {
            this.processConcatQueue();
        }
    }

    /**
     * super.onDuration shows completion, posts the state 2 event and scans the file. Only after
     * saveVideoInfo finishes is the listener told of success, which frees the path and continues
     * the queue.
     */
    private void compressVideo(VideoParameters parameters, final FileListener listener) {
        File output = new File(parameters.getOutputPath());
        long duration = parameters.getEffectiveDuration();
        this.runCompressCommand(parameters, new ConvertCallback(duration, output, false) {
            @Override
            public void onDuration(long time) {
                super.onDuration(time);
                SaveService.this.saveVideoInfo(outputFile, new Finisher() {
                    @Override
                    void finish() {
                        if (listener != null) {
                            listener.setFile(outputFile);
                            listener.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                if (listener != null) {
                    listener.setFile(outputFile);
                    listener.onFailure(message);
                }
            }
        });
    }

    /**
     * Same callback flow as compressVideo; only the FFmpeg arguments come from runConvertCommand
     * instead.
     */
    private void convertVideo(VideoParameters parameters, final FileListener listener) {
        long duration = parameters.getEffectiveDuration();
        File output = new File(parameters.getOutputPath());
        this.runConvertCommand(parameters, new ConvertCallback(duration, output, false) {
            @Override
            public void onDuration(long time) {
                super.onDuration(time);
                SaveService.this.saveVideoInfo(outputFile, new Finisher() {
                    @Override
                    void finish() {
                        if (listener != null) {
                            listener.setFile(outputFile);
                            listener.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                if (listener != null) {
                    listener.setFile(outputFile);
                    listener.onFailure(message);
                }
            }
        });
    }

    private void runCompressCommand(VideoParameters parameters, ExecuteResponseHandler handler) {
        CommandLine command = new CommandLine();
        command.appendArg("-i").appendArg(parameters.getInputPath());
        // scale only when the target resolution differs from the source width
        if (!TextUtils.isEmpty(parameters.getResolution())
                && !parameters.getResolution().startsWith(String.valueOf(parameters.getWidth()))) {
            // The pattern takes the first WIDTHxHEIGHT with three- or four-digit sides that ends
            // at a non-digit or at the end of the text. For example, "1280x720 (HD)" with a source
            // width of 1920 gives -s 1280x720, while a source width of 1280 adds no -s at all.
            Matcher matcher = Pattern.compile("((\\d{3,4})x(\\d{3,4}))(\\D+|\\z)").matcher(parameters.getResolution());
            if (matcher.find() && !TextUtils.isEmpty(matcher.group(2))) {
                command.appendArg("-s").appendArg(matcher.group(1));
            }
        }

        if (parameters.isTrimValid()) {
            String start = TimeFormatter.formatDurationMillis(parameters.getTrimStart());
            String end = TimeFormatter.formatDurationMillis(parameters.getTrimEnd());
            command.appendArg("-ss").appendArg(start).appendArg("-to").appendArg(end);
        }

        // FLV output is forced to H.264 video and MOV output to MP3 audio. The extension is
        // lowercased, so ".FLV" matches too.
        String extension = FileNames.getExtension(parameters.getOutputPath(), "").toLowerCase();
        if (extension.endsWith("flv")) {
            command.appendArg("-c:v").appendArg("h264");
        }

        if (extension.endsWith("mov")) {
            command.appendArg("-c:a").appendArg("mp3");
        }

        command.appendArg("-strict").appendArg("experimental");
        if (!TextUtils.isEmpty(parameters.getCpuUsed())) {
            command.appendArg("-cpu-used").appendArg(parameters.getCpuUsed());
        }

        // HDR sources are tagged with BT.2020 colour primaries and non-constant-luminance matrix
        // and the SMPTE 2084 transfer, so the output keeps its HDR colour description.
        if (parameters.isHdr()) {
            command.appendArg("-colorspace").appendArg("bt2020nc").appendArg("-color_trc").appendArg("smpte2084")
                    .appendArg("-color_primaries").appendArg("bt2020");
        }

        if (!TextUtils.isEmpty(parameters.getCrf())) {
            // Keeps only the first one- or two-digit number that ends at a non-digit or at the
            // end. For example, "28 (default)" gives -crf 28.
            Matcher matcher = Pattern.compile("(\\d{1,2})(\\D+|\\z)").matcher(parameters.getCrf());
            if (matcher.find()) {
                command.appendArg("-crf").appendArg(matcher.group(1));
            }
        }

        if (!TextUtils.isEmpty(parameters.getPreset())) {
            // Preset and tune are passed lowercased; for example, "Fast" becomes -preset fast.
            command.appendArg("-preset").appendArg(parameters.getPreset().toLowerCase());
        }

        if (!TextUtils.isEmpty(parameters.getTune())) {
            command.appendArg("-tune").appendArg(parameters.getTune().toLowerCase());
        }

        command.appendArg("-y").appendArg(parameters.getOutputPath());
        this.execute(command.toStringArray(), handler);
    }

    private void runConvertCommand(VideoParameters parameters, ExecuteResponseHandler handler) {
        CommandLine command = new CommandLine();
        command.appendArg("-i").appendArg(parameters.getInputPath());
        // resized turns true only when a -s value was actually appended. An empty resolution, a
        // resolution that starts with the source width, or text without a WIDTHxHEIGHT match all
        // leave it false.
        boolean empty = TextUtils.isEmpty(parameters.getResolution());
        boolean resized = true;
        Matcher matcher;
        if (!empty && !parameters.getResolution().startsWith(String.valueOf(parameters.getWidth()))
                && (matcher = Pattern.compile("((\\d{3,4})x(\\d{3,4}))(\\D+|\\z)")
                        .matcher(parameters.getResolution())).find()) {
            command.appendArg("-s").appendArg(matcher.group(1));
        } else {
            resized = false;
        }

        if (parameters.isTrimValid()) {
            String start = TimeFormatter.formatDurationMillis(parameters.getTrimStart());
            String end = TimeFormatter.formatDurationMillis(parameters.getTrimEnd());
            command.appendArg("-ss").appendArg(start).appendArg("-to").appendArg(end);
        }

        String inputExtension = FileNames.getExtension(parameters.getInputPath(), "i").toLowerCase();
        // The two extensions are compared ignoring case below, so input "clip.MP4" and output
        // "out.mp4" count as the same container.
        String outputExtension = FileNames.getExtension(parameters.getOutputPath(), "o").toLowerCase();
        // stream copy when nothing has to be re-encoded
        if (parameters.isCopyVideo() && parameters.isCopyAudio() && !resized
                && CompareUtils.isEqualIgnoreCase(outputExtension, inputExtension)) {
            command.appendArg("-c").appendArg("copy");
            command.appendArg("-strict").appendArg("experimental");
        } else {
            if (outputExtension.endsWith("flv")) {
                command.appendArg("-c:v").appendArg("h264");
            }

            // A muted conversion drops audio with -an. In that branch no MOV audio codec, no
            // -strict flag and no HDR colour tags are added.
            if (parameters.isMuted()) {
                command.appendArg("-an");
            } else {
                if (outputExtension.endsWith("mov")) {
                    command.appendArg("-c:a").appendArg("mp3");
                }

                command.appendArg("-strict").appendArg("experimental");
                if (parameters.isHdr()) {
                    command.appendArg("-colorspace").appendArg("bt2020nc").appendArg("-color_trc")
                            .appendArg("smpte2084").appendArg("-color_primaries").appendArg("bt2020");
                }
            }
        }

        command.appendArg("-y").appendArg(parameters.getOutputPath());
        this.execute(command.toStringArray(), handler);
    }

    /**
     * When the concat queue is empty but tasks have been added to any queue meanwhile, the chain
     * starts again from audio. Otherwise it ends, and a later event or resume has to restart it.
     */
    private void processConcatQueue() {
        ConcatEntity entity = this.pollConcatTask();
        if (entity != null) {
            this.mergeEntity(entity, new FileListener() {
                @Override
                public void onSuccess(String path) {
                    SaveService.this.markFinished(this.getFilePath());
                    SaveService.this.processConcatQueue();
                }

                @Override
                public void onFailure(String message) {
                    SaveService.this.markFinished(this.getFilePath());
                    SaveService.this.processConcatQueue();
                }
            });
        } else if (this.pendingCount() > 0) {
            this.processAudioQueue();
        }
    }

    private void mergeEntity(ConcatEntity entity, FileListener listener) {
        ArrayList<IOParameters> items = entity.getItems();
        // An entity without items starts no command and fails at once, so the queue goes on.
        if (items != null && !items.isEmpty()) {
            if (entity.isCopyMode()) {
                this.concatByDemuxer(items, entity.getPath(), listener);
            } else {
                this.concatByFilter(items, entity.getPath(), listener);
            }
        } else {
            listener.setFile(new File(entity.getPath()));
            listener.onFailure("no items");
        }
    }

    /**
     * Writes a concat demuxer list to a fixed concat.txt in the files directory, listing only the
     * items whose size is above zero. The summed effective durations give the progress tracker its
     * total.
     */
    private void concatByDemuxer(ArrayList<IOParameters> items, String output, final FileListener listener) {
        File dir = FileUtils.getDirectory(this, "files");
        File outputFile = new File(output);
        File listFile = new File(dir, "concat.txt");
        FileOutputStream stream = null;
        float duration = 0.0F;

        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < items.size(); ++i) {
                IOParameters parameters = items.get(i);
                if (parameters != null && parameters.getSize() > 0L) {
                    duration += (float) parameters.getEffectiveDuration();
                    builder.append("file '");
                    // Inside single quotes, each quote in the path is written as '\'' (close the
                    // quote, add an escaped quote, reopen). For example, it's.mp3 becomes
                    // 'it'\''s.mp3'.
                    builder.append(parameters.getInputPath().replace("'", "'\\''"));
                    builder.append("'\r\n");
                    builder.append("inpoint ");
                    // Millisecond values become seconds for the directives; for example, a trim
                    // start of 1500 ms is written as "inpoint 1.5".
                    builder.append(parameters.getTrimStart() / 1000.0F);
                    builder.append("\r\n");
                    builder.append("outpoint ");
                    builder.append(parameters.getTrimEnd() / 1000.0F);
                    builder.append("\r\n");
                    builder.append("duration ");
                    builder.append(parameters.getDuration() / 1000.0F);
                    builder.append("\r\n");
                }
            }

            // Any earlier list is deleted first, so the new content replaces it completely.
            // getBytes uses the platform default charset.
            if (listFile.exists()) {
                listFile.delete();
            }

            stream = new FileOutputStream(listFile);
            stream.write(builder.toString().getBytes());
            stream.flush();
        } catch (Throwable e) {
            // No list is left for the command, so it fails instead of merging an old list.
            listFile.delete();
        } finally {
            IoUtils.closeQuietly(stream);
        }

        this.runConcatDemuxer(listFile.getPath(), output, new ConvertCallback(duration, outputFile, true) {
            @Override
            public void onDuration(long time) {
                super.onDuration(time);
                SaveService.this.saveAudioInfo(outputFile, new Finisher() {
                    @Override
                    void finish() {
                        if (listener != null) {
                            listener.setFile(outputFile);
                            listener.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                if (listener != null) {
                    listener.setFile(outputFile);
                    listener.onFailure(message);
                }
            }
        });
    }

    /**
     * Null items and items of size zero are filtered out first, so the filter's input count equals
     * the number of -i arguments.
     */
    private void concatByFilter(ArrayList<IOParameters> items, String output, final FileListener listener) {
        ArrayList<IOParameters> validItems = new ArrayList<>();
        float duration = 0.0F;

        for (int i = 0; i < items.size(); ++i) {
            IOParameters parameters = items.get(i);
            if (parameters != null && parameters.getSize() > 0L) {
                duration += (float) parameters.getEffectiveDuration();
                validItems.add(parameters);
            }
        }

        File outputFile = new File(output);
        this.runConcatFilter(validItems, outputFile.getPath(), new ConvertCallback(duration, outputFile, true) {
            @Override
            public void onDuration(long time) {
                super.onDuration(time);
                SaveService.this.saveAudioInfo(outputFile, new Finisher() {
                    @Override
                    void finish() {
                        if (listener != null) {
                            listener.setFile(outputFile);
                            listener.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                if (listener != null) {
                    listener.setFile(outputFile);
                    listener.onFailure(message);
                }
            }
        });
    }

    /**
     * -safe 0 lets the list contain absolute or otherwise unsafe file paths. -c copy joins the
     * streams without re-encoding, so the inputs need matching codecs.
     */
    private void runConcatDemuxer(String listPath, String output, ExecuteResponseHandler handler) {
        CommandLine command = new CommandLine();
        command.appendArg("-f").appendArg("concat");
        command.appendArg("-safe").appendArg("0");
        command.appendArg("-i").appendArg(listPath);
        command.appendArg("-c").appendArg("copy");
        command.appendArg("-y").appendArg(output);
        this.execute(command.toStringArray(), handler);
    }

    /**
     * Because -ss and -to are placed before each -i, they apply to that input only. The trim is
     * therefore applied per file before concatenation.
     */
    private void runConcatFilter(ArrayList<IOParameters> items, String output, ExecuteResponseHandler handler) {
        CommandLine command = new CommandLine();

        for (IOParameters parameters : items) {
            if (parameters.isTrimValid()) {
                String start = TimeFormatter.formatDurationMillis(parameters.getTrimStart());
                String end = TimeFormatter.formatDurationMillis(parameters.getTrimEnd());
                command.appendArg("-ss").appendArg(start).appendArg("-to").appendArg(end);
            }
            command.appendArg("-i").appendArg(parameters.getInputPath());
        }

        // Joins n audio-only inputs into one stream labelled [a], which is the stream mapped to
        // the output. For example, three items give concat=n=3:v=0:a=1[a]. -q:a 3 sets the
        // quality-based audio setting for the encoder.
        command.appendArg("-filter_complex").appendArg("concat=n=" + items.size() + ":v=0:a=1[a]");
        command.appendArg("-map").appendArg("[a]");
        command.appendArg("-q:a").appendArg("3");
        command.appendArg("-y").appendArg(output);
        this.execute(command.toStringArray(), handler);
    }

    public void readMediaInfo(String path, FfmpegOutputParser parser) {
        // While another command runs, no probe is started and onFinish is called directly.
        if (!this.runner.isRunning()) {
            CommandLine command = new CommandLine();
            command.appendArg("-i").appendArg(path);
            this.execute(command.toStringArray(), parser);
        } else {
            parser.onFinish();
        }
    }

    /**
     * Counts only the queued tasks, not the ones currently running. Progress, completion and error
     * events report this number.
     */
    private int pendingCount() {
        synchronized (this.lock) {
            return audioTasks.size() + videoTasks.size() + concatTasks.size();
        }
    }

    /**
     * Reads the saved file's audio parameters. If they already carry media info and a non-zero
     * size, they are stored at once; otherwise FFmpeg probes the file first. A null read stores
     * nothing but still calls finish, so the queue is never blocked.
     */
    private void saveAudioInfo(File file, final Finisher finisher) {
        final AudioParameters parameters = MediaInfoReader.readAudioParameters(file,
                this.getString(R.string.text_unknown));
        if (parameters != null) {
            if (parameters.hasMediaInfo() && parameters.getSize() > 0L) {
                MetadataDatabase database = MetadataDatabase.getInstance(this.getApplicationContext());
                database.insertAudio(parameters);
                finisher.finish();
            } else {
                this.readMediaInfo(file.getPath(), new FfmpegOutputParser() {
                    @Override
                    public void onFinish() {
                        super.onFinish();

                        try {
                            MediaInfo info = this.getMediaInfo();
                            parameters.setDuration(info.getDurationMs());
                            parameters.setHasAudio(info.isHasAudio());
                            parameters.setAacAudio(info.isAacCodec());
                            parameters.setPrepared(info.isPrepared());
                            parameters.setChannels(info.getChannel());
                            // Probe values are only stored when they are positive; for example,
                            // 44100 becomes "44100Hz" and 128 becomes "128kbps".
                            if (info.getFrequency() > 0) {
                                parameters.setFrequency(info.getFrequency() + "Hz");
                            }

                            if (info.getBitrate() > 0) {
                                parameters.setBitrateText(info.getBitrate() + "kbps");
                            }

                            if (!TextUtils.isEmpty(info.getAudioCodec())) {
                                // The format text joins the file extension with the codec name;
                                // for example, m4a and aac give "m4a(aac)".
                                String extension = FileNames.getExtension(parameters.getInputPath(), "");
                                parameters.setFormatInfo(extension + "(" + info.getAudioCodec() + ")");
                            }

                            MetadataDatabase database = MetadataDatabase
                                    .getInstance(SaveService.this.getApplicationContext());
                            database.insertAudio(parameters);
                        } catch (Throwable e) {
                        }
                        // Runs also when the probe or the insert fails, so the queue goes on.
                        finisher.finish();
                    }
                });
            }
        } else {
            finisher.finish();
        }
    }

    /**
     * Follows the same flow as saveAudioInfo for video: the file is stored directly when its
     * parameters already hold media info, and is probed first otherwise.
     */
    private void saveVideoInfo(File file, final Finisher finisher) {
        final VideoParameters parameters = MediaInfoReader.readVideoParameters(file,
                this.getString(R.string.text_unknown));
        if (parameters != null) {
            if (parameters.hasMediaInfo() && parameters.getSize() > 0L) {
                MetadataDatabase database = MetadataDatabase.getInstance(this.getApplicationContext());
                database.insertVideo(parameters);
                finisher.finish();
            } else {
                this.readMediaInfo(file.getPath(), new FfmpegOutputParser() {
                    @Override
                    public void onFinish() {
                        super.onFinish();

                        try {
                            MediaInfo info = this.getMediaInfo();
                            parameters.setDuration(info.getDurationMs());
                            parameters.setHasAudio(info.isHasAudio());
                            parameters.setAacAudio(info.isAacCodec());
                            parameters.setPrepared(info.isPrepared());
                            parameters.setFrameRate(info.getFrameRate());
                            parameters.setWidth(info.getWidth());
                            parameters.setHeight(info.getHeight());
                            StringBuilder builder = new StringBuilder();
                            // Builds the format text such as "mp4 (h264, aac)". When the audio
                            // codec is empty it reads "mp4 (h264, ...)", and a missing extension
                            // falls back to the localized "unknown" string.
                            builder.append(FileNames.getExtension(parameters.getInputPath(),
                                    SaveService.this.getString(R.string.text_unknown)));
                            builder.append(" (");
                            if (!TextUtils.isEmpty(info.getVideoCodec())) {
                                builder.append(info.getVideoCodec());
                            }

                            if (!TextUtils.isEmpty(info.getAudioCodec())) {
                                builder.append(", ");
                                builder.append(info.getAudioCodec());
                                builder.append(")");
                            } else {
                                builder.append(", ...)");
                            }

                            parameters.setFormatInfo(builder.toString());
                            MetadataDatabase database = MetadataDatabase
                                    .getInstance(SaveService.this.getApplicationContext());
                            database.insertVideo(parameters);
                        } catch (Throwable e) {
                        }
                        // Runs also when the probe or the insert fails, so the queue goes on.
                        finisher.finish();
                    }
                });
            }
        } else {
            finisher.finish();
        }
    }

    /**
     * Passed to execute as the command handler. Its overrides report progress, completion and
     * failure through the notification and through one ConvertTask event per task. outputFile is
     * read by the anonymous subclasses to hand the file to their listeners.
     */
    class ConvertCallback extends ProgressTracker {
        File outputFile;
        private ConvertTask event;

        /**
         * audio is passed to setAudio on every event. Audio and concat callbacks pass
         * true, video callbacks false.
         */
        ConvertCallback(float duration, File file, boolean audio) {
            super(duration);
            this.outputFile = file;
            this.event = new ConvertTask();
            this.event.setSource(this.outputFile);
            this.event.setAudio(audio);
        }

        @Override
        public void onProgress(float progress, long time) {
            // The percentage text uses two decimals in the default locale, so 42.5 shows as
            // "42.50%" (or "42,50%" where a comma is the decimal sign). The progress bar gets the
            // value truncated to 42 out of 100.
            String percent = String.format(Locale.getDefault(), "%.2f", progress);
            SaveService.this.updateNotification(100, (int) progress, false, this.outputFile.getName(),
                    percent + "%");
            // One event object is reused for every callback of this task. State 0 marks
            // progress.
            this.event.setState(0);
            this.event.setPendingCount(SaveService.this.pendingCount());
            this.event.setProgress(progress);
            this.event.setElapsedTime(time);
            SaveService.post(this.event);
        }

        @Override
        public void onDuration(long time) {
            SaveService.this.showCompletedNotification(
                    SaveService.this.getString(R.string.text_convert_sucessfully), this.outputFile.getName());
            this.event.setState(2);
            this.event.setPendingCount(SaveService.this.pendingCount());
            this.event.setElapsedTime(time);
            SaveService.post(this.event);
            MediaScanHelper.scanFile(SaveService.this.getApplicationContext(), this.outputFile.getPath());
        }

        @Override
        public void onError(String message) {
            // Leaves the foreground and posts state 1 with the error message. Subclasses call
            // super and then pass the failure on to their listener.
            SaveService.this.stopForeground(true);
            this.event.setState(1);
            this.event.setPendingCount(SaveService.this.pendingCount());
            this.event.setErrorMessage(message);
            SaveService.post(this.event);
        }
    }

    /**
     * A no-op base class. The subclasses above override finish to tell their listener once the
     * metadata step is done, whether the database insert succeeded or not.
     */
    class Finisher {
        void finish() {
        }
    }
}
