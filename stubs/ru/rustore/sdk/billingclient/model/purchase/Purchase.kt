// Stand-in for the RuStore billing SDK's purchase models, which are not served here. The app
// stores PurchaseState ordinals, so the entries keep this order.
package ru.rustore.sdk.billingclient.model.purchase

enum class PurchaseState { CREATED, INVOICE_CREATED, CONFIRMED, PAID }

data class Purchase(val purchaseId: String?, val productId: String, val orderId: String?, val purchaseState: PurchaseState?)

sealed class PaymentResult {
    data class Success(val orderId: String?, val purchaseId: String, val productId: String) : PaymentResult()

    data class Cancelled(val purchaseId: String) : PaymentResult()

    data class Failure(val purchaseId: String?) : PaymentResult()
}
