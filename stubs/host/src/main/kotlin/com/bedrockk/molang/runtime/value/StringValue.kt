// Stand-in for Molang's StringValue: a Molang string.
package com.bedrockk.molang.runtime.value

class StringValue(private val value: String) : MoValue {
    override fun asString() = value
}
