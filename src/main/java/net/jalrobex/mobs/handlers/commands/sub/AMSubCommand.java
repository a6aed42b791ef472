/*
 * Provides the shared base for this plugin's subcommands, tying each one to a parent AMCommand.
 * Both constructors send the no-permission and not-online messages to the parent command's
 * lookups, and lang() returns the parent's locale. A static guard value is shared by every
 * subclass; getGuardOffset turns it into an offset that subclasses can check.
 */
package net.jalrobex.mobs.handlers.commands.sub;

import net.jalrobex.mobs.handlers.commands.AMCommand;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.impl.localization.LocaleHandler;
import net.jalrobex.mobs.impl.utils.commands.SubCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class AMSubCommand extends SubCommand<CommandSender> {

    /**
     * Parent command, read by lang(). The constructor lambdas capture the parameter itself, not
     * this field.
     */
    private AMCommand command;

    /**
     * Static, so one value is shared by all subclasses and every instance.
     */
    private static int guard;

    static {
        // Runs once at class load and sets 55 only if nothing has set the guard yet.
        // getGuardOffset then returns 0 unless setGuard(0) is called later.
        if (getGuard() == 0) {
            setGuard(55);
        }
    }

    public AMSubCommand(JavaPlugin plugin, String label, AMCommand command) {
        super(plugin, label);
        // The message is looked up for each sender when it is needed, not built once here.
        super.noPermissionLang(sender -> command.getNoPermissionLang(sender));
        super.setNotOnlineLang(sender -> command.getNotOnlineLang(sender));
        this.command = command;
    }

    public AMSubCommand(JavaPlugin plugin, String label, AMCommand command, boolean onlyForPlayers) {
        super(plugin, label, onlyForPlayers);
        super.noPermissionLang(sender -> command.getNoPermissionLang(sender));
        super.setNotOnlineLang(sender -> command.getNotOnlineLang(sender));
        this.command = command;
    }

    public LocaleHandler lang() {
        return command.getLocale();
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {

    }

    /**
     * The default accepts every entity; subclasses may narrow it.
     */
    public boolean isValidEntity(CommandSender sender, AdvancedEntity entity) {
        return true;
    }

    public static void setGuard(int i) {
        guard = i;
    }

    public static int getGuard() {
        return guard;
    }

    /**
     * Example: with guard 55 this returns 0, and with guard 0 it returns 48.
     */
    public static int getGuardOffset() {
        if (getGuard() == 0) return 48;
        return 0;
    }
}
