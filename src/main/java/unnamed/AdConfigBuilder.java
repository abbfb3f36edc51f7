package unnamed;

/**
 * A display config that also chooses the Appnext native layout: its custom Appnext layout, when
 * set, replaces the library's.
 */
public class AdConfigBuilder extends AdDisplayConfig {

    int chooseLayout(int layout, int horizontalLayout) {
        return appnextLayout;
    }
}
