// Stand-in for Minecraft 1.21's ItemStack (class_1799): an item, a count and data components. Over the
// network it is the count (0 for the empty stack), the item's id and each component by its type's id; in
// NBT, {id:"ns:path",count:n}.
package net.minecraft

import com.mojang.serialization.Codec
import com.mojang.serialization.DataResult
import com.mojang.serialization.DynamicOps

class class_1799(private val item: class_1792, private val count: Int = 1) {
    private val components = LinkedHashMap<class_9331<*>, Any>()

    fun method_7909(): class_1792 = item
    fun method_7947(): Int = count
    /**
     * Only the count decides here; Minecraft's isEmpty also treats any stack of air as empty.
     */
    fun method_7960(): Boolean = count <= 0

    /** copy. */
    fun method_7972(): class_1799 = class_1799(item, count).also { it.components += components }

    /** getName: the custom name, else the item's name. */
    fun method_7964(): class_2561 = method_57824(class_9334.field_49631) ?: class_2561.method_43471(item.method_7876())

    @Suppress("UNCHECKED_CAST")
    fun <T> method_57824(type: class_9331<T>): T? = components[type] as T?

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> method_57379(type: class_9331<T>, value: T?): T? =
        (if (value == null) components.remove(type) else components.put(type, value)) as T?

    override fun equals(other: Any?): Boolean =
        other is class_1799 && other.item === item && other.count == count && other.components == components
    /**
     * Stacks here are equal by item, count and components; Minecraft's ItemStack keeps Object's
     * identity equals and hashCode.
     */
    override fun hashCode(): Int = 31 * item.hashCode() + count
    override fun toString(): String = if (method_7960()) "0 air" else "$count $item"

    companion object {
        /** EMPTY: air, count 0. */
        @JvmField val field_8037 = class_1799(class_7923.field_41178.method_10223(class_2960.method_60656("air"))!!, 0)

        /** PACKET_CODEC. */
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val field_48349: class_9139<class_9129, class_1799> = class_9139.method_56438({ stack, buf ->
            class_2540.writeVarInt(buf, stack.count)
            // Minecraft writes the item as a numeric registry id and the components as changes
            // from the item's defaults; this stub writes its ids as strings.
            if (stack.count > 0) {
                class_2540.writeString(buf, class_7923.field_41178.method_10221(stack.item).toString())
                class_2540.writeVarInt(buf, stack.components.size)
                for ((type, value) in stack.components) {
                    class_2540.writeString(buf, class_7923.field_49658.method_10221(type).toString())
                    (type.packetCodec as class_9139<class_9129, Any>).encode(buf, value)
                }
            }
        }, { buf ->
            val count = class_2540.readVarInt(buf)
            if (count <= 0) return@method_56438 field_8037
            val stack = class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(class_2540.readString(buf)))!!, count)
            repeat(class_2540.readVarInt(buf)) {
                val type = class_7923.field_49658.method_10223(class_2960.method_60654(class_2540.readString(buf)))!!
                stack.components[type] = type.packetCodec.decode(buf)!!
            }
            stack
        })

        /** CODEC: reads {id:"ns:path",count:n}. */
        @JvmField
        val field_24671: Codec<class_1799> = object : Codec<class_1799> {
            override fun <T> parse(ops: DynamicOps<T>, input: T): DataResult<class_1799> {
                val nbt = input as? class_2487 ?: return DataResult.error { "not a compound: $input" }
                val id = class_2960.method_12829(nbt.method_10558("id")) ?: return DataResult.error { "bad item id" }
                val count = nbt.method_10550("count").takeIf { it > 0 } ?: 1
                return DataResult.success(class_1799(class_7923.field_41178.method_10223(id), count))
            }
        }
    }
}
