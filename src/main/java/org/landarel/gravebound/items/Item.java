/*
 * Base item holding asset names, a display name, five stat bonuses and a value; affix gives
 * subclasses a text line of the non-zero stats.
 */
package org.landarel.gravebound.items;

public class Item {

    public String asset;
    public String assetSm;

    public String name = "";
    public int strength = 0;
    public int dexterity = 0;
    public int constitution = 0;
    public int intelligence = 0;
    public int luck = 0;
    public int value = 0;

    /**
     * Example: strength 2 and luck -1 build "\n2 STR, -1 LUK, ", and the last two characters are
     * cut to leave "\n2 STR, -1 LUK". With no stats, only "\n" is returned.
     */
    protected String affix() {
        String t = "\n";
        if (strength != 0) {
            t += strength + " STR, ";
        }
        if (dexterity != 0) {
            t += dexterity + " DEX, ";
        }
        if (constitution != 0) {
            t += constitution + " CON, ";
        }
        if (intelligence != 0) {
            t += intelligence + " INT, ";
        }
        if (luck != 0) {
            t += luck + " LUK, ";
        }
        if (t.length() > 1) {
            t = t.substring(0, t.length() - 2);
        }
        return t;
    }
}
