// Stand-in for Molang's MoValue: a Molang value.
package com.bedrockk.molang.runtime.value

interface MoValue {
    fun asString(): String
}
