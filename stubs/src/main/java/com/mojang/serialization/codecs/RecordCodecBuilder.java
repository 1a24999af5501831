// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec from its fields (the two-field group the mod uses).
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;

    public RecordCodecBuilder(MapCodec<F> field) {
        this.field = field;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
            return new P2<>(first.field, second.field);
        }
    }

    public record P2<O, F1, F2>(MapCodec<F1> first, MapCodec<F2> second) {
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return json -> {
                // A non-object throws here, where DataFixerUpper's record codec returns an error
                // result instead.
                if (!json.isJsonObject()) throw new IllegalArgumentException("Not an object: " + json);
                JsonObject object = json.getAsJsonObject();
                return constructor.apply(first.decode(object), second.decode(object));
            };
        }
    }
}
