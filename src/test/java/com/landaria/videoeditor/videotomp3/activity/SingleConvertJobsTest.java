/*
 * Robolectric tests that drive the single-file convert screen the way a user would and check the
 * files it writes with ffprobe. Each test builds real media with ffmpeg through MediaFixtures and
 * opens SingleConvertActivity with an intent. It waits until the screen has read the file's audio
 * facts, then works its dialogs, spinners and popup menus. Saving goes through the intent the
 * screen starts for SaveActivity, and the written file is then probed. The premium state, the
 * process-wide debug flag and the ad mediator singleton are shared between tests, so setUp and
 * tearDown reset them around every test.
 */
package com.landaria.videoeditor.videotomp3.activity;

import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.await;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.clickInDialog;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.find;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.idle;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.nextStarted;
import static com.landaria.videoeditor.videotomp3.activity.ConvertJobsTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AppFlags;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AdMediatorFactory;
import unnamed.FileUtils;
import unnamed.NetworkChecker;
import unnamed.TimeFormatter;

/**
 * The single-file convert screen's own jobs (cover, tags, advanced, formats, properties, no sound,
 * VIEW/SEND entry), on media made here with ffmpeg; saved files are checked with ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleConvertJobsTest {
    /**
     * The Robolectric application, used to build intents, query the package manager and find the
     * latest popup window.
     */
    private Application app;
    /**
     * Folder under the cache where each test writes its generated media; probes of the facts
     * dialog expect it as the parent path.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before the fixtures are installed, so nothing left by an earlier
        // test reaches the new one.
        MediaFixtures.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        MediaFixtures.install(app);
        dir = new File(app.getCacheDir(), "media");
        // The result of mkdirs is ignored, because the folder may already exist.
        dir.mkdirs();
    }

    /** A reward sets the process-wide flag, and the screens bind the rewarded mediator. */
    @After
    public void tearDown() throws Exception {
        AppFlags.debugMode = false;
        // The static field is written through reflection, and setAccessible lets that write
        // succeed whatever the field's visibility; a null receiver is used because the field is
        // static.
        Field mediator = AdMediatorFactory.class.getDeclaredField("instance");
        mediator.setAccessible(true);
        mediator.set(null, null);
    }

    /**
     * Puts the one path in the same "output" string list extra that a picker result carries,
     * builds the activity through its full create-start-resume cycle, and waits until it is ready.
     */
    private SingleConvertActivity open(File file) throws Exception {
        Intent intent = new Intent(app, SingleConvertActivity.class)
                .putStringArrayListExtra("output", new ArrayList<>(Arrays.asList(file.getPath())));
        return ready(Robolectric.buildActivity(SingleConvertActivity.class, intent).setup().get());
    }

    /**
     * Polls until the screen has found audio and a positive duration; reading audioParameters
     * earlier would see values from before the analysis. A file without sound never passes this,
     * so that test builds its activity without it.
     */
    private static SingleConvertActivity ready(SingleConvertActivity convert) throws Exception {
        await(() -> convert.audioParameters.isHasAudio() && convert.audioParameters.getDuration() > 0);
        return convert;
    }

    /** Converts with the save dialog's proposed name and returns the saved file. */
    private static File convertAndSave(SingleConvertActivity convert) throws Exception {
        // The first click opens a confirmation dialog; idle lets it show before its own process
        // button is clicked.
        convert.findViewById(R.id.btn_process).performClick();
        idle();
        clickInDialog(R.id.btn_process);
        Intent saveIntent = nextStarted(SaveActivity.class);
        // The first item's encoder value is the output path the save dialog proposes.
        ArrayList<AudioParameters> items = saveIntent.getParcelableArrayListExtra("data_1");
        File out = new File(items.get(0).getEncoder());
        save(saveIntent, out);
        // with a cover, a second ffmpeg run writes the output from this file, then deletes it
        File temp = new File(FileUtils.getDirectory(convert, "files"), "tmp." + items.get(0).getFormat());
        // Waiting until the temp file is gone keeps the probes from reading an output that is
        // still being written.
        await(() -> !temp.exists());
        return out;
    }

    /** Returns the picked image to the screen as the picker does (request 1004). */
    private static void pickImage(SingleConvertActivity convert, ShadowActivity.IntentForResult toPicker, File image) {
        // Checks the request code and target before faking the reply, so a wrong launch fails here
        // rather than as a missing cover later.
        assertEquals(1004, toPicker.requestCode);
        assertEquals(CustomMediaPickerActivity.class.getName(), toPicker.intent.getComponent().getClassName());
        // receiveResult delivers the reply to the screen's result handler as if the picker had
        // finished.
        shadowOf(convert).receiveResult(toPicker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("output", new ArrayList<>(Arrays.asList(image.getPath()))));
    }

    @Test
    public void coverArtUnlocksByRewardOrPremiumAndGoesIntoTheMp3() throws Exception {
        File image = new File(dir, "cover.png");
        // One 64x64 red frame written as a PNG serves as the cover image.
        MediaFixtures.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=red:size=64x64", "-frames:v", "1", "-y", image.getPath());
        SingleConvertActivity convert = open(MediaFixtures.video(dir, "clip.mp4"));
        View cover = convert.findViewById(R.id.itag_cover_art);
        ((Spinner) convert.findViewById(R.id.spinner_output)).setSelection(0);
        // An alpha of 1.0 marks the cover as enabled; the formats test shows 0.2 when it is not.
        await(() -> convert.audioParameters.isMp3Codec() && cover.getAlpha() == 1.0f);

        // not premium: the picker opens only once the rewarded video has been watched
        cover.performClick();
        // Straight after the click nothing has started yet, because the reward comes first; the
        // next line waits for it.
        assertNull(shadowOf(convert).peekNextStartedActivityForResult());
        await(() -> shadowOf(convert).peekNextStartedActivityForResult() != null);
        assertTrue(AppFlags.debugMode);
        pickImage(convert, shadowOf(convert).getNextStartedActivityForResult(), image);
        // Here getEndTime holds the path of the prepared cover, which the screen writes as an
        // mjpeg file in a tmp-cover folder.
        await(() -> convert.audioParameters.getEndTime() != null);
        File jpeg = new File(convert.audioParameters.getEndTime());
        assertEquals("tmp-cover", jpeg.getParentFile().getName());
        assertEquals("mjpeg", MediaFixtures.probe(jpeg, "stream=codec_name"));
        assertEquals(View.VISIBLE, convert.findViewById(R.id.itag_delete_cover).getVisibility());

        // delete, after confirming
        convert.findViewById(R.id.itag_delete_cover).performClick();
        idle();
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(convert.audioParameters.getEndTime());
        assertEquals(View.GONE, convert.findViewById(R.id.itag_delete_cover).getVisibility());

        // premium: the picker opens at once
        AppFlags.debugMode = false;
        NetworkChecker.setPremium(app, true);
        cover.performClick();
        // There is no wait before taking the started activity: with premium the picker starts
        // during the click itself.
        pickImage(convert, shadowOf(convert).getNextStartedActivityForResult(), image);
        await(() -> convert.audioParameters.getEndTime() != null);

        File out = convertAndSave(convert);
        assertEquals("mp3\nmjpeg", MediaFixtures.probe(out, "stream=codec_name"));
        // The probe lists the streams in order, so "0\n1" means the mp3 audio is a plain stream
        // and the mjpeg stream is the attached picture.
        assertEquals("0\n1", MediaFixtures.probe(out, "stream_disposition=attached_pic"));
    }

    @Test
    public void tagsAndAdvancedSettingsGoIntoTheMp3() throws Exception {
        File clip = MediaFixtures.video(dir, "clip.mp4");
        SingleConvertActivity convert = open(clip);
        ((Spinner) convert.findViewById(R.id.spinner_output)).setSelection(0);
        await(() -> convert.audioParameters.isMp3Codec());

        convert.findViewById(R.id.btn_edit_tag).performClick();
        idle();
        // The tags dialog is the latest one shown, so its fields are read from it, not from the
        // screen.
        Dialog tags = ShadowDialog.getLatestDialog();
        ((TextView) tags.findViewById(R.id.itag_title)).setText("Title A");
        ((TextView) tags.findViewById(R.id.itag_artist)).setText("Artist B");
        ((TextView) tags.findViewById(R.id.itag_album)).setText("Album C");
        tags.findViewById(R.id.itag_genre).performClick();
        idle();
        pickPopupItem("Jazz");
        clickInDialog(DialogInterface.BUTTON_POSITIVE);

        convert.findViewById(R.id.btn_advance_tag).performClick();
        idle();
        Dialog advanced = ShadowDialog.getLatestDialog();
        advanced.findViewById(R.id.adv_frequency).performClick();
        idle();
        pickPopupItem("22050Hz");
        advanced.findViewById(R.id.adv_bitrate).performClick();
        idle();
        pickPopupItem("64kbps");
        advanced.findViewById(R.id.adv_channel).performClick();
        idle();
        pickPopupItem("Mono");
        ((SeekBar) advanced.findViewById(R.id.adv_seekbar)).setProgress(50);
        assertEquals("50%", ((TextView) advanced.findViewById(R.id.adv_volume)).getText().toString());
        clickInDialog(DialogInterface.BUTTON_POSITIVE);

        File out = convertAndSave(convert);
        assertEquals("Title A", MediaFixtures.probe(out, "format_tags=title"));
        assertEquals("Artist B", MediaFixtures.probe(out, "format_tags=artist"));
        assertEquals("Album C", MediaFixtures.probe(out, "format_tags=album"));
        assertEquals("Jazz", MediaFixtures.probe(out, "format_tags=genre"));
        // The probe prints the three fields in the order asked: 22050 Hz, 1 channel, and 64000
        // bit/s for the 64kbps choice.
        assertEquals("22050\n1\n64000", MediaFixtures.probe(out, "stream=sample_rate,channels,bit_rate"));
        // The output's peak must be more than 5 dB below the source's peak, showing the volume
        // choice reached the encoder.
        assertTrue(maxVolume(out) < maxVolume(clip) - 5);
    }

    @Test
    public void formatsFollowTheSourceAndPropertiesShowItsFacts() throws Exception {
        File clip = MediaFixtures.video(dir, "clip.mp4");
        File song = MediaFixtures.audio(dir, "song.mp3", 3);

        // an AAC source offers the fast copy, and starts on it: no tags, cover or advanced then
        SingleConvertActivity convert = open(clip);
        Spinner spinner = convert.findViewById(R.id.spinner_output);
        // The generated clip has AAC audio, so "aac (fast)" is offered at index 1.
        assertEquals(Arrays.asList("mp3", "aac (fast)", "aac", "m4a", "wav", "flac", "ogg"), entries(spinner));
        await(() -> convert.audioParameters.isAacCodec());
        View cover = convert.findViewById(R.id.itag_cover_art);
        assertEquals(0.2f, cover.getAlpha(), 0);
        assertFalse(convert.findViewById(R.id.btn_advance_tag).isEnabled());
        cover.performClick();
        assertNull(shadowOf(convert).peekNextStartedActivityForResult());
        // Index 4 is "wav": the cover stays dim but the advanced settings become usable.
        spinner.setSelection(4);
        await(() -> "wav".equals(convert.audioParameters.getCodec()));
        assertEquals(0.2f, cover.getAlpha(), 0);
        assertTrue(convert.findViewById(R.id.btn_advance_tag).isEnabled());
        spinner.setSelection(0);
        await(() -> convert.audioParameters.isMp3Codec());
        assertEquals(1.0f, cover.getAlpha(), 0);

        // the properties of the file
        convert.findViewById(R.id.img_info).performClick();
        idle();
        // Each row of the properties dialog keeps its value in a text2 view; the rows are read in
        // order.
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.child_view);
        List<String> facts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            facts.add(((TextView) rows.getChildAt(i).findViewById(R.id.text2)).getText().toString());
        }
        assertEquals("clip.mp4", facts.get(0));
        assertEquals(dir.getPath(), facts.get(1));
        // The size is formatted with grouping separators, for example 1234567 becomes "1,234,567
        // bytes" in an English locale, and only containment is checked.
        assertTrue(facts.get(2), facts.get(2).contains(String.format("%,d bytes", clip.length())));
        assertEquals(TimeFormatter.formatDate(clip.lastModified()), facts.get(3));
        // The fixture clip lasts three seconds, shown as minutes, seconds and tenths.
        assertEquals("00:03.0", facts.get(4));
        assertEquals("mp4 (h264, aac)", facts.get(5));
        assertEquals("25fps", facts.get(6));
        assertEquals("320x240", facts.get(7));

        // an mp3 source has no fast copy
        SingleConvertActivity mp3 = open(song);
        assertEquals(Arrays.asList("mp3", "aac", "m4a", "wav", "flac", "ogg"),
                entries(mp3.findViewById(R.id.spinner_output)));
    }

    @Test
    public void videoWithoutSoundAsksFirst() throws Exception {
        File silent = new File(dir, "silent.mp4");
        // -an leaves the video without any audio stream, so the screen cannot find sound.
        MediaFixtures.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=25",
                "-c:v", "libx264", "-an", "-y", silent.getPath());
        Intent intent = new Intent(app, SingleConvertActivity.class)
                .putStringArrayListExtra("output", new ArrayList<>(Arrays.asList(silent.getPath())));

        // "no sound" closes the screen
        SingleConvertActivity first = Robolectric.buildActivity(SingleConvertActivity.class, intent).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that cannot be cancelled forces one of the two answers.
        assertFalse(shadowOf(dialog).isCancelable());
        clickInDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());

        // "has sound" keeps the screen and the whole file
        SingleConvertActivity second = Robolectric.buildActivity(SingleConvertActivity.class, intent).setup().get();
        // The first screen's dialog is still the latest until the new one shows, so the wait is
        // for a different instance.
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.isFinishing());
        assertEquals(0, second.audioParameters.getTrimStart());
        // For the three-second clip, a trim end of at least 2900 leaves some slack below 3000
        // while still covering nearly the whole file.
        assertTrue(second.audioParameters.getTrimEnd() >= 2900);
    }

    @Test
    public void opensFromViewAndSendIntents() throws Exception {
        File clip = MediaFixtures.video(dir, "clip.mp4");
        Uri uri = Uri.fromFile(clip);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4");
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri);
        for (Intent intent : new Intent[]{view, send}) {
            // The manifest must route both VIEW and SEND for video/mp4 to this screen and to no
            // other activity.
            List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(intent, 0);
            assertEquals(1, handlers.size());
            assertEquals(SingleConvertActivity.class.getName(), handlers.get(0).activityInfo.name);

            // Making the intent explicit lets Robolectric build the activity with the VIEW data or
            // SEND stream still attached.
            intent.setClassName(app, SingleConvertActivity.class.getName());
            SingleConvertActivity convert = ready(Robolectric.buildActivity(SingleConvertActivity.class, intent).setup().get());
            convert.findViewById(R.id.btn_process).performClick();
            idle();
            clickInDialog(R.id.btn_process);
            Intent saveIntent = nextStarted(SaveActivity.class);
            // Both entry paths must mark the save intent with from_id set to true.
            assertTrue(saveIntent.getBooleanExtra("from_id", false));
            ArrayList<AudioParameters> items = saveIntent.getParcelableArrayListExtra("data_1");
            // The file Uri given in either form must resolve to the clip's own path.
            assertEquals(clip.getPath(), items.get(0).getFilePath());
        }
    }

    /** Picks the item of the showing popup menu with this title. */
    private void pickPopupItem(String title) {
        // The popup's content view is searched for the ListView that holds the menu items.
        ListView list = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // contentEquals is used because menu titles are CharSequences, not always Strings.
            if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                // Clicking by position needs no item view, so null is passed.
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // A title that is not in the menu fails the test here instead of leaving a setting
        // unchanged.
        throw new AssertionError("no menu item " + title);
    }

    private static List<String> entries(Spinner spinner) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Each adapter item is turned into text with toString, giving the labels the user
            // sees.
            entries.add(spinner.getAdapter().getItem(i).toString());
        }
        return entries;
    }

    /** The loudest sample in dB, as ffmpeg's volumedetect reports it. */
    private static double maxVolume(File file) throws Exception {
        // -vn skips the video and the null muxer throws the audio away; only the volumedetect
        // report in the tool's output is kept.
        String out = MediaFixtures.run("ffmpeg", "-i", file.getPath(), "-vn", "-af", "volumedetect", "-f", "null", "-");
        String tail = out.substring(out.indexOf("max_volume:") + "max_volume:".length());
        // For a report line "max_volume: -3.0 dB", the tail is " -3.0 dB", the text before "dB"
        // trims to "-3.0", and the result is -3.0.
        return Double.parseDouble(tail.substring(0, tail.indexOf("dB")).trim());
    }
}
