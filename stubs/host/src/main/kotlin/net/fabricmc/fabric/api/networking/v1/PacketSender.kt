// Stand-in for Fabric API's PacketSender, handed to connection listeners; the mod sends through
// ClientPlayNetworking instead.
package net.fabricmc.fabric.api.networking.v1

interface PacketSender
