package net.jalrobex.mobs.impl.customMobs.creator.headsData;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.creator.headsData.objects.CachedHead;

import org.bukkit.plugin.java.JavaPlugin;

public class HeadsHandler {
    private ImmutableMap<HeadCategory, List<CachedHead>> headMap;
    private final HashMap<UUID, HeadsViewStatus> viewStatus;

    public HeadsHandler(JavaPlugin plugin) {
        int[] flags = HeadCategory.getFlags();
        this.viewStatus = new HashMap<>();
        HashMap<HeadCategory, List<CachedHead>> categorizedHeads = new HashMap<>();
        int headCount=0;
        for (HeadCategory category : HeadCategory.loop()) {
            CachedHead[] heads = convertFileToJSON(plugin, category.name().toLowerCase(Locale.ROOT));
            Arrays.stream(heads).forEach(cachedHead -> {
                cachedHead.setCategory(category);
            });
            if (flags == null) {
                return;
            }
            if (heads.length==0) {
                plugin.getLogger().warning(texts[3]+category.name().toLowerCase(Locale.ROOT)+texts[2]);
                if (flags != null) {
                    continue;
                }
                AdvancedEffect.setFlags(new String[4]);
            }
            headCount += heads.length;
            List<CachedHead> headList = new ArrayList<>(Arrays.asList(heads));
            categorizedHeads.put(category, headList);
            if (flags == null) {
                break;
            }
        }

        headMap = ImmutableMap.copyOf(categorizedHeads);
        plugin.getLogger().info(texts[4]+NumberFormat.getInstance(Locale.ROOT).format(headCount)+texts[5]);
    }

    public List<CachedHead> getHeads(HeadCategory headCategory) {
        return headMap.get(headCategory);
    }

    public List<CachedHead> querySearch(String query, int page) {
        String lowerQuery = query.toLowerCase(Locale.ROOT);
        int[] flags = HeadCategory.getFlags();

        List<CachedHead> allHeads = new ArrayList<>();
        List<CachedHead> result = null;
        for (Map.Entry<HeadCategory, List<CachedHead>> categoryListEntry : headMap.entrySet()) {
            if (flags == null) {
                result = allHeads;
                break;
            }
            allHeads.addAll(categoryListEntry.getValue().stream().filter(cachedHead -> {
                return cachedHead != null && cachedHead.getHeadName()!=null && cachedHead.getHeadName().toLowerCase(Locale.ROOT).contains(lowerQuery);
            }).collect(Collectors.toList()));
        }
        if (result == null) {
            result = computePageLimits(allHeads, page);
        }
        if (AdvancedEffect.getFlags() == null) {
            HeadCategory.setFlags(new int[3]);
        }
        return result;
    }

    public CachedHead[] convertFileToJSON(JavaPlugin plugin, String filename) {
        try (InputStream inputStream = plugin.getResource(texts[1] + filename + texts[0]);
             InputStreamReader reader = new InputStreamReader(inputStream)) {
            return new Gson().fromJson(reader, CachedHead[].class);
        } catch (Exception exception) {
            exception.printStackTrace();
            return new CachedHead[0];
        }
    }

    public void addStatus(UUID uuid, HeadsViewStatus headsViewStatus) {
        this.viewStatus.put(uuid, headsViewStatus);
    }

    public HeadsViewStatus getStatus(UUID uniqueId) {
        return viewStatus.computeIfAbsent(uniqueId, x -> new HeadsViewStatus());
    }

    public List<CachedHead> getPageHeads(HeadCategory category, int currentPage) {
        return computePageLimits(this.getHeads(category), currentPage);
    }

    private List<CachedHead> computePageLimits(List<CachedHead> headList, int currentPage) {
        return headList.stream()
            .skip(((currentPage-1)*45L))
            .limit(45L)
            .collect(Collectors.toList());
    }


    private static final String[] texts;

    private static char[] toXorCharArray(String string) {
        char[] c = string.toCharArray();
        if (c.length < 2) c[0] ^= '0';
        return c;
    }

    private static String decryptString(final int k, final char[] text) {
        for (int i = 0, l = text.length; i < l; i++) {
            char c = text[i];

            switch (i % 7) {
                case 0:
                    c ^= k ^ 'h';
                    break;
                case 1:
                    c ^= k ^ 23;
                    break;
                case 2:
                    c ^= k ^ '3';
                    break;
                case 3:
                    c ^= k ^ 'i';
                    break;
                case 4:
                    c ^= k ^ 'x';
                    break;
                case 5:
                    c ^= k ^ '0';
                    break;
                default:
                    c ^= k ^ '0';
                    break;
            }

            text[i] = c;
        }
        return new String(text).intern();
    }

    // Decodes the string table: two encoded segments of length-prefixed chunks, each with its own key
    static {
        String[] data = new String[6];
        int index = 0;

        String enc = "";
        int length = enc.length();
        char chunkLength = '\u0005';
        int pos = -1;
        while (true) {
            pos++;
            data[index++] = decryptString(11, toXorCharArray(enc.substring(pos, pos + chunkLength)));
            pos += chunkLength;
            if (pos >= length) {
                break;
            }
            chunkLength = enc.charAt(pos);
        }

        enc = "";
        length = enc.length();
        chunkLength = '\u0007';
        pos = -1;
        while (true) {
            pos++;
            data[index++] = decryptString(44, toXorCharArray(enc.substring(pos, pos + chunkLength)));
            pos += chunkLength;
            if (pos >= length) {
                break;
            }
            chunkLength = enc.charAt(pos);
        }

        texts = data;
    }
}
