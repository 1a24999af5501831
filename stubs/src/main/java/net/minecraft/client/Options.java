// Stand-in for Minecraft's Options: the settings the mod reads and the registered key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping(
            "key.attack", KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    /** Every mapping a press can reach; RegisterKeyMappingsEvent adds the mod's. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyAttack));
    public boolean hideGui;
    /**
     * A plain int in this stub; Minecraft keeps the field of view as an OptionInstance read
     * through fov().
     */
    public int fov = 70;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<AttackIndicatorStatus> attackIndicator = new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR);
    private final OptionInstance<Boolean> reducedDebugInfo = new OptionInstance<>(false);

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public OptionInstance<AttackIndicatorStatus> attackIndicator() {
        return attackIndicator;
    }

    public OptionInstance<Boolean> reducedDebugInfo() {
        return reducedDebugInfo;
    }

    public void addKeyMapping(KeyMapping mapping) {
        if (!keyMappings.contains(mapping)) {
            keyMappings.add(mapping);
        }
    }
}
