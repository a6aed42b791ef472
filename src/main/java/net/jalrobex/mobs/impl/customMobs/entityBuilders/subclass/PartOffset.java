package net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass;

import java.text.DecimalFormat;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.util.EulerAngle;

/**
 * Holds the rotation offset of an entity part
 */
public class PartOffset {
    private double x = 0, y = 0, z = 0;
    private boolean modified = false;
    private EulerAngle euler;


    public PartOffset(EulerAngle defaultPos) {
        this.euler = defaultPos;
        this.x = Math.toDegrees(defaultPos.getX());
        this.y = Math.toDegrees(defaultPos.getY());
        this.z = Math.toDegrees(defaultPos.getZ());
    }

    public PartOffset() {
        this.euler = new EulerAngle(0,0,0);
    }

    // Getters
    public double getX() { return this.x; }
    public double getY() { return this.y; }
    public double getZ() { return this.z; }
    public EulerAngle getEuler() { return this.euler; }
    // Setters, update euler when new data is set
    public void setX(double x) { this.x = x; setModified(); }
    public void setY(double y) { this.y = y; setModified(); }
    public void setZ(double z) { this.z = z; setModified(); }

    private void updateEuler() {
        this.euler = new EulerAngle(Math.toRadians(x), Math.toRadians(y), Math.toRadians(z));
    }

    public boolean isModified() { return this.modified; }
    private void setModified() { this.modified = true; updateEuler(); }

    /**
     * Converts the angles to a string
     * @return this.euler as a readable string
     */
    public String getEulerString() {
        String flowMarker = PartType.getFlowMarker();
            String eulerString = offsetStrings[0] +
                    format(Math.toDegrees(this.euler.getX())) + offsetStrings[4] +
                    format(Math.toDegrees(this.euler.getY())) + offsetStrings[1] +
                    format(Math.toDegrees(this.euler.getZ()));
            if(AdvancedEffect.getFlowMarkers() == null) {
                PartType.setFlowMarker(offsetStrings[7]);
            }
            return eulerString;

    }

    public String getEulerStringRotation() {
        String flowMarker = PartType.getFlowMarker();

        String eulerString = offsetStrings[8] +
                format(Math.toDegrees(this.euler.getX())) + offsetStrings[5] +
                format(Math.toDegrees(this.euler.getY())) + offsetStrings[2] +
                format(Math.toDegrees(this.euler.getZ()));

        if(flowMarker != null) {
            AdvancedEffect.setFlowMarkers(new String[1]);
        }
        return eulerString;
    }

    private String format(double number) {
        DecimalFormat df = new DecimalFormat(offsetStrings[3]);
        if(number == 0d) { return offsetStrings[6]; }
        return df.format(number);
    }

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    private static String decodeChars(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 55;
                    break;

                case 1:
                    mask = 82;
                    break;

                case 2:
                    mask = 67;
                    break;

                case 3:
                    mask = 48;
                    break;

                case 4:
                    mask = 76;
                    break;

                case 5:
                    mask = 85;
                    break;

                default:
                    mask = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    private static final String[] offsetStrings;

    static {
        // Decode the lookup strings chunk by chunk
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u0003';
        int index = -1;
        outer:
        while (true) {
            int key = 123;
            index++;
            String chunk = data.substring(index, index + chunkLength);
            int stage = -1;
            while (true) {
                String value = decodeChars(key, prepareChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((index += chunkLength) < length) {
                            chunkLength = data.charAt(index);
                            break;
                        }
                        break outer;

                    default:
                        decoded[count++] = value;
                        if ((index += chunkLength) < length) {
                            chunkLength = data.charAt(index);
                            continue outer;
                        }
                        data = "";
                        length = "".length();
                        chunkLength = '\u0005';
                        index = -1;
                        break;
                }
                key = 99;
                index++;
                chunk = data.substring(index, index + chunkLength);
                stage = 0;
            }
        }
        offsetStrings = decoded;
    }
}
