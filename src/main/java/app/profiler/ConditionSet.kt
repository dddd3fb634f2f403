/*
 * Picks which condition applies to a start event, and reads or writes a whole set in a versioned
 * binary format. write always emits version 1 with a trailing tag limit for each entry. read
 * accepts other versions and then sets the tag limit to -1. Field order must stay identical in
 * read and write.
 */
package app.profiler

import app.device.util.checkProbability
import java.io.DataInputStream
import java.io.DataOutputStream

internal class ConditionSet(private val conditions: List<Condition> = emptyList()) {

    fun findCondition(startEvent: String): Condition? {
        // Returns the first condition whose start event matches and whose probability check
        // passes, so a later match is reached only if earlier ones fail the check, and null if
        // none pass.
        return conditions.find { it.startEvent == startEvent && checkProbability(it.probability) }
    }

    internal companion object Serializer {

        fun read(inStream: DataInputStream): ConditionSet {
            val result = mutableListOf<Condition>()
            val version = inStream.readInt()
            // A count of 0 yields an empty set.
            val cnt = inStream.readInt()
            repeat(cnt) {
                val tag = inStream.readUTF()
                val probability = inStream.readLong()
                val startEvent = inStream.readUTF()
                val interestingEvent = inStream.readUTF()
                val interestingDuration = inStream.readLong()
                // Only version 1 stores the tag limit.
                val tagLimit = when (version) {
                    1 -> inStream.readInt()
                    else -> -1
                }
                result.add(
                    Condition(
                        tag,
                        tagLimit,
                        probability,
                        startEvent,
                        interestingEvent,
                        interestingDuration
                    )
                )
            }
            return ConditionSet(result)
        }

        fun write(outStream: DataOutputStream, value: ConditionSet) {
            val conditions = value.conditions
            val version = 1
            outStream.writeInt(version)
            outStream.writeInt(conditions.size)
            conditions.forEach {
                outStream.writeUTF(it.tag)
                outStream.writeLong(it.probability)
                outStream.writeUTF(it.startEvent)
                outStream.writeUTF(it.interestingEvent)
                outStream.writeLong(it.interestingDuration)
                // Written last so that read, in its version 1 branch, picks it up after the
                // duration.
                outStream.writeInt(it.tagLimit)
            }
        }
    }


}
