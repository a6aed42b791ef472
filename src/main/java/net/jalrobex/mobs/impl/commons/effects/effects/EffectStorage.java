/*
 * Builds and holds the plugin's registry of named effects. The constructor creates each built-in
 * effect and passes it to register. register refuses duplicate names, subscribes the effect to
 * Bukkit events under the given plugin, and swaps in a new immutable map that includes it. Four
 * enchant and soul effects and one mcMMO effect are registered only when their plugin is reported
 * enabled. Lookups by name and the full collection are served from the current map. A static
 * initializer fills the message string table and seeds the shared static effect array before any
 * instance is built.
 */
package net.jalrobex.mobs.impl.commons.effects.effects;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.effects.external.ae.AddEnchantEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.external.ae.AddSoulsEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.external.ae.RemoveEnchantEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.external.ae.RemoveSoulsEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.external.mcmmo.AddExpMcmmoEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ActionbarEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.AddDurabilityCurrentItemEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.AddDurabilityEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.AddDurabilityItemEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.AddFoodEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.AddHealthEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.AirEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ApplyPotionEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.BleedEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.BloodEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.BoostEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.BreakBlockEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.BreakTreeEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.BurnEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.CactusEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.CancelEventEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.CancelUseEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ConsoleCommandEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.CureEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.CurePermanentEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.DamageArmorEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.DecreaseDamageEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.DeleteItemEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.DisableActivationEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.DisableKnockbackEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.DisarmEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.DoHarmEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.DoubleDamageEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.DropHeadEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.DropHeldItemEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.DropItemEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ExpEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ExplodeEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ExtinguishEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.FireballEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.FlyEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.FreezeEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.GiveItemEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.GuardEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.HalfDamageEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.IgnoreArmorDamageEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.IgnoreArmorProtectionEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.IncreaseDamageEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.InvertVariableEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.InvincibleEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.KeepOnDeathEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.KillEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.LavaWalkerEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.LightningEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.MessageEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.MoreDropsEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.NegateDamageEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.OpenCraftingTableEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.OpenEnderChestEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ParticleEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ParticleLineEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.PermissionEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.PlantSeedsEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.PlaySoundEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.PlaySoundOutloudEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.PlayerCommandEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.PotionOverrideEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ProjectileEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.PullAwayEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.PullCloserEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.PumpkinEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ReachEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.RemoveArmorEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.RemoveHealthDamageEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.RemoveHealthEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.RemoveRandomArmorEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.RepairEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ResetComboEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ReviveEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.SetAirEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.SetBlockEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.SetMaxCatchTimeEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.SetMinCatchTimeEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.SetVariableEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.ShuffleHotbarEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.SmeltEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.SnowblindEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.SpawnArrowsEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.SpawnEntityEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.StealExpEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.StealGuardEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.StealHealthEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.StealMoneyEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.StopKnockbackEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.SubtitleEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.TakeAwayEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.TeleportBehindEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.TeleportEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.TitleEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.TntEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.TpDropsEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.WaterWalkerEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.internal.WebWalkerEffect;
import net.jalrobex.mobs.impl.utils.hooks.HookPlugin;
import net.jalrobex.mobs.impl.utils.hooks.HooksHandler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Each instance owns its effectMap, but storedEffects and strings are static and shared by every
 * instance.
 */
public class EffectStorage {

    /**
     * Starts empty and is never mutated; each successful register replaces it wholesale, so a
     * reader holding an old reference sees a consistent snapshot. ImmutableMap keeps insertion
     * order, so getEffects iterates in the order the constructor registers.
     */
    private ImmutableMap<String, AdvancedEffect> effectMap = ImmutableMap.<String, AdvancedEffect>builder().build();

    /**
     * Registration order matters for duplicate names: the first effect under a name is kept and
     * later ones are refused with a warning. All effects are registered as listeners under the
     * passed plugin, so their event handling is tied to that plugin.
     */
    public EffectStorage(JavaPlugin plugin) {
        register(plugin, new ActionbarEffect(plugin));
        register(plugin, new AddDurabilityCurrentItemEffect(plugin));
        register(plugin, new AddDurabilityEffect(plugin));
        register(plugin, new AddDurabilityItemEffect(plugin));
        register(plugin, new AddFoodEffect(plugin));
        register(plugin, new AddHealthEffect(plugin));
        register(plugin, new AirEffect(plugin));
        register(plugin, new BleedEffect(plugin));
        register(plugin, new BloodEffect(plugin));
        register(plugin, new BoostEffect(plugin));
        register(plugin, new BreakBlockEffect(plugin));
        register(plugin, new BreakTreeEffect(plugin));
        register(plugin, new BurnEffect(plugin));
        register(plugin, new CactusEffect(plugin));

        register(plugin, new CancelUseEffect(plugin));
        register(plugin, new CancelEventEffect(plugin));
        register(plugin, new ConsoleCommandEffect(plugin));
        register(plugin, new CureEffect(plugin));
        register(plugin, new CurePermanentEffect(plugin));
        register(plugin, new DamageArmorEffect(plugin));
        register(plugin, new DecreaseDamageEffect(plugin));
        register(plugin, new DeleteItemEffect(plugin));
        register(plugin, new DisableActivationEffect(plugin));
        register(plugin, new DisableKnockbackEffect(plugin));
        register(plugin, new DisarmEffect(plugin));
        register(plugin, new DoHarmEffect(plugin));
        register(plugin, new DoubleDamageEffect(plugin));
        register(plugin, new DropHeadEffect(plugin));
        register(plugin, new DropItemEffect(plugin));
        register(plugin, new DropHeldItemEffect(plugin));
        register(plugin, new OpenCraftingTableEffect(plugin));
        register(plugin, new OpenEnderChestEffect(plugin));

        register(plugin, new ExpEffect(plugin));
        register(plugin, new ExplodeEffect(plugin));
        register(plugin, new ExtinguishEffect(plugin));
        register(plugin, new FireballEffect(plugin));
        register(plugin, new ProjectileEffect(plugin));
        register(plugin, new FlyEffect(plugin));
        register(plugin, new FreezeEffect(plugin));
        register(plugin, new GiveItemEffect(plugin));
        register(plugin, new HalfDamageEffect(plugin));
        register(plugin, new IgnoreArmorDamageEffect(plugin));
        register(plugin, new IgnoreArmorProtectionEffect(plugin));
        register(plugin, new IncreaseDamageEffect(plugin));
        register(plugin, new InvincibleEffect(plugin));

        // Reads the static array at this point, but it is only inspected at the end of the
        // constructor. Because the static initializer stored a three-slot array, it is non-null
        // unless setStaticEffects was later called with null.
        AdvancedEffect[] effects = getStaticEffects();

        register(plugin, new InvertVariableEffect(plugin));
        register(plugin, new KillEffect(plugin));
        register(plugin, new LightningEffect(plugin));
        register(plugin, new MessageEffect(plugin));
        register(plugin, new MoreDropsEffect(plugin));
        register(plugin, new NegateDamageEffect(plugin));
        register(plugin, new ParticleEffect(plugin));
        register(plugin, new PermissionEffect(plugin));
        register(plugin, new PlantSeedsEffect(plugin));
        register(plugin, new PlayerCommandEffect(plugin));
        register(plugin, new PlaySoundEffect(plugin));

        register(plugin, new PlaySoundOutloudEffect(plugin));
        register(plugin, new ApplyPotionEffect(plugin));

        register(plugin, new PotionOverrideEffect(plugin));
        register(plugin, new PullAwayEffect(plugin));
        register(plugin, new PullCloserEffect(plugin));
        register(plugin, new PumpkinEffect(plugin));
        register(plugin, new ReachEffect(plugin));
        register(plugin, new RemoveArmorEffect(plugin));
        register(plugin, new RemoveHealthDamageEffect(plugin));
        register(plugin, new RemoveHealthEffect(plugin));
        register(plugin, new RemoveRandomArmorEffect(plugin));
        register(plugin, new RepairEffect(plugin));
        register(plugin, new ReviveEffect(plugin));
        register(plugin, new SetAirEffect(plugin));
        register(plugin, new SetBlockEffect(plugin));
        register(plugin, new SetMaxCatchTimeEffect(plugin));
        register(plugin, new SetMinCatchTimeEffect(plugin));
        register(plugin, new ShuffleHotbarEffect(plugin));
        register(plugin, new SmeltEffect(plugin));
        register(plugin, new SnowblindEffect(plugin));
        register(plugin, new SpawnArrowsEffect(plugin));
        register(plugin, new SpawnEntityEffect(plugin));
        register(plugin, new StealExpEffect(plugin));
        register(plugin, new StealHealthEffect(plugin));
        register(plugin, new StealMoneyEffect(plugin));
        register(plugin, new StopKnockbackEffect(plugin));
        register(plugin, new SubtitleEffect(plugin));
        register(plugin, new TakeAwayEffect(plugin));
        register(plugin, new TeleportBehindEffect(plugin));
        register(plugin, new TeleportEffect(plugin));
        register(plugin, new TitleEffect(plugin));
        register(plugin, new TntEffect(plugin));
        register(plugin, new TpDropsEffect(plugin));

        register(plugin, new SetVariableEffect(plugin));
        register(plugin, new GuardEffect(plugin));
        register(plugin, new StealGuardEffect(plugin));
        register(plugin, new WebWalkerEffect(plugin));
        register(plugin, new WaterWalkerEffect(plugin));
        register(plugin, new LavaWalkerEffect(plugin));
        register(plugin, new KeepOnDeathEffect(plugin));
        register(plugin, new ResetComboEffect(plugin));
        register(plugin, new ParticleLineEffect(plugin));

        // The four enchant and soul effects are added only if the plugin named by strings[3] is
        // enabled when this constructor runs. Nothing else in this class registers them, so
        // enabling that plugin later does not add them.
        if (Bukkit.getPluginManager().isPluginEnabled(strings[3])) {
            register(plugin, new AddEnchantEffect(plugin));
            register(plugin, new RemoveEnchantEffect(plugin));
            register(plugin, new AddSoulsEffect(plugin));
            register(plugin, new RemoveSoulsEffect(plugin));
        }

        // The mcMMO experience effect depends on the hook handler's MCMMO check rather than a
        // direct plugin-manager lookup.
        if (HooksHandler.isEnabled(HookPlugin.MCMMO)) {
            register(plugin, new AddExpMcmmoEffect(plugin));
        }

        // Only reached when the static effect array was never set
        if (effects == null) {
            // Gives AdvancedEffect a five-slot array whose entries are all null.
            AdvancedEffect.setStaticStrings(new String[5]);
        }
    }

    /**
     * Returns true when the effect was added and false when its name was already taken.
     */
    public boolean register(JavaPlugin plugin, AdvancedEffect advancedEffect) {
        // This check must come first because Guava's ImmutableMap builder throws
        // IllegalArgumentException on duplicate keys at build time. On a duplicate, the map is
        // left unchanged and the earlier effect stays.
        if (this.effectMap.containsKey(advancedEffect.getName())) {
            EffectsHandler.getInstance().getLogger().warning(strings[2] + advancedEffect.getName() + strings[1]);
            return false;
        }
        // Only effects registered by a plugin other than the EffectsHandler instance are logged at
        // info level, as plugin name, strings[0], then effect name.
        if (!plugin.equals(EffectsHandler.getInstance())) {
            EffectsHandler.getInstance().getLogger().info(plugin.getName() + strings[0] + advancedEffect.getName());
        }
        // Subscription happens before the map is rebuilt, so if registerEvents throws, the map
        // does not gain the effect.
        Bukkit.getPluginManager().registerEvents(advancedEffect, plugin);
        // Copies every existing entry plus the new one on each call, so n registrations copy on
        // the order of n squared entries in total.
        this.effectMap = ImmutableMap.<String, AdvancedEffect>builder().putAll(this.effectMap).put(advancedEffect.getName(), advancedEffect).build();
        return true;
    }

    /**
     * Only empties the static queues of the two walker effects. Registered listeners stay
     * subscribed and effectMap keeps all its entries, so getEffect still works after unload.
     */
    public void unload() {
        WaterWalkerEffect.clearQueue();
        LavaWalkerEffect.clearQueue();
    }

    /**
     * Exact, case-sensitive match on the name string. Returns null for unknown names, including
     * effects skipped because their plugin was not enabled.
     */
    public AdvancedEffect getEffect(String effectName) {
        return this.effectMap.get(effectName);
    }

    /**
     * Values of the map current at call time. A later register builds a new map, so a collection
     * returned earlier does not show effects added after it.
     */
    public ImmutableCollection<AdvancedEffect> getEffects() {
        return this.effectMap.values();
    }

    /**
     * Static and shared by every instance; the static initializer sets it to a three-slot array of
     * nulls.
     */
    private static AdvancedEffect[] storedEffects;

    /**
     * Stores the reference as given, so later writes to the caller's array are visible through
     * getStaticEffects.
     */
    public static void setStaticEffects(AdvancedEffect[] effects) {
        EffectStorage.storedEffects = effects;
    }

    public static AdvancedEffect[] getStaticEffects() {
        return EffectStorage.storedEffects;
    }


    /**
     * Four entries, filled only by the static initializer. Index 0 sits between plugin and effect
     * names in the info log, 1 and 2 wrap the effect name in the duplicate warning, and 3 names
     * the plugin checked before the enchant and soul effects are registered.
     */
    private static final String[] strings;
    /**
     * A single-character input has its character XORed with 0x53 before decoding. Longer inputs
     * come back unchanged as a fresh array, which decrypt then overwrites in place.
     */
    private static char[] toCharArray(String string) {
        char[] ret = string.toCharArray();
        if (ret.length < 2) ret[0] ^= 0x53;
        return ret;
    }
    /**
     * Each character is XORed with the key and a mask that repeats every seven positions, so
     * position 7 uses the same mask as position 0. With key 98, the first character is XORed with
     * 98 ^ 32 = 66 and the second with 98 ^ 110 = 12. The array is modified in place, and intern
     * returns the canonical shared String.
     */
    private static String decrypt(int key, char[] message) {
        for (int i = 0, length = message.length ; i < length; i++) {
            message[i] ^= key ^ switch (i % 7) {
                case 0 -> 32;
                case 1 -> 110;
                case 2 -> 9;
                case 3 -> 103;
                case 4 -> 25;
                case 5 -> 45;
                default -> 83;
            };
        }
        return new String(message).intern();
    }
    // Decodes the obfuscated string table
    static {
        // Collects decoded entries across both segments, so the two segments together must supply
        // at most four chunks.
        String[] results = new String[4];
        AdvancedEffect[] effects = new AdvancedEffect[3];
        int count = 0;
        String enc = "";
        int size_ = enc.length();
        // Runs before strings is assigned, so the static effect array exists by the time any
        // constructor calls getStaticEffects.
        setStaticEffects(effects);
        // c is the length of the next chunk. The first chunk of the first segment has a fixed
        // length of 24; later lengths are read from the character that follows each chunk.
        char c = 24;
        int disp = -1;
        outer:
        while (true) {
            int ik = 98;
            // ++disp is evaluated before disp + c, so from disp = -1 the first chunk is enc[0,
            // 24). disp += 24 then lands on index 24, the length character, and the next ++disp
            // skips past it to the following chunk.
            String procData = enc.substring(++disp, disp + c);
            int x = -1;
            while (true) {
                String dec = decrypt(ik, toCharArray(procData));
                // An x of -1 marks the first segment, decoded with key 98 in the default branch.
                // An x of 0 marks the second segment, decoded with key 18.
                switch (x) {
                    case 0:
                        results[count++] = dec;
                        // In the second segment, break leaves only the switch, so the inner loop
                        // goes on to decode the next chunk with key 18.
                        if ((disp += c) < size_) {
                            c = enc.charAt(disp);
                            break;
                        }
                        // strings is assigned once, only after the second segment runs out, and
                        // then the outer loop ends.
                        strings = results;
                        break outer;
                    default:
                        results[count++] = dec;
                        // In the first segment, a remaining length character starts the next chunk
                        // via continue outer, which resets ik to 98 and x to -1.
                        if ((disp += c) < size_) {
                            c = enc.charAt(disp);
                            continue outer;
                        }
                        // The first segment is exhausted: switch to the second one with a fixed
                        // first chunk length of 17 and disp reset to -1. Falling out of the switch
                        // then sets key 18 and x = 0 for the rest.
                        enc = "";
                        size_ = enc.length();
                        c = 17;
                        disp = -1;
                        break;
                }
                ik = 18;
                procData = enc.substring(++disp, disp + c);
                x = 0;
            }
        }
    }
}
