// Stand-in for Minecraft 1.21's StringNbtReader (class_2522): reads one flat compound of SNBT, its values
// quoted strings, true/false, or whole numbers (an L suffix makes a long).
package net.minecraft

object class_2522 {
    private val ENTRY = Regex("""([\w.+-]+)\s*:\s*("(?:[^"\\]|\\.)*"|[^,]+)""")

    /** parse(snbt). */
    @JvmStatic
    fun method_10718(snbt: String): class_2487 {
        val body = snbt.trim()
        require(body.startsWith("{") && body.endsWith("}")) { "Expected a compound: $snbt" }
        val nbt = class_2487()
        for (m in ENTRY.findAll(body.substring(1, body.length - 1))) {
            val key = m.groupValues[1]
            val value = m.groupValues[2].trim()
            when {
                value.startsWith("\"") -> nbt.method_10582(key, value.substring(1, value.length - 1).replace(Regex("""\\(.)"""), "$1"))
                value == "true" || value == "false" -> nbt.method_10556(key, value == "true")
                value.matches(Regex("-?\\d+[lL]")) -> nbt.method_10544(key, value.dropLast(1).toLong())
                // The b and s suffixes store an int here; the game stores a byte or short.
                value.matches(Regex("-?\\d+[bBsS]?")) -> nbt.method_10569(key, value.trimEnd('b', 'B', 's', 'S').toInt())
                else -> throw IllegalArgumentException("Bad SNBT value '$value': $snbt")
            }
        }
        return nbt
    }
}
