package ke

/** A product the store offers. */
interface SkuDetails {
    fun getSku(): String
}
