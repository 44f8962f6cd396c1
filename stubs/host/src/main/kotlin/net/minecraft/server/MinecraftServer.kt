// Stand-in for Minecraft 1.21's MinecraftServer.
package net.minecraft.server

open class MinecraftServer
