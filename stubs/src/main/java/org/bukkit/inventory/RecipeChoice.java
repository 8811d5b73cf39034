// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack> {

    /** Any stack of one of the materials. */
    final class MaterialChoice implements RecipeChoice {

        private final List<Material> choices;

        public MaterialChoice(Material... choices) {
            this.choices = List.of(choices);
        }

        @Override
        public boolean test(ItemStack item) {
            return item != null && choices.contains(item.getType());
        }
    }

    /** A stack similar to one of the given items. */
    final class ExactChoice implements RecipeChoice {

        private final List<ItemStack> choices;

        public ExactChoice(ItemStack... choices) {
            this.choices = Arrays.stream(choices).map(ItemStack::clone).toList();
        }

        @Override
        public boolean test(ItemStack item) {
            return item != null && choices.stream().anyMatch(item::isSimilar);
        }
    }
}
