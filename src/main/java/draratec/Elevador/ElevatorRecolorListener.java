package draratec.Elevador;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

// Listener que detecta combinaciones de crafteo para recolorear ascensores
public final class ElevatorRecolorListener implements Listener {

    private final ElevadorPlugin plugin;

    // Claves persistentes necesarias para identificar un bloque ascensor
    private final NamespacedKey elevatorKey;

    // Clave persistente para la receta de recoloreado
    private final NamespacedKey recolorRecipeKey;

    /**
     * Constructor del listener.
     *
     * @param plugin instancia del plugin
     */
    public ElevatorRecolorListener(ElevadorPlugin plugin) {
        this.plugin = plugin;
        this.elevatorKey = plugin.getElevatorKey();
        this.recolorRecipeKey = plugin.getRecolorRecipeKey();
    }

    /**
     * Evento que se dispara cuando se recalcula un crafteo.
     *
     * @param event evento de preparación de crafteo
     */
    @EventHandler
    public void onPrepareElevatorRecolor(PrepareItemCraftEvent event) {
        // Obtenemos la receta activa
        Recipe recipe = event.getRecipe();
        // With no matching recipe there is nothing to recolor, so the result is left as the server
        // computed it.
        if (recipe == null) {
            return;
        }

        // Verificamos que la receta tenga una clave
        if (!(recipe instanceof Keyed keyed)) {
            return;
        }

        NamespacedKey key = keyed.getKey();

        // Nos aseguramos de que sea nuestra receta de recolor
        if (!key.equals(recolorRecipeKey)) {
            // Every other recipe passes through untouched. Only the recolor recipe has its result
            // rewritten below.
            return;
        }

        CraftingInventory inv = event.getInventory();
        ItemStack[] matrix = inv.getMatrix();

        ItemStack elevatorItem = null;
        Material dyeType = null;
        int nonAirCount = 0;

        // Recorremos la matriz de crafteo y catalogamos los ítems válidos
        for (ItemStack stack : matrix) {
            // Empty slots can be null or AIR. Neither counts toward the two-slot rule.
            if (stack == null || stack.getType() == Material.AIR) {
                continue;
            }
            nonAirCount++;

            // Verificamos si el ítem es nuestro bloque ascensor personalizado
            if (isElevatorItem(stack)) {
                // A second elevator clears the result at once, without scanning the rest of the
                // grid.
                if (elevatorItem != null) {
                    // Solo se permite un ascensor en la receta
                    inv.setResult(null);
                    return;
                }
                elevatorItem = stack;
                continue;
            }

            // Si no es ascensor, debe ser algún tinte válido
            if (!isDye(stack.getType())) {
                inv.setResult(null);
                return;
            }

            if (dyeType != null) {
                // Solo permitimos un tinte por receta
                inv.setResult(null);
                return;
            }

            dyeType = stack.getType();
        }

        // Solo permitimos la combinación de 1 ascensor + 1 tinte (2 slots usados en total)
        if (nonAirCount != 2 || elevatorItem == null || dyeType == null) {
            inv.setResult(null);
            return;
        }

        // Convertimos el tinte a concreto de color correspondiente
        Material concreteType = dyeToConcrete(dyeType);
        // A material whose name ends in _DYE but is missing from the switch maps to null. That
        // clears the result.
        if (concreteType == null) {
            inv.setResult(null);
            return;
        }

        // Obtenemos al jugador que está viendo el crafteo, si está disponible
        Player viewer = null;
        // Only the first viewer is used. With no viewers, or a non-player viewer, the item is
        // created with a null viewer.
        if (!event.getViewers().isEmpty() && event.getViewers().get(0) instanceof Player p) {
            viewer = p;
        }

        // Construimos el nuevo bloque ascensor con el color correspondiente
        ItemStack result = plugin.items.create(viewer, concreteType, 1);

        // Sobrescribimos el resultado del crafteo
        inv.setResult(result);
    }

    /**
     * Verifica si el ítem dado pertenece a la categoría de ascensores.
     *
     * @param item ítem a verificar
     * @return true si es un ascensor
     */
    private boolean isElevatorItem(ItemStack item) {
        if (item == null) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        Byte marker = pdc.get(elevatorKey, PersistentDataType.BYTE);
        // Only a marker byte of exactly 1 counts. A missing key or any other value means the item
        // is not an elevator.
        return marker != null && marker == 1;
    }

    /**
     * Indica si un Material representa un tinte (su nombre termina en _DYE).
     */
    private boolean isDye(Material type) {
        // This is a name check only. dyeToConcrete decides whether a color actually has a result.
        return type != null && type.name().endsWith("_DYE");
    }

    /**
     * Convierte un tinte dado en su concreto equivalente.
     */
    private Material dyeToConcrete(Material dye) {
        if (dye == null) {
            return null;
        }

        // The sixteen dyes each map to the concrete of the same color. Any other material yields
        // null.
        return switch (dye) {
            case WHITE_DYE -> Material.WHITE_CONCRETE;
            case ORANGE_DYE -> Material.ORANGE_CONCRETE;
            case MAGENTA_DYE -> Material.MAGENTA_CONCRETE;
            case LIGHT_BLUE_DYE -> Material.LIGHT_BLUE_CONCRETE;
            case YELLOW_DYE -> Material.YELLOW_CONCRETE;
            case LIME_DYE -> Material.LIME_CONCRETE;
            case PINK_DYE -> Material.PINK_CONCRETE;
            case GRAY_DYE -> Material.GRAY_CONCRETE;
            case LIGHT_GRAY_DYE -> Material.LIGHT_GRAY_CONCRETE;
            case CYAN_DYE -> Material.CYAN_CONCRETE;
            case PURPLE_DYE -> Material.PURPLE_CONCRETE;
            case BLUE_DYE -> Material.BLUE_CONCRETE;
            case BROWN_DYE -> Material.BROWN_CONCRETE;
            case GREEN_DYE -> Material.GREEN_CONCRETE;
            case RED_DYE -> Material.RED_CONCRETE;
            case BLACK_DYE -> Material.BLACK_CONCRETE;
            default -> null;
        };
    }
}
