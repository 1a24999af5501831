/*
 * Runs with cameraoverhaul and punchy present and checks the reverse of the main loading test: the
 * mixin plugin lets all four of their handlers merge.
 */
package dev.syratec.aop;

import static dev.syratec.aop.LoadingTest.mixed;
import static org.junit.jupiter.api.Assertions.*;

import mirsario.cameraoverhaul.CameraSystem;


import org.junit.jupiter.api.Test;

import punchy.client.animation.PoseHandler;

class LoadingWithModsTest {
    @Test
    void optionalModMixinsApplyWhenTheirModsArePresent() {
        Game.start();
        assertTrue(mixed(CameraSystem.class, "parry$advance") && mixed(CameraSystem.class, "parry$impact"));
        assertTrue(mixed(PoseHandler.class, "parry$holdAnimation") && mixed(PoseHandler.class, "parry$successJump"));
    }
}
