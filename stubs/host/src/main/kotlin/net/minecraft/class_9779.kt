// Stand-in for Minecraft 1.21's RenderTickCounter (class_9779), handed to HUD callbacks.
package net.minecraft

class class_9779
