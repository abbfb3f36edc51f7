/*
 * Robolectric tests follow a file pick from a MenuActivity button through
 * CustomMediaPickerActivity to the screen that button targets. The files are made with
 * PickerTestSupport.make in the MediaStore it registers. openPicker clicks a button, builds the
 * picker from the intent the menu started, and waits until the given number of rows is listed.
 * target() then waits for the picker's next start-for-result and takes its intent. Results between
 * screens are passed by hand through receiveResult, and tearDown clears the static ad mediator
 * that the screens bind.
 */
package com.landaria.videoeditor.videotomp3.activity;

import static com.android.libary.mediapicker.PickerTestSupport.AUDIO;
import static com.android.libary.mediapicker.PickerTestSupport.IMAGE;
import static com.android.libary.mediapicker.PickerTestSupport.VIDEO;
import static com.android.libary.mediapicker.PickerTestSupport.indexOf;
import static com.android.libary.mediapicker.PickerTestSupport.make;
import static com.android.libary.mediapicker.PickerTestSupport.row;
import static com.android.libary.mediapicker.PickerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdConfig;
import com.android.libary.mediapicker.PickerTestSupport;
import com.bumptech.glide.request.Request;
import com.landaria.videoeditor.videotomp3.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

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
import unnamed.JsonCache;
import unnamed.NetworkChecker;
import unnamed.StringUtils;
import unnamed.UrlBuilder;

/**
 * The picker jobs from the menu's buttons to the target screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {
  private MenuActivity menu;

  @Before
  public void setUp() {
    Application app = RuntimeEnvironment.getApplication();
    // Storage permissions are granted first, because the picker lists files only once it can read
    // storage.
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    PickerTestSupport.registerMediaStore();
    // The menu is built after the MediaStore is registered, so the pickers it starts can query it.
    menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
  }

  /**
   * The screens bind the app-wide rewarded video mediator to this test's context: drop it.
   */
  @After
  public void tearDown() throws Exception {
    // Sets AdMediatorFactory's static instance field to null through reflection, so the next test
    // does not get a mediator bound to this test's context.
    Field mediator = AdMediatorFactory.class.getDeclaredField("instance");
    mediator.setAccessible(true);
    mediator.set(null, null);
  }

  /**
   * Clicks a menu button and opens the picker it starts, once the given number of rows is listed.
   */
  private CustomMediaPickerActivity openPicker(int button, int rows) throws Exception {
    menu.findViewById(button).performClick();
    // peek waits without consuming; get then takes the intent to build the picker from.
    waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
    Intent intent = shadowOf(menu).getNextStartedActivity();
    assertEquals(CustomMediaPickerActivity.class.getName(), intent.getComponent().getClassName());
    CustomMediaPickerActivity picker =
        Robolectric.buildActivity(CustomMediaPickerActivity.class, intent).setup().get();
    // The picker is returned only once the given number of rows is listed.
    waitFor(() -> list(picker).getAdapter().getItemCount() == rows);
    return picker;
  }

  private static RecyclerView list(Activity activity) {
    return activity.findViewById(R.id.mp_recycler_view);
  }

  /**
   * The target the picker starts once the interstitial is over.
   */
  private static ShadowActivity.IntentForResult target(Activity picker) throws Exception {
    // The same peek-then-get pattern, for intents started for a result.
    waitFor(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);
    return shadowOf(picker).getNextStartedActivityForResult();
  }

  /**
   * Native graphics mode lets the covers be decoded into real frames.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void pickVideosForConvert() throws Exception {
    // b.mp4 is made with the larger value and is listed at row 0.
    File newer = make("Movies/b.mp4", VIDEO, 2000);
    File older = make("Movies/a.mp4", VIDEO, 1000);
    CustomMediaPickerActivity picker = openPicker(R.id.btn_video2audio, 2);
    // each row's cover is a frame of its video, not the error placeholder
    View cover = row(list(picker), 0).findViewById(R.id.mp_cover);
    // The row's cover holds the Glide Request in its tag; the wait is for that request to be
    // complete.
    waitFor(() -> ((Request) cover.getTag()).isComplete());

    row(list(picker), 0).performClick();
    picker.findViewById(R.id.mp_done).performClick();
    // One pick goes to SingleConvertActivity with its path in output and clear_cache set.
    Intent single = target(picker).intent;
    assertEquals(SingleConvertActivity.class.getName(), single.getComponent().getClassName());
    assertEquals(Arrays.asList(newer.getPath()), single.getStringArrayListExtra("output"));
    assertTrue(single.getBooleanExtra("clear_cache", false));

    row(list(picker), 1).performClick();
    picker.findViewById(R.id.mp_done).performClick();
    // With a second row added, the target becomes MultiConvertActivity, and the paths keep the
    // order in which the rows were tapped.
    Intent multi = target(picker).intent;
    assertEquals(MultiConvertActivity.class.getName(), multi.getComponent().getClassName());
    assertEquals(Arrays.asList(newer.getPath(), older.getPath()),
        multi.getStringArrayListExtra("output"));
  }

  @Test
  public void pickOneVideoToCutOrCompress() throws Exception {
    File video = make("Movies/a.mp4", VIDEO, 1000);
    for (int button : new int[] {R.id.btn_cut_video, R.id.btn_compress_video}) {
      CustomMediaPickerActivity picker = openPicker(button, 1);
      // For cutting and compressing, the more-pick button is hidden, and a single tap on a row
      // starts the target without done.
      assertEquals(View.GONE, picker.findViewById(R.id.mp_more_pick).getVisibility());
      row(list(picker), 0).performClick();
      Intent intent = target(picker).intent;
      assertEquals(button == R.id.btn_cut_video ? CutterVideoActivity.class.getName()
          : CompressVideoActivity.class.getName(), intent.getComponent().getClassName());
      assertEquals(Arrays.asList(video.getPath()), intent.getStringArrayListExtra("output"));
    }
  }

  @Test
  public void pickAudiosToMergeOrOneToCut() throws Exception {
    File newer = make("Music/b.mp3", AUDIO, 2000);
    File older = make("Music/a.mp3", AUDIO, 1000);
    CustomMediaPickerActivity merge = openPicker(R.id.btn_merge_audio, 2);
    // The merge picker shows a play button on each row.
    assertEquals(View.VISIBLE, row(list(merge), 0).findViewById(R.id.mp_play).getVisibility());
    row(list(merge), 1).performClick();
    row(list(merge), 0).performClick();
    merge.findViewById(R.id.mp_done).performClick();
    // Rows were tapped 1 then 0, so the output lists older before newer: tap order, not list
    // order.
    Intent concat = target(merge).intent;
    assertEquals(ConcatAudioActivity.class.getName(), concat.getComponent().getClassName());
    assertEquals(Arrays.asList(older.getPath(), newer.getPath()),
        concat.getStringArrayListExtra("output"));

    // Cutting takes one file with a tap, and the rows have no preview.
    CustomMediaPickerActivity cut = openPicker(R.id.btn_cut_audio, 2);
    // The cut picker hides the play button, and one tap on row 1 starts the cutter with only that
    // file.
    assertEquals(View.GONE, row(list(cut), 0).findViewById(R.id.mp_play).getVisibility());
    row(list(cut), 1).performClick();
    Intent cutter = target(cut).intent;
    assertEquals(CutterAudioActivity.class.getName(), cutter.getComponent().getClassName());
    assertEquals(Arrays.asList(older.getPath()), cutter.getStringArrayListExtra("output"));
  }

  @Test
  public void backToThePickerThenCloseTheChain() throws Exception {
    File newer = make("Movies/b.mp4", VIDEO, 2000);
    File older = make("Movies/a.mp4", VIDEO, 1000);
    CustomMediaPickerActivity picker = openPicker(R.id.btn_video2audio, 2);
    row(list(picker), 0).performClick();
    row(list(picker), 1).performClick();
    picker.findViewById(R.id.mp_done).performClick();
    ShadowActivity.IntentForResult toMulti = target(picker);

    // Back from the batch screen gives its list to the picker, which keeps it selected.
    MultiConvertActivity multi =
        Robolectric.buildActivity(MultiConvertActivity.class, toMulti.intent).setup().get();
    RecyclerView items = multi.findViewById(R.id.recycler_listView);
    waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
    // Back on the batch screen sets its result; the test delivers it to the picker with the batch
    // screen's code and intent.
    multi.findViewById(R.id.img_back).performClick();
    shadowOf(picker).receiveResult(toMulti.intent, shadowOf(multi).getResultCode(),
        shadowOf(multi).getResultIntent());
    // Done is pressed again with no new taps; the picker still sends both paths, now with
    // clear_cache false.
    picker.findViewById(R.id.mp_done).performClick();
    Intent again = target(picker).intent;
    assertEquals(Arrays.asList(newer.getPath(), older.getPath()),
        again.getStringArrayListExtra("output"));
    assertEquals(false, again.getBooleanExtra("clear_cache", true));

    // Result code 2 from a later screen unwinds the batch screen and the picker.
    MultiConvertActivity multi2 =
        Robolectric.buildActivity(MultiConvertActivity.class, again).setup().get();
    // Result code 2 from a later screen finishes the batch screen with that code, and the picker
    // passes 2 on in turn.
    multi2.onActivityResult(0, 2, null);
    assertTrue(multi2.isFinishing());
    shadowOf(picker).receiveResult(again, shadowOf(multi2).getResultCode(), null);
    assertTrue(picker.isFinishing());
    assertEquals(2, shadowOf(picker).getResultCode());
  }

  @Test
  public void openFromTheFileBrowser() throws Exception {
    make("Movies/a.mp4", VIDEO, 1000);
    File other = make("Download/clip.mp4", VIDEO, 2000);
    CustomMediaPickerActivity picker = openPicker(R.id.btn_video2audio, 2);
    picker.findViewById(R.id.mp_more_pick).performClick();
    // The more-pick dialog's open-file entry starts the file browser for a result.
    ShadowDialog.getLatestDialog().findViewById(R.id.mp_open_file).performClick();
    ShadowActivity.IntentForResult toBrowser = target(picker);
    assertEquals(CustomOptionPickerActivity.class.getName(),
        toBrowser.intent.getComponent().getClassName());

    // No network fills the slot: the house promo of the cached config stays in it.
    JsonCache.writeCache(menu, "{status:1, data:{promo_view:{enable:true, title:'House app',"
        + " cover:'c', url:'market://details?id=house.app', pkg:'house.app'}}}",
        StringUtils.toKey(UrlBuilder.actionUrl(1001)));
    // The four unit ids are saved and set to unused so no network ad fills the slot; the finally
    // restores them for other tests even if the wait fails.
    String[] units = {AdConfig.adUnitId, AdConfig.bannerUnitId, AdConfig.placementId,
        AdConfig.nativePlacementId};
    AdConfig.adUnitId = AdConfig.bannerUnitId = AdConfig.placementId = AdConfig.nativePlacementId
        = "unused";
    CustomOptionPickerActivity browser;
    try {
      browser = Robolectric.buildActivity(CustomOptionPickerActivity.class, toBrowser.intent)
          .setup().get();
      // The wait is for the native ad's title view to exist in the browser.
      waitFor(() -> browser.findViewById(R.id.native_ad_title) != null);
    } finally {
      AdConfig.adUnitId = units[0];
      AdConfig.bannerUnitId = units[1];
      AdConfig.placementId = units[2];
      AdConfig.nativePlacementId = units[3];
    }
    assertEquals("House app",
        ((TextView) browser.findViewById(R.id.native_ad_title)).getText().toString());
    // The promo's call to action starts an activity with the cached market URL.
    browser.findViewById(R.id.native_ad_call_to_action).performClick();
    assertEquals("market://details?id=house.app",
        shadowOf(browser).getNextStartedActivity().getDataString());
    // The browser is walked by tapping the Download folder and then clip.mp4, which finishes it
    // with that file's URI.
    row(list(browser), indexOf(list(browser), "Download")).performClick();
    row(list(browser), indexOf(list(browser), "clip.mp4")).performClick();
    waitFor(browser::isFinishing);
    assertEquals(Uri.fromFile(other), shadowOf(browser).getResultIntent().getData());

    // The file joins the selection.
    shadowOf(picker).receiveResult(toBrowser.intent, shadowOf(browser).getResultCode(),
        shadowOf(browser).getResultIntent());
    picker.findViewById(R.id.mp_done).performClick();
    // Only the browsed file is in the output, since no row was tapped in the picker.
    assertEquals(Arrays.asList(other.getPath()),
        target(picker).intent.getStringArrayListExtra("output"));
  }

  @Test
  public void pickACoverImage() throws Exception {
    File video = make("Movies/a.mp4", VIDEO, 2000);
    File image = make("Pictures/cover.jpg", IMAGE, 1000);
    // Premium is set before the screen is built, so the cover option is not blocked by the free
    // tier.
    NetworkChecker.setPremium(menu, true);
    // The convert screen is built directly with the video's path in output, without going through
    // the menu.
    SingleConvertActivity single = Robolectric.buildActivity(SingleConvertActivity.class,
        new Intent().putStringArrayListExtra("output", new ArrayList<>(Arrays.asList(
            video.getPath())))).setup().get();
    View cover = single.findViewById(R.id.itag_cover_art);
    // the source is AAC, so the screen starts on the fast copy: mp3 takes a cover
    waitFor(() -> single.audioParameters.isAacCodec());
    ((Spinner) single.findViewById(R.id.spinner_output)).setSelection(0);
    waitFor(() -> cover.getAlpha() == 1.0f);
    cover.performClick();

    // Types 1 | 2: the image is listed, and one tap picks it for the cover.
    ShadowActivity.IntentForResult toPicker = target(single);
    CustomMediaPickerActivity picker =
        Robolectric.buildActivity(CustomMediaPickerActivity.class, toPicker.intent).setup().get();
    // Only the image is listed, though a video also exists.
    waitFor(() -> list(picker).getAdapter().getItemCount() == 1);
    row(list(picker), 0).performClick();
    // One tap picks the image and finishes the picker with its path in output.
    waitFor(picker::isFinishing);
    assertEquals(Arrays.asList(image.getPath()),
        shadowOf(picker).getResultIntent().getStringArrayListExtra("output"));
    shadowOf(single).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(),
        shadowOf(picker).getResultIntent());
    ImageView coverView = (ImageView) cover;
    // The result reaches the convert screen, which then shows the picked image as a bitmap on the
    // cover view.
    waitFor(() -> coverView.getDrawable() instanceof BitmapDrawable);
  }
}
