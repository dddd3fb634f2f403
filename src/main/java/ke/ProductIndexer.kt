package ke

object ProductIndexer {
    /** The index of the product with this sku, or -1. */
    fun indexOf(items: List<SkuDetails>, sku: String): Int = items.indexOfFirst { it.getSku() == sku }
}
