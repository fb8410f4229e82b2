/*
 * Gold coin item; only the small asset name is set, and value stays 0.
 */
package org.landarel.gravebound.items;

public class Gold extends Item {
    public Gold() {
        assetSm = "goldCoinSm";
    }
}
