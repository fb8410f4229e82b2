/*
 * Plain result holder whose public fields callers read and set directly. The six-argument
 * constructor fills the level and the five attributes and leaves the flags at their defaults, with
 * levelUp starting true.
 */
package org.landarel.gravebound;

/**
 * Level Up result object
 */
public class LevelUpResult {

    public boolean levelUp = true;
    public boolean newAlly = false;
    public int level = 0;
    public int strength = 0;
    public int dexterity = 0;
    public int intelligence = 0;
    public int constitution = 0;
    public int luck = 0;
    /**
     * Boxed, so these are null until set, unlike the int stats.
     */
    public Integer health;
    public Integer sanity;
    public boolean poisoned = false;
    public boolean cured = false;
    public boolean confirmation = false;
    public String confirmationText = "";
    public Boolean yesNo = null;

    public LevelUpResult() {
    }

    public LevelUpResult(int level, int strength, int dexterity, int intelligence, int constitution, int luck) {
        this.level = level;
        this.strength = strength;
        this.dexterity = dexterity;
        this.intelligence = intelligence;
        this.constitution = constitution;
        this.luck = luck;
    }
}
