// Stand-in for Minecraft 1.21's DynamicRegistryManager (class_5455).
package net.minecraft

interface class_5455 : class_7225.class_7874
