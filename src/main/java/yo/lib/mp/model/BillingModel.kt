package yo.lib.mp.model

class BillingModel {
    val hasUserTriedIntroductorySubscription = false

    fun isUnlimitedPurchased(): Boolean = false
}
