// Stand-in for Minecraft 1.21's ComponentType (class_9331): a kind of item data, with the codec that carries
// its value over the network.
package net.minecraft

class class_9331<T>(val packetCodec: class_9139<in class_9129, T>)
