/*
 * Bullet item with fixed asset names, value 1 and the label "Bullet".
 */
package org.landarel.gravebound.items;

public class Bullet extends Item {
    public Bullet() {
        asset = "bullet";
        assetSm = "bulletSm";
        value = 1;
    }

    @Override
    public String toString() {
        return "Bullet";
    }
}
