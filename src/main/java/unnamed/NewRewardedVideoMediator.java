/*
 * Adds no behavior of its own; the constructor only hands the context to RewardedVideoMediator.
 */
package unnamed;

import android.content.Context;

class NewRewardedVideoMediator extends RewardedVideoMediator {

    NewRewardedVideoMediator(Context context) {
        super(context);
    }
}
