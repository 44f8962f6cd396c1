// Stand-in for Minecraft 1.21's TextureManager (class_1060): the dynamic textures registered, by id.
package net.minecraft

class class_1060 {
    val textures = LinkedHashMap<class_2960, class_1043>()
    private val counts = HashMap<String, Int>()

    /** registerDynamicTexture(prefix, texture): registered as minecraft:dynamic/<prefix>_<n>, n from 1. */
    fun method_4617(prefix: String, texture: class_1043): class_2960 {
        val n = counts.merge(prefix, 1, Int::plus)!!
        return class_2960.method_60656("dynamic/${prefix}_$n").also { textures[it] = texture }
    }

    /** destroyTexture. */
    fun method_4615(id: class_2960) { textures.remove(id) }
}
