/*
 * Packs the three server-to-client breeding messages into one stream codec under a single payload
 * id, so all subtypes share one channel. The encoder writes a tag byte, then each list as an int
 * count followed by its entries through the entry codecs. The decoder reads the tag and rebuilds
 * the matching subtype, reading fields in exactly the order they were written. A new subtype needs
 * a matching tag in both lambdas.
 */
package com.veldanix.breed.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface S2CBreedPayload : class_8710 {
    /**
     * Every subtype returns this same id; the leading tag byte is what tells them apart.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<S2CBreedPayload>(class_2960.method_60655("lean-gts", "breed_s2c"))

        // Leading byte tags the subtype: 0 = open screen, 1 = sync, anything else = parent select
        val CODEC = class_9139.method_56438<class_9129, S2CBreedPayload>(
            { pl, buf ->
                when (pl) {
                    is OpenBreedScreenPayload -> {
                        buf.method_52997(0)
                        // The count goes first so the decoder knows how many entries to read; an
                        // empty list is written as just a zero count.
                        buf.method_53002(pl.pairs.size); pl.pairs.forEach { BreedPairEntry.CODEC.encode(buf, it) }
                        buf.method_53002(pl.eggs.size); pl.eggs.forEach { BreedEggEntry.CODEC.encode(buf, it) }
                        // These three ints must stay in this order, because the decoder passes its
                        // reads to the constructor positionally.
                        buf.method_53002(pl.maxSlots)
                        buf.method_53002(pl.bagCapacity)
                        buf.method_53002(pl.secondsPerEgg)
                    }
                    is SyncBreedDataPayload -> {
                        buf.method_52997(1)
                        buf.method_53002(pl.pairs.size); pl.pairs.forEach { BreedPairEntry.CODEC.encode(buf, it) }
                        buf.method_53002(pl.eggs.size); pl.eggs.forEach { BreedEggEntry.CODEC.encode(buf, it) }
                    }
                    is OpenParentSelectPayload -> {
                        buf.method_52997(2)
                        buf.method_53002(pl.slots.size); pl.slots.forEach { BreedPartySlot.CODEC.encode(buf, it) }
                    }
                }
            },
            { buf ->
                when (buf.readByte().toInt()) {
                    0 -> {
                        // An empty range is produced for a count of zero (or a negative count), so
                        // the result is an empty list.
                        val pairs = (0 until buf.readInt()).map { BreedPairEntry.CODEC.decode(buf) }
                        val eggs  = (0 until buf.readInt()).map { BreedEggEntry.CODEC.decode(buf) }
                        // Kotlin evaluates arguments left to right, so the reads fill maxSlots,
                        // bagCapacity and secondsPerEgg in that order.
                        OpenBreedScreenPayload(pairs, eggs, buf.readInt(), buf.readInt(), buf.readInt())
                    }
                    1 -> {
                        val pairs = (0 until buf.readInt()).map { BreedPairEntry.CODEC.decode(buf) }
                        val eggs  = (0 until buf.readInt()).map { BreedEggEntry.CODEC.decode(buf) }
                        // A sync message carries no screen settings, so decoding stops after the
                        // egg list.
                        SyncBreedDataPayload(pairs, eggs)
                    }
                    else -> {
                        val slots = (0 until buf.readInt()).map { BreedPartySlot.CODEC.decode(buf) }
                        OpenParentSelectPayload(slots)
                    }
                }
            },
        )
    }
}
