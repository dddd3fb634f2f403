/*
 * Names a tracer feature; toString shows only the name, not enabled or extension.
 */
package app.profiler

class TracerFeature(
    val name: String,
    private val enabled: Boolean = true,
    private val extension: String = ".bin"
) {
    override fun toString(): String {
        return "TracerFeature::$name"
    }
}
