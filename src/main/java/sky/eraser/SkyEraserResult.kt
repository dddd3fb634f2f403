/*
 * Holds mutable flags saying whether a landscape is new or updated, plus its optional id.
 */
package sky.eraser

data class SkyEraserResult(
    var newLandscape: Boolean = false,
    var landscapeUpdated: Boolean = false,
    var landscapeId: String? = null,
)
