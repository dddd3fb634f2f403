// Stand-in for the RuStore billing client and the store's side of it, which are not served here.
// BillingStore holds the store's purchases and products: empty unless a test's own call puts some
// in. No payment can be made here, so a purchase is created and its payment cancelled.
package ru.rustore.sdk.billingclient

import android.content.Intent
import com.sdkit.paylib.paylibpayment.api.domain.entity.error.PayLibBackendFailure
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger
import ru.rustore.sdk.core.tasks.Task
import java.util.UUID

object BillingStore {
    val purchases = ArrayList<Purchase>()
    val products = ArrayList<Product>()
}

class RuStoreBillingClient(private val logger: ExternalPaymentLogger, private val debugLogs: Boolean) {
    val purchases = PurchasesUseCase()
    val products = ProductsUseCase()

    /** Handles the deep link the payment screen returns to the app. */
    fun onNewIntent(intent: Intent?) {
        if (debugLogs) logger.i(null) { "onNewIntent ${intent?.data}" }
    }

    inner class PurchasesUseCase {
        fun purchaseProduct(productId: String, orderId: String?, quantity: Int?, developerPayload: String?): Task<PaymentResult> {
            val purchaseId = UUID.randomUUID().toString()
            BillingStore.purchases.add(Purchase(purchaseId, productId, orderId, PurchaseState.CREATED))
            if (debugLogs) logger.i(null) { "payment of $productId cancelled" }
            return Task.success(PaymentResult.Cancelled(purchaseId))
        }

        fun getPurchases(): Task<List<Purchase>> = Task.success(BillingStore.purchases.toList())

        fun deletePurchase(purchaseId: String): Task<Unit> =
            if (BillingStore.purchases.removeAll { it.purchaseId == purchaseId }) Task.success(Unit) else notFound(purchaseId)

        fun confirmPurchase(purchaseId: String, developerPayload: String?): Task<Unit> {
            val i = BillingStore.purchases.indexOfFirst { it.purchaseId == purchaseId && it.purchaseState == PurchaseState.PAID }
            if (i == -1) return notFound(purchaseId)
            BillingStore.purchases[i] = BillingStore.purchases[i].copy(purchaseState = PurchaseState.CONFIRMED)
            return Task.success(Unit)
        }

        private fun notFound(purchaseId: String) = Task.failure<Unit>(PayLibBackendFailure("Purchase $purchaseId not found"))
    }

    class ProductsUseCase {
        fun getProducts(productIds: List<String>): Task<List<Product>> = Task.success(BillingStore.products.filter { it.productId in productIds })
    }
}
