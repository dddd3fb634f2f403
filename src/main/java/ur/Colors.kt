/*
 * The icon tint colour as an ARGB int, for Java callers.
 */
package ur

object Colors {
    @JvmField
    val iconTint = 0xff616161.toInt()
}
