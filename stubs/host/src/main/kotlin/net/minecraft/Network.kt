// Stand-ins for Minecraft 1.21's payload and codec classes under their intermediary names: CustomPayload
// (class_8710) with its Id (class_9154), PacketCodec (class_9139) with ResultFunction (class_9140),
// ValueFirstEncoder (class_9143), PacketDecoder (class_9141), PacketCodecs (class_9135), PacketByteBuf
// (class_2540) and RegistryByteBuf (class_9129). The buffers are real netty heap buffers.
package net.minecraft

import io.netty.buffer.ByteBuf
import io.netty.buffer.UnpooledByteBufAllocator
import io.netty.buffer.UnpooledHeapByteBuf
import java.nio.charset.StandardCharsets
import java.util.Optional
import java.util.UUID
import com.mojang.datafixers.util.Function3
import com.mojang.datafixers.util.Function4
import com.mojang.datafixers.util.Function5
import com.mojang.datafixers.util.Function6

interface class_8710 {
    fun method_56479(): class_9154<out class_8710>

    class class_9154<T : class_8710>(private val id: class_2960) {
        fun comp_2242(): class_2960 = id
        override fun equals(other: Any?): Boolean = other is class_9154<*> && other.id == id
        override fun hashCode(): Int = id.hashCode()
        override fun toString(): String = id.toString()
    }
}

fun interface class_9143<B, V> {
    fun encode(value: V, buf: B)
}

fun interface class_9141<B, V> {
    fun decode(buf: B): V
}

interface class_9139<B, V> {
    fun encode(buf: B, value: V)
    fun decode(buf: B): V

    /** collect(resultFunction): the codec [function] makes of this one. */
    fun <O> method_56433(function: class_9140<B, V, O>): class_9139<B, O> = function.apply(this)

    fun interface class_9140<B, S, T> {
        fun apply(codec: class_9139<B, S>): class_9139<B, T>
    }

    companion object {
        /** of(encoder, decoder), the encoder taking the value first. */
        @JvmStatic
        fun <B, V> method_56438(encoder: class_9143<B, V>, decoder: class_9141<B, V>): class_9139<B, V> =
            object : class_9139<B, V> {
                override fun encode(buf: B, value: V) = encoder.encode(value, buf)
                override fun decode(buf: B): V = decoder.decode(buf)
            }

        /** tuple(codec, getter, factory) for one field. */
        @JvmStatic
        fun <B, V, T1> method_56434(
            c1: class_9139<in B, T1>, f1: java.util.function.Function<V, T1>,
            to: java.util.function.Function<T1, V>,
        ): class_9139<B, V> = method_56438({ v, b -> c1.encode(b, f1.apply(v)) }, { b -> to.apply(c1.decode(b)) })

        /** tuple(codec, getter, codec, getter, factory) for two fields. */
        @JvmStatic
        fun <B, V, T1, T2> method_56435(
            c1: class_9139<in B, T1>, f1: java.util.function.Function<V, T1>,
            c2: class_9139<in B, T2>, f2: java.util.function.Function<V, T2>,
            to: java.util.function.BiFunction<T1, T2, V>,
        ): class_9139<B, V> = method_56438(
            { v, b -> c1.encode(b, f1.apply(v)); c2.encode(b, f2.apply(v)) },
            { b -> to.apply(c1.decode(b), c2.decode(b)) },
        )

        /** tuple(...) for three fields. */
        @JvmStatic
        fun <B, V, T1, T2, T3> method_56436(
            c1: class_9139<in B, T1>, f1: java.util.function.Function<V, T1>,
            c2: class_9139<in B, T2>, f2: java.util.function.Function<V, T2>,
            c3: class_9139<in B, T3>, f3: java.util.function.Function<V, T3>,
            to: Function3<T1, T2, T3, V>,
        ): class_9139<B, V> = method_56438(
            { v, b -> c1.encode(b, f1.apply(v)); c2.encode(b, f2.apply(v)); c3.encode(b, f3.apply(v)) },
            { b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b)) },
        )

        /** tuple(...) for four fields. */
        @JvmStatic
        fun <B, V, T1, T2, T3, T4> method_56905(
            c1: class_9139<in B, T1>, f1: java.util.function.Function<V, T1>,
            c2: class_9139<in B, T2>, f2: java.util.function.Function<V, T2>,
            c3: class_9139<in B, T3>, f3: java.util.function.Function<V, T3>,
            c4: class_9139<in B, T4>, f4: java.util.function.Function<V, T4>,
            to: Function4<T1, T2, T3, T4, V>,
        ): class_9139<B, V> = method_56438(
            { v, b -> c1.encode(b, f1.apply(v)); c2.encode(b, f2.apply(v)); c3.encode(b, f3.apply(v)); c4.encode(b, f4.apply(v)) },
            { b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b)) },
        )

        /** tuple(...) for five fields. */
        @JvmStatic
        fun <B, V, T1, T2, T3, T4, T5> method_56906(
            c1: class_9139<in B, T1>, f1: java.util.function.Function<V, T1>,
            c2: class_9139<in B, T2>, f2: java.util.function.Function<V, T2>,
            c3: class_9139<in B, T3>, f3: java.util.function.Function<V, T3>,
            c4: class_9139<in B, T4>, f4: java.util.function.Function<V, T4>,
            c5: class_9139<in B, T5>, f5: java.util.function.Function<V, T5>,
            to: Function5<T1, T2, T3, T4, T5, V>,
        ): class_9139<B, V> = method_56438(
            { v, b ->
                c1.encode(b, f1.apply(v)); c2.encode(b, f2.apply(v)); c3.encode(b, f3.apply(v))
                c4.encode(b, f4.apply(v)); c5.encode(b, f5.apply(v))
            },
            { b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b)) },
        )

        /** tuple(...) for six fields. */
        @JvmStatic
        fun <B, V, T1, T2, T3, T4, T5, T6> method_58025(
            c1: class_9139<in B, T1>, f1: java.util.function.Function<V, T1>,
            c2: class_9139<in B, T2>, f2: java.util.function.Function<V, T2>,
            c3: class_9139<in B, T3>, f3: java.util.function.Function<V, T3>,
            c4: class_9139<in B, T4>, f4: java.util.function.Function<V, T4>,
            c5: class_9139<in B, T5>, f5: java.util.function.Function<V, T5>,
            c6: class_9139<in B, T6>, f6: java.util.function.Function<V, T6>,
            to: Function6<T1, T2, T3, T4, T5, T6, V>,
        ): class_9139<B, V> = method_56438(
            { v, b ->
                c1.encode(b, f1.apply(v)); c2.encode(b, f2.apply(v)); c3.encode(b, f3.apply(v))
                c4.encode(b, f4.apply(v)); c5.encode(b, f5.apply(v)); c6.encode(b, f6.apply(v))
            },
            { b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b), c6.decode(b)) },
        )
    }
}

/**
 * STRING here has no length limit, unlike Minecraft's PacketCodecs.STRING, which throws on strings
 * longer than 32767 characters.
 */
object class_9135 {
    /** BOOL. */
    @JvmField
    val field_48547: class_9139<ByteBuf, Boolean> =
        class_9139.method_56438({ v, b -> b.writeBoolean(v) }, { b -> b.readBoolean() })

    /** INTEGER: four bytes, big-endian. */
    @JvmField
    val field_49675: class_9139<ByteBuf, Int> =
        class_9139.method_56438({ v, b -> b.writeInt(v) }, { b -> b.readInt() })

    /** STRING: VarInt byte length, then UTF-8. */
    @JvmField
    val field_48554: class_9139<ByteBuf, String> =
        class_9139.method_56438({ v, b -> class_2540.writeString(b, v) }, { b -> class_2540.readString(b) })

    /** toList(): a VarInt count, then each element. */
    @JvmStatic
    fun <B : ByteBuf, V> method_56363(): class_9139.class_9140<B, V, List<V>> = class_9139.class_9140 { codec ->
        class_9139.method_56438(
            { list, b -> class_2540.writeVarInt(b, list.size); list.forEach { codec.encode(b, it) } },
            { b -> List(class_2540.readVarInt(b)) { codec.decode(b) } },
        )
    }

    /** map(factory, keyCodec, valueCodec): a VarInt count, then each key and value. */
    @JvmStatic @Suppress("UNCHECKED_CAST")
    fun <B : ByteBuf, K, V, M : Map<K, V>> method_56377(
        factory: java.util.function.IntFunction<out M>, keys: class_9139<in B, K>, values: class_9139<in B, V>,
    ): class_9139<B, M> = class_9139.method_56438(
        { map, b -> class_2540.writeVarInt(b, map.size); map.forEach { (k, v) -> keys.encode(b, k); values.encode(b, v) } },
        { b ->
            val n = class_2540.readVarInt(b)
            factory.apply(n).also { m -> repeat(n) { (m as MutableMap<K, V>)[keys.decode(b)] = values.decode(b) } }
        },
    )
}

/**
 * Minecraft's PacketByteBuf wraps a ByteBuf passed to its constructor and delegates to it. This
 * stub takes no argument and is itself an unpooled heap buffer, starting at 256 bytes and able to
 * grow to Int.MAX_VALUE.
 */
open class class_2540 : UnpooledHeapByteBuf(UnpooledByteBufAllocator.DEFAULT, 256, Int.MAX_VALUE) {
    /** writeEnumConstant: the ordinal as a VarInt. */
    fun method_10817(value: Enum<*>): class_2540 = apply { writeVarInt(this, value.ordinal) }
    fun <T : Enum<T>> method_10818(type: Class<T>): T = type.enumConstants[readVarInt(this)]
    fun method_10797(uuid: UUID): class_2540 = apply { writeLong(uuid.mostSignificantBits); writeLong(uuid.leastSignificantBits) }
    fun method_10790(): UUID = UUID(readLong(), readLong())
    /**
     * Neither this write nor the read below limits the length, unlike Minecraft's writeString and
     * readString, which throw past 32767 characters.
     */
    fun method_10814(s: String): class_2540 = apply { writeString(this, s) }
    fun method_19772(): String = readString(this)
    fun method_53002(v: Int): class_2540 = apply { writeInt(v) }
    fun method_52974(v: Long): class_2540 = apply { writeLong(v) }
    fun method_52964(v: Boolean): class_2540 = apply { writeBoolean(v) }
    fun method_52940(v: Double): class_2540 = apply { writeDouble(v) }
    fun method_52941(v: Float): class_2540 = apply { writeFloat(v) }
    fun method_52997(v: Int): class_2540 = apply { writeByte(v) }

    /** writeOptional: a present flag, then the value through [writer]. */
    fun <T : Any> method_37435(value: Optional<T>, writer: class_9142<in class_2540, T>) {
        writeBoolean(value.isPresent)
        value.ifPresent { writer.encode(this, it) }
    }

    /** readOptional: the flag, then the value through [reader] if present. */
    fun <T : Any> method_37436(reader: class_9141<in class_2540, T>): Optional<T> =
        if (readBoolean()) Optional.of(reader.decode(this)) else Optional.empty()

    companion object {
        @JvmStatic
        fun writeVarInt(buf: ByteBuf, value: Int) {
            var v = value
            while (v and 0x7F.inv() != 0) { buf.writeByte((v and 0x7F) or 0x80); v = v ushr 7 }
            buf.writeByte(v)
        }

        @JvmStatic
        fun readVarInt(buf: ByteBuf): Int {
            var result = 0
            var shift = 0
            while (true) {
                val b = buf.readByte().toInt()
                result = result or ((b and 0x7F) shl shift)
                if (b and 0x80 == 0) return result
                shift += 7
                require(shift < 35) { "VarInt too big" }
            }
        }

        @JvmStatic
        fun writeString(buf: ByteBuf, s: String) {
            val bytes = s.toByteArray(StandardCharsets.UTF_8)
            writeVarInt(buf, bytes.size)
            buf.writeBytes(bytes)
        }

        @JvmStatic
        fun readString(buf: ByteBuf): String {
            val n = readVarInt(buf)
            val bytes = ByteArray(n)
            buf.readBytes(bytes)
            return String(bytes, StandardCharsets.UTF_8)
        }
    }
}

/**
 * Minecraft's RegistryByteBuf is built over a ByteBuf and a registry manager and returns that
 * manager. This one holds no registries and adds nothing to class_2540.
 */
open class class_9129 : class_2540()
