// Stand-in for Mojang DataFixerUpper's Codec: only the decoding that the mod calls.
package com.mojang.serialization

interface Codec<A : Any> {
    fun <T> parse(ops: DynamicOps<T>, input: T): DataResult<A>
}
