/*
 * Plain holder for a status effect: a kind from the constants, a value and a strength;
 * spiritSummon adds value to the spirit's strength for each DISEASE ailment.
 */
package org.landarel.gravebound.actors;

public class Proc {

    public static final int DISEASE = 0;
    public static final int DISORIENT = 1;
    public static final int STUN = 2;
    public static final int SOOTHE = 3;
    public static final int CHARM = 4;
    public static final int POISON = 5;
    public static final int ENRAGE = 6;
    public static final int TERRIFY = 7;
    public static final int COCOON = 8;

    /**
     * The no-arg form yields DISEASE with zero value and strength.
     */
    public int type = DISEASE;
    public int value = 0;
    public int strength = 0;

    public Proc() {

    }

    public Proc(int type, int value, int strength) {
        this.type = type;
        this.value = value;
        this.strength = strength;
    }

}
