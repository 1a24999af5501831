// Stand-in for Minecraft's DeltaTracker: the frame's partial tick; the host passes a lambda.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
