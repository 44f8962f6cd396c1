// Stand-in for Minecraft 1.21's ItemStack (class_1799): an item, a count and its data components, with the
// packet codec (count, then the item's id) and the codec that reads {id:"ns:path",count:n} from NBT.
package net.minecraft

import com.mojang.serialization.Codec
import com.mojang.serialization.DataResult
import com.mojang.serialization.DynamicOps

class class_1799 private constructor(private val item: class_1792?, private val count: Int) {
    private val components = HashMap<class_9331<*>, Any>()

    constructor(item: class_1935) : this(item.method_8389(), 1)

    /** isEmpty. */
    fun method_7960(): Boolean = item == null || count <= 0

    /** getItem. */
    fun method_7909(): class_1792 = item ?: error("the empty stack has no item")

    /** set(component, value): the value it had. */
    @Suppress("UNCHECKED_CAST")
    fun <T> method_57379(type: class_9331<in T>, value: T?): T? =
        (if (value == null) components.remove(type) else components.put(type, value)) as T?

    /** get(component). */
    @Suppress("UNCHECKED_CAST")
    fun <T> method_57824(type: class_9331<out T>): T? = components[type] as T?

    override fun toString(): String = if (method_7960()) "0 air" else "$count $item"

    companion object {
        /** EMPTY. */
        @JvmField val field_8037 = class_1799(null, 0)

        private fun byId(id: String, count: Int): class_1799? =
            class_2960.method_12829(id)?.let { class_7923.field_41178.method_10223(it) }?.let { class_1799(it, count) }

        /** PACKET_CODEC: a non-empty stack. */
        @JvmField
        val field_48349: class_9139<class_9129, class_1799> = class_9139.method_56438(
            { stack, buf ->
                require(!stack.method_7960()) { "empty ItemStack not allowed" }
                buf.method_10804(stack.count)
                buf.method_10814(class_7923.field_41178.method_10221(stack.method_7909())?.toString() ?: error("unregistered item"))
            },
            { buf ->
                val count = buf.method_10816()
                val id = buf.method_19772()
                byId(id, count) ?: error("unknown item $id")
            },
        )

        /** CODEC. */
        @JvmField
        val field_24671: Codec<class_1799> = object : Codec<class_1799> {
            override fun <T> parse(ops: DynamicOps<T>, input: T): DataResult<class_1799> {
                val nbt = input as? class_2487 ?: return DataResult.error { "not a compound: $input" }
                val id = nbt.method_10558("id")
                val count = nbt.method_10550("count").takeIf { it > 0 } ?: 1
                return byId(id, count)?.let { DataResult.success(it) } ?: DataResult.error { "unknown item $id" }
            }
        }
    }
}
