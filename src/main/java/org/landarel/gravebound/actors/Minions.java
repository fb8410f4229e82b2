/*
 * Turns each name in the list, in order, into freshly built units from Enemies or Heroes. Names
 * that match no branch add nothing, so the result can be shorter than the input, or longer through
 * crawlerMinions.
 */
package org.landarel.gravebound.actors;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

import org.landarel.gravebound.Engine;

// builds units (enemy or player) from minion names, for summons and environmental elements

public class Minions {

    public static List<Unit> get(Array<String> minions) {
        List<Unit> units = new ArrayList<>();

        // Names are compared with equals on the literal, so matching is exact and case-sensitive,
        // and a null entry matches nothing and is skipped.
        for (String minion : minions) {
            if ("banditLeaderMinion".equals(minion))
                units.add(Enemies.banditLeaderMinion());

            else if ("skeletonKingMinion".equals(minion))
                units.add(Enemies.skeletonKingMinion());

            else if ("crawlerMinions".equals(minion)) {
                // One name expands to Engine.roll(2) crawlers, and each crawler picks its kind
                // with a separate roll(3): 1 gives an ant, 2 a worm, anything else a spider.
                int count = Engine.roll(2);

                for (int i = 0; i < count; i++) {
                    int kind = Engine.roll(3);

                    if (kind == 1)
                        units.add(Enemies.crawlerMinionAnt());
                    else if (kind == 2)
                        units.add(Enemies.crawlerMinionWorm());
                    else
                        units.add(Enemies.crawlerMinionSpider());
                }
            }
            else if ("sarcophagusZombie".equals(minion))
                units.add(Enemies.sarcophagusZombie());

            else if ("sarcophagusWorm".equals(minion))
                units.add(Enemies.sarcophagusWorm());

            else if ("sarcophagusKing".equals(minion))
                units.add(Enemies.skeletonKing());

            else if ("cocoonAnt".equals(minion))
                units.add(Enemies.cocoonAnt());

            else if ("cocoonWorm".equals(minion))
                units.add(Enemies.cocoonWorm());

            else if ("rangerHero".equals(minion))
                units.add(Heroes.ranger());

            else if ("duelistHero".equals(minion))
                units.add(Heroes.duelist());

            else if ("bloodMageHero".equals(minion))
                units.add(Heroes.bloodMage());

            else if ("veteranHero".equals(minion))
                units.add(Heroes.veteran());
        }

        // Hero entries go into this same list, so Hero must be a Unit.
        return units;
    }
}
