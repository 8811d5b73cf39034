// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit;

import java.util.Locale;

/** Kinds: 'S' solid block, 'B' non-solid block or fluid, 'I' item, 'A' air. */
public enum Material {
    AIR('A'), STONE, DIRT, GRASS_BLOCK, COBBLESTONE, SAND, GRAVEL, BEDROCK, OBSIDIAN,
    OAK_PLANKS, OAK_LOG, GLASS, IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, CHEST, CRAFTING_TABLE, ANVIL, HOPPER,
    BARRIER, BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, OAK_SIGN('S', 16),
    WATER('B'), LAVA('B'), VINE('B'), SHORT_GRASS('B'), TALL_GRASS('B'), FERN('B'), DEAD_BUSH('B'),
    TORCH('B'), COMPARATOR('B'),
    WHITE_CONCRETE, ORANGE_CONCRETE, MAGENTA_CONCRETE, LIGHT_BLUE_CONCRETE, YELLOW_CONCRETE, LIME_CONCRETE,
    PINK_CONCRETE, GRAY_CONCRETE, LIGHT_GRAY_CONCRETE, CYAN_CONCRETE, PURPLE_CONCRETE, BLUE_CONCRETE,
    BROWN_CONCRETE, GREEN_CONCRETE, RED_CONCRETE, BLACK_CONCRETE, WHITE_CONCRETE_POWDER,
    WHITE_WOOL, ORANGE_WOOL, MAGENTA_WOOL, LIGHT_BLUE_WOOL, YELLOW_WOOL, LIME_WOOL, PINK_WOOL, GRAY_WOOL,
    LIGHT_GRAY_WOOL, CYAN_WOOL, PURPLE_WOOL, BLUE_WOOL, BROWN_WOOL, GREEN_WOOL, RED_WOOL, BLACK_WOOL,
    WHITE_DYE('I'), ORANGE_DYE('I'), MAGENTA_DYE('I'), LIGHT_BLUE_DYE('I'), YELLOW_DYE('I'), LIME_DYE('I'),
    PINK_DYE('I'), GRAY_DYE('I'), LIGHT_GRAY_DYE('I'), CYAN_DYE('I'), PURPLE_DYE('I'), BLUE_DYE('I'),
    BROWN_DYE('I'), GREEN_DYE('I'), RED_DYE('I'), BLACK_DYE('I'),
    STICK('I'), COAL('I'), IRON_INGOT('I'), GOLD_INGOT('I'), DIAMOND('I'), EMERALD('I'), REDSTONE('I'),
    STRING('I'), PAPER('I'), BOOK('I'), SLIME_BALL('I'), NAME_TAG('I'), FILLED_MAP('I'),
    ENDER_PEARL('I', 16), SNOWBALL('I', 16), EGG('I', 16), BUCKET('I', 16),
    WATER_BUCKET('I', 1), LAVA_BUCKET('I', 1), DIAMOND_PICKAXE('I', 1), DIAMOND_SWORD('I', 1);

    private final char kind;
    private final int maxStack;

    Material() { this('S', 64); }
    Material(char kind) { this(kind, 64); }
    Material(char kind, int maxStack) { this.kind = kind; this.maxStack = maxStack; }

    public boolean isAir() { return kind == 'A'; }
    public boolean isSolid() { return kind == 'S'; }
    public int getMaxStackSize() { return maxStack; }

    /** Any case, optional "minecraft:" prefix, spaces and dashes read as underscores; null when unknown. */
    public static Material matchMaterial(String name) {
        // Returns null for a null name, unlike Bukkit, which throws IllegalArgumentException.
        if (name == null) return null;
        String s = name.trim().toLowerCase(Locale.ROOT);
        if (s.startsWith("minecraft:")) s = s.substring(10);
        // Dashes become underscores here, whereas Bukkit's matchMaterial drops them, so
        // "red-concrete" matches RED_CONCRETE only in this stub.
        s = s.replaceAll("[\\s-]+", "_").toUpperCase(Locale.ROOT);
        for (Material m : values()) if (m.name().equals(s)) return m;
        return null;
    }
}
