package rewards

/** Shows a rewarded video; onRewarded when watched to the end, onDismissed when it closes. */
class RewardController {
    @JvmField
    var onDismissed: (() -> Unit)? = null
    @JvmField
    var onRewarded: ((Boolean) -> Unit)? = null

    fun start() {
        RewardedAds.show { rewarded ->
            if (rewarded) {
                rewardGranted = true
                onRewarded?.invoke(false)
            }
            onDismissed?.invoke()
        }
    }

    fun dispose() {
        onDismissed = null
        onRewarded = null
    }

    companion object {
        private var rewardGranted = false

        /** Whether a reward was earned since the last call. */
        fun consumeReward(): Boolean = rewardGranted.also { rewardGranted = false }
    }
}
