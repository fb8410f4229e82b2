/*
 * Terrify skill: a single doAct costs a Hero user 1 sanity, rolls against each unit in targets,
 * applies the terrify proc to every target it beats and records one BattleResult per target, and
 * after that the action is done.
 */
package org.landarel.gravebound.actions;

import com.badlogic.gdx.utils.Array;

import org.landarel.gravebound.BattleResult;
import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Engine;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Proc;
import org.landarel.gravebound.actors.Unit;

public class Terrify extends TargetAction {

    @Override
    public void doAct(float delta) {
        if (unit instanceof Hero) {
            ((Hero) unit).loseSanity(1);
        }

        // Results are rebuilt on each call, so nothing from an earlier run remains.
        battleResults = new Array<>();

        // targets must already be set by setActionTargets or generateActionTargets; a unit listed
        // twice is rolled and recorded twice.
        for (Unit target : targets) {
            int procResult = Constants.RESISTED;

            Proc proc = new Proc(Proc.TERRIFY, target.intelligence + target.luck / 2,
                    unit.intelligence + unit.luck / 2);

            // Opposed roll of INT + LUK/2 between the user and the target
            int r = Engine.roll(unit.intelligence + unit.luck / 2 + target.intelligence + target.luck / 2);

            // The user wins when the roll is at most its own score. With user INT 6 and LUK 5 (6 +
            // 5/2 = 8) against target INT 4 and LUK 4 (4 + 2 = 6), the roll spans 14 and succeeds
            // on 8 or less.
            if (r <= unit.intelligence + unit.luck / 2) {
                target.applyProc(proc);
                procResult = Constants.TERRIFIED;
            }

            battleResults.add(new BattleResult(
                    Constants.RANGED_SKILL,
                    0,
                    procResult,
                    proc
            ));
        }

        acted = true;
    }

    @Override
    public boolean isDone() {
        return acted;
    }

    @Override
    public int getDmg() {
        return 0;
    }

    public String toString() {
        return "Terrify";
    }

    public String getDescription() {
        return "Terrify\nChance to terrify all. -1 Sanity.\nIncreases INT and LUK growth";
    }
}
