package http2.push

/** Settings describe the sender's configuration.  */
class Settings2 {
    /** Bitfield of which settings have been assigned a value.  */
    private var assignedFlags = 0

    /** Setting values, indexed by setting id.  */
    private val values = IntArray(COUNT)

    fun isSet(id: Int): Boolean {
        val bit = 1 shl id
        return assignedFlags and bit != 0
    }

    operator fun get(id: Int): Int {
        return values[id]
    }

    val maxConcurrentStreams: Int
        get() {
            // 0b10000 is 1 shl MAX_CONCURRENT_STREAMS (4). These masks must change along with the
            // id constants.
            val bit: Int = 0b10000
            return if (assignedFlags and bit != 0) values[MAX_CONCURRENT_STREAMS] else Int.MAX_VALUE
        }

    val headerTableSize: Int
        get() {
            // 0b10 is 1 shl HEADER_TABLE_SIZE (1).
            val bit: Int = 0b10
            return if (assignedFlags and bit != 0) values[HEADER_TABLE_SIZE] else -1
        }

    val initialWindowSize: Int
        get() {
            // 0b10000000 is 1 shl INITIAL_WINDOW_SIZE (7).
            val bit: Int = 0b10000000
            return if (assignedFlags and bit != 0) values[INITIAL_WINDOW_SIZE] else 65535
        }

    fun getMaxFrameSize(defaultValue: Int): Int {
        // 0b100000 is 1 shl MAX_FRAME_SIZE (5).
        val bit: Int = 0b100000
        return if (assignedFlags and bit != 0) values[MAX_FRAME_SIZE] else defaultValue
    }

    operator fun set(id: Int, value: Int): Settings2 {
        // Ids outside 0 until COUNT are dropped, so the bit shift stays within assignedFlags.
        if (id < 0 || id >= values.size) {
            return this // Discard unknown settings.
        }
        val bit: Int = 1 shl id
        assignedFlags = assignedFlags or bit
        values[id] = value
        return this
    }

    fun size():Int {
        // Counts distinct assigned ids. Setting the same id twice still counts once.
        return Integer.bitCount(assignedFlags)
    }

    /**
     * Only ids assigned in other overwrite ours. Unassigned ids keep their current values.
     */
    fun merge(other: Settings2) {
        for (i in 0 until COUNT) {
            if (!other.isSet(i)) continue
            set(i, other[i])
        }

    }

    companion object {

        /** This is the peer's header table size, in bytes.  */
        private const val HEADER_TABLE_SIZE = 1

        /**
         * This is the maximum number of concurrent streams that the sender will allow.
         */
        private const val MAX_CONCURRENT_STREAMS = 4

        /**
         * This is the size of the largest frame payload that the sender is willing to receive.
         */
        private const val MAX_FRAME_SIZE = 5

        /**
         * This is the initial size of the flow control window in bytes.
         */
        private const val INITIAL_WINDOW_SIZE = 7
        const val COUNT = 10
    }
}
