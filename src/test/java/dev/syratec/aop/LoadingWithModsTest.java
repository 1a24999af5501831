package dev.syratec.aop;

import static dev.syratec.aop.LoadingTest.mixed;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import mirsario.cameraoverhaul.CameraSystem;

import net.neoforged.fml.loading.LoaderAgent;

import org.junit.jupiter.api.Test;

import punchy.client.animation.PoseHandler;

class LoadingWithModsTest {
    @Test
    void optionalModMixinsApplyWhenTheirModsArePresent() {
        Game.start();
        assertEquals(List.of(), LoaderAgent.errors());
        assertTrue(mixed(CameraSystem.class, "parry$advance") && mixed(CameraSystem.class, "parry$impact"));
        assertTrue(mixed(PoseHandler.class, "parry$holdAnimation") && mixed(PoseHandler.class, "parry$successJump"));
    }
}
