/*
 * Drives the media picker end to end under Robolectric: demo buttons or builders start
 * MediaPickerActivity, rows are tapped through PickerTestSupport.row, and results are read back
 * from shadow activities. setUp registers the media content provider before anything queries it
 * and builds the host activity that the builder tests start from. Each file gets a modification
 * time in seconds, and the tests rely on newest-first listing, so those times fix the row
 * positions they tap. The camera, file browser, system picker and result screens that the picker
 * starts are never actually run; their answers are fed back with receiveResult.
 */
package com.android.libary.mediapicker;

import static com.android.libary.mediapicker.PickerTestSupport.AUDIO;
import static com.android.libary.mediapicker.PickerTestSupport.IMAGE;
import static com.android.libary.mediapicker.PickerTestSupport.VIDEO;
import static com.android.libary.mediapicker.PickerTestSupport.find;
import static com.android.libary.mediapicker.PickerTestSupport.indexOf;
import static com.android.libary.mediapicker.PickerTestSupport.make;
import static com.android.libary.mediapicker.PickerTestSupport.row;
import static com.android.libary.mediapicker.PickerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.MediaPicker;
import com.android.libary.mediapicker.activity.MediaPickerActivity;
import com.android.libary.mediapicker.activity.OptionPickerActivity;
import com.android.libary.mediapicker.activity.builder.MediaPickerBuilder;
import com.android.libary.mediapicker.demo.ExampleActivity;
import com.android.libary.mediapicker.demo.MultiResultActivity;
import com.android.libary.mediapicker.demo.SingleResultActivity;
import com.landaria.videoeditor.videotomp3.R;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {
  /**
   * The activity the builder-started tests launch from; its shadow records the intent that starts
   * the picker.
   */
  private Activity host;

  @Before
  public void setUp() {
    PickerTestSupport.registerMediaStore();
    host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
  }

  /**
   * Builds a picker from a recorded start intent and waits until the list holds the expected row
   * count, since media load asynchronously; rows includes the camera tile when the mode shows one.
   */
  private static MediaPickerActivity openPicker(Intent intent, int rows) throws Exception {
    MediaPickerActivity picker =
        Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
    waitFor(() -> list(picker).getAdapter().getItemCount() == rows);
    return picker;
  }

  private static RecyclerView list(Activity activity) {
    return activity.findViewById(R.id.mp_recycler_view);
  }

  @Test
  public void demoPicksAnImageForResult() throws Exception {
    File image = make("DCIM/Camera/red.jpg", IMAGE, 1000);
    ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    example.findViewById(R.id.button1).performClick();

    // Button 1 starts the picker for a result; the recorded intent is replayed into a freshly
    // built picker.
    Intent intent = shadowOf(example).getNextStartedActivityForResult().intent;
    // The camera tile comes first, then the image.
    MediaPickerActivity picker = openPicker(intent, 2);
    // Row 1 is the image, after the camera tile at row 0; in this mode one tap finishes the picker
    // with the path list under "output".
    row(list(picker), 1).performClick();

    assertTrue(picker.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    assertEquals(Arrays.asList(image.getPath()),
        shadowOf(picker).getResultIntent().getStringArrayListExtra("output"));
  }

  /**
   * Plays a camera app: writes a JPEG to the capture's EXTRA_OUTPUT and answers RESULT_OK with no
   * data.
   */
  private static void takePhoto(MediaPickerActivity picker) throws Exception {
    // Answers the capture request the camera tile tap just recorded; its EXTRA_OUTPUT is a uri the
    // photo bytes are copied into.
    ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
    File shot = make("shot.jpg", IMAGE, 1000);
    try (OutputStream out = picker.getContentResolver()
        .openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
      Files.copy(shot.toPath(), out);
    }
    // Removes the temporary shot.jpg, so only the written capture stays on storage.
    shot.delete();
    // Null data matches a camera that only writes to EXTRA_OUTPUT.
    shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
  }

  @Test
  public void cameraTilePhotoIsPickedOrAddedToTheSelection() throws Exception {
    File ticked = make("Pictures/p1.jpg", IMAGE, 1000);
    ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();

    // Button 1: the photo is the picked file.
    example.findViewById(R.id.button1).performClick();
    MediaPickerActivity picker =
        openPicker(shadowOf(example).getNextStartedActivityForResult().intent, 2);
    // Row 0 is the camera tile; tapping it records the capture request that takePhoto answers.
    row(list(picker), 0).performClick();
    takePhoto(picker);
    assertTrue(picker.isFinishing());
    String photo = shadowOf(picker).getResultIntent().getStringArrayListExtra("output").get(0);
    // The captured photo lands beside p1.jpg in Pictures, with an IMG_ name prefix.
    assertTrue(photo.startsWith(new File(ticked.getParentFile(), "IMG_").getPath()));
    assertTrue(new File(photo).length() > 0);

    // Button 3, with p1.jpg ticked (listed after the newer photo): the photo joins the selection;
    // a cancelled capture adds none.
    example.findViewById(R.id.button3).performClick();
    // Button 3 starts the picker without asking for a result, so its intent comes from
    // getNextStartedActivity; the three rows are the tile, the earlier photo and p1.jpg.
    picker = openPicker(shadowOf(example).getNextStartedActivity(), 3);
    // Ticks p1.jpg at row 2 before any capture.
    row(list(picker), 2).performClick();
    row(list(picker), 0).performClick();
    // The first capture is cancelled, so the selection stays at one item.
    shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
        Activity.RESULT_CANCELED, null);
    row(list(picker), 0).performClick();
    takePhoto(picker);
    // After the photo joins, the button shows 2 picked out of a limit of 10.
    assertEquals(picker.getString(R.string.mp_button_done_count, 2, 10),
        ((TextView) picker.findViewById(R.id.mp_done)).getText().toString());
    picker.findViewById(R.id.mp_done).performClick();
    ArrayList<String> picked =
        shadowOf(picker).getNextStartedActivityForResult().intent.getStringArrayListExtra("output");
    // p1.jpg comes first because it was ticked first; the new photo is appended after it.
    assertEquals(ticked.getPath(), picked.get(0));
    assertTrue(picked.get(1).startsWith(new File(ticked.getParentFile(), "IMG_").getPath()));
  }

  @Test
  public void targetGivesBackItsListAndClosesTheChain() throws Exception {
    // Modification times of 2000 and 1000 seconds put a.jpg above b.jpg.
    File first = make("Pictures/a.jpg", IMAGE, 2000);
    File second = make("Pictures/b.jpg", IMAGE, 1000);
    ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    // Button 2 shows no camera tile, so the two files make exactly two rows.
    example.findViewById(R.id.button2).performClick();
    MediaPickerActivity picker = openPicker(shadowOf(example).getNextStartedActivity(), 2);

    row(list(picker), 0).performClick();
    row(list(picker), 1).performClick();
    picker.findViewById(R.id.mp_done).performClick();
    // Done forwards the selection to MultiResultActivity for a result instead of finishing, and
    // sets clear_cache.
    ShadowActivity.IntentForResult toMulti = shadowOf(picker).getNextStartedActivityForResult();
    assertEquals(MultiResultActivity.class.getName(), toMulti.intent.getComponent().getClassName());
    assertEquals(Arrays.asList(first.getPath(), second.getPath()),
        toMulti.intent.getStringArrayListExtra("output"));
    assertTrue(toMulti.intent.getBooleanExtra("clear_cache", false));

    // The multi screen gives back its list without the first item: it becomes the selection.
    MultiResultActivity multi =
        Robolectric.buildActivity(MultiResultActivity.class, toMulti.intent).setup().get();
    multi.findViewById(R.id.button1).performClick();
    // The multi screen's result intent replaces the picker's selection, so the next Done forwards
    // only b.jpg.
    shadowOf(picker).receiveResult(toMulti.intent, Activity.RESULT_OK,
        shadowOf(multi).getResultIntent());
    picker.findViewById(R.id.mp_done).performClick();
    ShadowActivity.IntentForResult toSingle = shadowOf(picker).getNextStartedActivityForResult();
    assertEquals(SingleResultActivity.class.getName(),
        toSingle.intent.getComponent().getClassName());
    assertEquals(Arrays.asList(second.getPath()), toSingle.intent.getStringArrayListExtra("output"));
    // A default of true makes this assertion prove that clear_cache is sent as false on the second
    // forward.
    assertFalse(toSingle.intent.getBooleanExtra("clear_cache", true));

    // Result code 2 from the screen above closes the picker with the same code.
    SingleResultActivity single =
        Robolectric.buildActivity(SingleResultActivity.class, toSingle.intent).setup().get();
    // exit gives the target screen result code 2; feeding that code back makes the picker finish
    // with the same code.
    MediaPicker.exit(single);
    shadowOf(picker).receiveResult(toSingle.intent, shadowOf(single).getResultCode(), null);
    assertTrue(picker.isFinishing());
    assertEquals(2, shadowOf(picker).getResultCode());
  }

  @Test
  public void openFromFileBrowserAndStorage() throws Exception {
    File video = make("Movies/clip.mp4", VIDEO, 1000);
    // One-item video picking that forwards to SingleResultActivity; clip.mp4 is the only row.
    new MediaPicker.VideoBuilder().setMaxSelection(1)
        .start(host, SingleResultActivity.class);
    MediaPickerActivity picker = openPicker(shadowOf(host).getNextStartedActivity(), 1);

    // File browser: root, then the Movies folder, then the file.
    picker.findViewById(R.id.mp_more_pick).performClick();
    // The open-file entry of the options dialog starts the file browser for a result.
    ShadowDialog.getLatestDialog().findViewById(R.id.mp_open_file).performClick();
    ShadowActivity.IntentForResult toBrowser = shadowOf(picker).getNextStartedActivityForResult();
    // The browser receives the picker's media types value under MEDIA_TYPES.
    assertEquals(2, toBrowser.intent.getIntExtra("MEDIA_TYPES", 0));
    OptionPickerActivity browser =
        Robolectric.buildActivity(OptionPickerActivity.class, toBrowser.intent).setup().get();
    // The row is found by its shown name, so the test does not depend on the browser's sort order.
    int movies = indexOf(list(browser), "Movies");
    row(list(browser), movies).performClick();
    row(list(browser), indexOf(list(browser), "clip.mp4")).performClick();
    // The browser answers with a file uri of the chosen video.
    assertEquals(Uri.fromFile(video), shadowOf(browser).getResultIntent().getData());
    shadowOf(picker).receiveResult(toBrowser.intent, Activity.RESULT_OK,
        shadowOf(browser).getResultIntent());
    // The picked path goes straight on to the target screen as a one-item output list.
    assertEquals(Arrays.asList(video.getPath()),
        shadowOf(picker).getNextStartedActivityForResult().intent.getStringArrayListExtra("output"));

    // Storage: the system picker answers with the media content uri.
    picker.findViewById(R.id.mp_more_pick).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.mp_open_storage).performClick();
    ShadowActivity.IntentForResult toStorage = shadowOf(picker).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, toStorage.intent.getAction());
    // The system picker request is limited to videos by its MIME type.
    assertEquals("video/*", toStorage.intent.getType());
    long id;
    // Looks up the media row id of clip.mp4, so the reply can be a content uri, as a system picker
    // would send; the picker must map that uri back to the file path.
    try (Cursor cursor = picker.getContentResolver().query(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "_data = ?",
        new String[] {video.getPath()}, null)) {
      cursor.moveToFirst();
      id = cursor.getLong(0);
    }
    shadowOf(picker).receiveResult(toStorage.intent, Activity.RESULT_OK, new Intent().setData(
        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)));
    assertEquals(Arrays.asList(video.getPath()),
        shadowOf(picker).getNextStartedActivityForResult().intent.getStringArrayListExtra("output"));
  }

  @Test
  public void folderSwitch() throws Exception {
    File newest = make("DCIM/new.jpg", IMAGE, 3000);
    File older = make("Pictures/old.jpg", IMAGE, 1000);
    // Image-only picking started with request code 1.
    new MediaPickerBuilder().setMediaType(MediaPickerBuilder.TYPE_IMAGE).start(host, 1);
    MediaPickerActivity picker = openPicker(shadowOf(host).getNextStartedActivity(), 2);
    TextView title = picker.findViewById(R.id.mp_title);
    // The title starts on the all-media entry.
    assertEquals(picker.getString(R.string.mp_recently), title.getText().toString());

    title.performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The folder list is the first RecyclerView in the dialog's view tree.
    RecyclerView folders = find(dialog.getWindow().getDecorView(), RecyclerView.class);
    // All first, then the folders newest first.
    assertEquals(3, folders.getAdapter().getItemCount());
    // Row 2 is Pictures: it follows All and DCIM, because new.jpg (3000 s) is newer than old.jpg
    // (1000 s).
    row(folders, 2).performClick();

    assertFalse(dialog.isShowing());
    assertEquals("Pictures", title.getText().toString());
    // Only old.jpg is left, with no camera tile, so there is one row.
    assertEquals(1, list(picker).getAdapter().getItemCount());
    // One tap picks old.jpg and sets the result at once.
    row(list(picker), 0).performClick();
    assertEquals(Arrays.asList(older.getPath()),
        shadowOf(picker).getResultIntent().getStringArrayListExtra("output"));
  }

  @Test
  public void audioPreviewAndPickForMerge() throws Exception {
    // one.mp3 is newer, so it is row 0.
    File first = make("Music/one.mp3", AUDIO, 2000);
    File second = make("Music/two.mp3", AUDIO, 1000);
    new MediaPicker.AudioBuilder().setMaxSelection(15).setShowOptions(true)
        .start(host, MultiResultActivity.class);
    MediaPickerActivity picker = openPicker(shadowOf(host).getNextStartedActivity(), 2);

    View firstRow = row(list(picker), 0);
    // Playing the preview swaps the row's play button for pause and shows the wave view.
    firstRow.findViewById(R.id.mp_play).performClick();
    waitFor(() -> row(list(picker), 0).findViewById(R.id.mp_pause).getVisibility() == View.VISIBLE);
    // The row is fetched again because the adapter can rebind it, which can leave the earlier view
    // reference stale.
    firstRow = row(list(picker), 0);
    assertEquals(View.GONE, firstRow.findViewById(R.id.mp_play).getVisibility());
    assertEquals(View.VISIBLE, firstRow.findViewById(R.id.mp_wave_view).getVisibility());
    firstRow.findViewById(R.id.mp_pause).performClick();
    waitFor(() -> row(list(picker), 0).findViewById(R.id.mp_play).getVisibility() == View.VISIBLE);

    // Ticks two.mp3 first, then one.mp3; the output list keeps that tick order.
    row(list(picker), 1).performClick();
    row(list(picker), 0).performClick();
    picker.findViewById(R.id.mp_done).performClick();
    Intent toMerge = shadowOf(picker).getNextStartedActivityForResult().intent;
    assertEquals(Arrays.asList(second.getPath(), first.getPath()),
        toMerge.getStringArrayListExtra("output"));
    assertTrue(toMerge.getBooleanExtra("clear_cache", false));
  }

  @Test
  public void typesAreBitFlagsAndSelectionHasALimit() throws Exception {
    File image = make("Pictures/a.jpg", IMAGE, 3000);
    make("Pictures/b.jpg", IMAGE, 2000);
    make("Pictures/c.jpg", IMAGE, 1000);
    make("Movies/clip.mp4", VIDEO, 1000);

    // 3 = images and videos: the images are listed; single choice picks with one tap.
    new MediaPickerBuilder().setMediaType(0x00000003).setMaxCount(1).setSingleChoice(true)
        .start(host, 1004);
    // Three rows, even though four files are on storage.
    MediaPickerActivity cover = openPicker(shadowOf(host).getNextStartedActivity(), 3);
    // Row 0 is a.jpg, the newest image; with single choice one tap returns it.
    row(list(cover), 0).performClick();
    assertEquals(Arrays.asList(image.getPath()),
        shadowOf(cover).getResultIntent().getStringArrayListExtra("output"));

    // At most 2: the third check is undone with a toast.
    new MediaPickerBuilder().setMaxSelection(2).start(host, 1);
    // A picker with a limit of 2, showing the same three image rows.
    MediaPickerActivity picker = openPicker(shadowOf(host).getNextStartedActivity(), 3);
    for (int i = 0; i < 3; i++) {
      row(list(picker), i).performClick();
    }
    // The third tap is rejected and its checkbox is left unchecked.
    assertFalse(((CheckBox) row(list(picker), 2).findViewById(R.id.mp_checkbox)).isChecked());
    assertEquals(picker.getString(R.string.mp_toast_limit_reached, 2),
        ShadowToast.getTextOfLatestToast());
    // The done button shows 2 picked out of a limit of 2.
    assertEquals(picker.getString(R.string.mp_button_done_count, 2, 2),
        ((TextView) picker.findViewById(R.id.mp_done)).getText().toString());
  }
}
