/*
 * Connects the client to the parry protocol: register binds each incoming payload type to the
 * client code for particles, sounds, the cooldown HUD, animations and success feedback, and
 * request sends a parry attempt to the server.
 */
package dev.syratec.aop.client;

import dev.syratec.aop.ParryNetwork;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

final class ParryClientNetwork {
    static void register() {
        ClientPlayNetworking.registerGlobalReceiver(ParryNetwork.Impact.TYPE, (payload, context) ->
                ParryParticles.spawn(payload.burst()));
        ClientPlayNetworking.registerGlobalReceiver(ParryNetwork.Sound.TYPE, (payload, context) ->
                ParrySoundPlayer.play(payload.sound(), payload.x(), payload.y(), payload.z(),
                        payload.pitch(), payload.success()));
        // A visibility check is answered at once; the reply echoes the same requestId so the
        // server can match it to its request, together with whether this client can see the
        // target.
        ClientPlayNetworking.registerGlobalReceiver(ParryNetwork.Check.TYPE, (payload, context) ->
                ClientPlayNetworking.send(new ParryNetwork.Result(
                        payload.requestId(), ParryView.canSee(payload.targetId()))));
        ClientPlayNetworking.registerGlobalReceiver(ParryNetwork.Cooldown.TYPE, (payload, context) ->
                ParryHud.sync(payload.remainingTicks(), payload.durationTicks()));
        ClientPlayNetworking.registerGlobalReceiver(ParryNetwork.Animation.TYPE, (payload, context) ->
                ParryClient.animation(payload.entityId()));
        ClientPlayNetworking.registerGlobalReceiver(ParryNetwork.Success.TYPE, (payload, context) ->
                ParryClient.success(payload.damage()));
    }

    /**
     * Sends the shared Request instance rather than building a new payload for each attempt.
     */
    static void request() {
        ClientPlayNetworking.send(ParryNetwork.Request.INSTANCE);
    }
}
