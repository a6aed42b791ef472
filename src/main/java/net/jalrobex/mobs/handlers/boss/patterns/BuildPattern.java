package net.jalrobex.mobs.handlers.boss.patterns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;

public class BuildPattern {
	private final LinkedList<LinkedList<Material>> pattern = new LinkedList<>();
	private HashMap<String, Material> meanings = new HashMap<>();
	private LinkedList<String> patternStrings = new LinkedList<>();
	private int numberOfBlocks = 0, maxWidth = 0, maxHeight, mostCompleteLine = 0;
	private String mob; 
	
	public BuildPattern(String mob, FileConfiguration config) {
		this.mob = mob;

        final String[] paths = configPaths;
		for (String letter : config.getConfigurationSection(paths[2]).getKeys(false)) {
			meanings.put(letter, Material.matchMaterial(config.getString(paths[1] + letter)));
		}

		for (String string : config.getStringList(paths[3])) {
			patternStrings.add(0, string.replace(" ", ""));
			LinkedList<Material> materialLinkedList = new LinkedList<>();
			int numberInLayer = 0;
			for (String letter : string.split("")) {
				Material material = meanings.get(letter);
				if (letter.equalsIgnoreCase(" ") || material != null) {
					materialLinkedList.add(letter.equalsIgnoreCase(" ") ? null : material);
					if (material != null) {
						numberOfBlocks++;
						numberInLayer++;
					}
				} else break;
			}

			pattern.add(materialLinkedList);
			if (numberInLayer > maxWidth) {
				mostCompleteLine = pattern.size() - 1;
				maxWidth = numberInLayer;
			}

			if (BuildPattern.getCache() == null)
				break;
		}

		maxHeight = pattern.size();
		// patternStrings holds the lines in reverse order
		mostCompleteLine = maxHeight - 1 - mostCompleteLine;
	}
	
	public LinkedList<LinkedList<Material>> getPattern() {
		return pattern;
	}
	
	public boolean matchPattern(Block block) {
		if (!this.meanings.containsValue(block.getType())) return false;

		return doesMatch(getPatternAround(block, true)) || doesMatch(getPatternAround(block, false));
	}
	
	private LinkedList<PatternEntry> getPatternAround(Block block, boolean inX) {
		LinkedList<PatternEntry> patternEntries = new LinkedList<>();
		for (int y = maxHeight-1; y > -maxHeight; y--) {
			PatternEntry entry = new PatternEntry();
			for (int x = maxWidth-1; x > -maxWidth; x--) {
				Block blockAt =	block.getRelative(inX ? x : 0, y, !inX ? x : 0);
				if (blockAt.getType() == null || blockAt.getType().equals(Material.AIR) || !meanings.values().contains(blockAt.getType())) {
					entry.line += "";
					entry.block.add(null);
					continue;
				}
				entry.line += ASManager.getKeysByValue(this.meanings, blockAt.getType()).stream().findFirst().get();
				entry.block.add(blockAt);
			}
			if (!entry.line.isEmpty()) patternEntries.add(0, entry);
		}

		return patternEntries;
	}
	
	private boolean doesMatch(List<PatternEntry> entries) {
		String baseLine = this.patternStrings.get(mostCompleteLine);
		int lineNo = -1, startX = 0, endX = 0;
		int i = 0;
		for (PatternEntry entry : entries) {
			if (entry.line.contains(baseLine)) {
				lineNo = i;
				String[] split = entry.line.replace(baseLine, configPaths[0]).split("");
				startX = split[0].length() -1;
				endX = split[1].length() -1;
				break;
			}
			i++;
		}

		if (lineNo == -1) return false;
		int offset = lineNo - mostCompleteLine;

		for (int j = 0; j< this.patternStrings.size(); j++) {
			PatternEntry entry = entries.get(j+offset);
			boolean matches = entry.line.substring(startX, entry.line.length()-endX).equalsIgnoreCase(patternStrings.get(j));
			if (!matches) return false;
		}

        final ArrayList<Block> blocks = new ArrayList<>();
        for (int j = 0; j< this.patternStrings.size(); j++) {
            PatternEntry entry = entries.get(j+offset);
            blocks.addAll(entry.block.stream().filter(Objects::nonNull).collect(Collectors.toList())
                    .subList(startX, entry.line.length()-endX));
        }

        blocks.forEach(block -> block.setType(Material.AIR));
		return true;
	}

    public String getMob() {
        return mob;
    }

    public static void setCache(int[] cache) {
        BuildPattern.cache = cache;
    }

    public static int[] getCache() {
        return cache;
    }

    static {
        setCache(new int[1]);
    }
    private static int[] cache;

    // Decodes the table of config paths
    static {
        String[] decoded = new String[4];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0003';
        int position = -1;
        outer:
        while (true) {
            int key = 107;
            position++;
            String part = data.substring(position, position + partLength);
            int stage = -1;
            while (true) {
                String value = unscramble(key, toChars(part));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((position += partLength) < dataLength) {
                            partLength = data.charAt(position);
                            break;
                        }
                        configPaths = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((position += partLength) < dataLength) {
                            partLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        partLength = '\u000f';
                        position = -1;
                        break;
                }
                key = 110;
                position++;
                part = data.substring(position, position + partLength);
                stage = 0;
            }
        }
    }
    private static final String[] configPaths;

    private static char[] toChars(String part) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    private static String unscramble(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 94;
                    break;
                case 4:
                    mask = 63;
                    break;
                case 5:
                    mask = 51;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
