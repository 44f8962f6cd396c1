/*
 * The four prop kinds that BlockHuntPropDto carries in its kind field.
 */
package com.veldanix.blockhunt.common.payloads

enum class BlockHuntPropKind {
    VANILLA_BLOCK,
    CUSTOM_MODEL,
    DECORATION_MODEL,
    FUTURE_BLOCKBENCH_MODEL,
}
