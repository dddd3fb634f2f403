// Stand-in for the rewarded video ad service: no video is available and none rewards, unless a
// test's own call sets available / rewards.
package rewards

object RewardedAds {
    @JvmField
    var available = false
    @JvmField
    var rewards = false

    fun isAvailable() = available

    fun load() {}

    fun show(onClosed: (Boolean) -> Unit) = onClosed(rewards)
}
