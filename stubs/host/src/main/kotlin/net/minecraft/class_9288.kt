// Stand-in for Minecraft 1.21's ContainerComponent (class_9288): the stacks an item holds, empty slots included.
package net.minecraft

import java.util.stream.Stream

class class_9288(private val stacks: List<class_1799>) {
    /** stream. */
    fun method_57489(): Stream<class_1799> = stacks.stream()

    companion object {
        val CODEC: class_9139<class_9129, class_9288> =
            class_1799.field_48349.method_56433(class_9135.method_56363<class_9129, class_1799>()).let { list ->
                class_9139.method_56438({ c, buf -> list.encode(buf, c.stacks) }, { buf -> class_9288(list.decode(buf)) })
            }
    }
}
