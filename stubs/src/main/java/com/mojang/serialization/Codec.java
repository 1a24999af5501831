// Stand-in for DataFixerUpper's Codec: decodes straight from Gson JSON, throwing where DFU would return an error result.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface Codec<A> {
    Codec<Boolean> BOOL = json -> {
        if (json instanceof JsonPrimitive primitive && primitive.isBoolean()) return primitive.getAsBoolean();
        throw new IllegalArgumentException("Not a boolean: " + json);
    };
    Codec<Integer> INT = json -> {
        if (json instanceof JsonPrimitive primitive && primitive.isNumber()) {
            double value = primitive.getAsDouble();
            // Rejects fractions and numbers outside the int range instead of truncating them.
            if (value == (int) value) return (int) value;
        }
        throw new IllegalArgumentException("Not an int: " + json);
    };

    A decode(JsonElement json);

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(this, name, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(this, name, true, defaultValue);
    }
}
