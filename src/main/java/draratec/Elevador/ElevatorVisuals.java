package draratec.Elevador;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

// Maneja las partículas y actionbar de los ascensores
public final class ElevatorVisuals {

    private final ElevadorPlugin plugin;

    /**
     * Constructor.
     * @param plugin instancia principal del plugin
     */
    public ElevatorVisuals(ElevadorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Muestra las partículas y el actionbar cuando un jugador viaja entre pisos.
     * @param player jugador que usa el ascensor
     * @param from bloque inicial
     * @param to bloque final
     */
    public void showFloorInfoAndParticles(Player player, Block from, Block to) {
        if (from == null || to == null) {
            return;
        }

        // Para no ensuciar, info solo si estamos en la misma columna (mismo X y Z) y en el mismo mundo
        if (!sameColumn(from, to)) {
            return;
        }

        // Equal heights count as going down, which picks the descend hint and the red arrow.
        boolean goingUp = to.getY() > from.getY();

        // Obtenemos todos los elevadores en la columna para enumerar los pisos
        List<Integer> floors = getFloorsInColumn(from.getWorld(), from.getX(), from.getZ());
        if (floors.isEmpty()) {
            return;
        }

        // The floor number is the destination's position in the ascending list. If the destination
        // is not registered as an elevator, no actionbar and no particles are shown.
        int currentIndex = floors.indexOf(to.getY());
        if (currentIndex == -1) {
            return;
        }
        // For example, floors at Y [10, 20, 35] with the destination at 20 give index 1, which is
        // floor 2.
        int currentFloorNumber = currentIndex + 1;

        // actionbar con flecha y pisos
        StringBuilder sb = new StringBuilder();

        // mensaje hint de movimiento (configurado en lang/*.yml)
        String hintKey = goingUp ? "messages.ascended_hint" : "messages.descended_hint";
        String hint = plugin.lang.tr(player, hintKey);
        // A missing or empty hint is skipped, so the bar does not start with a stray space.
        if (hint != null && !hint.isEmpty()) {
            sb.append(hint).append(" ");
        }

        // flecha con color
        sb.append(goingUp
                ? plugin.lang.tr(player, "ui.floors_arrow_up")
                : plugin.lang.tr(player, "ui.floors_arrow_down"));

        // números de pisos
        for (int i = 0; i < floors.size(); i++) {
            int num = i + 1;

            if (i > 0) {
                sb.append(" ");
            }

            // The current floor is drawn green (§a) and every other floor gray (§7).
            if (num == currentFloorNumber) {
                sb.append("§a").append(num);
            } else {
                sb.append("§7").append(num);
            }
        }

        plugin.sendActionBar(player, sb.toString());

        // partículas de flecha: hacia arriba al subir, hacia abajo al bajar
        spawnArrowParticles(from, goingUp);

        FileConfiguration cfg = plugin.getConfig();
        // Platform rings are off unless the config enables them. When on, they are drawn at both
        // the origin and the destination.
        if (cfg.getBoolean("visuals.platform_particles.enabled", false)) {
            spawnPlatformParticles(from);
            spawnPlatformParticles(to);
        }
    }

    /**
     * Verifica si dos bloques están en la misma "columna" (mismo X/Z y mismo mundo).
     * @param a primer bloque
     * @param b segundo bloque
     * @return true si están en la misma columna
     */
    private boolean sameColumn(Block a, Block b) {
        return a.getWorld().equals(b.getWorld())
                && a.getX() == b.getX()
                && a.getZ() == b.getZ();
    }

    /**
     * Obtiene la lista ordenada de Y donde hay bloques de ascensor en una columna.
     * @param world mundo
     * @param x X del ascensor
     * @param z Z del ascensor
     * @return lista de alturas Y ordenadas de menor a mayor
     */
    private List<Integer> getFloorsInColumn(World world, int x, int z) {
        List<Integer> list = new ArrayList<>();
        int minY = world.getMinHeight();
        int maxY = world.getMaxHeight();

        // Y rises through the loop, so heights are collected in ascending order. The floor
        // numbering depends on that order.
        for (int y = minY; y < maxY; y++) {
            Block b = world.getBlockAt(x, y, z);
            if (plugin.isElevator(b.getLocation())) {
                list.add(y);
            }
        }

        Collections.sort(list);
        return list;
    }

    /**
     * Dibuja partículas en forma de flecha usando DUST con DustOptions.
     * @param base bloque base donde está el ascensor
     * @param up true si subimos (apunta hacia arriba), false si bajamos
     */
    private void spawnArrowParticles(Block base, boolean up) {
        World world = base.getWorld();
        if (world == null) {
            return;
        }

        // X and Z are centred on the block, and Y starts at its top face.
        double cx = base.getX() + 0.5;
        double topY = base.getY() + 1.0;
        double cz = base.getZ() + 0.5;

        // color según dirección: verde = subiendo, rojo = bajando
        Color color = up
                ? Color.fromRGB(0, 255, 0)
                : Color.fromRGB(255, 0, 0);

        Particle.DustOptions dust = new Particle.DustOptions(color, 1.2f);

        if (up) {
            // flecha apuntando hacia arriba
            double height = 0.8;        // altura del tallo
            // With steps 12 the loop runs for i from 0 to 12, giving 13 points about 0.067 apart
            // along 0.8 blocks.
            int steps = 12;             // puntos en el tallo

            // tallo vertical: varias "columnas" muy pequeñas para que se vea sólido
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps;
                double y = topY + t * height;

                // Four points offset 0.08 around the centre make the stem look thicker than a
                // single line.
                spawnDust(world, cx + 0.08, y, cz, dust);
                spawnDust(world, cx - 0.08, y, cz, dust);
                spawnDust(world, cx, y, cz + 0.08, dust);
                spawnDust(world, cx, y, cz - 0.08, dust);
            }

            // cabeza de la flecha: anillo al final del tallo
            double ringY = topY + height + 0.05;
            double radius = 0.4;
            int ringPoints = 24;

            for (int i = 0; i < ringPoints; i++) {
                // 24 points around the circle are spaced 15 degrees apart.
                double angle = 2 * Math.PI * i / ringPoints;
                double x = cx + Math.cos(angle) * radius;
                double z = cz + Math.sin(angle) * radius;
                spawnDust(world, x, ringY, z, dust);
            }

        } else {
            // flecha apuntando hacia abajo

            double height = 0.8;        // altura del tallo
            int steps = 12;

            // base del anillo (al tope de la flecha)
            double ringY = topY - 0.05;
            double radius = 0.4;
            int ringPoints = 24;

            for (int i = 0; i < ringPoints; i++) {
                double angle = 2 * Math.PI * i / ringPoints;
                double x = cx + Math.cos(angle) * radius;
                double z = cz + Math.sin(angle) * radius;
                spawnDust(world, x, ringY, z, dust);
            }

            // bajamos a la punta
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps;
                double y = topY - t * height;

                spawnDust(world, cx + 0.08, y, cz, dust);
                spawnDust(world, cx - 0.08, y, cz, dust);
                spawnDust(world, cx, y, cz + 0.08, dust);
                spawnDust(world, cx, y, cz - 0.08, dust);
            }

            // A second, inner ring at radius 0.25 sits at the same height as the outer ring.
            double radiusInner = 0.25;
            for (int i = 0; i < ringPoints; i++) {
                double angle = 2 * Math.PI * i / ringPoints;
                double xInner = cx + Math.cos(angle) * radiusInner;
                double zInner = cz + Math.sin(angle) * radiusInner;
                spawnDust(world, xInner, ringY, zInner, dust);
            }
        }
    }

    private void spawnPlatformParticles(Block base) {
        World world = base.getWorld();
        if (world == null) return;

        FileConfiguration cfg = plugin.getConfig();

        // Config values are clamped: points are raised to at least 8 and radius to at least 0.15.
        int points = Math.max(8, cfg.getInt("visuals.platform_particles.points", 28));
        double radius = Math.max(0.15, cfg.getDouble("visuals.platform_particles.radius", 0.55));

        // Soporta varias alturas (un anillo por cada desplazamiento Y)
        var yOffsets = cfg.getDoubleList("visuals.platform_particles.y_offsets");
        // A missing or empty list falls back to one ring 1.02 above the block's base, just over
        // its top face.
        if (yOffsets == null || yOffsets.isEmpty()) {
            yOffsets = List.of(1.02D);
        }

        for (Double d : yOffsets) {
            double y = base.getY() + d;
            double cx = base.getX() + 0.5;
            double cz = base.getZ() + 0.5;

            for (int i = 0; i < points; i++) {
                double a = (2 * Math.PI * i) / points;
                double x = cx + Math.cos(a) * radius;
                double z = cz + Math.sin(a) * radius;

                // A count of 1 with zero spread and zero speed keeps each particle on its point.
                // The base block's data supplies the texture.
                world.spawnParticle(
                        Particle.BLOCK,
                        x, y, z,
                        1,
                        0, 0, 0,
                        0,
                        base.getBlockData()
                );
            }
        }
    }

    private void spawnDust(World world, double x, double y, double z, Particle.DustOptions dust) {
        world.spawnParticle(
                Particle.DUST,
                x, y, z,
                1,
                0.0, 0.0, 0.0,
                0.0,
                dust
        );
    }

}
