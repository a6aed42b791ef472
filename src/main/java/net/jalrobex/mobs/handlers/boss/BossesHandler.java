package net.jalrobex.mobs.handlers.boss;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.boss.patterns.BuildPattern;
import net.jalrobex.mobs.handlers.boss.patterns.PatternListener;
import net.jalrobex.mobs.impl.commons.effects.abilities.AdvancedAbility;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class BossesHandler implements Listener {

	private final HashMap<String, AdvancedBoss> bosses = new HashMap<>();
	private static AdvancedEffect[] effects;

	public BossesHandler(JavaPlugin plugin) {
		AdvancedEffect[] cachedEffects = BossesHandler.getEffects();
		for (File file : new File(plugin.getDataFolder(), configPaths[6]).listFiles()) {
			String bossName = file.getName().split(configPaths[0])[0];
			if (cachedEffects == null) return;
			if (Core.getEntityMatcher().getEntity(bossName).isCustom()) {
				AdvancedBoss advancedBoss = new AdvancedBoss(bossName);
				FileConfiguration config = YamlConfiguration.loadConfiguration(file);

				if (config.isConfigurationSection(configPaths[3]))
					advancedBoss.setPattern(new BuildPattern(bossName, config));

				if (config.isConfigurationSection(configPaths[4])) {
					for (String key : config.getConfigurationSection(configPaths[4]).getKeys(false)) {
						advancedBoss.addAbility(AdvancedAbility.readFromConfig(bossName + "" + key, Collections.singletonList(key), config.getConfigurationSection(configPaths[1] + key)));
					}
				}
				bosses.put(bossName, advancedBoss);
			} else
				plugin.getServer().getLogger().warning(configPaths[2] + bossName + configPaths[5]);
		}

		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		plugin.getServer().getPluginManager().registerEvents(new PatternListener(this), plugin);
	}
	
	public AdvancedBoss matchBoss(String name) {
		return this.bosses.get(name);
	}

	public HashMap<String, AdvancedBoss> getBosses() {
		return bosses;
	}
	
	private static final String[] configPaths;

	// Decodes the table of config paths and log messages
	static {
		String[] decoded = new String[7];
		setEffects(new AdvancedEffect[3]);
		int index = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0004';
		int position = -1;
		outer:
		while (true) {
			int key = 29;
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
						partLength = '!';
						position = -1;
						break;
				}
				key = 3;
				position++;
				part = data.substring(position, position + partLength);
				stage = 0;
			}
		}
	}

    public static void setEffects(AdvancedEffect[] effects) {
        BossesHandler.effects = effects;
    }

    public static AdvancedEffect[] getEffects() {
        return effects;
    }

	private static char[] toChars(String part) {
		char[] chars = part.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x45;
		}
		return chars;
	}

	private static String unscramble(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 19;
					break;
				case 3:
					mask = 30;
					break;
				case 4:
					mask = 101;
					break;
				case 5:
					mask = 61;
					break;
				default:
					mask = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
