package unnamed;

/**
 * Empty items representing camera item
 */

public class CameraMediaItem extends MediaItem{

    public CameraMediaItem() {
        // Every camera item gets the same fixed id, so all of them are equal to each other,
        // because MediaItem compares ids only.
        super(123456789, "/storage/emulated/0/Camera/DCDIM");
    }
}
