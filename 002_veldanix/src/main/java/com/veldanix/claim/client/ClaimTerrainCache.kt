/*
 * Keeps a client-side cache of 8×8 ARGB color tiles per chunk, sampled from the loaded client
 * world. Callers ask pixelsOrQueue for a tile; on a miss the chunk key is queued. processBudget
 * later drains the queue under a per-call count and time limit, sampling each chunk and bumping
 * cacheVersion. The tile map, its eviction order and the deduplicated request queue are shared
 * mutable state on one object, and the shown code takes no locks.
 */
package com.veldanix.claim.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2902
import net.minecraft.class_310
import net.minecraft.class_638

@Environment(EnvType.CLIENT)
object ClaimTerrainCache {
    private const val SAMPLE = 8
    private const val MAX_ENTRIES = 2048
    private const val MAX_QUEUE = 512
    private const val MAX_CHUNKS_PER_FRAME = 4
    private const val MAX_FRAME_NANOS = 1_500_000L
    /**
     * Tiles are keyed by chunk key. evictOrder records insertion order so the first-sampled tile
     * is evicted first, and queued mirrors queue for constant-time duplicate checks.
     */
    private val chunks = HashMap<Long, IntArray>(512)
    private val evictOrder = ArrayDeque<Long>()
    private val queued = HashSet<Long>()
    private val queue = ArrayDeque<Long>()
    /**
     * Rises by one per newly sampled tile and returns to 0 on clear, so a change in value signals
     * that tiles changed.
     */
    var cacheVersion = 0
        private set

    fun clear() {
        chunks.clear()
        evictOrder.clear()
        queued.clear()
        queue.clear()
        cacheVersion = 0
    }

    /** Returns cached 8×8 ARGB, or null if not yet sampled (the chunk is then queued for sampling). */
    fun pixelsOrQueue(chunkX: Int, chunkZ: Int): IntArray? {
        val key = ClaimMapData.chunkKey(chunkX, chunkZ)
        chunks[key]?.let { return it }
        enqueue(key)
        return null
    }

    fun processBudget() {
        val start = System.nanoTime()
        var generated = 0
        // Stops after 4 tiles or once 1.5 ms have passed. Time is checked only before each tile,
        // so one slow sample can run past the limit.
        while (queue.isNotEmpty() && generated < MAX_CHUNKS_PER_FRAME && System.nanoTime() - start < MAX_FRAME_NANOS) {
            val key = queue.removeFirst()
            queued.remove(key)
            if (chunks.containsKey(key)) continue
            // Evicting before inserting keeps the map at no more than MAX_ENTRIES tiles.
            evictIfNeeded()
            // Unpacks chunkX from the high 32 bits of the key and chunkZ from the low 32 bits.
            val chunkX = (key shr 32).toInt()
            val chunkZ = key.toInt()
            chunks[key] = sampleChunk(chunkX, chunkZ)
            evictOrder.addLast(key)
            cacheVersion++
            generated++
        }
    }

    fun debugStats(): String = "tiles=${chunks.size} q=${queue.size} ver=$cacheVersion"

    private fun evictIfNeeded() {
        // Drops tiles in the order they were sampled until the map is below 2048, and stops early
        // if the order deque is empty.
        while (chunks.size >= MAX_ENTRIES) {
            val oldest = evictOrder.removeFirstOrNull() ?: break
            chunks.remove(oldest)
        }
    }

    private fun enqueue(key: Long) {
        if (key in queued || chunks.containsKey(key)) return
        // A full queue drops its oldest pending request so the newest requests are kept. The
        // dropped chunk is queued again on its next pixelsOrQueue miss.
        if (queue.size >= MAX_QUEUE) {
            val dropped = queue.removeFirst()
            queued.remove(dropped)
        }
        queue.addLast(key)
        queued.add(key)
    }

    private fun sampleChunk(chunkX: Int, chunkZ: Int): IntArray {
        // Without a client world, the whole tile comes from the position hash instead.
        val world = class_310.method_1551().field_1687
            ?: return fallback(chunkX, chunkZ)
        val out = IntArray(64)
        for (pz in 0 until SAMPLE) {
            for (px in 0 until SAMPLE) {
                // Samples every second block column at odd offsets 1 to 15. For example, chunkX 2
                // with px 0 gives bx 33, and px 7 gives bx 47.
                val bx = (chunkX shl 4) + px * 2 + 1
                val bz = (chunkZ shl 4) + pz * 2 + 1
                out[pz * SAMPLE + px] = colorAt(world, bx, bz)
            }
        }
        return out
    }

    private fun colorAt(world: class_638, x: Int, z: Int): Int {
        return try {
            // Takes the column height from method_8624 minus one and clamps it to method_31607, so
            // the sampled block never sits below that bound.
            var y = world.method_8624(class_2902.class_2903.field_13202, x, z) - 1
            if (y < world.method_31607()) y = world.method_31607()
            val pos = class_2338(x, y, z)
            val state = world.method_8320(pos)
            val block = state.method_26204()
            // Listed blocks get fixed colors. All other blocks use the RGB in field_16011 of the
            // state's method_26205 result.
            val base = when {
                state.method_27852(class_2246.field_10382) -> argb(42, 76, 205)
                state.method_27852(class_2246.field_10295) || state.method_27852(class_2246.field_10225) ||
                    state.method_27852(class_2246.field_10384) -> argb(135, 190, 230)
                block == class_2246.field_10102 || block == class_2246.field_10534 -> argb(222, 207, 127)
                block == class_2246.field_10219 || block == class_2246.field_10112 ||
                    block == class_2246.field_10479 || block == class_2246.field_10214 -> argb(74, 164, 54)
                block == class_2246.field_10566 || block == class_2246.field_10253 ||
                    block == class_2246.field_28685 -> argb(118, 82, 48)
                block == class_2246.field_10340 || block == class_2246.field_10115 ||
                    block == class_2246.field_10255 -> argb(110, 112, 108)
                block == class_2246.field_10491 || block == class_2246.field_10477 -> argb(230, 238, 238)
                block == class_2246.field_10503 || block == class_2246.field_10539 ||
                    block == class_2246.field_9988 || block == class_2246.field_10335 ||
                    block == class_2246.field_10098 || block == class_2246.field_10035 ||
                    block == class_2246.field_37551 || block == class_2246.field_42731 -> argb(40, 130, 42)
                else -> {
                    val map = state.method_26205(world, pos)
                    val raw = map.field_16011
                    argb((raw shr 16) and 0xff, (raw shr 8) and 0xff, raw and 0xff)
                }
            }
            shade(base, y)
        } catch (_: Throwable) {
            fallbackColor(x, z)
        }
    }

    private fun fallback(chunkX: Int, chunkZ: Int): IntArray = IntArray(64) { i ->
        val x = (chunkX shl 4) + (i % 8) * 2
        val z = (chunkZ shl 4) + (i / 8) * 2
        fallbackColor(x, z)
    }

    private fun fallbackColor(x: Int, z: Int): Int {
        val n = x * 73428767 xor z * 91227131
        // Hash values whose low four bits are below 5 (5 of 16) give the fixed blue. The rest vary
        // red and green from other hash bits.
        val water = (n and 15) < 5
        return if (water) argb(45, 70, 195) else argb(55 + (n and 31), 130 + (n ushr 5 and 45), 45)
    }

    private fun shade(color: Int, y: Int): Int {
        // Shifts every channel by (y − 64) / 12, truncated and capped to the range −18 to 28. For
        // example, y 100 adds 3 and y −64 subtracts 10.
        val shift = ((y - 64) / 12).coerceIn(-18, 28)
        val r = (((color shr 16) and 255) + shift).coerceIn(0, 255)
        val g = (((color shr 8) and 255) + shift).coerceIn(0, 255)
        val b = ((color and 255) + shift).coerceIn(0, 255)
        return argb(r, g, b)
    }

    /**
     * Alpha is always opaque, and each channel is clamped to 0 to 255 before packing.
     */
    private fun argb(r: Int, g: Int, b: Int): Int =
        (0xFF shl 24) or (r.coerceIn(0, 255) shl 16) or (g.coerceIn(0, 255) shl 8) or b.coerceIn(0, 255)
}
