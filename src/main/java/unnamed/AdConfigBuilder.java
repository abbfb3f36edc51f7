package unnamed;

/**
 * A display config that also chooses the Appnext native layout: its custom Appnext layout, when
 * set, replaces the library's.
 */
public class AdConfigBuilder extends AdDisplayConfig {

    int computeSize(int res1, int res2) {
        return appnextLayout;
    }
}
