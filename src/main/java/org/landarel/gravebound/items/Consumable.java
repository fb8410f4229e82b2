/*
 * Tonic item whose effect text stays "???" until its name appears in Consumables.consumed.
 * toString then fills in that text through Consumables.revealEffect. The type field holds one of
 * the constants below; STAT_UP means the effect lives in the inherited stat fields.
 */
package org.landarel.gravebound.items;

public class Consumable extends Item {

    public static final int STAT_UP = 0;
    public static final int FULL_HEAL = 1;
    public static final int HEALTH_LOSS = 2;
    public static final int FULL_SANITY = 3;
    public static final int SANITY_LOSS = 4;
    public static final int POISON = 5;
    public static final int CURE = 6;

    public int type = STAT_UP;
    public String effect = "???";

    private boolean revealed = false;

    public Consumable() {
        value = 1;
    }

    public Consumable(String name, String asset, String assetSm) {
        this.name = name;
        this.asset = asset;
        this.assetSm = assetSm;
    }

    @Override
    public String toString() {
        // contains(name, false) compares names with equals, not identity; the revealed flag keeps
        // the effect text from being rebuilt on every call.
        if (!revealed && Consumables.consumed.contains(name, false)) {
            Consumables.revealEffect(this);
            revealed = true;
        }
        return name + "\n" + effect + " when consumed";
    }

    @Override
    public Consumable clone() {
        // The copy starts unrevealed with effect "???" because neither field is copied, so its
        // toString reveals the effect again once the name is in consumed.
        Consumable c = new Consumable(name, asset, assetSm);
        c.type = type;
        c.strength = strength;
        c.dexterity = dexterity;
        c.constitution = constitution;
        c.intelligence = intelligence;
        c.luck = luck;
        c.value = value;
        return c;
    }
}
