// Stand-in for Minecraft's Items: the vanilla items a session needs, with their tags and their
// attack damage and speed modifiers (added to the player's base of 1 damage and 4 speed).
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * A few items only, with tags and attack modifiers but without the durability and stack-size
 * components Minecraft gives them.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", weapon(5, -2.4, "swords"));
    public static final Item IRON_AXE = register("iron_axe", weapon(8, -3.1, "axes"));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", weapon(3, -2.8, "pickaxes"));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties()
            .tags(Set.of(tag("c", "tools/shield")))));

    private Items() {
    }

    /** Registers the items (BuiltInRegistries calls it once). */
    public static void bootstrap() {
    }

    private static Item weapon(double damage, double speed, String tag) {
        return new Item(new Item.Properties()
                .attributes(new ItemAttributeModifiers(List.of(
                        new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE, damage),
                        new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED, speed))))
                .tags(Set.of(tag("minecraft", tag))));
    }

    private static TagKey<Item> tag(String namespace, String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }
}
