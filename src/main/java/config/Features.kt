/*
 * A runtime switch, on by default, for whether paid stations are enabled.
 */
package config

object Features {
    @JvmField
    var paidStationsEnabled = true
}
