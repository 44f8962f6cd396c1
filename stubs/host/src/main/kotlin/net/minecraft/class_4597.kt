// Stand-in for Minecraft 1.21's VertexConsumerProvider (class_4597): where renderers write their vertices.
package net.minecraft

interface class_4597
