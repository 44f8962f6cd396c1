// Stand-in for Minecraft 1.21's ServerCommandSource (class_2168): the source type of the server's commands.
package net.minecraft

class class_2168
