/*
 * Null-safe list membership: a null list counts as not containing the network.
 */
package unnamed;

import com.android.appsupport.internal.ads.AdNetwork;

import java.util.List;

public class AdPriorityUtils {

    public static boolean contains(List<AdNetwork> networks, AdNetwork network) {
        return networks != null && networks.contains(network);
    }
}
