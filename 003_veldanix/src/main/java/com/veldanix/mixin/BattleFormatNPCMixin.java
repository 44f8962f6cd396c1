/*
 * Intercepts each call to BattleBuilder.pvn before its body runs. When the NPC's data map holds a
 * string under "pokepaste_battle_format" whose battle type differs from the requested format's, it
 * starts the battle again with that format and returns that result instead. A thread-local flag is
 * set around the nested pvn call so this hook lets that call through to the original body.
 */
package com.veldanix.mixin;

import com.bedrockk.molang.runtime.value.MoValue;
import com.bedrockk.molang.runtime.value.StringValue;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.entity.npc.NPCEntity;

import java.util.UUID;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BattleBuilder.class)
public class BattleFormatNPCMixin {

    // set while re-invoking pvn so the injected call is not intercepted again
    private static final ThreadLocal<Boolean> REDIRECTING = ThreadLocal.withInitial(() -> false);

    @Inject(method = "pvn", at = @At("HEAD"), cancellable = true, remap = false)
    private static void interceptPvnFormat(
            class_3222 player,
            NPCEntity npcEntity,
            UUID leadingPokemon,
            BattleFormat battleFormat,
            boolean cloneParties,
            boolean healFirst,
            PartyStore party,
            CallbackInfoReturnable<BattleStartResult> cir
    ) {
        if (REDIRECTING.get()) return;

        MoValue rawValue = npcEntity.getData().getMap().get("pokepaste_battle_format");
        // A missing or non-string value falls through to the normal pvn call.
        if (!(rawValue instanceof StringValue stringValue)) return;

        BattleFormat targetFormat = BattleFormat.Companion.fromFormatIdentifier(stringValue.asString());

        // Only battle types are compared, so a stored format of the same type leaves the caller's
        // format in use.
        if (targetFormat.getBattleType() == battleFormat.getBattleType()) return;

        // restart the battle with the format stored on the NPC
        REDIRECTING.set(true);
        try {
            BattleStartResult result = BattleBuilder.INSTANCE.pvn(player, npcEntity, leadingPokemon, targetFormat, cloneParties, healFirst, party);
            cir.setReturnValue(result);
        } finally {
            // Cleared in finally so an exception in the nested call cannot leave the hook switched
            // off on this thread.
            REDIRECTING.set(false);
        }
    }
}
