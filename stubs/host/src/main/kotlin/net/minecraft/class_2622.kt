// Stand-in for Minecraft 1.21's BlockEntityUpdateS2CPacket (class_2622): the update of a block entity, which
// nothing sends in the stand-in.
package net.minecraft

class class_2622 private constructor() : class_2596<class_2602> {
    companion object {
        /** create(blockEntity). */
        @JvmStatic fun method_38585(blockEntity: class_2586): class_2622 = class_2622()
    }
}
