/*
 * Draws a single block in place of the player model whenever the client prop manager has a
 * renderable prop state for that player. The injected hook runs before the renderer's own drawing.
 * It looks the state up by the player's identifier, turns it into a block state through
 * blockStateFor, draws that block with the incoming light and cancels the normal render. Players
 * without a state fall through to the usual rendering.
 */
package com.veldanix.mixin.client;

import com.veldanix.blockhunt.client.BlockHuntClientPropManager;
import com.veldanix.blockhunt.common.payloads.BlockHuntPropKind;
import com.veldanix.blockhunt.common.payloads.BlockHuntPropStateDto;
import com.veldanix.blockhunt.common.payloads.BlockHuntSolidifyState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_742;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class BlockHuntPlayerRenderMixin {
	@Inject(
		method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
		at = @At("HEAD"),
		cancellable = true
	)
	private void blockhunt$renderProp(
		class_742 player,
		float yaw,
		float tickDelta,
		class_4587 matrices,
		class_4597 vertexConsumers,
		int light,
		CallbackInfo ci
	) {
		// A null result means this player is not a prop, so returning without cancelling leaves
		// the vanilla render untouched.
		BlockHuntPropStateDto state = BlockHuntClientPropManager.INSTANCE.getRenderable(player.method_5667());
		if (state == null) {
			return;
		}

		class_2680 blockState = blockStateFor(state);
		// The matrix pushed here is popped after drawing, so the translations below do not leak
		// into later rendering.
		matrices.method_22903();
		if (state.getSolidifyState() == BlockHuntSolidifyState.SOLID) {
			// Solid props stay at their fixed position instead of following the interpolated player position
			double x = class_3532.method_16436(tickDelta, player.field_6014, player.method_23317());
			double y = class_3532.method_16436(tickDelta, player.field_6036, player.method_23318());
			double z = class_3532.method_16436(tickDelta, player.field_5969, player.method_23321());
			// Translating by the stored prop coordinates minus the interpolated player position
			// cancels the player's motion. For example, a player at x 10.3 and a prop stored at x
			// 12.0 gives an offset of +1.7.
			matrices.method_22904(state.getX() - x, state.getY() - y, state.getZ() - z);
		}
		// The half-block shift on x and z centres the block on the origin.
		matrices.method_22904(-0.5, 0, -0.5);
		class_310.method_1551().method_1541().method_3353(
			blockState,
			matrices,
			vertexConsumers,
			light,
			class_4608.field_21444
		);
		matrices.method_22909();
		// Cancelling skips the normal player model, so only the block is drawn.
		ci.cancel();
	}

	/**
	 * A non-vanilla kind, an id that fails to parse and an id absent from the registry all fall
	 * back to the same default block state.
	 */
	private class_2680 blockStateFor(BlockHuntPropStateDto state) {
		if (state.getKind() != BlockHuntPropKind.VANILLA_BLOCK) {
			return class_2246.field_10161.method_9564();
		}

		// The model id takes precedence, and a blank model id falls back to the prop id.
		class_2960 id = class_2960.method_12829(state.getModelId().isBlank() ? state.getPropId() : state.getModelId());
		if (id == null || !class_7923.field_41175.method_10250(id)) {
			return class_2246.field_10161.method_9564();
		}

		class_2248 block = class_7923.field_41175.method_10223(id);
		return block.method_9564();
	}
}
