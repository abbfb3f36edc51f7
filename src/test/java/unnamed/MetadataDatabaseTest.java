package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.landaria.videoeditor.videotomp3.MediaFixtures;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;

import java.io.File;
import java.util.Collections;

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

        AudioParameters row = db.getAudio(file.getPath());
        assertEquals(file.getName(), row.getFileName());
        assertEquals("Rock 'n' roll", row.getTitle());

        // renamed on disk: the row moves to the new path (update takes a list of subclasses)
        File renamed = new File(tmp.getRoot(), "it's new.mp3");
        assertTrue(file.renameTo(renamed));
        p.setFilePath(renamed.getPath());
        assertTrue(db.updateAudios(Collections.singletonList(file.getPath()), Collections.singletonList(p)));
        assertEquals(3000, db.getAudio(renamed.getPath()).getDuration());

        assertTrue(db.remove(renamed.getPath()));
        assertNull(db.getAudio(renamed.getPath()));
    }
}
