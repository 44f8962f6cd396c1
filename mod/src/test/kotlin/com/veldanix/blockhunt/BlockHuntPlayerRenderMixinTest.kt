/*
 * Checks how a player's render call changes when BlockHuntClientPropManager holds a prop for that
 * player's UUID. render() clears the block renderer's drawn list, renders the fixed player at
 * partial tick 0.5 and returns the blocks drawn. renderer.drawn records ordinary player draws.
 * start() prepares the client through Play.client() and clears the prop manager, so each test
 * starts with no props.
 */
package com.veldanix.blockhunt

import com.veldanix.blockhunt.client.BlockHuntClientPropManager
import com.veldanix.blockhunt.common.payloads.BlockHuntPropKind
import com.veldanix.blockhunt.common.payloads.BlockHuntPropStateDto
import com.veldanix.blockhunt.common.payloads.BlockHuntSolidifyState
import com.veldanix.test.Play
import java.util.UUID
import net.minecraft.class_1007
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_742
import net.minecraft.class_776
import org.joml.Vector3f
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class BlockHuntPlayerRenderMixinTest {
    private val uuid = UUID.randomUUID()
    /** Moved from (9, 60, 19) to (11, 64, 21) since the last tick. */
    private val player = class_742(uuid).apply {
        field_6014 = 9.0; field_6036 = 60.0; field_5969 = 19.0
        x = 11.0; y = 64.0; z = 21.0
    }
    private val renderer = class_1007()

    /**
     * The prop sits at (100, 64, 200). That position matters only for SOLID props; moving props
     * follow the player.
     */
    private fun prop(propId: String, modelId: String = "", state: BlockHuntSolidifyState = BlockHuntSolidifyState.MOVING) =
        BlockHuntPropStateDto(uuid, "Ana", propId, BlockHuntPropKind.VANILLA_BLOCK, modelId, 100.0, 64.0, 200.0, 0f, 0f, state, true)

    /** Renders the player at half a tick; returns the blocks drawn in its place. */
    private fun render(): List<class_776.Drawn> {
        val blocks = class_310.method_1551().method_1541().drawn
        blocks.clear()
        renderer.method_4215(player, 0f, 0.5f, class_4587(), class_4597.class_4598(), 15)
        return blocks.toList()
    }

    private fun assertBlock(block: class_2248, x: Float, y: Float, z: Float, drawn: List<class_776.Drawn>) {
        assertEquals(listOf(block.method_9564()), drawn.map { it.state })
        // The vectors are compared through their printed form.
        assertEquals(Vector3f(x, y, z).toString(), drawn.single().at.toString())
    }

    @BeforeEach
    fun start() {
        Play.client()
        BlockHuntClientPropManager.clear()
    }

    @Test
    fun `a player with a prop is drawn as that block, a solid one at its fixed position`() {
        BlockHuntClientPropManager.upsert(listOf(prop("minecraft:stone")))
        // A moving prop is drawn at (-0.5, 0, -0.5) relative to the player.
        assertBlock(class_2246.field_10340, -0.5f, 0f, -0.5f, render())
        BlockHuntClientPropManager.upsert(listOf(prop("minecraft:stone", state = BlockHuntSolidifyState.SOLID)))
        // A solid prop is drawn at its fixed position minus the player's half-tick position (10,
        // 62, 20) and a half-block offset. This gives 100 − 10 − 0.5 = 89.5, 64 − 62 = 2 and 200 −
        // 20 − 0.5 = 179.5.
        assertBlock(class_2246.field_10340, 89.5f, 2f, 179.5f, render())
        // While a prop is shown, the player model itself is not drawn.
        assertEquals(emptyList<class_1007.Drawn>(), renderer.drawn)
    }

    @Test
    fun `the model id wins over the prop id and an id that names no block falls back to oak planks`() {
        BlockHuntClientPropManager.upsert(listOf(prop("minecraft:oak_planks", modelId = "minecraft:stone")))
        // A non-empty modelId is used instead of propId, so stone is drawn although the prop is
        // oak planks.
        assertBlock(class_2246.field_10340, -0.5f, 0f, -0.5f, render())
        // An unknown block id and a string that is not an id both draw oak planks.
        for (id in listOf("minecraft:no_such_block", "Not An Id")) {
            BlockHuntClientPropManager.upsert(listOf(prop(id)))
            assertBlock(class_2246.field_10161, -0.5f, 0f, -0.5f, render())
        }
    }

    @Test
    fun `a player with no prop renders as usual`() {
        assertEquals(emptyList<class_776.Drawn>(), render())
        // With no prop, no block is drawn and the player is drawn once as usual.
        assertEquals(listOf(player), renderer.drawn.map { it.player })
    }
}
