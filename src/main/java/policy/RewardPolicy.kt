package policy

import rewards.RewardedAds
import yo.lib.mp.model.YoModel

object RewardPolicy {
    /** A free licence watches a rewarded video before a photo landscape, when one can be shown. */
    @JvmStatic
    fun isRewardRequired() = YoModel.licenseManager.isFree && YoModel.isAdsAvailable && RewardedAds.isAvailable()
}
