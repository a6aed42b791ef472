package net.jalrobex.mobs.impl.customMobs.creator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorEditItem;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorEditMob;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorEditPart;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorMenu;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorPartsMenu;
import net.jalrobex.mobs.impl.customMobs.creator.gui.HeadsListView;
import net.jalrobex.mobs.impl.customMobs.creator.headsData.HeadCategory;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputRequest;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputType;
import net.jalrobex.mobs.impl.customMobs.creator.states.EditType;
import net.jalrobex.mobs.impl.customMobs.creator.states.EditorState;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.EntityBase;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.EntityBaseFlag;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartOffset;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartType;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;
import net.jalrobex.mobs.impl.utils.nbt.utils.MinecraftVersion;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class MobCreation {

    private String name;
    private File file;
    private FileConfiguration config;
    private UUID editor;
    private Player creator;
    private String prefix;
    private Location displayLocation;
    private CustomEntityInstance displayedMob;
    private EditorState state;
    private ChatInputRequest chatRequest = null;
    private static final String[] strings;

    // Decodes the message and path table used throughout this class
    static {
        String[] decoded = new String[58];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        outer:
        while (true) {
            int key = 74;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, toChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        length = "".length();
                        chunkLength = '\u0013';
                        position = -1;
                        break;
                }
                key = 110;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    public MobCreation(String name, Player player) {
        Location locClone = player.getLocation().clone();
        locClone.setYaw(0);
        Vector direction = locClone.getDirection();
        direction.setY(0);
        this.displayLocation = locClone.add(direction).clone();
        this.displayLocation.add(0, 0, -4);
        Location teleportLocation = player.getLocation().clone();
        teleportLocation.setYaw(180);
        player.teleport(teleportLocation);
        this.state = new EditorState();
        this.state.setEditor(player.getUniqueId());
        this.editor = player.getUniqueId();
        this.name = name;
        this.creator = player;

        if (name == null) {
            addChatRequest(new ChatInputRequest(player.getUniqueId(), ChatInputType.CREATE_MOB, strings[37]));
            return;
        }

        init();
    }

    private void init() {
        this.prefix = strings[13] + name + strings[45];
        File dataFolder = CustomEntityHandler.getCustomEntityHandler().getPluginInstance().getDataFolder();
        this.file = new File(dataFolder, strings[48] + name + strings[55]);

        this.config = new YamlConfiguration();
        if (!isWithinFolder(this.file, new File(dataFolder, strings[48] + strings[55]))) {
            this.creator.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + strings[12]));
            return;
        }
        if (!file.exists()) {
            this.creator.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + strings[49]));

            /*
                Create a mob file from scratch
             */
            for (EntityBaseFlag value : EntityBaseFlag.values()) {
                this.config.set(strings[32] + value.name().toLowerCase(Locale.ROOT), value.getDef());
            }
            this.config.set(strings[26], strings[11]);
            this.config.set(strings[31], 0);
            this.config.set(strings[18], 0);
            this.config.set(strings[34], 0);
            this.config.set(strings[30], false);
            this.config.set(strings[56], strings[0]);
            this.config.set(strings[47], false);
            this.config.set(strings[39], strings[1]);

            try {
                this.file.createNewFile();
            } catch (Exception ex) {
                this.creator.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + strings[12]));
                ex.printStackTrace();
                return;
            }

            try {
                this.config.save(this.file);
            } catch (Exception ex) {
                this.creator.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + strings[20]));
                ex.printStackTrace();
                return;
            }

            this.creator.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + strings[6]));
            CustomEntityHandler.getCustomEntityHandler().loadMobFile(file, null, null);
            this.creator.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + strings[17]));
        }

        this.creator.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + strings[36]));


        displayMob();

        if (displayedMob != null) {
            Bukkit.getScheduler().runTaskLater(CustomEntityHandler.getCustomEntityHandler().getPluginInstance(), () -> {
                openEditor(this.creator);
            }, 5L);
        }

    }

    private boolean isWithinFolder(File target, File reference) {
        try {
            String folder = reference.getCanonicalFile().getParentFile().getPath() + File.separator;
            return target.getCanonicalPath().startsWith(folder);
        } catch (IOException ex) {
            return false;
        }
    }

    private void disableMoveEditor() {

        this.getState().setMovePartEditor(false);

        for (int j = 0; j < 9; j++) {
            creator.getInventory().clear(j);
        }
        creator.updateInventory();
    }

    public void openEditor(Player player) {
        if (hasChatRequest()) {
            chatRequest = null;
        }

        if (this.getState().isEditingMoving()) {
            disableMoveEditor();
        }

        if (this.getState().getPart() == null) {
            CreatorEditMob.open(player);
            return;
        }

        if (this.getState().getEditType() == EditType.SKIN) {
            CreatorEditItem.open(player);
            return;
        }

        if (this.getState().getEditType() != EditType.IDLE) {
            CreatorEditPart.open(player);
            return;
        }

        CreatorPartsMenu.open(player);

    }

    private void displayMob() {
        if (displayedMob != null) {
            displayedMob.kill();
            displayedMob.remove();
        }

        if (MinecraftVersion.isNew()) {
            displayLocation.getWorld().spawnParticle(org.bukkit.Particle.PORTAL, displayLocation.clone().add(0, 1, 0), 5);
        }

        displayedMob = CustomEntityHandler.getCustomEntityHandler().spawnEntity(displayLocation.clone(), name);

        if (displayedMob == null) {
            creator.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + strings[25]));
            return;
        }

        Bukkit.getScheduler().runTask(CustomEntityHandler.getCustomEntityHandler().getPluginInstance(), () -> {
            displayedMob.move();
            displayedMob.setAsDisplay(null);

            if (getState().getPart() != null) {
                getState().setPart(getState().getPart());
            }
        });
    }

    public void stop() {
        disableMoveEditor();
        if (MinecraftVersion.isNew()) {
            displayLocation.getWorld().spawnParticle(Particle.SMOKE_LARGE, displayLocation.clone().add(0, 1, 0), 5);
        }

        try {
            displayedMob.remove();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public CustomEntityInstance getDisplayedMob() {
        return this.displayedMob;
    }

    public EditorState getState() {
        return this.state;
    }

    public EntityBase getMob() {
        return CustomEntityHandler.getCustomEntityHandler().getBase(name);
    }

    public void addChatRequest(ChatInputRequest chatRequest) {
        this.chatRequest = chatRequest;
        this.chatRequest.init();
    }

    public boolean hasChatRequest() {
        return chatRequest != null;
    }

    public Player getPlayer() {
        return Bukkit.getPlayer(editor);
    }

    public void fulfillChatRequest(String input) {
        new BukkitRunnable() {
            private static final String[] messages;

            // Decodes the message and path table used by this request handler
            static {
                String[] decoded = new String[15];
                int index = 0;
                String encoded = "";
                int length = "".length();
                char chunkLength = '&';
                int position = -1;
                outer:
                while (true) {
                    int key = 120;
                    position++;
                    String chunk = encoded.substring(position, position + chunkLength);
                    int stage = -1;
                    while (true) {
                        String value = decode(key, toChars(chunk));
                        switch (stage) {
                            case 0:
                                decoded[index++] = value;
                                if ((position += chunkLength) < length) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                messages = decoded;
                                break outer;
                            default:
                                decoded[index++] = value;
                                if ((position += chunkLength) < length) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                length = "".length();
                                chunkLength = '\u0004';
                                position = -1;
                                break;
                        }
                        key = 70;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        stage = 0;
                    }
                }
            }

            @Override
            public void run() {
                if (input.equalsIgnoreCase(messages[8])) {
                    getPlayer().sendMessage(CreatorMenu.color(messages[0]));
                    openEditor(getPlayer());
                    return;
                }

                switch (chatRequest.getType()) {
                    case CREATE_PART:
                        set(chatRequest.getType(), input);
                        break;
                    case EDIT_ITEM:
                    case EDIT_SETTING:
                        set(chatRequest.getType(), input);
                        break;
                    case EDIT_OFFSET:
                        break;
                    case EDIT_MOVE:
                        break;
                    case CUSTOM_SKIN:
                        set(ChatInputType.EDIT_ITEM, input);
                        return;
                    case CLONE_PART: {
                        if (input.length() < 2 || input.length() > 64) {
                            getPlayer().sendMessage(CreatorMenu.color(messages[11]));
                            break;
                        }

                        if (getState().getPart().equalsIgnoreCase(input) || getMob().getConfig().isConfigurationSection(messages[1] + input)) {
                            getPlayer().sendMessage(CreatorMenu.color(messages[6]));
                            break;
                        }
                        for (String s : getMob().getConfig().getConfigurationSection(messages[1] + getState().getPart()).getKeys(false)) {
                            getMob().getConfig().set(messages[1] + input + "" + s, getMob().getConfig().get(messages[1] + getState().getPart() + "" + s));
                        }
                        getState().setPart(null);
                        getMob().reloadFile();
                        getMob().init();
                        getState().setPart(input);
                        getPlayer().sendMessage(CreatorMenu.color(messages[9] + input + messages[10]));
                        openEditor(creator);
                        break;
                    }
                    case CREATE_MOB:
                        if (input.length() < 2 || input.length() > 64) {
                            getPlayer().sendMessage(CreatorMenu.color(messages[11]));
                            break;
                        }

                        name = input;
                        init();
                        break;
                    case SEARCH_HEAD:
                        CustomEntityHandler.getHeadsHandler().getStatus(creator.getUniqueId()).setViewingCategory(HeadCategory.SEARCH).setQuery(input).setCurrentPage(1);
                        HeadsListView.open(creator);
                        break;
                    case EDIT_ROTATION: {
                        String partName = state.getPart();
                        EditType editType = state.getEditType();
                        if (input.split("").length != 3) {
                            getPlayer().sendMessage(CreatorMenu.color(messages[14] + input));
                            break;
                        }

                        String path = messages[1] + partName + "" + editType.name().toLowerCase(Locale.ROOT) + messages[13];
                        getMob().getConfig().set(path, input);
                        getMob().reloadFile();
                        getMob().init();
                        getPlayer().sendMessage(CreatorMenu.color(messages[5] + partName + messages[12]));
                        break;
                    }
                    case EDIT_NAME: {
                        if (input.length() < 2 || input.length() > 64) {
                            getPlayer().sendMessage(CreatorMenu.color(messages[11]));
                            break;
                        }

                        FileConfiguration config = getMob().getConfig();
                        if (getState().getPart().equalsIgnoreCase(input) || config.isConfigurationSection(messages[1] + input)) {
                            getPlayer().sendMessage(CreatorMenu.color(messages[4]));
                            break;
                        }
                        for (String s : config.getConfigurationSection(messages[1] + getState().getPart()).getKeys(false)) {
                            config.set(messages[1] + input + "" + s, config.get(messages[1] + getState().getPart() + "" + s));
                        }
                        config.set(messages[1] + getState().getPart(), null);
                        getState().setPart(null);
                        getMob().reloadFile();
                        getMob().init();
                        getState().setPart(input);
                        getPlayer().sendMessage(CreatorMenu.color(messages[5] + input + messages[12]));
                        break;
                    }
                    case VISIBLE: {
                        break;
                    }
                    case MINI: {
                        break;
                    }
                    case DELETE: {
                        if (!input.equalsIgnoreCase(messages[2])) {
                            openEditor(creator);
                            return;
                        }
                        String partName = getState().getPart();

                        getMob().getConfig().set(messages[1] + partName, null);
                        getState().setPart(null);
                        getState().setEditType(EditType.IDLE);
                        getMob().reloadFile();
                        getMob().init();

                        getPlayer().sendMessage(CreatorMenu.color(messages[3] + partName + messages[7]));
                        break;
                    }
                }

                chatRequest = null;
                displayMob();
            }

            private static char[] toChars(String value) {
                char[] chars = value.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x59;
                }
                return chars;
            }

            private static String decode(int key, char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int salt;
                    switch (i % 7) {
                        case 0:
                            salt = 36;
                            break;
                        case 1:
                            salt = 118;
                            break;
                        case 2:
                            salt = 85;
                            break;
                        case 3:
                            salt = 6;
                            break;
                        case 4:
                            salt = 57;
                            break;
                        case 5:
                            salt = 17;
                            break;
                        default:
                            salt = 89;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ salt));
                }
                return new String(chars).intern();
            }
        }.runTask(CustomEntityHandler.getCustomEntityHandler().getPluginInstance());

    }

    public void setItem(String part, Material mat, int customModelData, int hslScale) {
        String partName = getState().getPart();
        EditType edit = getState().getEditType();
        String path;
        path = strings[53] + partName + "" + edit.name().toLowerCase(Locale.ROOT) + strings[9];
    }

    public void set(ChatInputType type, Object input) {
        String partName = state.getPart();
        String key = null;
        boolean save = true, reload = true, init = true;
        switch (type) {
            case EDIT_ITEM: {
                if (input.toString().length() < 64) {
                    String identifier;
                    try {
                        identifier = Arrays.stream(input.toString().split(" ")).filter(string -> string.startsWith(strings[27])).findAny().get().split("")[1];
                    } catch (Exception ignored) {
                        identifier = input.toString();
                    }

                    Material mat = Material.matchMaterial(identifier);
                    if (mat == null) {
                        getPlayer().sendMessage(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', strings[7] + input + strings[14]));
                        return;
                    }
                }

                PartType partType = PartType.valueOf(getState().getEditType().name());

                key = strings[53] + partName + "" + partType.getArmorType().name().toLowerCase(Locale.ROOT) + strings[29];
                break;
            }
            case EDIT_MOVE: {
                String[] split = ((String) input).split("");

                key = strings[53] + partName + "" + split[0];
                input = Float.parseFloat(split[1]);
                break;
            }
            case CREATE_PART: {
                save = false;

                if (getMob().getConfig().isConfigurationSection(strings[53] + input)) {
                    getPlayer().sendMessage(CreatorMenu.color(strings[23]));
                    return;
                }


                getMob().getConfig().set(strings[53] + input + strings[57], 0);
                getMob().getConfig().set(strings[53] + input + strings[8], 0);
                getMob().getConfig().set(strings[53] + input + strings[54], 0);
                getMob().getConfig().set(strings[53] + input + strings[43], true);
                getMob().getConfig().set(strings[53] + input + strings[22], strings[0]);
                getMob().getConfig().set(strings[53] + input + strings[33], false);
                getMob().getConfig().set(strings[53] + input + strings[35], strings[46]);

                Object finalInput = input;
                Bukkit.getScheduler().runTaskLater(CustomEntityHandler.getCustomEntityHandler().getPluginInstance(), () -> {
                    getState().setPart((String) finalInput);
                    CreatorPartsMenu.open(creator);
                }, 10L);
                partName = input.toString();
                break;
            }
            case EDIT_SKIN: {
                PartType partType = PartType.valueOf(getState().getEditType().name());
                key = strings[53] + partName + "" + partType.getArmorType().name().toLowerCase(Locale.ROOT) + strings[29];
                break;
            }
            case VISIBLE: {
                key = strings[53] + partName + strings[43];
                break;
            }
            case MINI: {
                key = strings[53] + partName + strings[33];
                break;
            }
            case EDIT_SETTING: {
                EntityBaseFlag flag = getState().getBaseFlag();
                Object rawInput = input;
                input = flag.parseInput(input);

                if (input == null) {
                    getPlayer().sendMessage(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', strings[38] + rawInput + strings[19]));
                    return;
                }

                key = strings[32] + flag.name().toLowerCase(Locale.ROOT);
                init = false;
                break;
            }
            case SAVE_SKIN: {
                int next = getMob().getSkinMap().size() + 1;
                key = strings[41] + next;
                break;
            }
        }

        if (save && key != null) {
            getMob().getConfig().set(key, input);
        }
        if (reload) {
            getMob().reloadFile();
            getMob().init();
        }
        if (init) {
            getPlayer().sendMessage(CreatorMenu.color(strings[3] + partName + strings[51]));
        }

        displayMob();

        if (type.equals(ChatInputType.EDIT_MOVE)) {
            showMovingInfo();
            return;
        }
        if (type.equals(ChatInputType.EDIT_SETTING)) {
            getPlayer().sendMessage(CreatorMenu.color(strings[42] + getState().getBaseFlag().getName() + strings[51]));
            openEditor(creator);
        }
    }

    public void showMovingInfo() {
        String pick = NBTapi.get(strings[50], creator.getItemInHand());
        if (pick == null) return;
        String move = pick.split("")[0];

        if (move == null) return;
        if (move.isEmpty()) return;

        if (move.equalsIgnoreCase(" ")) return;

        PartOffset offset = getMob().getPart(this.getState().getPart()).getOffset(PartType.BODY);

        // Resolves the selected move key to a direction index; pairs of directions share an axis
        int directionIndex = -1;
        switch (move.hashCode()) {
            case -677145915:
                if (move.equals(strings[44])) {
                    directionIndex = 0;
                }
                break;
            case 2121976803:
                if (move.equals(strings[16])) {
                    directionIndex = 1;
                }
                break;
            case 3739:
                if (move.equals(strings[40])) {
                    directionIndex = 2;
                }
                break;
            case 3089570:
                if (move.equals(strings[52])) {
                    directionIndex = 3;
                }
                break;
            case 3317767:
                if (move.equals(strings[5])) {
                    directionIndex = 4;
                }
                break;
            case 108511772:
                if (move.equals(strings[4])) {
                    directionIndex = 5;
                }
                break;
        }

        String axis = "";
        double amount = 0.0d;
        switch (directionIndex) {
            case 0:
            case 1:{
                axis = strings[21];
                amount = offset.getX();
                break;
            }
            case 2:
            case 3:{
                axis = strings[15];
                amount = offset.getY();
                break;
            }
            case 4:
            case 5:{
                axis = strings[24];
                amount = offset.getZ();
                break;
            }
            default:{
                throw new NullPointerException(strings[28] + move + strings[10] + pick + "");
            }
        }

        if (MinecraftVersion.isNew()) {
            creator.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(CreatorMenu.color(String.format(strings[2], axis, amount))));
        } else {
            creator.sendMessage(CreatorMenu.color(String.format(strings[2], axis, amount)));
        }

    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int salt;
            switch (i % 7) {
                case 0:
                    salt = 28;
                    break;
                case 1:
                    salt = 118;
                    break;
                case 2:
                    salt = 86;
                    break;
                case 3:
                    salt = 48;
                    break;
                case 4:
                    salt = 37;
                    break;
                case 5:
                    salt = 56;
                    break;
                default:
                    salt = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ salt));
        }
        return new String(chars).intern();
    }
}
