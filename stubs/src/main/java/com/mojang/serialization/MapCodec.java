// Stand-in for DataFixerUpper's MapCodec: one named field of a JSON object, required or with a default.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public record MapCodec<A>(Codec<A> codec, String name, boolean optional, A defaultValue) {
    // Only decoding is stood in for, so the getter (used by encoding) is not kept.
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this);
    }

    public A decode(JsonObject object) {
        JsonElement value = object.get(name);
        if (value == null || value.isJsonNull()) {
            if (optional) return defaultValue;
            throw new IllegalArgumentException("No key " + name + " in " + object);
        }
        return codec.decode(value);
    }
}
