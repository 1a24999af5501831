// Stand-in for Blaze3D's InputConstants: only the input kinds a KeyMapping is bound to.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type { KEYSYM, MOUSE }
}
