// Stand-in for the RuStore billing client factory, which is not served here.
package ru.rustore.sdk.billingclient

import android.content.Context
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger

object RuStoreBillingClientFactory {
    fun create(context: Context, consoleApplicationId: String, deeplinkScheme: String,
               externalPaymentLoggerFactory: (String) -> ExternalPaymentLogger, debugLogs: Boolean): RuStoreBillingClient =
        RuStoreBillingClient(externalPaymentLoggerFactory("RuStoreBilling"), debugLogs)
}
