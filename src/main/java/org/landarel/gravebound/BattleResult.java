/*
 * Holds one combat outcome in one of three shapes: a result code with damage, a first and second
 * result/damage pair, or a result with a proc code and its Proc. Each constructor fills one shape
 * and leaves the other fields at their defaults.
 */
package org.landarel.gravebound;

import org.landarel.gravebound.actors.Proc;

public class BattleResult {

    private int result = 0;
    private int dmg = 0;

    /**
     * A boxed Integer, so it stays null unless the four-int constructor ran; callers can tell a
     * second outcome exists by testing for null.
     */
    private Integer result2 = null;
    private int dmg2 = 0;

    private int procResult = 0;
    private Proc proc;

    public BattleResult() {}

    public BattleResult(int result, int dmg) {
        this.result = result;
        this.dmg = dmg;
    }

    public BattleResult(int result, int dmg, int result2, int dmg2) {
        this.result = result;
        this.dmg = dmg;

        this.result2 = result2;
        this.dmg2 = dmg2;
    }

    public BattleResult(int result, int dmg, int procResult, Proc proc) {
        this.result = result;
        this.dmg = dmg;

        this.procResult = procResult;

        this.proc = proc;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getDmg() {
        return dmg;
    }

    public void setDmg(int dmg) {
        this.dmg = dmg;
    }

    public Integer getResult2() {
        return result2;
    }

    public int getDmg2() {
        return dmg2;
    }

    public int getProcResult() {
        return procResult;
    }

    public Proc getProc() {
        return proc;
    }
}
