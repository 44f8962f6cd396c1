/*
 * Groups every client request under one payload ID and one codec. Encoding writes an enum tag,
 * then hands the payload to its own type's codec. Decoding reads the tag first and picks the
 * matching type's codec to build the object. Because the interface is sealed, the set of request
 * types is fixed within this package.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface C2SVipUpgradePayload : class_8710 {
    /**
     * Each shown subtype overrides this with the same ID, so every request reports one payload
     * type.
     */
    override fun method_56479(): class_8710.class_9154<out C2SVipUpgradePayload> = ID
	
    companion object {
        /**
         * All client requests share this one ID; the enum tag inside the data tells the request
         * types apart, not the ID.
         */
        val ID: class_8710.class_9154<C2SVipUpgradePayload> = class_8710.class_9154(
            class_2960.method_60655("lean-gts", "vipupgrade_c2s")
        )

        // Each payload is written as its type tag followed by the payload's own codec data
        val CODEC: class_9139<class_9129, C2SVipUpgradePayload> = class_9139.method_56438(
            { payload, buf ->
                when (payload) {
                    is RequestOpenMenuPayload -> {
                        // For example, ConfirmUpgradePayload("s1", "n1") goes out as the CONFIRM
                        // tag, then "s1", then "n1"; decoding reads CONFIRM and passes the rest to
                        // ConfirmUpgradePayload's codec.
                        buf.method_10817(C2SVipUpgradeType.OPEN_MENU)
                        RequestOpenMenuPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SelectOriginPayload -> {
                        buf.method_10817(C2SVipUpgradeType.SELECT_ORIGIN)
                        SelectOriginPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SelectTargetPayload -> {
                        buf.method_10817(C2SVipUpgradeType.SELECT_TARGET)
                        SelectTargetPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is ConfirmUpgradePayload -> {
                        buf.method_10817(C2SVipUpgradeType.CONFIRM)
                        ConfirmUpgradePayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is BackVipUpgradePayload -> {
                        buf.method_10817(C2SVipUpgradeType.BACK)
                        BackVipUpgradePayload.DIRECT_CODEC.encode(buf, payload)
                    }
					 is CancelVipUpgradePayload -> {
                        buf.method_10817(C2SVipUpgradeType.CANCEL)
                        CancelVipUpgradePayload.DIRECT_CODEC.encode(buf, payload)
                    }
                }
            },
            { buf ->
                val type = buf.method_10818(C2SVipUpgradeType::class.java)
                // Neither when has an else branch. The encoder's when covers every subtype of the
                // sealed interface, and this one covers every enum constant. A new request type
                // therefore needs its own enum constant and a branch in each block.
                when (type) {
                    C2SVipUpgradeType.OPEN_MENU -> RequestOpenMenuPayload.DIRECT_CODEC.decode(buf)
                    C2SVipUpgradeType.SELECT_ORIGIN -> SelectOriginPayload.DIRECT_CODEC.decode(buf)
                    C2SVipUpgradeType.SELECT_TARGET -> SelectTargetPayload.DIRECT_CODEC.decode(buf)
                    C2SVipUpgradeType.CONFIRM -> ConfirmUpgradePayload.DIRECT_CODEC.decode(buf)
                    C2SVipUpgradeType.BACK -> BackVipUpgradePayload.DIRECT_CODEC.decode(buf)
					C2SVipUpgradeType.CANCEL -> CancelVipUpgradePayload.DIRECT_CODEC.decode(buf)
                }
            }
        )
    }
}
