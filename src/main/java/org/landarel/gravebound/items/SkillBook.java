/*
 * Item that carries a Skill; the three-argument constructor sets sprites, skill and value 3, and
 * clone wraps the same Skill reference.
 */
package org.landarel.gravebound.items;

import org.landarel.gravebound.skills.Skill;

public class SkillBook extends Item
{
	public Skill skill;
	
	public SkillBook() { }
	
	public SkillBook(String asset, String assetSm, Skill skill)
	{
		this.asset = asset;
		this.assetSm = assetSm;
		this.skill = skill;
		
		value = 3;
	}
	
	@Override
	public String toString()
	{
		// Needs skill set; a book from the no-argument constructor has a null skill until
		// assigned.
		return "Tome of " + skill.toString();
	}

	@Override
	public SkillBook clone()
	{
		return new SkillBook(asset, assetSm, skill);
	}
}
