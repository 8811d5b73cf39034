// Stand-in for a Spigot server's world: blocks by position, every one AIR until set.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds set block types by position; block objects read and write this map live, with no snapshot.
 */
public final class StandinWorld implements World {

    private final StandinServer server;
    private final String name;
    /** Keyed "x y z"; AIR is not stored. */
    private final Map<String, Material> blocks = new TreeMap<>();

    StandinWorld(StandinServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandinBlock(x, y, z);
    }

    @Override
    public int getMinHeight() {
        // Fixed for every world, unlike Spigot, where the range depends on the world.
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(server.getOnlinePlayers());
    }

    @Override
    public Chunk[] getLoadedChunks() {
        // Only chunks holding a non-air block appear, unlike Spigot's list of all loaded chunks.
        Set<String> seen = new LinkedHashSet<>();
        List<Chunk> chunks = new ArrayList<>();
        for (String key : blocks.keySet()) {
            String[] p = key.split(" ");
            int cx = Math.floorDiv(Integer.parseInt(p[0]), 16), cz = Math.floorDiv(Integer.parseInt(p[2]), 16);
            if (seen.add(cx + " " + cz)) chunks.add((x, y, z) -> getBlockAt(cx * 16 + x, y, cz * 16 + z));
        }
        return chunks.toArray(new Chunk[0]);
    }

    @Override
    public void dropItemNaturally(Location l, ItemStack item) {
        server.print("[drop] " + name + " " + l.getX() + " " + l.getY() + " " + l.getZ() + " "
                + item.getType() + " " + item.getAmount());
    }

    @Override
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data) {
        // Only counts particles; Spigot would show them at the given position.
        server.countParticles(particle, count);
    }

    Material type(int x, int y, int z) {
        return blocks.getOrDefault(x + " " + y + " " + z, Material.AIR);
    }

    void set(int x, int y, int z, Material type) {
        if (type == null || type.isAir()) blocks.remove(x + " " + y + " " + z);
        else blocks.put(x + " " + y + " " + z, type);
    }

    /** The game keeps its world; the stand-in writes the blocks set to a plain file. */
    void save(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        blocks.forEach((k, v) -> lines.add(k + " " + v.name()));
        Files.write(file, lines);
    }

    void load(Path file) throws IOException {
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file)) {
            String[] p = line.trim().split(" ");
            if (p.length == 4) set(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                    Material.matchMaterial(p[3]));
        }
    }

    /** A block is its position; its type is read from the world each time. */
    private final class StandinBlock implements Block, BlockState, BlockData {

        private final int x;
        private final int y;
        private final int z;

        StandinBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() {
            return type(x, y, z);
        }

        @Override
        public void setType(Material type) {
            set(x, y, z, type);
        }

        @Override
        public World getWorld() {
            return StandinWorld.this;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public Location getLocation() {
            return new Location(StandinWorld.this, x, y, z);
        }

        /** A plain state: concrete has no tile entity. */
        @Override
        public BlockState getState() {
            // The live block, not a snapshot as in Spigot, so update() has nothing to apply.
            return this;
        }

        @Override
        public BlockData getBlockData() {
            return this;
        }

        @Override
        public Material getMaterial() {
            return getType();
        }

        @Override
        public boolean update() {
            return true;
        }
    }
}
