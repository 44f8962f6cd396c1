// Stand-in for Molang's VariableStruct: named Molang values.
package com.bedrockk.molang.runtime.struct

import com.bedrockk.molang.runtime.value.MoValue

class VariableStruct {
    val map = HashMap<String, MoValue>()
}
