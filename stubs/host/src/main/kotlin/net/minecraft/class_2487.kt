// Stand-in for Minecraft 1.21's NbtCompound (class_2487): named values; a missing or other-typed key reads
// as "", 0 or false, as the game's getters do.
package net.minecraft

class class_2487 : class_2520 {
    private val entries = LinkedHashMap<String, Any>()

    fun method_10582(key: String, value: String) { entries[key] = value }
    fun method_10569(key: String, value: Int) { entries[key] = value }
    fun method_10544(key: String, value: Long) { entries[key] = value }
    fun method_10556(key: String, value: Boolean) { entries[key] = value }

    fun method_10558(key: String): String = entries[key] as? String ?: ""
    fun method_10550(key: String): Int = (entries[key] as? Number)?.toInt() ?: 0
    fun method_10537(key: String): Long = (entries[key] as? Number)?.toLong() ?: 0L
    fun method_10577(key: String): Boolean = entries[key] as? Boolean ?: false

    fun copy(): class_2487 = class_2487().also { it.entries += entries }

    override fun toString(): String = entries.toString()
}
