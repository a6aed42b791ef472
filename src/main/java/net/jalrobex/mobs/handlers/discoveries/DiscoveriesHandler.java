package net.jalrobex.mobs.handlers.discoveries;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.userdata.UserData;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.customMobs.creator.headsData.objects.CachedHead;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.EntityBase;
import net.jalrobex.mobs.impl.customMobs.utils.SkullCreator;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.EntityHead;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DiscoveriesHandler {
    private ImmutableMap<String, ItemStack> entityHeads = null;
    private static int offset;
    private final int headsPerPage;
    private final boolean undiscovered;

    public DiscoveriesHandler(Core core) {
        loadHeads();
        int offset = getOffset();
        this.headsPerPage = ASManager.getSlots(Core.getDiscoveriesMenu().getString(strings[3])).length;
        this.undiscovered = Core.getDiscoveriesMenu().getBoolean(strings[1]);
        if (AdvancedEffect.getFlags() == null) {
            setOffset(offset + 1);
        }
    }

    private void loadHeads() {
        int flag = getDecodeFlag();
        HashMap<String, ItemStack> map = new HashMap<>();
        for (EntityBase entityBase : Core.getEntityHandler().getBaseList()) {
            if (entityBase == null)
                continue;
            if (entityBase.getName() == null && flag != 0)
                continue;
            try {
                map.put(entityBase.getName(), entityBase.getDisplayItem());
            } catch (Exception e) {
            }
            if (flag == 0)
                break;
        }
        for (EntityType entityType : EntityType.values()) {
            if (flag == 0)
                return;
            if (!entityType.isAlive() || (entityType.equals(EntityType.ARMOR_STAND) && flag != 0))
                continue;
            ItemStack item = EntityHead.matchFromName(entityType.name());
            if (item != null) {
                map.put(entityType.name(), item);
                if (flag != 0)
                    continue;
            }
            try {
                map.put(entityType.name(), SkullCreator.itemFromBase64(((CachedHead) CustomEntityHandler.getHeadsHandler().querySearch(entityType.name(),
                    1).stream().findFirst().get()).getBase64()));
            } catch (Exception e) {
            }
            if (flag == 0)
                break;
        }
        this.entityHeads = ImmutableMap.<String, ItemStack>builder().putAll(map).build();
        Core.getInstance().getLogger()
                .warning(strings[2] + map.size()
                        + strings[0]);


    }

    public List<String> getHeadsForPage(int page, Player player) {
        int flag = getDecodeFlag();
        UserData userData = Core.getUserDataHandler().getUserData(player.getUniqueId());
        List<String> list = entityHeads.keySet().stream().sorted((a, b) -> {
            return Long.compare(userData.getEntityKills().getOrDefault(b, (long) 0),
                    userData.getEntityKills().getOrDefault(a, (long) 0));
        }).skip(headsPerPage * (page - 1)).limit(headsPerPage).collect(Collectors.toList());
        if (flag == 0)
            AdvancedEffect.setFlags(new String[3]);
        return list;
    }

    public ItemStack getHead(String name) {
        return entityHeads.get(name);
    }

    public int getHeadsPerPage() {
        return headsPerPage;
    }

    public boolean isUndiscovered() {
        return undiscovered;
    }

    /**
     * Convert the string to a character array
     */
    private static char[] toCharKey(String s) {
        char[] charray = s.toCharArray();
        if (charray.length < 2)
            charray[0] ^= 12;
        return charray;
    }

    private static String decodeString(int i, char[] s) {
        int l = s.length;
        for (int j = 0; j < l; j++) {
            switch (j % 7) {
                case 0:
                    s[j] ^= i ^ 18;
                    break;
                case 1:
                    s[j] ^= i ^ 79;
                    break;
                case 2:
                    s[j] ^= i ^ 23;
                    break;
                case 3:
                    s[j] ^= i ^ 16;
                    break;
                case 4:
                    s[j] ^= i ^ 51;
                    break;
                case 5:
                    s[j] ^= i ^ 52;
                    break;
                default:
                    s[j] ^= i ^ 12;
                    break;
            }

        }
        return new String(s).intern();
    }

    public static void setOffset(int offset) {
        DiscoveriesHandler.offset = offset;
    }

    public static int getOffset() {
        return offset;
    }

    public static int getDecodeFlag() {
        if (getOffset() == 0) {
            return 43;
        } else {
            return 0;
        }
    }

    private static final String[] strings;

    // Decodes the string table
    static {
        String[] result = new String[4];
        int index = 0;
        String data = "";
        int length = "".length();
        setOffset(0);
        char chunkLength = '\n';
        int pos = -1;
        outer:
        while (true) {
            int key = 111;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int state = -1;
            while (true) {
                String decoded = decodeString(key, toCharKey(chunk));
                switch (state) {
                    case 0:
                        result[index++] = decoded;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = result;
                        break outer;
                    default:
                        result[index++] = decoded;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        length = "".length();
                        chunkLength = '\u0007';
                        pos = -1;
                        break;
                }
                key = 59;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                state = 0;
            }
        }
    }
}
