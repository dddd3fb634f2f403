/*
 * Implements BillingManager on top of the RuStore billing client. Purchasing, product lookup,
 * loading, confirming and deleting purchases each run as a Task2 subclass whose doStart issues one
 * SDK call. SDK listeners do not finish tasks directly. Instead they post small callback objects
 * through threadController, and those callbacks update the manager's shared lists, dispatch
 * changeEvent and call done or errorFinish. purchaseRecords is rebuilt by LoadPurchasesTask and
 * appended to by a successful purchase, while skuDetails is upserted by RequestSkuDetailsTask.
 */
package billing.rustore

import android.content.Intent
import android.util.Log

import androidx.activity.ComponentActivity

import com.sdkit.paylib.paylibpayment.api.domain.entity.error.PayLibBackendFailure

import core.AppLog
import core.AppServices

import ke.ProductIndexer
import ke.PurchaseRecord

import md.BillingManager

import errorreport.ErrorReporter

import rs.lib.mp.RsError
import rs.lib.mp.event.Signal
import rs.lib.mp.task.Task2
import rs.lib.mp.task.TaskEvent

import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger

import yo.host.billing.RustoreError

import java.util.ArrayList
import java.util.UUID

class RustoreBillingManager : BillingManager {
    /**
     * Holds paid and confirmed purchases as PurchaseRecord objects. LoadPurchasesSuccessCallback
     * clears and refills it, and a successful PurchaseProductTask appends one record with state
     * -1.
     */
    private val purchaseRecords = mutableListOf<PurchaseRecord>()
    /**
     * Product details keyed by sku. Entries are replaced in place or appended, and nothing here
     * removes them.
     */
    private val skuDetails = mutableListOf<SkuDetailsItem>()
    /**
     * Dispatched with null whenever purchaseRecords changes, always after the list has already
     * been updated.
     */
    private val changeEvent = Signal()
    private val billingClient: RuStoreBillingClient

    init {
        val context = AppServices.getContext()
        // The client is created once per manager, with SDK debug logs on and a factory that gives
        // each SDK log tag its own LogcatLogger.
        billingClient = RuStoreBillingClientFactory.create(
            context,
            "YOUR_CONSOLE_APP_ID",
            "app.example",
            externalPaymentLoggerFactory = {
                    tag -> LogcatLogger(tag)
            },
            debugLogs = true,
        )
    }

    /**
     * Returns the backing list, not a copy, so a caller holding it sees later clears and
     * additions.
     */
    override fun getPurchaseRecords(): List<PurchaseRecord> = purchaseRecords

    /**
     * isInSetup is ignored. Each call starts a fresh LoadPurchasesTask, so calls made while one is
     * running overlap rather than merge.
     */
    override fun requestPurchases(isInSetup: Boolean) {
        AppLog.i("RustoreBillingManager.requestPurchases()")
        LoadPurchasesTask().start()
    }

    /**
     * Prices are not served from here; the result is always null whatever skuId is.
     */
    override fun getSkuPrice(skuId: String): String? = null

    override fun getChangeEvent(): Signal {
        return changeEvent
    }

    /**
     * Forwards each SDK log level to the Log method of the same letter. msg is evaluated on every
     * call, whatever the logcat level.
     */
    class LogcatLogger(
        private val tag: String,
    ) : ExternalPaymentLogger {
        override fun v(tr: Throwable?, msg: () -> String) {
            Log.v(tag, msg(), tr)
        }

        override fun e(tr: Throwable?, msg: () -> String) {
            Log.e(tag, msg(), tr)
        }

        override fun d(tr: Throwable?, msg: () -> String) {
            Log.d(tag, msg(), tr)
        }

        override fun i(tr: Throwable?, msg: () -> String) {
            Log.i(tag, msg(), tr)
        }
    }

    companion object {
        private val errorMapper = ErrorMapper
    }

    private object ErrorMapper {
        /**
         * Builds the RustoreError that most tasks report on failure. For a PayLibBackendFailure
         * the message is its c() result. Otherwise, or when that is null, the cause's message is
         * used, which may also be null.
         */
        fun map(throwable: Throwable): RustoreError {
            val message = (throwable as? PayLibBackendFailure)?.c()
                ?: throwable.cause?.message
            return RustoreError(throwable as Exception, message)
        }
    }

    /**
     * The callback classes below are posted through threadController by SDK listeners, so done,
     * errorFinish and list updates run from threadController rather than inside the listener. This
     * one only completes the purchase task, since the record was already added by the listener.
     */
    private class PurchaseSuccessCallback(
        private val task: PurchaseProductTask,
    ) : () -> Unit {
        override fun invoke() {
            task.done()
        }
    }

    private class PurchaseErrorCallback(
        private val task: PurchaseProductTask,
        private val throwable: Throwable,
    ) : () -> Unit {
        override fun invoke() {
            task.errorFinish(errorMapper.map(throwable))
        }
    }

    private class SkuDetailsSuccessCallback(
        private val products: List<Product>,
        private val task: RequestSkuDetailsTask,
    ) : () -> Unit {
        /**
         * Upserts each returned product by sku. With skuDetails [a, b] and products [b2, c], where
         * b2 has the sku of b, the list becomes [a, b2, c], so repeated requests add no duplicate
         * sku.
         */
        override fun invoke() {
            products.forEach { product ->
                val details = SkuDetailsItem(product)
                val sku = details.getSku()
                val index = ProductIndexer.indexOf(task.service.skuDetails, sku)
                if (index != -1) {
                    task.service.skuDetails[index] = details
                } else {
                    task.service.skuDetails.add(details)
                }
            }
            AppLog.i("RequestSkuDetailsTask.onSuccess()")
            task.done()
        }
    }

    private class SkuDetailsFailureCallback(
        private val task: RequestSkuDetailsTask,
        private val throwable: Throwable,
    ) : () -> Unit {
        override fun invoke() {
            task.errorFinish(errorMapper.map(throwable))
        }
    }

    private class LoadPurchasesFailureCallback(
        private val task: LoadPurchasesTask,
        private val throwable: Throwable,
    ) : () -> Unit {
        override fun invoke() {
            task.errorFinish(errorMapper.map(throwable))
        }
    }

    private class LoadPurchasesSuccessCallback(
        private val manager: RustoreBillingManager,
        private val paidPurchases: List<Purchase>,
        private val task: LoadPurchasesTask,
    ) : () -> Unit {
        override fun invoke() {
            // Clearing first makes the list mirror the latest server result, dropping records
            // added by earlier purchases that the server no longer reports as paid or confirmed.
            manager.purchaseRecords.clear()
            paidPurchases.forEach { purchase ->
                val record = PurchaseRecord()
                // Every kept purchase must have an orderId. checkNotNull throws
                // IllegalStateException when it is null, before changeEvent or done are reached.
                record.setOrderId(checkNotNull(purchase.orderId))
                record.setProductId(purchase.productId)
                record.setPurchaseId(purchase.purchaseId)
                // A null state is stored as -1, the same value a fresh successful purchase gets.
                record.setPurchaseState(purchase.purchaseState?.ordinal ?: -1)
                manager.purchaseRecords.add(record)
            }
            manager.changeEvent.dispatch(null)
            task.done()
        }
    }

    /**
     * Failed and cancelled payments finish with the RsError built in the listener, not with a
     * mapped throwable.
     */
    private class PurchaseFailedCallback(
        private val task: PurchaseProductTask,
        private val error: RsError,
    ) : () -> Unit {
        override fun invoke() {
            task.errorFinish(error)
        }
    }

    private class PurchaseCancelledCallback(
        private val task: PurchaseProductTask,
        private val error: RsError,
    ) : () -> Unit {
        override fun invoke() {
            task.errorFinish(error)
        }
    }

    private class DeleteSuccessCallback(
        private val task: DeletePurchaseTask,
    ) : () -> Unit {
        override fun invoke() {
            // The delete task is started without anyone waiting on it, so this log line is where
            // its outcome shows.
            AppLog.i("Purchase ${task.purchaseId} cancelled successfully")
            task.done()
        }
    }

    private class DeleteFailureCallback(
        private val task: DeletePurchaseTask,
        private val throwable: Throwable,
    ) : () -> Unit {
        override fun invoke() {
            task.errorFinish(errorMapper.map(throwable))
        }
    }

    private class ConfirmSuccessCallback(
        private val manager: RustoreBillingManager,
        private val task: ConfirmPurchaseTask,
    ) : () -> Unit {
        override fun invoke() {
            // A new load is started to refresh purchaseRecords after confirmation. The confirm
            // task finishes without waiting for that load.
            manager.requestPurchases(isInSetup = false)
            task.done()
        }
    }

    private class ConfirmFailureCallback(
        private val task: ConfirmPurchaseTask,
        private val throwable: Throwable,
    ) : () -> Unit {
        override fun invoke() {
            task.errorFinish(errorMapper.map(throwable))
        }
    }

    override fun getSkuDetails(): List<SkuDetailsItem> {
        return this.skuDetails
    }

    /**
     * isInSetup is ignored and productIds go unchanged to getProducts. The returned task must be
     * started by the caller.
     */
    override fun createSkuDetailsTask(isInSetup: Boolean, productIds: ArrayList<String>): Task2 {
        return RequestSkuDetailsTask(this, productIds)
    }

    /**
     * Intents from onResume are not handled; only onNewIntent reaches the client.
     */
    override fun onResumeIntent(intent: Intent?) {
    }

    override fun supportsSubscriptions(): Boolean {
        return false
    }

    override fun onNewIntent(intent: Intent) {
        AppLog.i("RuStoreBillingManager.onNewIntent(intent)")
        // Hands every incoming intent straight to the RuStore client.
        billingClient.onNewIntent(intent)
    }

    /**
     * Only skuId is used, and it is passed to the SDK as the product id. activity, requestCode,
     * productId and billingType are ignored.
     */
    override fun purchaseProduct2(activity: ComponentActivity, requestCode: Int, skuId: String, productId: String?, billingType: String) {
        PurchaseProductTask(skuId).start()
    }

    /**
     * Always empty; product data is read through getSkuDetails.
     */
    override fun getAvailableProducts(): List<SkuDetailsItem> {
        return emptyList()
    }

    private inner class PurchaseProductTask(
        private val productId: String,
    ) : Task2() {
        /**
         * A fresh UUID per task, sent with the purchase request and logged with its result so the
         * log lines of one attempt can be matched.
         */
        private val pendingOrderId: String = UUID.randomUUID().toString()

        override fun doStart() {
            try {
                AppLog.i("PurchaseProductTask, purchaseProduct(), pendingOrderId=${pendingOrderId}")
                // Requests quantity 1 with a "{}" payload string. Each outcome, including a
                // synchronous exception, ends the task with done or errorFinish through
                // threadController.
                billingClient.purchases.purchaseProduct(productId, pendingOrderId, 1, "{}")
                    .addOnSuccessListener({ result: PaymentResult ->
                        AppLog.i("PurchaseProductTask.onSuccess() result=${result.toString()}, pendingOrderId=${this@PurchaseProductTask.pendingOrderId}")
                        when (result) {
                            is PaymentResult.Cancelled -> {
                                // The cancelled purchase is deleted by a separate task that is not
                                // awaited, and this task finishes with an error at once.
                                val purchaseId = result.purchaseId
                                AppLog.i("Payment cancelled. Before DeletePurchaseTask()")
                                DeletePurchaseTask(purchaseId).start()
                                val trace = RsError("error", "Payment cancelled")
                                threadController.post(PurchaseCancelledCallback(this@PurchaseProductTask, trace))
                            }

                            is PaymentResult.Failure -> {
                                val purchaseId = result.purchaseId
                                AppLog.i("Payment failure. Before DeletePurchaseTask()")
                                // A failed payment may carry no purchaseId. In that case nothing
                                // is deleted and only the error is reported.
                                if (purchaseId != null) {
                                    DeletePurchaseTask(purchaseId).start()
                                }
                                val trace = RsError("error", "Payment failure")
                                threadController.post(PurchaseFailedCallback(this@PurchaseProductTask, trace))
                            }

                            is PaymentResult.Success -> {
                                // The record is added and changeEvent dispatched directly in the
                                // listener, before done is posted. Its state is -1 until the next
                                // load replaces the whole list.
                                val record = PurchaseRecord()
                                record.setOrderId(checkNotNull(result.orderId))
                                record.setProductId(result.productId)
                                record.setPurchaseId(result.purchaseId)
                                record.setPurchaseState(-1)
                                purchaseRecords.add(record)
                                changeEvent.dispatch(null)
                                threadController.post(PurchaseSuccessCallback(this@PurchaseProductTask))
                            }

                            else -> {
                                throw IllegalStateException("Unexpected result=" + result)
                            }
                        }
                    })
                    .addOnFailureListener({ throwable: Throwable ->
                        AppLog.i("PurchaseProductTask.onFailure()")
                        threadController.post(PurchaseErrorCallback(this@PurchaseProductTask, throwable))
                    })
            } catch (e: Exception) {
                // Exceptions thrown while building the request are posted too, so the task still
                // ends through errorFinish like an asynchronous failure.
                threadController.post {
                    errorFinish(errorMapper.map(e))
                }
            }
        }

        override fun doFinish(e: TaskEvent) {
            super.doFinish(e)
        }
    }

    /**
     * Not an inner class, so it reaches the client and skuDetails through service.
     */
    private class RequestSkuDetailsTask(
        val service: RustoreBillingManager,
        private val skuList: ArrayList<String>,
    ) : Task2()  {
        override fun doStart() {
            try {
                service.billingClient.products.getProducts(skuList)
                    .addOnSuccessListener({ products: List<Product> ->
                        threadController.post(SkuDetailsSuccessCallback(products, this))
                    })
                    .addOnFailureListener({ throwable: Throwable ->
                        AppLog.i("RequestSkuDetailsTask.onFailure(), it=" + throwable)
                        threadController.post(SkuDetailsFailureCallback(this@RequestSkuDetailsTask, throwable))
                    })
            } catch (e: Exception) {
                AppLog.i("RequestSkuDetailsTask.crash, e=" + e)
                threadController.post {
                    errorFinish(errorMapper.map(e))
                }
            }
        }

        /**
         * Left empty, so finishing runs no extra work for this task.
         */
        override fun doFinish(e: TaskEvent) {
        }
    }

    // Deletes unfinished purchases, confirms paid ones and keeps the paid and confirmed ones.
    inner class LoadPurchasesTask : Task2() {
        /**
         * Posts the success callback once every purchase has been sorted, but the delete and
         * confirm tasks it starts are not awaited. Example: [CREATED x, INVOICE_CREATED w, PAID y,
         * CONFIRMED z] deletes x and w, confirms y, and keeps y and z. States outside these are
         * dropped without action.
         */
        override fun doStart() {
            try {
                billingClient.purchases.getPurchases()
                    .addOnSuccessListener({ purchases: List<Purchase> ->
                        val paidPurchases = mutableListOf<Purchase>()
                        for (purchase in purchases) {
                            AppLog.i("purchases, purchaseState=" + purchase.purchaseState.toString() + ", productId=" + purchase.productId)
                            when (purchase.purchaseState) {
                                PurchaseState.CREATED,
                                PurchaseState.INVOICE_CREATED -> {
                                    val purchaseId = purchase.purchaseId
                                    // Without a purchaseId nothing can be deleted, so the problem
                                    // is reported and the loop moves on to the next purchase.
                                    if (purchaseId == null) {
                                        ErrorReporter.report(IllegalStateException("delete, purchaseId missing"))
                                        continue
                                    } else {
                                        AppLog.i("Before DeletePurchaseTask(), 4")
                                        DeletePurchaseTask(purchaseId).start()
                                    }
                                }

                                PurchaseState.PAID -> {
                                    val purchaseId = purchase.purchaseId
                                    if (purchaseId == null) {
                                        ErrorReporter.report(IllegalStateException("confirm, purchaseId missing"))
                                        // continue also skips the paid-list check below, so a PAID
                                        // purchase without a purchaseId is left out of
                                        // purchaseRecords.
                                        continue
                                    } else {
                                        AppLog.i("Before ConfirmPurchaseTask(), 1")
                                        ConfirmPurchaseTask(purchaseId).start()
                                    }
                                }

                                else -> Unit
                            }
                            // PAID purchases are kept even though their confirmation has only just
                            // been started.
                            if (purchase.purchaseState == PurchaseState.PAID || purchase.purchaseState == PurchaseState.CONFIRMED) {
                                paidPurchases.add(purchase)
                            }
                        }
                        threadController.post(LoadPurchasesSuccessCallback(this@RustoreBillingManager, paidPurchases, this))
                    })
                    .addOnFailureListener({ throwable: Throwable ->
                        threadController.post(LoadPurchasesFailureCallback(this, throwable))
                    })
            } catch (e: Exception) {
                threadController.post {
                    errorFinish(errorMapper.map(e))
                }
            }
        }

        override fun doFinish(e: TaskEvent) {
        }
    }

    /**
     * purchaseId is public so DeleteSuccessCallback can log it.
     */
    inner class DeletePurchaseTask(
        val purchaseId: String,
    ) : Task2() {
        override fun doStart() {
            try {
                billingClient.purchases.deletePurchase(purchaseId)
                    .addOnSuccessListener({ _: Unit ->
                        threadController.post(DeleteSuccessCallback(this))
                    })
                    .addOnFailureListener({ throwable: Throwable ->
                        threadController.post(DeleteFailureCallback(this, throwable))
                    })
            } catch (e: Exception) {
                // Unlike errorMapper, a failure that is not a PayLibBackendFailure gets a null
                // message here rather than its cause's message.
                val messageValue = (e as? PayLibBackendFailure)?.c()
                threadController.post {
                    errorFinish(RustoreError(e, messageValue))
                }
            }
        }

        override fun doFinish(e: TaskEvent) {
        }
    }

    /**
     * Started once for each PAID purchase found by LoadPurchasesTask. Its success callback
     * triggers another load.
     */
    private inner class ConfirmPurchaseTask(
        private val purchaseId: String,
    ) : Task2() {
        override fun doStart() {
            try {
                billingClient.purchases.confirmPurchase(purchaseId, null)
                    .addOnSuccessListener({ _: Unit ->
                        threadController.post(ConfirmSuccessCallback(this@RustoreBillingManager, this))
                    })
                    .addOnFailureListener({ throwable: Throwable ->
                        threadController.post(ConfirmFailureCallback(this, throwable))
                    })
            } catch (e: Exception) {
                threadController.post {
                    errorFinish(errorMapper.map(e))
                }
            }
        }

        override fun doFinish(e: TaskEvent) {
        }
    }
}
