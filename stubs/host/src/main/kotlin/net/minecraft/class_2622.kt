// Stand-in for Minecraft 1.21's BlockEntityUpdateS2CPacket (class_2622): the position of the block entity it
// updates.
package net.minecraft

class class_2622 private constructor(val pos: class_2338) : class_2596<class_2602> {
    companion object {
        /** create(blockEntity). */
        @JvmStatic fun method_38585(blockEntity: class_2586): class_2622 = class_2622(blockEntity.method_11016())
    }
}
