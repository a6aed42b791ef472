/*
 * Keeps one JDBC connection to a database file in the plugin's data folder. It creates the file
 * and opens the connection on demand, and on load it runs two schema statements before calling the
 * inherited initialize(). The config key, file suffix, connection prefix, driver class, log
 * messages and statements all come from a static string table that is filled once when the class
 * loads. getSQLConnection stores its result in the inherited connection field, which load then
 * uses.
 */
package net.jalrobex.mobs.storage;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public class SqlDataHandler extends SqlDatabase {

    String dbname;
    

    public SqlDataHandler(JavaPlugin plugin) {
        super(plugin);
        // The name is read from config key strings[5], falling back to strings[1]; with suffix
        // strings[2] it forms the database file name.
        dbname = this.plugin.getConfig().getString(strings[5], strings[1]);
    }

    /**
     * Instance field initializers run after super(plugin) returns and before the constructor body,
     * reading the static table that class initialization has already filled; load executes this
     * text and mobsTable as updates.
     */
    public String SQLiteCreateTokensTable = strings[0];

    public String mobsTable = strings[7];


    @Override
    public Connection getSQLConnection() {

        // This is the database file itself: dbname plus suffix strings[2] inside the plugin's data
        // folder.
        File dataFolder = new File(plugin.getDataFolder(), dbname + strings[2]);
        try{
            if (!dataFolder.exists()){
                try {
                    // A failed create is only logged; execution still goes on to the connection
                    // attempt.
                    dataFolder.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    plugin.getLogger().log(Level.SEVERE, strings[3] + dbname + strings[2]);
                }
            }
            // An open connection is reused, so repeated calls share the one connection held in the
            // inherited field.
            if (connection != null && !connection.isClosed()){
                return connection;
            }
            // Loads the driver class named by strings[9] before DriverManager is asked for a
            // connection; the URL is strings[4] followed by the file's path.
            Class.forName(strings[9]);
            connection = DriverManager.getConnection(strings[4] + dataFolder);
            return connection;
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, strings[6], e);
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            plugin.getLogger().log(Level.SEVERE, strings[8]);
            e.printStackTrace();
        }
        // Reached only after an SQLException or a missing driver class, so callers get null.
        return null;
    }

    @Override
    public void load() {
        connection = getSQLConnection();
        // Each statement runs in its own try, so a failure in the first is printed and the second
        // still runs; try-with-resources closes each Statement.
        try (Statement s = connection.createStatement()) {
            s.executeUpdate(SQLiteCreateTokensTable);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try (Statement s = connection.createStatement()) {
            s.executeUpdate(mobsTable);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // initialize() comes from the superclass and runs after both statements, whether or not
        // they succeeded.
        initialize();
    }

    private static final String[] strings;

    // Decodes the packed string table in two passes, each with its own key.
    static {
        String[] decryptedStrings = new String[10];
        int counter = 0;
        String original = "";
        int originalLength = "".length();
        char chunkLength = '\u00e4';
        int offset = -1;
        outer:
        while (true) {
            int keyIn = 98;
            offset++;
            String encrypted = original.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                String decrypted = decryptString2(keyIn, toXorChars(encrypted));
                switch (pass) {
                    case 0:
                        decryptedStrings[counter++] = decrypted;
                        if ((offset += chunkLength) < originalLength) {
                            chunkLength = original.charAt(offset);
                            break;
                        }
                        strings = decryptedStrings;
                        break outer;
                    default:
                        decryptedStrings[counter++] = decrypted;
                        if ((offset += chunkLength) < originalLength) {
                            chunkLength = original.charAt(offset);
                            continue outer;
                        }
                        original = "";
                        originalLength = "".length();
                        chunkLength = 'C';
                        offset = -1;
                        break;
                }
                keyIn = 23;
                offset++;
                encrypted = original.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }

    /**
     * Single-character values get an extra XOR with 0x17 before the cyclic mask; longer ones are
     * only copied into a new array.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    /**
     * Each char is XORed with key ^ mask, where mask cycles through seven values by index. For
     * example, index 8 gives 8 % 7 = 1 and mask 19, so with key 23 the char is XORed with 4. The
     * result is interned.
     */
    private static String decryptString2(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 19;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 44;
                    break;
                case 4:
                    mask = 38;
                    break;
                case 5:
                    mask = 17;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
