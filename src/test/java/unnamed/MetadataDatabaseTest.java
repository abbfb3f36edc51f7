/*
 * Checks MetadataDatabase, the singleton cache of audio and video parameters keyed by file path.
 * The tests cover saving, reading, moving a row to a new path, removing it, filtering by a list of
 * paths, and opening an existing database file that has a higher version.
 * MediaFixtures.resetSingletons runs first in each test, so getInstance builds a new instance for
 * that test's application. Files come from a temporary folder, and the apostrophes in names and
 * titles check that paths and tags survive SQL quoting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetadataDatabaseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pathsAndTagsWithQuotesAreFoundAgain() throws Exception {
        MediaFixtures.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        MetadataDatabase db = MetadataDatabase.getInstance(app);
        File file = tmp.newFile("it's.mp3");
        AudioParameters p = new AudioParameters();
        p.configure(file.getPath(), file.getName(), "mp3", "128kbps", "44100Hz", 3000, 10, true, false);
        p.setTitle("Rock 'n' roll");
        db.saveAll(Collections.singletonList(p));

        // The row is found again by its path, and both the file name and the quoted title come
        // back unchanged.
        AudioParameters row = db.getAudio(file.getPath());
        assertEquals(file.getName(), row.getFileName());
        assertEquals("Rock 'n' roll", row.getTitle());

        // renamed on disk: the row moves to the new path (update takes a list of subclasses)
        File renamed = new File(tmp.getRoot(), "it's new.mp3");
        assertTrue(file.renameTo(renamed));
        p.setFilePath(renamed.getPath());
        // updateAudios takes the old paths and the new parameters as parallel lists and returns
        // true once the row has moved; the duration of 3000 set by configure is then read at the
        // new path.
        assertTrue(db.updateAudios(Collections.singletonList(file.getPath()), Collections.singletonList(p)));
        assertEquals(3000, db.getAudio(renamed.getPath()).getDuration());

        // Removing by path returns true, and after that the path yields no row.
        assertTrue(db.remove(renamed.getPath()));
        assertNull(db.getAudio(renamed.getPath()));
    }

    @Test
    public void onlyTheListedPathsAreReturned() throws Exception {
        MediaFixtures.resetSingletons();
        MetadataDatabase db = MetadataDatabase.getInstance(RuntimeEnvironment.getApplication());
        List<AudioParameters> audios = new ArrayList<>();
        List<VideoParameters> videos = new ArrayList<>();
        // Two audio files and two video files are cached, with lastModified 2000 for index 0 and
        // 1999 for index 1.
        for (int i = 0; i < 2; i++) {
            File audio = tmp.newFile(i + ".mp3");
            File video = tmp.newFile(i + ".mp4");
            AudioParameters a = new AudioParameters();
            a.configure(audio.getPath(), audio.getName(), "mp3", "128kbps", "44100Hz", 3000, 10, true, false);
            a.setLastModified(2000 - i);
            audios.add(a);
            VideoParameters v = new VideoParameters();
            v.configure(video.getPath(), video.getName(), "mp4", "", "", 3000, 10, true, false);
            v.setLastModified(2000 - i);
            videos.add(v);
        }
        db.saveAll(audios);
        db.insertVideos(videos);

        // the newest file is asked for; the older cached one is not
        List<String> listed = new ArrayList<>(Collections.singletonList(audios.get(0).getFilePath()));
        // Two audio rows exist, but asking with one listed path returns only that row; the same
        // holds for videos.
        assertEquals(1, db.getAudios(listed, null).size());
        listed = new ArrayList<>(Collections.singletonList(videos.get(0).getFilePath()));
        assertEquals(1, db.getVideos(listed, null).size());
    }

    @Test
    public void theDatabaseOfANewerAppVersionOpens() throws Exception {
        MediaFixtures.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // left by a newer version of the app before this one was installed
        File path = app.getDatabasePath("itag_metadata.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Version 3 is what marks the file as newer; getInstance must open it anyway, and the save
        // and read that follow must both succeed.
        newer.setVersion(3);
        newer.close();

        File file = tmp.newFile("a.mp3");
        AudioParameters p = new AudioParameters();
        p.configure(file.getPath(), file.getName(), "mp3", "128kbps", "44100Hz", 3000, 10, true, false);
        MetadataDatabase.getInstance(app).saveAll(Collections.singletonList(p));
        assertEquals(3000, MetadataDatabase.getInstance(app).getAudio(file.getPath()).getDuration());
    }
}
