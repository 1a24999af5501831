// Stand-in for Minecraft's Minecraft: the client singleton, and the host's join, tick and frame of a singleplayer client.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import mirsario.cameraoverhaul.CameraOverhaul;
import mirsario.cameraoverhaul.utilities.Transform;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

import punchy.client.animation.PunchyAnimationManager;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public Screen screen;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public Entity crosshairPickEntity;
    /** Host: whether the game is paused. */
    public boolean paused;
    /** Host: what the last frame drew (HUD calls, particle vertices, camera mod transform). */
    public GuiGraphics lastGui;
    public VertexConsumer.Recording lastVertices;
    public Transform lastCameraTransform;
    /** Host: the local player's swing as the last frame drew the hand (getAttackAnim). */
    public float lastSwing;
    private final SoundManager soundManager = new SoundManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private Entity cameraEntity;
    private MinecraftServer server;
    private ServerPlayer serverPlayer;
    private ClientPacketListener packetListener;
    private long lastFrameNanos;

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public boolean isPaused() {
        return paused;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
        gameRenderer.getMainCamera().setup(entity);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public ClientPacketListener getConnection() {
        return packetListener;
    }

    /** The link of the joined player, null outside a world. */
    public Connection connection() {
        return serverPlayer == null ? null : serverPlayer.connection;
    }

    /** One thread runs client and server here, so the task runs at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /** Host: enters the server's overworld as the given player's client. */
    public void joinWorld(MinecraftServer server, ServerPlayer serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
        level = new ClientLevel(server.overworld());
        player = new LocalPlayer(level, serverPlayer.getName().getString());
        player.setId(serverPlayer.getId());
        level.addEntity(player);
        level.sync();
        packetListener = new ClientPacketListener();
        setCameraEntity(player);
    }

    /** Host: joins as a client of a remote server: connected, with no singleplayer server. */
    public void joinRemote(MinecraftServer server, ServerPlayer serverPlayer) {
        joinWorld(server, serverPlayer);
        this.server = null;
    }

    /** Host: back to the main menu. */
    public void leaveWorld() {
        server = null;
        serverPlayer = null;
        packetListener = null;
        level = null;
        player = null;
        crosshairPickEntity = null;
        particleEngine.particles.clear();
        setCameraEntity(null);
    }

    /** Host: one client tick: mirror the server, handle its packets, tick the player and particles, then ClientTickEvent.Post. */
    public void tick() {
        if (level != null) {
            level.sync();
            gameRenderer.getMainCamera().setup(cameraEntity);
            Connection connection = connection();
            if (connection != null) {
                connection.receiveOnClient(player);
            }
            if (!paused && player != null && !player.isRemoved()) {
                // Swing and attack strength advance here; the position stays the server's.
                player.tick();
            }
        }
        if (!paused) {
            particleEngine.tick();
            if (ModList.get().isLoaded("playeranimator")) PlayerAnimationAccess.tickAll();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Host: one frame: camera mods, the hand's swing into lastSwing, particles into lastVertices, then RenderGuiEvent.Post into lastGui. */
    public void renderFrame(float partialTick) {
        long now = System.nanoTime();
        float frameSeconds = lastFrameNanos == 0 ? 0 : (now - lastFrameNanos) / 1.0E9F;
        lastFrameNanos = now;
        gameRenderer.getMainCamera().setup(cameraEntity);
        if (ModList.get().isLoaded("cameraoverhaul")) {
            lastCameraTransform = CameraOverhaul.frame(frameSeconds);
        }
        if (ModList.get().isLoaded("punchy")) {
            PunchyAnimationManager.frame(frameSeconds);
        }
        if (player != null) {
            lastSwing = player.getAttackAnim(partialTick);
        }
        lastVertices = new VertexConsumer.Recording();
        particleEngine.render(lastVertices, gameRenderer.getMainCamera(), partialTick);
        lastGui = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(lastGui, runsNormally -> partialTick));
    }
}
