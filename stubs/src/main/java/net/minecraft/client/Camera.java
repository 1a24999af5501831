// Stand-in for Minecraft's Camera: sits at its entity's eyes with the entity's yaw and pitch.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private final Quaternionf rotation = new Quaternionf();

    /** Host: follow the entity (null leaves the camera where it is). */
    public void setup(Entity entity) {
        this.entity = entity;
        if (entity == null) {
            return;
        }
        position = entity.getEyePosition();
        yRot = entity.getYRot();
        xRot = entity.getXRot();
        // The view looks down -Z; yaw 0 faces +Z and pitch is positive downwards, so the look
        // (-sin yaw cos pitch, -sin pitch, cos yaw cos pitch) is -Z turned by Y(PI - yaw) after X(-pitch).
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), -(float) Math.toRadians(xRot), 0);
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f getLookVector() {
        return rotation.transform(new Vector3f(0, 0, -1));
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }
}
