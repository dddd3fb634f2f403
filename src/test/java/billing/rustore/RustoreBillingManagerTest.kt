/*
 * Robolectric tests of the RuStore billing path against BillingStore. They cover what loading
 * purchases does to each purchase state and to the unlimited licence, SKU detail requests that
 * overlap, an unlimited purchase that gets cancelled, and the payment return link reaching billing
 * both at launch and while running.
 */
package billing.rustore

import android.content.Intent
import android.net.Uri
import android.os.Looper
import ru.rustore.sdk.billingclient.BillingStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState.CONFIRMED
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState.CREATED
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState.INVOICE_CREATED
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState.PAID
import yo.activity.MainActivity
import yo.lib.mp.model.BillingModel.Companion.UNLIMITED_PRODUCT_ID
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class RustoreBillingManagerTest {
    /**
     * Both are global objects shared by every test here.
     */
    private val billing = YoModel.billingModel
    private val store = BillingStore.purchases

    /**
     * requestPurchases completes through main-looper work, so the looper is idled before
     * asserting.
     */
    private fun load() {
        billing.requestPurchases()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun reported(text: String) = ShadowLog.getLogsForTag("Logger").any { text in it.msg }

    /**
     * Empties the store and reloads, so no licence state carries into the next test.
     */
    @After
    fun clear() {
        store.clear()
        BillingStore.products.clear()
        load()
    }

    @Test
    fun loadDeletesUnfinishedConfirmsPaidAndLicencesOnlyPaidUnlimited() {
        // Covers created and invoice-created unlimited purchases, paid and confirmed purchases of
        // another product, and one purchase with no ids.
        store += listOf(Purchase("p1", UNLIMITED_PRODUCT_ID, "o1", CREATED), Purchase("p2", UNLIMITED_PRODUCT_ID, "o2", INVOICE_CREATED),
            Purchase("p3", "other", "o3", PAID), Purchase("p4", "other", "o4", CONFIRMED), Purchase(null, UNLIMITED_PRODUCT_ID, null, CREATED))
        load()
        // Unfinished purchases with an id are deleted, the paid one is confirmed, and the id-less
        // one stays, since deleting it needs an id.
        assertEquals(listOf("p3" to CONFIRMED, "p4" to CONFIRMED, null to CREATED), store.map { it.purchaseId to it.purchaseState })
        // Skipping that deletion is logged.
        assertTrue(reported("delete, purchaseId missing"))
        // Purchase records hold their state as an ordinal.
        assertEquals(listOf(CONFIRMED.ordinal, CONFIRMED.ordinal), billing.manager.getPurchaseRecords().map { it.purchaseState })
        // Neither confirmed purchase is the unlimited product, so there is no licence.
        assertFalse(YoModel.licenseManager.isUnlimited)

        // A paid unlimited purchase is confirmed on load and grants the licence.
        store += Purchase("p5", UNLIMITED_PRODUCT_ID, "o5", PAID)
        load()
        assertEquals(CONFIRMED, store.last().purchaseState)
        assertTrue(YoModel.licenseManager.isUnlimited)
    }

    @Test
    fun skuDetailsRequestedTwiceAreNotDuplicated() {
        BillingStore.products += listOf(Product(UNLIMITED_PRODUCT_ID), Product("other"))
        // The second request overlaps the first on UNLIMITED_PRODUCT_ID, which must still appear
        // once, with first-seen order kept.
        billing.manager.createSkuDetailsTask(false, arrayListOf(UNLIMITED_PRODUCT_ID)).start()
        billing.manager.createSkuDetailsTask(false, arrayListOf(UNLIMITED_PRODUCT_ID, "other")).start()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(UNLIMITED_PRODUCT_ID, "other"), billing.manager.getSkuDetails().map { it.getSku() })
    }

    @Test
    fun unlimitedPurchaseIsCancelledAndItsPurchaseDeleted() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The payment ends cancelled; the purchase created for it is deleted and no licence is
        // granted.
        billing.purchaseUnlimited(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("App").any { "Payment cancelled" in it.msg })
        assertTrue(store.isEmpty())
        assertFalse(YoModel.licenseManager.isUnlimited)
    }

    @Test
    fun paymentReturnLinkOpensMainActivityAndReachesBillingAtStartAndWhileRunning() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("app.example://payment?n=1"))
        val app = RuntimeEnvironment.getApplication()
        // The link's scheme must resolve to MainActivity.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // n=1 arrives with the launch intent and n=2 through newIntent, and both are logged as
        // onNewIntent.
        val controller = Robolectric.buildActivity(MainActivity::class.java, link).setup()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("app.example://payment?n=2")))
        val received = ShadowLog.getLogsForTag("RuStoreBilling").map { it.msg }
        assertTrue(received.containsAll(listOf("onNewIntent app.example://payment?n=1", "onNewIntent app.example://payment?n=2")))
    }
}
