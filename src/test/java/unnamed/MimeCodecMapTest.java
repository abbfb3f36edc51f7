/*
 * Checks that MimeCodecMap treats only the AAC type as AAC (null gives false) and that unmapped
 * types fall back to their subtype.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MimeCodecMapTest {

    @Test
    public void fastAacCopyOnlyForAacSources() {
        assertTrue(MimeCodecMap.isAac("audio/mp4a-latm"));
        assertFalse(MimeCodecMap.isAac("audio/mpeg"));
        assertFalse(MimeCodecMap.isAac(null));
    }

    @Test
    public void unmappedTypesFallBackToTheSubtype() {
        assertEquals("opus", MimeCodecMap.getAudioCodec("audio/opus"));
        assertEquals("h264", MimeCodecMap.getVideoCodec("video/avc"));
        // A type with no slash has no subtype, so the result is empty.
        assertEquals("", MimeCodecMap.getVideoCodec("video"));
    }
}
