/*
 * Holds mob containers waiting to be restored, grouped under the encoded key of the chunk they
 * were saved in. Callers can read or drop a whole chunk's list at once.
 */
package net.jalrobex.mobs.handlers.entities;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jalrobex.mobs.impl.utils.LocalLocation;

import org.bukkit.Chunk;

public class RecoveryHandler {
    /**
     * Static, so every RecoveryHandler instance shares one pending table.
     */
    private static ConcurrentHashMap<String, List<StackedEntityContainer>> toRecover = new ConcurrentHashMap<>();

    public void addEntity(String encode, StackedEntityContainer container) {
        LocalLocation location = LocalLocation.getFromEncode(encode);
        container.setLastLocation(encode);
        String key = location.getChunkEncode();
        // Also records the full encoded location on the container before filing it under its chunk
        // key.
        toRecover.computeIfAbsent(key, (k) -> new CopyOnWriteArrayList<>()).add(container);
    }

    public List<StackedEntityContainer> getIfExists(Chunk c) {
        return getIfExists(LocalLocation.getChunkEncode(c));
    }

    public List<StackedEntityContainer> getIfExists(String encode) {
        // Gives null, not an empty list, when nothing is pending for that chunk.
        return toRecover.getOrDefault(encode, null);
    }

    public void removeChunk(Chunk chunk) {
        toRecover.remove(LocalLocation.getChunkEncode(chunk));
    }

    public void removeChunk(String encode) {
        toRecover.remove(encode);
    }
}
