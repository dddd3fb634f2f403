// Stand-in for the RuStore billing SDK's logger interface, which is not served here.
package ru.rustore.sdk.billingclient.provider.logger

interface ExternalPaymentLogger {
    fun v(tr: Throwable?, msg: () -> String)

    fun e(tr: Throwable?, msg: () -> String)

    fun d(tr: Throwable?, msg: () -> String)

    fun i(tr: Throwable?, msg: () -> String)
}
