package dj

/**
 * Keys of the extras a notification puts in the main screen's intent.
 */
object NotificationExtras {
    const val TITLE = "title"
    const val MESSAGE = "message"
    const val ACTION_ID = "actionId"
}
