/*
 * Plain data for level generation: a rectangle or a single point, the open tiles collected in it,
 * a difficulty, and a distance from the start that ZoneComparator sorts by.
 */
package org.landarel.gravebound.levels;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A part of a level that is populated as one: its open tiles, its difficulty, and its distance
 * from the start, by which zones are ranked.
 */
public class Zone {
    public List<Vector2> tiles = new ArrayList<Vector2>();
    public int x;
    public int y;
    public int width;
    public int height;
    public int difficulty = 0;
    /**
     * MAX_VALUE until a distance is set, so zones that were never measured sort last.
     */
    public int minDistance = Integer.MAX_VALUE;

    public Zone() {

    }

    public Zone(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Zone(int x, int y, int minDistance) {
        this(x, y);
        this.minDistance = minDistance;
    }

    public Zone(int x, int y, int width, int height) {
        this(x, y);
        this.width = width;
        this.height = height;
    }

    /**
     * Nearest zone first.
     */
    public class ZoneComparator implements Comparator<Zone> {
        /**
         * As an inner class, a comparator is created from a Zone instance.
         */
        @Override
        public int compare(Zone a, Zone b) {
            // Integer.compare cannot overflow with MAX_VALUE the way a subtraction would.
            return Integer.compare(a.minDistance, b.minDistance);
        }
    }
}
