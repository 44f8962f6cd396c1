// Stand-in for Mojang DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization

import java.util.Optional

class DataResult<R : Any> private constructor(private val value: R?, private val message: String?) {
    fun result(): Optional<R> = Optional.ofNullable(value)

    override fun toString(): String = if (message == null) "DataResult.success($value)" else "DataResult.error($message)"

    companion object {
        @JvmStatic fun <R : Any> success(value: R): DataResult<R> = DataResult(value, null)
        /**
         * Calls the message supplier at once; DataFixerUpper defers it.
         */
        @JvmStatic fun <R : Any> error(message: () -> String): DataResult<R> = DataResult(null, message())
    }
}
