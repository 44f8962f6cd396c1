// Stand-in for Minecraft 1.21's Identifier (class_2960), under its intermediary name.
package net.minecraft

class class_2960 private constructor(private val namespace: String, private val path: String) : Comparable<class_2960> {
    fun method_12836(): String = namespace
    fun method_12832(): String = path

    override fun toString(): String = "$namespace:$path"
    override fun equals(other: Any?): Boolean = other is class_2960 && other.namespace == namespace && other.path == path
    override fun hashCode(): Int = 31 * namespace.hashCode() + path.hashCode()
    /**
     * Orders by the "namespace:path" string, unlike Minecraft, whose Identifier compares the path
     * first and then the namespace.
     */
    override fun compareTo(other: class_2960): Int = toString().compareTo(other.toString())

    companion object {
        private val NAMESPACE = Regex("[a-z0-9_.-]+")
        private val PATH = Regex("[a-z0-9_./-]+")

        /** of(namespace, path): throws on characters an identifier cannot hold. */
        @JvmStatic
        fun method_60655(namespace: String, path: String): class_2960 {
            require(NAMESPACE.matches(namespace) && PATH.matches(path)) { "Invalid identifier: $namespace:$path" }
            return class_2960(namespace, path)
        }

        /** of("ns:path"), the namespace defaulting to minecraft. */
        @JvmStatic
        fun method_60654(id: String): class_2960 {
            val i = id.indexOf(':')
            return if (i < 0) method_60655("minecraft", id) else method_60655(id.substring(0, i), id.substring(i + 1))
        }

        /** tryParse: null where [method_60654] would throw. */
        @JvmStatic
        fun method_12829(id: String): class_2960? = runCatching { method_60654(id) }.getOrNull()

        /** ofVanilla(path). */
        @JvmStatic
        fun method_60656(path: String): class_2960 = method_60655("minecraft", path)
    }
}
