// Stand-in for the payment library's backend failure, which is not served here; c() is the
// store's error message.
package com.sdkit.paylib.paylibpayment.api.domain.entity.error

class PayLibBackendFailure(private val errorMessage: String?) : Exception(errorMessage) {
    fun c(): String? = errorMessage
}
