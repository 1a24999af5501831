/*
 * A client-side test of whether the local player can see an entity by id. The entity must fall
 * inside a camera frustum built from the current field of view, and a block ray from the camera to
 * its eyes must hit nothing. canSee runs the cheap player and entity guards first, then the
 * frustum test, then the ray. isInView builds a one-off frustum from a camera rotation, position
 * and projection.
 */
package dev.syratec.aop.client;

import dev.syratec.aop.mixin.client.GameRendererAccessor;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class ParryView {

	private ParryView() {
	}

	public static boolean canSee(int targetId) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || client.level == null || !client.player.isAlive()) {
			return false;
		}
		Entity target = client.level.getEntity(targetId);
		if (target == null || target == client.player || target.isRemoved()) {
			return false;
		}

		GameRenderer gameRenderer = client.gameRenderer;
		Camera camera = gameRenderer.getMainCamera();
		// The field of view comes through the renderer accessor at partial tick 1.0 and drives the
		// projection used for the frustum.
		double fov = ((GameRendererAccessor) gameRenderer).parry$getFov(camera, 1.0F, true);
		Vec3 eyePosition = camera.getPosition();
		if (!isInView(ParryCameraView.rotation(camera), eyePosition, gameRenderer.getProjectionMatrix(fov),
				target.getBoundingBox())) {
			return false;
		}

		// Only block collision shapes stop the ray, and fluids are ignored. Because it ends at the
		// target's eyes, an entity whose box is on screen but whose eyes are behind a block counts
		// as unseen.
		BlockHitResult obstruction = client.level.clip(new ClipContext(eyePosition, target.getEyePosition(),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.player));
		return obstruction.getType() == HitResult.Type.MISS;
	}

	static boolean isInView(Quaternionf cameraRotation, Vec3 cameraPosition, Matrix4f projection, AABB bounds) {
		// The frustum needs the inverse of the camera rotation. The conjugate is written into a
		// new quaternion, so the caller's rotation is left unchanged.
		Matrix4f frustumTransform = new Matrix4f().rotation(cameraRotation.conjugate(new Quaternionf()));
		Frustum frustum = new Frustum(frustumTransform, projection);
		frustum.prepare(cameraPosition.x, cameraPosition.y, cameraPosition.z);
		return frustum.isVisible(bounds);
	}
}
