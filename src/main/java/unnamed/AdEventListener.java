/*
 * Base listener with empty callbacks, so subclasses override only the events they need.
 */
package unnamed;

public class AdEventListener {
    public void onError(String error) {
    }

    public void onLoaded(String placement) {
    }

    public void onClicked() {
    }

    public void onClosed() {
    }

    public void onOpened() {
    }
}
