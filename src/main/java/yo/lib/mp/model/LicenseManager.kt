package yo.lib.mp.model

/**
 * Free until the billing records show a paid or confirmed purchase of the unlimited product.
 */
class LicenseManager {
    val isUnlimited: Boolean
        get() = YoModel.billingModel.isUnlimitedPurchased()

    val isFree: Boolean
        get() = !isUnlimited

    /** No trial is offered by this app. */
    val isTrial = false

    val canUnlockForPeople = false

    val isSaleMode: Boolean
        get() = YoModel.remoteConfig.getBoolean("sale_mode")

    val discountPercent: Int
        get() = YoModel.remoteConfig.getString("discount_percent")?.toIntOrNull() ?: 0
}
