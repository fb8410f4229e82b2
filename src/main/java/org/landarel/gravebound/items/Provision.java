/*
 * Defines the provision item, with food sprite names, a value of 1 and a fixed two-line
 * description.
 */
package org.landarel.gravebound.items;

public class Provision extends Item
{
	public Provision()
	{
		asset = "food";
		assetSm = "foodSm";
		value = 1;
	}
	
	@Override
	public String toString()
	{
		return "Provision" + "\n" + "Restores 4 health";
	}
}
