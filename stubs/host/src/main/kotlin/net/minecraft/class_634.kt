// Stand-in for Minecraft 1.21's ClientPlayNetworkHandler (class_634), the connection handed to connection
// listeners.
package net.minecraft

class class_634
