/*
 * Defines the custom packets exchanged between server and client during a parry and registers
 * their codecs and handlers. Client-bound packets are decoded and re-posted as game-bus events
 * such as ImpactEvent, SoundEvent and CheckEvent, and client listeners react to those.
 * Server-bound packets call straight into ParryPendingDamage and ParryEvents. One round trip runs
 * through here: check sends a Check carrying a request id, client code answers with a Result
 * carrying that id, and the server hands it to ParryPendingDamage.reply. Request asks the server
 * to start a parry for the sending player.
 */
package dev.syratec.aop;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ParryNetwork {
    private ParryNetwork() {
    }

    public static boolean canCheck(ServerPlayer player) {
        return true;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string given to the registrar is matched between both sides for every
        // payload below, so it has to change whenever a payload id or wire layout changes.
        PayloadRegistrar registrar = event.registrar("7");
        registrar.playToClient(Impact.TYPE, Impact.CODEC, (payload, context) -> NeoForge.EVENT_BUS.post(new ImpactEvent(payload.burst())));
        registrar.playToClient(Sound.TYPE, Sound.CODEC, (payload, context) -> NeoForge.EVENT_BUS.post(new SoundEvent(payload)));
        // Only a ServerPlayer sender is forwarded, and the request id is passed through unchanged
        // so ParryPendingDamage can match the answer to the Check it sent.
        registrar.playToServer(Result.TYPE, Result.CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                ParryPendingDamage.reply(player, payload.requestId(), payload.visible());
            }
        });
        registrar.playToClient(Check.TYPE, Check.CODEC, (payload, context) -> NeoForge.EVENT_BUS.post(new CheckEvent(payload.requestId(), payload.targetId())));
        // Request carries no data, so receiving it is the whole message; the sender is the player
        // passed to ParryEvents.activate.
        registrar.playToServer(Request.TYPE, Request.CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                ParryEvents.activate(player);
            }
        });
        registrar.playToClient(
                Animation.TYPE,
                Animation.CODEC,
                (payload, context) -> NeoForge.EVENT_BUS.post(new AnimationEvent(payload.entityId())));
        registrar.playToClient(Success.TYPE, Success.CODEC, (payload, context) -> NeoForge.EVENT_BUS.post(new SuccessEvent(payload.damage())));
        registrar.playToClient(
                Cooldown.TYPE,
                Cooldown.CODEC,
                (payload, context) -> NeoForge.EVENT_BUS.post(new CooldownEvent(payload.remainingTicks(), payload.durationTicks())));
    }

    /**
     * The server handler for Result hands its requestId to ParryPendingDamage.reply, so the id
     * sent here is what ties a later Result to this check.
     */
    public static void check(ServerPlayer player, int requestId, int targetId) {
        PacketDistributor.sendToPlayer(player, new Check(requestId, targetId));
    }

    /**
     * Each call reaches one player only; to reach several players the caller calls it once per
     * observer, as ParrySounds.play does with sound.
     */
    public static void impact(ServerPlayer observer, ParryImpact.Burst burst) {
        PacketDistributor.sendToPlayer(observer, new Impact(burst));
    }

    /**
     * The id travels in its string form, e.g. artofparrying:block, while position, pitch and the
     * success flag are copied verbatim into the Sound payload.
     */
    public static void sound(ServerPlayer observer, ResourceLocation id, double x, double y, double z, float pitch, boolean success) {
        PacketDistributor.sendToPlayer(observer, new Sound(id.toString(), x, y, z, pitch, success));
    }

    /**
     * VAR_INT writes small non-negative ints compactly: a requestId of 5 takes one byte and 300
     * takes two, while any negative value takes five.
     */
    public record Check(int requestId, int targetId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Check> TYPE =
                new CustomPacketPayload.Type<>(ParryMod.id("parry_check"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Check> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Check::requestId,
                ByteBufCodecs.VAR_INT, Check::targetId,
                Check::new);

        @Override
        public CustomPacketPayload.Type<Check> type() {
            return TYPE;
        }
    }

    public record Impact(ParryImpact.Burst burst) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Impact> TYPE =
                new CustomPacketPayload.Type<>(ParryMod.id("parry_impact"));

        /**
         * Encoding is delegated entirely to Burst.write and decoding to Burst.read, so each of
         * those must read back exactly the bytes the other writes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Impact> CODEC = new StreamCodec<>() {
            @Override
            public Impact decode(RegistryFriendlyByteBuf buffer) {
                return new Impact(ParryImpact.Burst.read(buffer));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, Impact payload) {
                payload.burst().write(buffer);
            }
        };

        @Override
        public CustomPacketPayload.Type<Impact> type() {
            return TYPE;
        }
    }

    /**
     * Holds the decoded Burst exactly as it arrived in the Impact packet.
     */
    public static final class ImpactEvent extends net.neoforged.bus.api.Event {
        public final ParryImpact.Burst burst;

        public ImpactEvent(ParryImpact.Burst burst) {
            this.burst = burst;
        }
    }

    /**
     * The unit codec writes zero bytes and always decodes to the shared INSTANCE.
     */
    public record Request() implements CustomPacketPayload {
        public static final Request INSTANCE = new Request();
        public static final CustomPacketPayload.Type<Request> TYPE =
                new CustomPacketPayload.Type<>(ParryMod.id("parry_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.unit(INSTANCE);

        @Override
        public CustomPacketPayload.Type<Request> type() {
            return TYPE;
        }
    }

    /**
     * requestId repeats the id of a Check, and the server handler passes both fields as-is to
     * ParryPendingDamage.reply.
     */
    public record Result(int requestId, boolean visible) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Result> TYPE =
                new CustomPacketPayload.Type<>(ParryMod.id("parry_result"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Result> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                Result::requestId,
                ByteBufCodecs.BOOL,
                Result::visible,
                Result::new);

        @Override
        public CustomPacketPayload.Type<Result> type() {
            return TYPE;
        }
    }

    /**
     * The getters expose the Check fields unchanged; a listener answering it needs to send a
     * Result with the same requestId for the server to match it.
     */
    public static final class CheckEvent extends net.neoforged.bus.api.Event {
        private final int requestId;
        private final int targetId;

        public CheckEvent(int requestId, int targetId) {
            this.requestId = requestId;
            this.targetId = targetId;
        }

        public int requestId() {
            return requestId;
        }

        public int targetId() {
            return targetId;
        }
    }

    /**
     * entityId is written as a VAR_INT and reposted unchanged in AnimationEvent.
     */
    public record Animation(int entityId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Animation> TYPE =
                new CustomPacketPayload.Type<>(ParryMod.id("parry_animation"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Animation> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, Animation::entityId, Animation::new);

        @Override
        public CustomPacketPayload.Type<Animation> type() {
            return TYPE;
        }
    }

    /**
     * damage is sent as a full 4-byte float, with no rounding.
     */
    public record Success(float damage) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Success> TYPE =
                new CustomPacketPayload.Type<>(ParryMod.id("parry_success"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Success> CODEC =
                StreamCodec.composite(ByteBufCodecs.FLOAT, Success::damage, Success::new);

        @Override
        public CustomPacketPayload.Type<Success> type() {
            return TYPE;
        }
    }

    public static final class AnimationEvent extends net.neoforged.bus.api.Event {
        private final int entityId;

        public AnimationEvent(int entityId) {
            this.entityId = entityId;
        }

        public int entityId() {
            return entityId;
        }
    }

    public static final class SuccessEvent extends net.neoforged.bus.api.Event {
        private final float damage;

        public SuccessEvent(float damage) {
            this.damage = damage;
        }

        public float damage() {
            return damage;
        }
    }

    public record Sound(String sound, double x, double y, double z, float pitch, boolean success)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Sound> TYPE =
                new CustomPacketPayload.Type<>(ParryMod.id("parry_sound"));

        /**
         * The write and read sequences must keep the same order (string, then x, y and z as
         * doubles, then pitch as a float, then success) because the fields carry no tags; swapping
         * two doubles would silently move the sound.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Sound> CODEC = new StreamCodec<>() {
            @Override
            public Sound decode(RegistryFriendlyByteBuf buf) {
                return new Sound(buf.readUtf(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readFloat(), buf.readBoolean());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Sound payload) {
                buf.writeUtf(payload.sound());
                buf.writeDouble(payload.x());
                buf.writeDouble(payload.y());
                buf.writeDouble(payload.z());
                buf.writeFloat(payload.pitch());
                buf.writeBoolean(payload.success());
            }
        };

        @Override
        public CustomPacketPayload.Type<Sound> type() {
            return TYPE;
        }
    }

    /**
     * Carries the whole decoded Sound payload, so listeners read the id string and coordinates
     * from it.
     */
    public static final class SoundEvent extends net.neoforged.bus.api.Event {
        public final Sound sound;

        public SoundEvent(Sound sound) {
            this.sound = sound;
        }
    }

    /**
     * Both values are tick counts sent as VAR_INT and forwarded to CooldownEvent in the same
     * order, remaining first.
     */
    public record Cooldown(int remainingTicks, int durationTicks) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Cooldown> TYPE =
                new CustomPacketPayload.Type<>(ParryMod.id("parry_cooldown"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Cooldown> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Cooldown::remainingTicks,
                ByteBufCodecs.VAR_INT, Cooldown::durationTicks,
                Cooldown::new);

        @Override
        public CustomPacketPayload.Type<Cooldown> type() {
            return TYPE;
        }
    }

    public static final class CooldownEvent extends net.neoforged.bus.api.Event {
        private final int remainingTicks;
        private final int durationTicks;

        public CooldownEvent(int remainingTicks, int durationTicks) {
            this.remainingTicks = remainingTicks;
            this.durationTicks = durationTicks;
        }

        public int remainingTicks() {
            return remainingTicks;
        }

        public int durationTicks() {
            return durationTicks;
        }
    }
}
