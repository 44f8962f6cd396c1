// Stand-in for Minecraft 1.21's World (class_1937): sounds played in it are not heard by the stand-in.
package net.minecraft

open class class_1937 {
    /** playSound(source, x, y, z, sound, category, volume, pitch). */
    fun method_43128(source: class_1657?, x: Double, y: Double, z: Double, sound: class_3414, category: class_3419, volume: Float, pitch: Float) {}
}
