/*
 * Sends a message to the shared logger under the tag Tracer.
 */
package app.device.util

import logging.Logger

fun logMessage(message: String) = Logger.log("Tracer", message)
