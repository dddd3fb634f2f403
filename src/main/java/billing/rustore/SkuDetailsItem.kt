/*
 * Adapts a RuStore billing product to SkuDetails, using its productId as the SKU.
 */
package billing.rustore

import ke.SkuDetails
import ru.rustore.sdk.billingclient.model.product.Product

class SkuDetailsItem(private val product: Product) : SkuDetails {
    override fun getSku(): String = product.productId
}
