/*
 * Exposes the platform fade-out animation id as a Java field.
 */
package commonres

object AnimIds {
    @JvmField val fadeOut = android.R.anim.fade_out
}
