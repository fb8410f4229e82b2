/*
 * Key item with fixed asset names, value 1 and the label "Key".
 */
package org.landarel.gravebound.items;

public class Key extends Item {
    public Key() {
        asset = "key";
        assetSm = "keySm";
        value = 1;
    }

    @Override
    public String toString() {
        return "Key";
    }


}
