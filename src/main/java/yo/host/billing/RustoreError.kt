package yo.host.billing

import rs.lib.mp.RsError

/** A RuStore billing failure; message is the store's text when it gave one. */
class RustoreError(cause: Exception, message: String?) : RsError("rustore", message, cause)
