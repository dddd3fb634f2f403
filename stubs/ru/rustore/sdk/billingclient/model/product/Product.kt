// Stand-in for the RuStore billing SDK's product, which is not served here.
package ru.rustore.sdk.billingclient.model.product

data class Product(val productId: String)
