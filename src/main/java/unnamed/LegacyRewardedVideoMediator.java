/*
 * Adds nothing to RewardedVideoMediator; its constructor only passes the context up.
 */
package unnamed;

import android.content.Context;

class LegacyRewardedVideoMediator extends RewardedVideoMediator {

    LegacyRewardedVideoMediator(Context context) {
        super(context);
    }
}
