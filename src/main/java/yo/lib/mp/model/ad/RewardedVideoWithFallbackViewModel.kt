/*
 * Provides a static hook that asks the rewarded ads to start loading.
 */
package yo.lib.mp.model.ad

import rewards.RewardedAds

class RewardedVideoWithFallbackViewModel {
    companion object {
        fun requestAdOwnersToLoad() = RewardedAds.load()
    }
}
