// Stand-in for Minecraft 1.21's RegistryWrapper (class_7225) and its WrapperLookup (class_7874): the game's
// registries as handed to NBT reading and writing.
package net.minecraft

interface class_7225 {
    interface class_7874
}
