/*
 * Holds one condition's fields, matched by start event and serialized by ConditionSet.
 */
package app.profiler

data class Condition(
    val tag: String,
    val tagLimit: Int,
    val probability: Long,
    val startEvent: String,
    val interestingEvent: String,
    val interestingDuration: Long
) {
    companion object
}
