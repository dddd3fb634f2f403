package yo.lib.mp.model

import androidx.activity.ComponentActivity
import billing.rustore.RustoreBillingManager
import md.BillingManager
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState

/**
 * The store's billing manager, made once. The licence is unlimited only while a purchase record of
 * the unlimited product is paid or confirmed (records keep the PurchaseState ordinal).
 */
class BillingModel {
    val manager: BillingManager = RustoreBillingManager()

    /** A purchase record of a product other than the unlimited one is a subscription. */
    val hasUserTriedIntroductorySubscription: Boolean
        get() = manager.supportsSubscriptions() && manager.getPurchaseRecords().any { it.productId != UNLIMITED_PRODUCT_ID }

    fun requestPurchases() = manager.requestPurchases(true)

    fun isUnlimitedPurchased(): Boolean = manager.getPurchaseRecords().any {
        it.productId == UNLIMITED_PRODUCT_ID && it.purchaseState in PAID_STATES
    }

    /** Drops the unlimited purchase records kept here, until the next load: the licence turns free. */
    fun discardUnlimited() {
        (manager.getPurchaseRecords() as MutableList).removeAll { it.productId == UNLIMITED_PRODUCT_ID }
        manager.getChangeEvent().dispatch(null)
    }

    /** Starts the purchase of the unlimited product. */
    fun purchaseUnlimited(activity: ComponentActivity) {
        manager.purchaseProduct2(activity, PURCHASE_REQUEST_CODE, UNLIMITED_PRODUCT_ID, null, "inapp")
    }

    companion object {
        const val UNLIMITED_PRODUCT_ID = "unlimited"
        private const val PURCHASE_REQUEST_CODE = 21
        private val PAID_STATES = listOf(PurchaseState.PAID.ordinal, PurchaseState.CONFIRMED.ordinal)
    }
}
