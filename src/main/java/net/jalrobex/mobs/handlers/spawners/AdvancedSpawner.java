package net.jalrobex.mobs.handlers.spawners;

import java.text.NumberFormat;
import java.util.Optional;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.handlers.settings.AMSettings;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.LocalLocation;
import net.jalrobex.mobs.impl.utils.hooks.HooksHandler;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.permissions.ServerOperator;

public class AdvancedSpawner {

    private int level, stackCount;
    private AdvancedEntity type;
    private final LocalLocation location;
    private final Optional<Block> spawner;

    private static final String[] decodedStrings;

    // The string table is stored encrypted and read in two passes with different keys
    static {
        String[] strings = new String[16];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        decoding:
        while (true) {
            int key = 100;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            boolean secondPass = false;
            while (true) {
                strings[count++] = decode(key, toChars(chunk));
                position += chunkLength;
                if (secondPass) {
                    if (position >= dataLength)
                        break decoding;
                    chunkLength = data.charAt(position);
                } else {
                    if (position < dataLength) {
                        chunkLength = data.charAt(position);
                        continue decoding;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u0006';
                    position = -1;
                }
                key = 36;
                position++;
                chunk = data.substring(position, position + chunkLength);
                secondPass = true;
            }
        }
        decodedStrings = strings;
    }

    private boolean hologram = false;

    public AdvancedSpawner(LocalLocation location, AdvancedEntity type) {
        this.location = location;
        this.spawner = location.getOptionalBlock();
        this.type = type;
        if (type.isCustom())
            this.setAsCustom();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        this.update();
    }

    public int getStackCount() {
        return stackCount;
    }

    public LocalLocation getLocation() {
        return location;
    }

    public Optional<Block> getSpawner() {
        return spawner;
    }

    public String getType() {
        return type.getName();
    }
    public AdvancedEntity getEntityType() {
        return type;
    }

    public boolean isSimilar(AdvancedSpawner spawner) {
        return this.getLevel() == spawner.getLevel() && this.getType() == spawner.getType();
    }
    public boolean isSimilar(SpawnerItem spawner) {
        return this.getLevel() == spawner.getUpgradeLevel() && this.getType() == spawner.getEntity().getName();
    }

    public void addToStack(int stack) {
        this.stackCount += stack;
        this.update();
    }


    public void update() {
        final int code = SpawnersHandler.getFlagCode();
        // Visual of the spawner
        String message = Core.getLocaleHandler().getString(decodedStrings[1])
                .replace(decodedStrings[5], this.getType())
                .replace(decodedStrings[8], NumberFormat.getInstance().format(this.getStackCount()));

        if (AMSettings.Config.STACKING_HOLOGRAM.getBoolean()) {
            if (!hologram) {
                HooksHandler.getHolograms().createHologram(this.location.clone().add(0.5, 1.5, 0.5),
                        this.getHologramEncode(), message);
                this.hologram = true;
                if (code == 0)
                    HooksHandler.getHolograms().updateHologram(this.getHologramEncode(), message);
            } else {
                HooksHandler.getHolograms().updateHologram(this.getHologramEncode(), message);
            }
        }

        try {
            Block block = this.getLocation().getBlock();


            if (!(block.getState() instanceof CreatureSpawner)) {
                String error = decodedStrings[11] + LocalLocation.locToEncode(block.getLocation()) + decodedStrings[9];
                Core.getInstance().getLogger().warning(error);
                Bukkit.getOnlinePlayers()
                        .stream()
                        .filter(ServerOperator::isOp)
                        .forEach(player -> Text.sendMessage(player, decodedStrings[10] + error));
                Core.getSpawnersHandler().removeSpawner(block);
                return;
            }

            CreatureSpawner creatureSpawner = ((CreatureSpawner) block.getState());

            int spawnDelay = (Integer) Core.getUpgradesHandler().getUpgrade(level).getUpgrades().get(decodedStrings[15]);

            creatureSpawner.setMinSpawnDelay(spawnDelay);
            creatureSpawner.setMaxSpawnDelay(spawnDelay);
            creatureSpawner.setDelay(spawnDelay);
            creatureSpawner.update(true, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setAsCustom() {
        Block spawnerBlock = spawner.orElse(null);
        if (spawnerBlock == null)
            return;

        if (AMSettings.Config.STACKING_HOLOGRAM.getBoolean()) {
            if (!(spawnerBlock.getState() instanceof CreatureSpawner)) {
                HooksHandler.getHolograms().removeHologram(getHologramEncode());
                return;
            }
        }
        if (!(spawnerBlock.getState() instanceof CreatureSpawner))
            return;

        CreatureSpawner state = ((CreatureSpawner) spawnerBlock.getState());
        state.setSpawnedType(EntityType.EGG);
        state.update(true, true);
    }


    public void setStackCount(int count) {
        this.stackCount = count;
        this.update();
    }

    public SpawnerItem asSpawnerItem() {
        return new SpawnerItem(type.getName(), getStackCount(), getLevel());
    }

    public void remove() {
        if (AMSettings.Config.STACKING_HOLOGRAM.getBoolean())
            HooksHandler.getHolograms().removeHologram(getHologramEncode());
    }

    public static AdvancedSpawner loadFromString(String s) {
        try {
            AdvancedSpawner spawner = new AdvancedSpawner(
                    LocalLocation.getFromEncode(
                            (String) ASManager.extractFromDataArray(s, decodedStrings[13], "", null)),
                    Core.getEntityMatcher().getEntity((String) ASManager.extractFromDataArray(s, decodedStrings[7], "", null))
            );
            spawner.setLevel(Integer.parseInt(ASManager.extractFromDataArray(s, decodedStrings[0], "", "")));
            spawner.setStackCount(Integer.parseInt(ASManager.extractFromDataArray(s, decodedStrings[14], "", "")));
            spawner.update();
            return spawner;
        } catch (Exception e) {
            Core.getInstance().getLogger().warning(decodedStrings[11] + ASManager.extractFromDataArray(s, decodedStrings[13], "", null) + decodedStrings[3]);
            e.printStackTrace();
            return null;
        }
    }

    // mobs per stack
    public int getSpawnCount() {
        int flag = SpawnersHandler.getSpawnerFlag();
        int count = (int) ASManager.parseThroughCalculator(AMSettings.Config.STACKING_MOBS_PER_SPAWNER.getString()
                .replace(decodedStrings[6],
                        ((Double) Core.getUpgradesHandler().getUpgrade(level).getUpgrades().get(decodedStrings[12])).doubleValue() + "")
                .replace(decodedStrings[2], this.getStackCount() + ""));
        if (AdvancedEffect.getFlags() == null) {
            flag++;
            SpawnersHandler.setSpawnerFlag(flag);
        }
        return count;
    }

    public String getLocationEncode() {
        return location.getEncode();
    }

    public String getHologramEncode() {
        return location.getEncode()
                .replaceAll(decodedStrings[4], "")
                .replaceAll("", "");
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 70;
                    break;
                case 4:
                    mask = 50;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 33;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
