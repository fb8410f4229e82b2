/*
 * Static game rules shared by combat, tile lookups, pathfinding, enemy and follower decision
 * making, camera placement and cave smoothing. An attack rolls crit and hit through roll, applies
 * damage to the defender, and may hand off to procBattleResult to resist or apply a status.
 * Positions are converted between pixel coordinates, whose y grows upward, and tile coordinates,
 * whose row zero is the top of the map, and most lookups convert a unit's pixels to a tile before
 * comparing. getDijkstraMap floods a grid outward from a start tile and findPath walks that grid
 * backward from the goal; ai uses these paths, buildTargetMap and the hero selectors to return a
 * target, a path and a label per personality. All rolls draw from one shared Random.
 */
package org.landarel.gravebound;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.landarel.gravebound.actions.ConsumeFlesh;
import org.landarel.gravebound.actions.Mindblast;
import org.landarel.gravebound.actions.SummonAction;
import org.landarel.gravebound.actors.AI;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Loot;
import org.landarel.gravebound.actors.Lootable;
import org.landarel.gravebound.actors.Proc;
import org.landarel.gravebound.actors.Trap;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.integrations.achievements.AchievementTracker;
import org.landarel.gravebound.items.weapons.Weapon;
import org.landarel.gravebound.levels.ILevel;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.map.Tile;
import org.landarel.gravebound.map.Transfer;
import org.landarel.gravebound.skills.Skill;

/**
 * Every member is static; the only state held here is the shared generator, while unit, hero,
 * camera and map state is read from the passed objects and from Game and GameStage.
 */
public class Engine
{
	/**
	 * Unseeded, so roll results differ between runs, and every caller advances the same sequence.
	 */
	private static Random rand = new Random();
	
	// Mechanic to resolve player Attacks
	public static BattleResult attack(Unit attacker, Unit defender)
	{
		BattleResult result;
		// With a weapon in the off hand, both hands attack the same defender one after the other,
		// each with its own crit, hit, damage and proc rolls; the main hand's damage is already
		// applied before the off hand rolls.
		if(attacker.offHand != null && attacker.offHand instanceof Weapon)
		{
			//dual wielding
			BattleResult mainHand = attack(attacker, defender, attacker.weapon, false);
			BattleResult offHand = attack(attacker, defender, (Weapon) attacker.offHand, false);
						
			// Both outcomes and both damage values are packed into one result so the caller can
			// show two strikes.
			result = new BattleResult(mainHand.getResult(), mainHand.getDmg(), offHand.getResult(), offHand.getDmg());
		}
		else
		{
			// A null main weapon still attacks; the single-weapon overload treats it as bare
			// hands.
			result = attack(attacker, defender, attacker.weapon, false);
		}
		
		return result;
		
	}
	
	//Mechanic to build result from a single roll to hit, for a single weapon
	public static BattleResult attack(Unit attacker, Unit defender, Weapon weapon, boolean test)
	{
		// critical chance: roll(100) <= (weapon.critical + DEX/2 - defender.LUK)
		boolean crit = false;
		// Damage multiplier; it becomes 3 on a crit, so a crit triples damage before armour.
		int critMod = 1;
		int critRate = 0;
		if(weapon != null)
		{
			// Without a weapon the rate stays 0, so crit chance is 0 unless the defender's luck is
			// negative; dexterity only helps when armed.
			critRate = weapon.critical + attacker.dexterity / 2; 
		}
		int critChance = critRate - defender.luck;
		// Clamped to 0..100; since roll(100) yields 1..100, a chance of 0 never crits and 100
		// always does. Example: critical 5, dexterity 10, defender luck 4 gives 5 + 5 - 4 = 6, so
		// rolls 1 to 6 crit.
		critChance = Math.max(0, critChance);
		critChance = Math.min(critChance, 100);
		int r = roll(100);
		if(r <= critChance)
		{
			crit = true;
			critMod=3;
		}
		
		// roll to hit: roll(100) <= (weapon.accuracy + DEX + LUK/2) - (defender evade)
		boolean hit = false;
		boolean dodged = false;
		// Bare hands start from a base hit rate of 90 instead of a weapon's accuracy.
		int hitRate = 90;
		if(weapon != null)
		{
			hitRate = weapon.accuracy;
		}
		hitRate = hitRate + attacker.dexterity + attacker.luck / 2;
		// Evasion starts at the defender's dexterity, reduced by how much its weapon's weight
		// exceeds its strength; e.g. dexterity 8, weight 12, strength 9 gives 8 - 3 = 5.
		int attackSpeed = defender.dexterity;
		if(defender.weapon != null && defender.weapon.weight > defender.strength)
		{
			attackSpeed -= defender.weapon.weight - defender.strength;
		}
		int evade = attackSpeed + defender.luck / 2;
		// Example: accuracy 70, attacker dexterity 10 and luck 6 give hitRate 83; against evade 5
		// + 2 = 7 the chance is 76, clamped to 0..100.
		int accuracy = hitRate - evade;
		accuracy = Math.max(0, accuracy);
		accuracy = Math.min(accuracy, 100);
		// A second independent roll; the crit roll above does not influence whether the attack
		// lands.
		r = roll(100);
		// Stunned, cocooned or terrified defenders are hit whatever the roll, though the roll is
		// still drawn.
		if(defender.stunned || defender.cocooned || defender.terrified || r <= accuracy)
		{
			hit = true;
		}
		else if(r <= hitRate)
		{
			// A roll above the clamped accuracy but within the raw hitRate counts as a dodge,
			// anything higher is a miss; in the example above, 77..83 dodge and 84..100 miss.
			dodged = true;
		}
		
		BattleResult result;
		//if dodged return result
		if(dodged)
		{
			// A crit roll is still reported when the attack dodged or missed, with zero damage, so
			// callers can show a wasted crit.
			if(crit)
			{
				result = new BattleResult(Constants.CRITICAL_DODGED, 0);
			}
			else
			{
				result = new BattleResult(Constants.DODGED, 0);
			}
		}
		//if not hit return result
		else if(!hit)
		{
			if(crit)
			{
				result = new BattleResult(Constants.CRITICAL_MISSED, 0);
			}
			else
			{
				result = new BattleResult(Constants.MISSED, 0);
			}
		}
		//if hit calculate damage and check for a proc
		else
		{
			// Bare hands roll damage in -2..0 before strength is added.
			int minDamage = -2;
			if(weapon != null)
			{
				minDamage = weapon.minDamage;
			}
			int maxDamage = 0;
			if(weapon != null)
			{
				maxDamage = weapon.maxDamage;
			}
						
			// roll(n) gives 1..n, so this yields minDamage..maxDamage inclusive; e.g. 3..7 gives
			// roll(5) - 1 + 3, which is 3..7. maxDamage must not be below minDamage, since roll
			// needs a positive size.
			int dmgRoll = roll(maxDamage-minDamage+1)-1+minDamage;
			int attackPower;
			// Weapons of type OFF_HAND skip the strength bonus; other weapons and bare hands add
			// strength before the multipliers. Example: strength 6, damage roll 4, dmgMultiplier
			// 1.0 and a crit give 3 * 1.0 * 10 = 30.
			if(weapon==null || weapon.type != Weapon.OFF_HAND)
			{
				// The cast truncates toward zero, so fractional multipliers lose their remainder.
				attackPower = (int)(critMod*attacker.dmgMultiplier*(attacker.strength+dmgRoll));
				
			}
			else
			{
				attackPower = (int)(critMod*attacker.dmgMultiplier*dmgRoll);
			}
			
			int dmg = attackPower;
			// Rage doubles damage before armour is subtracted, so armour is not doubled along with
			// it.
			if(attacker.enraged)
			{
				dmg *= 2;
			}
			// Armour is subtracted and floored at 0 for everything except OFF_HAND weapons, which
			// ignore armour.
			if(weapon==null || weapon.type != Weapon.OFF_HAND)
			{
				dmg = Math.max(0, dmg - defender.armor);
			}
						
			// A positive dmgCap limits damage after armour, tripled on a crit; zero or less means
			// no cap.
			if(attacker.dmgCap > 0)
			{
				if(crit)
				{
					dmg = Math.min(dmg, attacker.dmgCap*3);
				}
				else
				{
					dmg = Math.min(dmg, attacker.dmgCap);
				}
			}
			
			// Defending halves with integer division after the cap, so 7 becomes 3.
			if(defender.defending > 0)
			{
				dmg /= 2;
			}
			
			// With test set the defender takes no damage here; the returned result still carries
			// the computed amount.
			if(!test)
			{
				defender.takeDmg(dmg, attacker);
			}
			
			//if there is no proc return result
			//poisoned weapons always proc, AI procs never apply to minions
			if(attacker.poisonWeapon > 0 || (attacker.ai != null && attacker.ai.proc != null) && !defender.isMinion)
			{
				// Damage is reported negated, so a hit of 12 comes back as -12. Java binds &&
				// before ||, so the minion check only guards the AI proc and a poisoned weapon
				// reaches procBattleResult even against a minion.
				return procBattleResult(crit ? Constants.CRITICAL : 0, dmg*-1, attacker, defender);
			}
			else
			{
				result = new BattleResult(crit ? Constants.CRITICAL : 0, dmg*-1);
			}
		}
		
		return result;
	}
	
	// Mechanic to resolve a proc during an attack
	private static BattleResult procBattleResult(int result, int dmg, Unit attacker, Unit defender)
	{
		//roll needs to take into account luck, defender CON and defender LUK
		Proc proc;
		// A poisoned weapon builds a fresh proc from the attacker's stats; e.g. strength 10 and
		// luck 4 give new Proc(POISON, 5, 12).
		if(attacker.poisonWeapon > 0)
		{
			proc = new Proc(Proc.POISON, attacker.strength/2, attacker.strength + attacker.luck/2);
		}
		else
		{
			// The caller only reaches this branch when ai and its proc are non-null, so neither is
			// checked here.
			proc = attacker.ai.proc;
		}
		
		// Stays at RESISTED_ON_ATTACK when no branch matches, including when the defender already
		// has the condition.
		int procResult = Constants.RESISTED_ON_ATTACK;
		if(proc.type == Proc.DISEASE && !defender.diseased)
		{
			// Contested roll: a die the size of both sides' constitution plus half luck succeeds
			// when it lands within the attacker's share. Example: attacker 8 + 2 = 10, defender 6
			// + 4 = 10 gives roll(20) <= 10, a 50% chance.
			if(roll(attacker.constitution+attacker.luck/2 + defender.constitution+defender.luck/2) <= attacker.constitution+attacker.luck/2)
			{
				procResult = Constants.DISEASED;
			}
		}
		else if(attacker.poisonWeapon > 0 && proc.type == Proc.POISON && !defender.poisoned)
		{
			if(roll(attacker.strength+attacker.luck/2 + defender.constitution+defender.luck/2) <= attacker.strength+attacker.luck/2)
			{
				procResult = Constants.POISONED;
			}
		}
		else if(proc.type == Proc.POISON && !defender.poisoned)
		{
			if(roll(attacker.constitution+attacker.luck/2 + defender.constitution+defender.luck/2) <= attacker.constitution+attacker.luck/2)
			{
				procResult = Constants.POISONED;
			}
		}
		else if(proc.type == Proc.COCOON && !defender.cocooned && !defender.cocoonImmune)
		{
			if(roll(attacker.constitution+attacker.luck/2 + defender.constitution+defender.luck/2) <= attacker.constitution+attacker.luck/2)
			{
				procResult = Constants.COCOONED;
			}
		}		
		
		// Only a successful proc is applied, but the result carries the proc either way so a
		// resist can be reported.
		if(procResult != Constants.RESISTED_ON_ATTACK)
		{
			defender.applyProc(proc);
		}
		return new BattleResult(result, dmg, procResult, proc);
	}
	
	/**
	 * Resolves a proc delivered by a skill rather than an attack: only disease is contested, as
	 * proc.strength against the unit's constitution plus half luck, and any other type comes back
	 * RESISTED. Example: strength 6 against 6 + 2 gives roll(14) <= 6.
	 */
	public static BattleResult testProc(Unit unit, Proc proc)
	{
		int procResult = Constants.RESISTED;
		if(proc.type == Proc.DISEASE && !unit.diseased)
		{
			if(roll(proc.strength + unit.constitution+unit.luck/2) <= proc.strength)
			{
				procResult = Constants.DISEASED;
			}
		}
		
		if(procResult != Constants.RESISTED)
		{
			unit.applyProc(proc);
		}
		// Tagged PROC_SKILL with zero damage, since the skill itself deals none here.
		return new BattleResult(Constants.PROC_SKILL, 0, procResult, proc);
	}

	// template for a random roll
	public static int roll( int max )
	{
		// Returns 1..max inclusive; max must be positive because Random.nextInt rejects zero or
		// less.
		return rand.nextInt(max) + 1;
	}
	
	//place units on screen
	public static void positionUnit(Unit unit, ILevel level, Vector2 tileLoc)
	{
		unit.setX(tileLoc.x * Constants.TILE_SIZE);
		// Tile row 0 is the top of the map while pixel y grows upward, so the row is flipped: with
		// height H and tile size T, row 0 lands at (H - 1) * T and row H - 1 at 0.
		unit.setY((level.getTileHeight() * Constants.TILE_SIZE - Constants.TILE_SIZE) - (tileLoc.y * Constants.TILE_SIZE));
	}
	
	public static Vector2 convertTileToVector2(ILevel level, int x, int y)
	{
		// Delegates to the height-based overload so both give the same flip as positionUnit.
		return Engine.convertTileToVector2(level.getTileHeight(), x, y);
	}
	
	public static Vector2 convertTileToVector2(int tileHeight, int x, int y)
	{
		Vector2 v = new Vector2();
		v.x = x * Constants.TILE_SIZE;
		// Returns a new vector each call, so callers may keep or change it freely.
		v.y = tileHeight * Constants.TILE_SIZE - Constants.TILE_SIZE - y * Constants.TILE_SIZE;
		
		return v;
	}

	// grab enemy unit on a given map tile
	public static Unit getEnemyOnTile(GameMap map, Vector2 tileLoc)
	{
		Unit enemy;
		// Linear scan over the level's enemies; each pixel position is converted to a tile and
		// compared exactly, and the first match or null is returned. getUnitsNearby calls this
		// once per tile of its window.
		for(int i = 0; i < map.getLevel().getEnemies().size; i++)
		{
			enemy = map.getLevel().getEnemies().get(i);
			Vector2 enemyTile = convertVectorToTile(new Vector2(enemy.getX(), enemy.getY()), map.getLevel().getTileHeight(), true);
			if(tileLoc.x == enemyTile.x 
					&& tileLoc.y == enemyTile.y)
			{
				return enemy;
			}
		}
		
		return null;
	}
	
	// grab hero enemy unit on a given map tile
	public static Unit getHeroOnTile(GameMap map, Vector2 tileLoc)
	{		
		Unit hero;
		// Looks at every hero in Game.heroes without checking which level it is on; only tile
		// coordinates are compared.
		for(Iterator<Hero> i = Game.heroes.iterator(); i.hasNext();)
		{
			hero = i.next();
			Vector2 heroTile = convertVectorToTile(new Vector2(hero.getX(), hero.getY()), map.getLevel().getTileHeight(), true);
			if(tileLoc.x == heroTile.x
					&& tileLoc.y == heroTile.y)
			{
				return hero;
			}
		}
		
		return null;
	}
	
	/**
	 * Same scan as the other tile lookups, over the loot array passed in; the map only supplies
	 * the level height for the conversion.
	 */
	public static Loot getLootOnTile(GameMap map, Array<Loot> loots, Vector2 tileLoc)
	{
		Loot loot;
		for(Iterator<Loot> i = loots.iterator(); i.hasNext();)
		{
			loot = i.next();
			Vector2 lootTile = convertVectorToTile(new Vector2(loot.getX(), loot.getY()), map.getLevel().getTileHeight(), true);
			if(tileLoc.x == lootTile.x
					&& tileLoc.y == lootTile.y)
			{
				return loot;
			}
		}
		
		return null;
	}
	
	/**
	 * Same scan over the level's lootables, returning the first on the tile or null.
	 */
	public static Lootable getLootableOnTile(GameMap map, Vector2 tileLoc)
	{
		Lootable lootable;
		for(Iterator<Lootable> i = map.getLevel().getLootables().iterator(); i.hasNext();)
		{
			lootable = i.next();
			Vector2 lootableTile = convertVectorToTile(new Vector2(lootable.getX(), lootable.getY()), map.getLevel().getTileHeight(), true);
			if(tileLoc.x == lootableTile.x
					&& tileLoc.y == lootableTile.y)
			{
				return lootable;
			}
		}
		
		return null;
	}
	
	/**
	 * Same scan over the level's traps, returning the first on the tile or null.
	 */
	public static Trap getTrapOnTile(GameMap map, Vector2 tileLoc)
	{
		Trap trap;
		for(Iterator<Trap> i = map.getLevel().getTraps().iterator(); i.hasNext();)
		{
			trap = i.next();
			Vector2 trapTile = convertVectorToTile(new Vector2(trap.getX(), trap.getY()), map.getLevel().getTileHeight(), true);
			if(tileLoc.x == trapTile.x
					&& tileLoc.y == trapTile.y)
			{
				return trap;
			}
		}
		
		return null;
	}
	
	// checks if two units are next to each other
	public static boolean unitsAreAdjacent(GameMap map, Unit unit1, Unit unit2)
	{
		Vector2 tile1 = convertVectorToTile(new Vector2(unit1.getX(), unit1.getY()), map.getLevel().getTileHeight(), true);
		Vector2 tile2 = convertVectorToTile(new Vector2(unit2.getX(), unit2.getY()), map.getLevel().getTileHeight(), true);
		// Only the four orthogonal neighbours count; diagonal neighbours and a shared tile return
		// false.
		return (tile1.x == tile2.x - 1 && tile1.y == tile2.y) 
				|| (tile1.x == tile2.x + 1 && tile1.y == tile2.y)
				|| (tile1.x == tile2.x && tile1.y == tile2.y + 1)
				|| (tile1.x == tile2.x && tile1.y == tile2.y - 1);
	}
	
	/**
	 * Asks for just one reachable enemy, so getUnitsNearby can stop its distance check at the
	 * first good candidate.
	 */
	public static boolean isEnemyNearby(GameMap map, Hero hero, boolean ranged, boolean limitDistance)
	{
		return !Engine.getEnemiesNearby(map, hero, false, ranged, limitDistance).isEmpty();
	}
	
	/**
	 * Enemies only; the searching unit can be a hero or any other unit.
	 */
	public static List<Unit> getEnemiesNearby(GameMap map, Unit unit, boolean findAll, boolean ranged, boolean limitDistance)
	{
		return getUnitsNearby(map, unit, findAll, true, false, ranged, limitDistance);
	}
	
	/**
	 * Heroes only, looked up through Game.heroes by tile.
	 */
	public static List<Unit> getHeroesNearby(GameMap map, Unit unit, boolean findAll, boolean ranged, boolean limitDistance)
	{
		return getUnitsNearby(map, unit, findAll, false, true, ranged, limitDistance);
	}
	
	public static List<Unit> getUnitsNearby(GameMap map, Unit unit, boolean findAll, boolean enemies, boolean heroes, boolean ranged, boolean limitDistance)
	{
		// Scans a 12 by 12 tile window around the unit, shifted inward near the map edges so it
		// keeps its size; away from edges it covers x - 6..x + 5 and y - 5..y + 6. The map must be
		// at least 12 tiles in each direction for the shifted window to stay on it.
		Vector2 unitTile = convertVectorToTile(new Vector2(unit.getX(), unit.getY()), map.getLevel().getTileHeight(), true);
		int startX, startY, endX, endY;
		// Near the left edge the window pins to columns 0..11; e.g. a unit at x = 3 scans 0..11.
		if(unitTile.x - 6 < 0)
		{
			startX = 0;
			endX = 11;
		}
		else if(unitTile.x + 6 > map.getGameMap()[0].length)
		{
			// Near the right edge it pins to the last 12 columns; e.g. width 40 and x = 36 give 36
			// + 6 = 42 > 40, so columns 28..39.
			startX = map.getGameMap()[0].length - 12;
			endX = map.getGameMap()[0].length - 1;
		}
		else
		{
			startX = (int) unitTile.x - 6;
			endX = (int) unitTile.x + 5;
		}
		
		// The same pinning is applied to rows, against the map's row count.
		if(unitTile.y - 6 < 0)
		{
			startY = 0;
			endY = 11;
		}
		else if(unitTile.y + 6 > map.getGameMap().length)
		{
			startY = map.getGameMap().length - 12;
			endY = map.getGameMap().length - 1;
		}
		else
		{
			startY = (int) unitTile.y - 5;
			endY = (int) unitTile.y + 6;
		}
		
		List<Unit> units = new ArrayList<Unit>();
		Unit nearbyUnit;
		for(int i = startY; i <= endY; i++)
		{
			for(int j = startX; j <= endX; j++)
			{
				// The unit's own tile is skipped, so a unit never lists itself.
				if(i == unitTile.y && j == unitTile.x) continue;
				
				// Both flags may be set; a tile holding an enemy and a hero then adds both.
				if(enemies)
				{
					nearbyUnit = getEnemyOnTile(map, new Vector2(j, i));
					if(nearbyUnit != null)
					{
						units.add(nearbyUnit);
					}
				}
				if(heroes)
				{
					nearbyUnit = getHeroOnTile(map, new Vector2(j, i));
					if(nearbyUnit != null)
					{
						units.add(nearbyUnit);
					}
				}
			}
		}
		
		// With limitDistance, a candidate stays only when it is adjacent or its path to attack
		// range is shorter than PATH_DISTANCE_LIMIT.
		if(limitDistance)
		{
			Unit u;
			for(Iterator<Unit> i = units.iterator(); i.hasNext();)
			{
				u = i.next();
				// The path runs from the found unit toward the searching unit, and ranged lets it
				// cross tile edges without traverse checks.
				List<Vector2> path = Engine.findShortestPathToAttackRange(map, u, unit, false, null, ranged);
				// An empty path means either adjacent or unreachable, so adjacency separates the
				// two.
				if(path.isEmpty() && !Engine.unitsAreAdjacent(map, unit, u))
				{
					i.remove();
				}
				else if(path.size() >= Constants.PATH_DISTANCE_LIMIT)
				{
					i.remove();
				}
				else
				{
					//found one close enough, no need to keep searching
					if(!findAll)
					{
						// Candidates after this one stay in the list unchecked, while those before
						// it that failed were removed; with findAll false callers should rely only
						// on whether the list is empty.
						break;
					}
				}
				
			}
		}
		
		return units;
	}
	
	public static boolean unitHasUnitInMeleeRange(GameMap map, Unit unit)
	{
		Vector2 unitTile = convertVectorToTile(new Vector2(unit.getX(), unit.getY()), map.getLevel().getTileHeight(), true);
		// Only enemies are checked, on the four orthogonal neighbours; coordinates off the map
		// simply match no unit.
		return (Engine.getEnemyOnTile(map, new Vector2(unitTile.x - 1, unitTile.y)) != null)
				|| (Engine.getEnemyOnTile(map, new Vector2(unitTile.x + 1, unitTile.y)) != null)
				|| (Engine.getEnemyOnTile(map, new Vector2(unitTile.x, unitTile.y - 1)) != null)
				|| (Engine.getEnemyOnTile(map, new Vector2(unitTile.x, unitTile.y + 1)) != null);
	}
	
	// converts a Vector2 in pixels to one in tiles
	public static Vector2 convertVectorToTile(Vector2 vector, int height, boolean subtractOneTile)
	{
		Vector2 tileLoc = new Vector2();
		// Pixel x truncates to its column.
		int tileX = (int) (vector.x / Constants.TILE_SIZE);
		// Distance from the top edge of the map in pixels; the float pixel y is truncated here
		// before the division below.
		int tileY = (int) (height * Constants.TILE_SIZE - vector.y); 
		if(subtractOneTile)
		{
			// Subtracting one tile aligns a unit's bottom-left pixel origin with its own row
			// instead of the row below. Example with height 10 and pixel y = 2T: 10T - 2T - T = 7T
			// gives row 7, the inverse of convertTileToVector2.
			tileY -= Constants.TILE_SIZE;
		}
		tileY = tileY/Constants.TILE_SIZE;
		tileLoc.x = tileX;
		tileLoc.y = tileY;
		
		return tileLoc;
	}
	
	//compare a tile location in pixels wth a tile location
	public static boolean compareCoordsToTileLocation(Vector2 coords, Vector2 tileLoc, int height)
	{
		// Builds the pixel origin of the tile with the same flip as convertTileToVector2.
		float tileX = (tileLoc.x * Constants.TILE_SIZE);
		float tileY = (height * Constants.TILE_SIZE - Constants.TILE_SIZE - tileLoc.y * Constants.TILE_SIZE);
		
		// Exact float equality, so only an actor resting on the tile's origin matches.
		return coords.x == tileX && coords.y == tileY;		
	}
	
	//find a path to a good firing point for ranged attacks
	public static List<Vector2> findPathToRangedPoint(GameMap gameMap, Unit unit, Unit targetUnit)
	{
		// Returns null when the target is already within MAX_PROJECTILE_DISTANCE steps along a
		// ranged line, meaning no move is needed; otherwise a pixel path to a firing point, or an
		// empty list when none is reachable this turn.
		Vector2 unitTile = convertVectorToTile(new Vector2(unit.getX(), unit.getY()), gameMap.getLevel().getTileHeight(), true);
		// With ranged set, the line to the target ignores traverse flags and so stands in for the
		// projectile's route.
		List<Vector2> projectilePath = findShortestPathToAttackRange(gameMap, unit, targetUnit, false, null, true);
		if(projectilePath.size() <= Constants.MAX_PROJECTILE_DISTANCE)
		{
			return null;
		}
		
		// Picks the point MAX_PROJECTILE_DISTANCE steps before the line's end; e.g. a 10-step line
		// and a distance of 4 give index 10 - 1 - 4 = 5.
		int indexOfFirePoint = projectilePath.size() - 1 - Constants.MAX_PROJECTILE_DISTANCE;//targets the last point in the projectileline that is not blocked
		Vector2 firePoint = projectilePath.get(indexOfFirePoint);
		// Path entries are pixel positions, so they are turned back into tiles before the map
		// checks.
		firePoint = convertVectorToTile(firePoint, gameMap.getLevel().getTileHeight(), true);
		// If that point is blocked, it slides toward the target until it finds an unblocked point
		// or reaches the line's last entry.
		while(gameMap.isTileBlocked(firePoint, false) && indexOfFirePoint < projectilePath.size() - 1)
		{
			indexOfFirePoint++;
			firePoint = projectilePath.get(indexOfFirePoint);
			firePoint = convertVectorToTile(firePoint, gameMap.getLevel().getTileHeight(), true);
		}
		
		// A walking path, not ranged, with limitDistance set, so a route reaching
		// PATH_DISTANCE_LIMIT comes back empty.
		List<Vector2> path = findPath(gameMap, unitTile, firePoint, null, false, true);
		
		// When the direct route fails or needs more than one turn of movement, every unblocked
		// tile within a square of radius move is tried as an alternative firing point.
		if(path.isEmpty() || path.size() > unit.move)
		{
			// A null target makes the flood cover the whole reachable map, so this one grid serves
			// every candidate path from the unit's tile.
			int[][] dMap = getDijkstraMap(gameMap, unitTile, null, false);
			Vector2 targetUnitTile = Engine.convertVectorToTile(new Vector2(targetUnit.getX(), targetUnit.getY()), gameMap.getLevel().getTileHeight(), true);
			List<List<Vector2>> paths = new ArrayList<List<Vector2>>();
			for(int y = (int) unitTile.y - unit.move; y <= (int) unitTile.y + unit.move; y++)
			{				
					for(int x = (int) unitTile.x - unit.move; x <= (int) unitTile.x + unit.move; x++)
					{
						// Candidates outside the map are skipped before any grid access.
						if(y < 0 || y >= gameMap.getLevel().getTileHeight() || x < 0 || x >= gameMap.getLevel().getTileWidth())
						{
							continue;
						}
						
						Vector2 tile = new Vector2(x, y);
						if(gameMap.isTileBlocked(tile, false))
						{
							continue;
						}
						List<Vector2> path2 = findPath(gameMap, unitTile, tile, dMap, false, true);
						if(!path2.isEmpty() && path2.size() <= unit.move)
						{
							// A candidate qualifies when it is reachable within move and the
							// target lies within projectile distance of it along a ranged line.
							if(findShortestPathToAttackRange(gameMap, tile, targetUnitTile, false, null, true, unit.move).size() <= Constants.MAX_PROJECTILE_DISTANCE)
							{
								paths.add(findPath(gameMap, unitTile, tile, dMap, false, true));
							}
								
						}
					}
				
			}
			
			// On equal lengths the first path found wins, which follows the row-major order of the
			// scan.
			List<Vector2> shortestPath = null;
			for(List<Vector2> p : paths)
			{
				if(shortestPath == null || p.size() < shortestPath.size())
				{
					shortestPath = p;
				}
			}
			
			if(shortestPath != null)
			{
				return shortestPath;
			}
			else
			{
				// An empty list, unlike null, tells the caller that no firing point is reachable
				// this turn.
				return new ArrayList<Vector2>();
			}
		}
		else
		{
			return path;
		}
	}
	
	//find shortest path to a melee range of an enemy unit
	public static List<Vector2> findShortestPathToMeleeRange(GameMap gameMap, Unit unit, Unit targetUnit, boolean returnPartialPath)
	{
		// Melee is the non-ranged attack-range search with no partial trimming and no shared grid.
		return findShortestPathToAttackRange(gameMap, unit, targetUnit, returnPartialPath, null, false);
	}
	
	//find shortest path to the attack range
	//if returnPartialPath is set the path is cut to the unit's move
	//if the targetUnit is adjacent there is no path
	//if the unit has no legal move to minimize distance there is no path
	public static List<Vector2> findShortestPathToAttackRange(GameMap gameMap, Unit unit, Unit targetUnit, boolean returnPartialPath, int[][] dMap, boolean ranged)
	{		
		// An adjacent target gives an empty path; callers combine this with unitsAreAdjacent to
		// tell in range from unreachable.
		if(Engine.unitsAreAdjacent(gameMap, unit, targetUnit))
		{
			return new ArrayList<Vector2>();
		}
		
		Vector2 unitTile = convertVectorToTile(new Vector2(unit.getX(), unit.getY()), gameMap.getLevel().getTileHeight(), true);
		Vector2 targetUnitTile = convertVectorToTile(new Vector2(targetUnit.getX(), targetUnit.getY()), gameMap.getLevel().getTileHeight(), true);
				
		// Works on tiles so callers can also test positions where no unit stands.
		return findShortestPathToAttackRange(gameMap, unitTile, targetUnitTile, returnPartialPath, dMap, ranged, unit.move);
	}
	
	public static List<Vector2> findShortestPathToAttackRange(GameMap gameMap, Vector2 unitTile, Vector2 targetUnitTile, boolean returnPartialPath, int[][] dMap, boolean ranged, int unitMove)
	{		
		// Tries paths to each of the four tiles beside the target, skipping sides that would fall
		// off the map.
		List<Vector2> northPath = new ArrayList<Vector2>();
		if(targetUnitTile.y != 0)
		{
			// Melee searches pass limitDistance as true, so routes reaching PATH_DISTANCE_LIMIT
			// come back empty, while ranged searches have no limit.
			northPath  = Engine.findPath(gameMap, unitTile, new Vector2(targetUnitTile.x, targetUnitTile.y-1), dMap, ranged, ranged == false);
		}
		List<Vector2> westPath = new ArrayList<Vector2>();
		if(targetUnitTile.x != 0)
		{
			westPath = Engine.findPath(gameMap, unitTile, new Vector2(targetUnitTile.x-1, targetUnitTile.y), dMap, ranged, ranged == false);
		}
		List<Vector2> southPath = new ArrayList<Vector2>();
		if(targetUnitTile.y != gameMap.getLevel().getTileHeight()-1)
		{
			southPath = Engine.findPath(gameMap, unitTile, new Vector2(targetUnitTile.x, targetUnitTile.y+1), dMap, ranged, ranged == false);
		}
		List<Vector2> eastPath = new ArrayList<Vector2>();
		if(targetUnitTile.x != gameMap.getLevel().getTileWidth()-1)
		{
			eastPath = Engine.findPath(gameMap, unitTile, new Vector2(targetUnitTile.x+1, targetUnitTile.y), dMap, ranged, ranged == false);
		}
		
		// Keeps the shortest non-empty path; ties keep the earlier side in the order north, west,
		// south, east, so north 5, west 3 and south 3 pick west.
		List<Vector2> path = new ArrayList<Vector2>();
		if(!northPath.isEmpty())
		{
			path = northPath;
		}
		if(!westPath.isEmpty() && (path.isEmpty() || path.size() > westPath.size()))
		{
			path = westPath;
		}
		if(!southPath.isEmpty() && (path.isEmpty() || path.size() > southPath.size()))
		{
			path = southPath;
		}
		if(!eastPath.isEmpty() && (path.isEmpty() || path.size() > eastPath.size()))
		{
			path = eastPath;
		}
		
		// Trimming to unitMove lets a caller walk part of the way toward a far target;
		// truncatePath shortens the chosen list in place.
		if(returnPartialPath && path.size() > unitMove)
		{
			path = Engine.truncatePath(path, unitMove);
		}
		
		return path;
	}
	
	private static List<Vector2> flee(GameMap map, Unit attacker, Unit defender)
	{
		List<Vector2> path;
		Vector2 unitTile = convertVectorToTile(new Vector2(attacker.getX(), attacker.getY()), map.getLevel().getTileHeight(), true);
		// A flee point is chosen once and kept in the AI, so the unit keeps heading for the same
		// spot over several turns; a unit without AI chooses a new one each call.
		if(attacker.ai == null || (attacker.ai != null && attacker.ai.fleePoint == null))
		{
			Vector2 targetUnitTile = convertVectorToTile(new Vector2(defender.getX(), defender.getY()), map.getLevel().getTileHeight(), true);
			Vector2 fleePoint = findFleePoint(map, unitTile, targetUnitTile);
			if(attacker.ai != null)
			{
				attacker.ai.fleePoint = fleePoint;
			}
			// No distance limit here, so a long escape route still produces a path before being
			// cut to one turn's move.
			List<Vector2> fleePath = findPath(map, unitTile, fleePoint, false, false);
			path = truncatePath(fleePath, attacker.move);
		}
		else
		{
			List<Vector2> fleePath = findPath(map, unitTile, attacker.ai.fleePoint, false, false);
			// An empty path means the stored point is unreachable or the unit already stands on
			// it; in both cases a new point is chosen from the current position.
			if(!fleePath.isEmpty())
			{
				path = truncatePath(fleePath, attacker.move);
			}
			else
			{
				Vector2 targetUnitTile = convertVectorToTile(new Vector2(defender.getX(), defender.getY()), map.getLevel().getTileHeight(), true);
				Vector2 fleePoint = findFleePoint(map, unitTile, targetUnitTile);
				attacker.ai.fleePoint = fleePoint;
				fleePath = findPath(map, unitTile, fleePoint, false, false);
				path = truncatePath(fleePath, attacker.move);
			}
		}
		
		return path;
	}

	/**
	 * Searches only the part of the map on the unit's side of the defender, including the
	 * defender's own row and column, and picks the reachable open tile with the highest grid
	 * value. Example: unit left of and above a defender at (10, 8) searches columns 0..10 and rows
	 * 0..8.
	 */
	private static Vector2 findFleePoint(GameMap map, Vector2 unitTile, Vector2 targetUnitTile)
	{
		// When no tile qualifies, the point stays at (0, 0).
		Vector2 fleePoint = new Vector2();
		//determine which directions to look towards
		int xStart = 0, yStart = 0, xEnd, yEnd;
		// Equal coordinates fall to the else side, so the search then runs from the defender's
		// column to the right edge.
		if(unitTile.x < targetUnitTile.x)
		{
			xEnd = (int) targetUnitTile.x;
		}
		else
		{
			xStart = (int) targetUnitTile.x;
			xEnd = map.getLevel().getTileWidth()-1;
		}
		if(unitTile.y < targetUnitTile.y)
		{
			yEnd = (int) targetUnitTile.y;
		}
		else
		{
			yStart = (int) targetUnitTile.y;
			yEnd = map.getLevel().getTileHeight()-1;
		}
		
		// Flooded from the unit with no target so the whole reachable map gets values.
		int[][] dMap = getDijkstraMap(map, unitTile, null, false);
		
		//choose farthest point in a biased direction
		int maxDist = Integer.MIN_VALUE;
		for(int y = yStart; y <= yEnd; y++)
		{
			for(int x = xStart; x <= xEnd; x++)
			{
				// Unreached tiles keep MAX_VALUE and are excluded; equal values keep the first
				// tile in row-major order.
				if(map.getGameMap()[y][x] == GameMap.BLOCKED) continue;
				
				if(dMap[y][x] != Integer.MAX_VALUE && dMap[y][x] > maxDist)
				{
					maxDist = dMap[y][x];
					fleePoint.x = x;
					fleePoint.y = y;
				}
			}
		}
		
		return fleePoint;
	}
	
	/**
	 * Pack fallback: gathers enemies around the heroes in the target map, keeps only others
	 * sharing the attacker's asset, and regroups through pack when none remain or no hero is in
	 * attack range this turn; otherwise it attacks the weakest hero.
	 */
	private static AIResult fightOrFlight(GameMap map, Unit attacker, Map<Unit, List<Vector2>> targetMap)
	{
		List<Unit> enemies = new ArrayList<>();
		for(Unit unit : targetMap.keySet())
		{
			// Each key is cast to Hero, so the map must hold only heroes, as buildTargetMap
			// produces for an enemy that is not charmed, disoriented or enraged.
			List<Unit> enemiesNearby = getEnemiesNearby(map, (Hero) unit, true, false, true);
			for(Unit enemy : enemiesNearby)
			{
				if(!enemies.contains(enemy))
				{
					enemies.add(enemy);
				}
			}
		}
		//keep only packmates
		Unit unit;
		for(Iterator<Unit> i = enemies.iterator(); i.hasNext();)
		{
			unit = i.next();
			// Drops the attacker itself and every unit whose asset string differs.
			if(unit.equals(attacker) || !unit.asset.equals(attacker.asset))
			{
				i.remove();
			}
		}
		
		boolean noneInRange = noneInRange(map, targetMap, attacker);
		if(enemies.isEmpty() || noneInRange)
		{
			//do group action
			Unit defender = nearestHero(map, targetMap, attacker);
			List<Vector2> path = pack(map, attacker, defender);
			// An empty regroup path means the unit is already at its pack point with its mate
			// present, or nothing was reachable; it then waits, or shows no label if a hero is
			// already adjacent.
			if(path.isEmpty())
			{
				return new AIResult(defender, path, unitsAreAdjacent(map, attacker, defender) ? "" : "Waiting");
			}
			else
			{
				// While regrouping, the reported target is the hero in control, not the hero the
				// unit moved away from.
				return new AIResult(soonestActingHero(targetMap), path, "Fleeing");
			}
		}
		else
		{
			Unit defender = weakestHero(targetMap, attacker);
			// Cuts the stored path to one turn's move; the list inside targetMap is shortened too.
			return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
		}
	}
	
	/**
	 * Works like flee, but the destination is beside a packmate when one exists; findPackPoint
	 * itself stores the point and mate in the AI, so this method stores it only when replacing a
	 * stale point.
	 */
	private static List<Vector2> pack(GameMap map, Unit attacker, Unit defender)
	{
		List<Vector2> path;
		Vector2 unitTile = convertVectorToTile(new Vector2(attacker.getX(), attacker.getY()), map.getLevel().getTileHeight(), true);
		// The attacker must have AI, since its stored point is read without a null check.
		if(attacker.ai.fleePoint == null)
		{
			Vector2 targetUnitTile = convertVectorToTile(new Vector2(defender.getX(), defender.getY()), map.getLevel().getTileHeight(), true);
			Vector2 fleePoint = findPackPoint(map, attacker, unitTile, targetUnitTile);
			List<Vector2> fleePath = findPath(map, unitTile, fleePoint, false, false);
			path = truncatePath(fleePath, attacker.move);
		}
		else
		{
			List<Vector2> fleePath = findPath(map, unitTile, attacker.ai.fleePoint, false, false);
			if(!fleePath.isEmpty())
			{
				path = truncatePath(fleePath, attacker.move);
			}
			else
			{
				//fleepoint is set, path is empty
				if(attacker.ai.fleePoint != null && unitTile.x == attacker.ai.fleePoint.x && unitTile.y == attacker.ai.fleePoint.y && findPackMate(map, attacker.ai.packMate))
				{
					//already at pack point and packmate is present and alive
					path = new ArrayList<>();
				}
				else
				{
					// Reached when the stored point is unreachable from here, or the unit stands
					// on it but no enemy on the level still has the stored mate hash code; a new
					// pack point is chosen and stored.
					Vector2 targetUnitTile = convertVectorToTile(new Vector2(defender.getX(), defender.getY()), map.getLevel().getTileHeight(), true);
					Vector2 fleePoint = findPackPoint(map, attacker, unitTile, targetUnitTile);
					attacker.ai.fleePoint = fleePoint;
					fleePath = findPath(map, unitTile, fleePoint, false, false);
					path = truncatePath(fleePath, attacker.move);
				}
			} 
		}
		
		return path;
	}
	
	/**
	 * Among other enemies sharing the attacker's asset, picks the one with the shortest walking
	 * path to a tile beside it and returns that path's last tile. If mates exist but none is
	 * reachable, the unit's own tile comes back so the regroup path is empty; with no mates it
	 * falls back to a flee point.
	 */
	private static Vector2 findPackPoint(GameMap map, Unit attacker, Vector2 unitTile, Vector2 targetUnitTile)
	{
		Vector2 packPoint = null;
		
		List<Unit> friendlies = new ArrayList<>();
		for(Unit unit : map.getLevel().getEnemies())
		{
			if(!unit.equals(attacker) && unit.asset.equals(attacker.asset))
			{
				friendlies.add(unit);
			}
		}
		if(!friendlies.isEmpty())
		{
			Unit packMate = null;
			int pathLength = Integer.MAX_VALUE;
			// Every path starts at the attacker, so one grid is reused for all mates.
			int[][] dMap = getDijkstraMap(map, unitTile, null, false);
			for(Unit friendly : friendlies)
			{
				List<Vector2> path = findShortestPathToAttackRange(map, attacker, friendly, false, dMap, false);
				// An adjacent mate gives an empty path and is skipped, so only mates that need a
				// move can be chosen.
				if(!path.isEmpty() && pathLength != 0 && path.size() < pathLength)
				{
					pathLength = path.size();
					// The last path entry is the pixel position beside the mate, converted back to
					// a tile.
					packPoint = convertVectorToTile(path.get(path.size() - 1), map.getLevel().getTileHeight(), true);
					packMate = friendly;
				}
			}
			if(packPoint != null)
			{
				// The mate is remembered by hashCode, which findPackMate later looks for among the
				// level's enemies.
				attacker.ai.fleePoint = packPoint;
				attacker.ai.packMate = packMate.hashCode();
			}
			else
			{
				packPoint = unitTile;
			}
		}
		else
		{
			packPoint = findFleePoint(map, unitTile, targetUnitTile);
		}
		
		return packPoint;
	}
	
	/**
	 * Walks the ranged line from the unit to the target backward from the target end and returns
	 * the first tile that is unblocked and reachable on foot, the walkable point nearest the
	 * target along that line. It stores the point as the AI's flee point when the unit has AI, and
	 * returns the unit's own tile when nothing works.
	 */
	private static Vector2 findCrowdPoint(GameMap map, Unit attacker, Unit defender, Vector2 unitTile, Vector2 targetUnitTile)
	{
		Vector2 crowdPoint;
		// Ranged, so the line ignores traverse flags and can pass where walking cannot.
		List<Vector2> losPath = findPath(map, unitTile, targetUnitTile, null, true, false);
		// Flooding stops once the target tile is reached, so this grid covers only the area found
		// up to that point.
		int[][] dMap = getDijkstraMap(map, unitTile, targetUnitTile, false);
		for(int i = losPath.size() - 1; i >= 0; i--)
		{
			crowdPoint = convertVectorToTile(losPath.get(i), map.getLevel().getTileHeight(), true);
			if(!map.isTileBlocked(crowdPoint, false) && !findPath(map, unitTile, crowdPoint, dMap, false, false).isEmpty())
			{
				if(attacker.ai != null)
				{
					attacker.ai.fleePoint = crowdPoint;
				}
				return crowdPoint;
			}
		}
		
		return unitTile;
	}
	
	/**
	 * Matches by hash code only, so it reports whether any enemy on the level has that code.
	 */
	private static boolean findPackMate(GameMap map, int hashCode)
	{
		for(Unit unit : map.getLevel().getEnemies())
		{
			if(unit.hashCode() == hashCode)
			{
				return true;
			}
		}
		return false;
	}
	
	//remove moves that exceed for a unit's movement speed
	public static List<Vector2> truncatePath(List<Vector2> path, int length)
	{
		// Removes entries from the end in place and returns the same list; e.g. 7 steps and length
		// 3 keep the first 3, and length 0 or less empties it.
		for(int i = path.size() - 1; i >= length; i--)
		{
			path.remove(i);
		}
		return path;
	}
	
	//find a path between two points
	public static List<Vector2> findPath(GameMap gameMap, Vector2 fromTile, Vector2 toTile, boolean ranged, boolean limitDistance)
	{
		// Builds a fresh grid for this one search.
		return findPath(gameMap, fromTile, toTile, null, ranged, limitDistance);
	}
	
	public static List<Vector2> findPath(GameMap gameMap, Vector2 fromTile, Vector2 toTile, int[][] dMap, boolean ranged, boolean limitDistance)
	{
		List<Vector2> path = new ArrayList<>();
		// Equal start and goal give an empty path, as does a goal that is not open for this mode.
		if(fromTile.x == toTile.x && fromTile.y == toTile.y) return path;
		if(!gameMap.isTileOpen(toTile, ranged)) return path;
		
		int[][] mark;
		// A supplied grid must have been flooded from this same fromTile, or the walk back will
		// not end at it.
		if(dMap != null)
		{
			//reuse previously built Dijkstra Map
			mark = dMap;
		}
		else
		{
			//build a Djikstra Map from the current map, current unit location, and this search
			mark = Engine.getDijkstraMap(gameMap, fromTile, toTile, ranged);
		}
		
		// tilePath grows at its front while walking from the goal toward lower grid values until
		// it reaches fromTile.
		List<Vector2> tilePath = new ArrayList<>();
		tilePath.add(toTile);
		Vector2 current;
		while(true)
		{
			current = tilePath.get(0);
			if(current.x == fromTile.x && current.y == fromTile.y)
			{
				break;
			}
			
			//on long paths skip calculating them because we are looking for the movement points that are invalid
			if(limitDistance && tilePath.size() >= Constants.PATH_DISTANCE_LIMIT)
			{
				// A path that reaches PATH_DISTANCE_LIMIT tiles before reaching the start returns
				// empty, so callers cannot tell it from an unreachable goal.
				return path;
			}
			
			// Neighbours are tried north, south, west, east, taking the first with a strictly
			// lower value, which guarantees progress toward the start's value of 0; without
			// ranged, the current tile's traverse flags gate each direction. When no neighbour is
			// lower, the east test returns the empty path.
			if(current.y != 0 && (ranged || gameMap.getGameTiles()[(int) current.y][(int) current.x].isTraverseNorth()) && mark[(int) current.y - 1][(int) current.x] < mark[(int) current.y][(int) current.x]) tilePath.add(0, new Vector2(current.x, current.y - 1));
			else if(current.y != gameMap.getLevel().getTileHeight() - 1 && (ranged || gameMap.getGameTiles()[(int) current.y][(int) current.x].isTraverseSouth()) && mark[(int) current.y + 1][(int) current.x] < mark[(int) current.y][(int) current.x]) tilePath.add(0, new Vector2(current.x, current.y + 1));
			else if(current.x != 0 && (ranged || gameMap.getGameTiles()[(int) current.y][(int) current.x].isTraverseWest()) && mark[(int) current.y][(int) current.x - 1] < mark[(int) current.y][(int) current.x]) tilePath.add(0, new Vector2(current.x - 1, current.y));
			else if(current.x == gameMap.getLevel().getTileWidth() - 1 || (!ranged && !gameMap.getGameTiles()[(int) current.y][(int) current.x].isTraverseEast()) || mark[(int) current.y][(int) current.x + 1] >= mark[(int) current.y][(int) current.x]) return path;
			else tilePath.add(0, new Vector2(current.x + 1, current.y));
		}
		
		// Drops fromTile so the path holds only the steps to take, ending at the goal; its size is
		// the number of moves.
		tilePath.remove(0);
		
		for(Vector2 v : tilePath)
		{
			// Each step becomes the pixel origin of its tile, with the same flip as
			// convertTileToVector2.
			path.add(new Vector2(v.x * Constants.TILE_SIZE, (gameMap.getLevel().getTileHeight() * Constants.TILE_SIZE - Constants.TILE_SIZE) - (v.y * Constants.TILE_SIZE)));
		}
		
		return path;
	}
	
	// build a Dijkstra Map for pathfinding
	public static int[][] getDijkstraMap(GameMap gameMap, Vector2 fromTile, Vector2 toTile, boolean ranged)
	{
		// Every tile starts at MAX_VALUE, meaning not reached; callers treat that value as
		// unreachable.
		int[][] mark = new int[gameMap.getLevel().getTileHeight()][gameMap.getLevel().getTileWidth()];
		for(int i = 0; i < gameMap.getLevel().getTileHeight(); i++)
		{
			for(int j = 0; j < gameMap.getLevel().getTileWidth(); j++)
			{
				mark[i][j] = Integer.MAX_VALUE;
			}
		}
		
		List<Vector2> q = new ArrayList<>();
		q.add(fromTile);
		// The start gets 0 and, being marked, is never queued again.
		mark[(int) fromTile.y][(int) fromTile.x] = 0;
		// c counts dequeued tiles, not steps, so a tile's value is the count at the moment its
		// discoverer was dequeued. Example: the start's neighbours all get 1; tiles found from the
		// second tile dequeued get 2, those found from the third get 3. Values still rise in
		// discovery order, so each tile's discoverer has a lower value, which findPath relies on.
		int c = 1;
		Vector2 current;
		while(!q.isEmpty())
		{
			current = q.remove(0);
			// mark each open neighbour, stopping as soon as the target tile has been reached
			if((current.y != 0 && (ranged || gameMap.getGameTiles()[(int) current.y][(int) current.x].isTraverseNorth()) && Engine.mark(gameMap, q, mark, new Vector2(current.x, current.y - 1), c, toTile, ranged))
					|| (current.y != gameMap.getLevel().getTileHeight() - 1 && (ranged || gameMap.getGameTiles()[(int) current.y][(int) current.x].isTraverseSouth()) && Engine.mark(gameMap, q, mark, new Vector2(current.x, current.y + 1), c, toTile, ranged))
					|| (current.x != 0 && (ranged || gameMap.getGameTiles()[(int) current.y][(int) current.x].isTraverseWest()) && Engine.mark(gameMap, q, mark, new Vector2(current.x - 1, current.y), c, toTile, ranged))
					|| (current.x != gameMap.getLevel().getTileWidth() - 1 && (ranged || gameMap.getGameTiles()[(int) current.y][(int) current.x].isTraverseEast()) && Engine.mark(gameMap, q, mark, new Vector2(current.x + 1, current.y), c, toTile, ranged)))
			{
				// mark returns true only when it has just marked toTile, so all four neighbours
				// are normally visited and the short-circuit stops the flood only at the target.
				break;
			}
				
			c++;
		}
		
		return mark;
	}
	
	// helper method to check if a tile is ready to be marked for the current search path
	public static boolean mark(GameMap gameMap, List<Vector2> q, int[][] mark, Vector2 tile, int c, Vector2 toTile, boolean ranged)
	{
		// A tile is marked once: it must not be queued, must be open for this mode and must still
		// be unmarked.
		if(!q.contains(tile) && gameMap.isTileOpen(tile, ranged) && mark[(int) tile.y][(int) tile.x] == Integer.MAX_VALUE)
		{
			q.add(tile);
			mark[(int) tile.y][(int) tile.x] = c;
			// A null toTile never matches, so the flood then covers everything reachable.
			if(toTile != null && tile.x == toTile.x && tile.y == toTile.y) return true;
		}
		return false;
	}
	
	// helper method to find nearest open tile to spawn on from a chosen location
	public static Vector2 findNearestOpenTile(GameMap map, Array<Loot> loots, Array<Lootable> lootables, Array<Trap> traps, Array<Transfer> transfers, Vector2 tile, boolean returnCurrent)
	{
		// With returnCurrent the tile itself is used when open; otherwise squares of growing
		// radius around it are searched until an open tile appears, so the map must hold at least
		// one. The result is a pixel position.
		int i = 1;
		Vector2 vector;
		// The three null arguments skip the grid, unit-tile and reachability checks in isTileOpen.
		if(returnCurrent && Engine.isTileOpen(map, loots, lootables,traps, transfers, null, null,(int) tile.x, (int) tile.y))
		{
			vector = Engine.convertTileToVector2(map.getLevel(), (int) tile.x, (int) tile.y);
		}
		else
		{
			List<Vector2> openTiles = new ArrayList<>();
			List<Vector2> openTilesDirect = new ArrayList<>();
			// Each pass rescans the whole square, including tiles already checked, and stops once
			// either list has an entry.
			while(openTilesDirect.isEmpty() && openTiles.isEmpty())
			{
				for(int y = (int) tile.y - i; y <= (int) tile.y + i; y++)
				{
					for(int x = (int) tile.x - i; x <= (int) tile.x + i; x++)
					{
						if(Engine.isTileOpen(map, loots, lootables, traps, transfers, null, null, x, y))
						{
							// The four orthogonal neighbours are kept apart and preferred, so a
							// spawn lands beside the tile when it can.
							if(y == tile.y && x == tile.x - 1)
							{
								openTilesDirect.add(new Vector2(x, y));
							}
							else if(y == tile.y && x == tile.x + 1)
							{
								openTilesDirect.add(new Vector2(x, y));
							}
							else if(x == tile.x && y == tile.y - 1)
							{
								openTilesDirect.add(new Vector2(x, y));
							}
							else if(x == tile.x && y == tile.y + 1)
							{
								openTilesDirect.add( new Vector2(x, y));
							}
							else
							{
								// The centre tile lands here too when open, so without
								// returnCurrent it can still be picked when no orthogonal
								// neighbour is open.
								openTiles.add(new Vector2(x, y));
							}
						}
					}
				}
				i++;
			}
	
			Vector2 location;
			if(!openTilesDirect.isEmpty())
			{
				// roll gives 1..n, so subtracting 1 picks a uniform index 0..n - 1.
				location = openTilesDirect.get(Engine.roll(openTilesDirect.size()) - 1);
			}
			else
			{
				location = openTiles.get(Engine.roll(openTiles.size()) - 1);
			}
			
			vector = Engine.convertTileToVector2(map.getLevel(), (int) location.x, (int) location.y);
		}
		
		return vector;
	}
	
	// helper method to find nearest open tile on a Dijkstra Map
	public static Vector2 findNearestOpenTile(GameMap map, int[][] dMap, Vector2 tile, Vector2 unitTile)
	{		
		// The tile comes back unchanged when it is open and reached on the grid, or when it is the
		// unit's own tile. The result is a tile, not pixels.
		if(!Engine.isTileOpen(map, null, null, null, null, dMap, unitTile, (int) tile.x, (int) tile.y))
		{			
			int i = 1;
			List<Vector2> openTiles = new ArrayList<>();
			while(openTiles.isEmpty())
			{
				int x = (int) tile.x;
				int y = (int) tile.y;
				// The four tiles at distance i along the axes are tried first, and the full square
				// is scanned only when none of them qualifies.
				if(Engine.isTileOpen(map, null, null, null, null, dMap, unitTile, x - i, y)) openTiles.add(new Vector2(x - i, y));
				if(Engine.isTileOpen(map, null, null, null, null, dMap, unitTile, x + i, y)) openTiles.add(new Vector2(x + i, y));
				if(Engine.isTileOpen(map, null, null, null, null, dMap, unitTile, x, y - i)) openTiles.add(new Vector2(x, y - i));
				if(Engine.isTileOpen(map, null, null, null, null, dMap, unitTile, x, y + i)) openTiles.add(new Vector2(x, y + i));
				
				if(!openTiles.isEmpty()) break;
				
				// The square scan repeats the axis tiles, so a candidate can appear twice, which
				// does not change the minimum below.
				for(y = (int) tile.y - i; y <= (int) tile.y + i; y++)
				{
					for(x = (int) tile.x - i; x <= (int) tile.x + i; x++)
					{
						if(Engine.isTileOpen(map, null, null, null, null, dMap, unitTile, x, y)) openTiles.add(new Vector2(x, y));
					}
				}
				
				i++;
			}
			
			Vector2 location = null;
			int minDist = Integer.MAX_VALUE;
			for(Vector2 loc : openTiles)
			{
				// Picks the candidate with the lowest grid value; the first candidate wins ties.
				if(dMap[(int) loc.y][(int) loc.x] != Integer.MAX_VALUE && dMap[(int) loc.y][(int) loc.x] < minDist)
				{
					minDist = dMap[(int) loc.y][(int) loc.x];
					location = loc;
				}
			}
			
			// Every candidate passed the grid check in isTileOpen, apart from the unit's own tile,
			// so location is set whenever the loop exits.
			tile = location;
		}
		
		return tile;
	}

	// verification method to check if an open tile is open
	private static boolean isTileOpen(GameMap map, Array<Loot> loots, Array<Lootable> lootables, Array<Trap> traps, Array<Transfer> transfers, int[][] dMap, Vector2 unitTile, int x, int y)
	{
		// if it's currently on the tile
		if(unitTile != null && unitTile.x == x && unitTile.y == y) return true;
		// if it's unreachable
		if(dMap != null && x >= 0 && x < map.getLevel().getTileWidth() && y >= 0 && y < map.getLevel().getTileHeight() && dMap[y][x] == Integer.MAX_VALUE) return false;
		// Coordinates must be positive and inside the map, and the cell must be OPEN; then each
		// non-null array is scanned for an occupant, and a null array is skipped.
		if(x > 0 && y > 0 && x < map.getLevel().getTileWidth() && y < map.getLevel().getTileHeight() && map.getGameMap()[y][x] == GameMap.OPEN)
		{			
			boolean occupied = false;
			if(loots != null)
			{
				for(Loot loot : loots)
				{
					// Loot, lootables and traps are compared by their pixel origin against the
					// tile's origin.
					if(Engine.compareCoordsToTileLocation(new Vector2(loot.getX(), loot.getY()), new Vector2(x, y), map.getLevel().getTileHeight()))
					{
						occupied = true;
						break;
					}
				}
			}
			if(lootables != null)
			{
				for(Lootable lootable : lootables)
				{
					if(Engine.compareCoordsToTileLocation(new Vector2(lootable.getX(), lootable.getY()), new Vector2(x, y), map.getLevel().getTileHeight()))
					{
						occupied = true;
						break;
					}
				}
			}
			if(traps != null)
			{
				for(Trap trap : traps)
				{
					if(Engine.compareCoordsToTileLocation(new Vector2(trap.getX(), trap.getY()), new Vector2(x, y), map.getLevel().getTileHeight()))
					{
						occupied = true;
						break;
					}
				}
			}
			// a tile holding a transfer is not open
			if(transfers != null)
			{
				for(Transfer transfer : transfers)
				{
					// Transfer sources are compared as tile coordinates directly; the shown
					// callers also use getFrom as a tile.
					if(transfer.getFrom().x == x && transfer.getFrom().y == y)
					{
						occupied = true;
						break;
					}
				}
			}
			if(!occupied)
			{
				return true;
			}
		}
		
		return false;
	}
	
	// helper method to check if adjacent tiles match for procedural map generation
	public static boolean isMatchingTile(GameMap map, Tile t, int x, int y)
	{		
		// Checks a candidate tile against each already placed neighbour, ignoring EMPTY cells and
		// sides off the map: facing edges must be equal, a connection may not lead into a BLOCKED
		// cell, and an obstacle may not sit where a neighbour's connection leads in.
		if(y != 0 && map.getGameMap()[y-1][x] != GameMap.EMPTY)
		{
			if(t.getNorthFace() != map.getGameTiles()[y-1][x].getSouthFace()) return false;
			// the connection IS blocked on the map at y-1 but ISN'T blocked in the tile
			if(t.isConnectionNorth() && map.getGameMap()[y-1][x] == GameMap.BLOCKED) return false;
			if(t.isObstacle() && map.getGameTiles()[y-1][x].isConnectionSouth()) return false;
		}
		
		if(y != map.getLevel().getTileHeight()-1 && map.getGameMap()[y+1][x] != GameMap.EMPTY)
		{
			if(t.getSouthFace() != map.getGameTiles()[y+1][x].getNorthFace()) return false;
			// the connection IS blocked on the map at y+1 but ISN'T blocked in the tile
			if(t.isConnectionSouth() && map.getGameMap()[y+1][x] == GameMap.BLOCKED) return false;
			if(t.isObstacle() && map.getGameTiles()[y+1][x].isConnectionNorth()) return false;
		}
		
		if(x != 0 && map.getGameMap()[y][x-1] != GameMap.EMPTY)
		{
			if(t.getWestFace() != map.getGameTiles()[y][x-1].getEastFace()) return false;
			// the connection IS blocked on the map at x-1 but ISN'T blocked in the tile
			if(t.isConnectionWest() && map.getGameMap()[y][x-1] == GameMap.BLOCKED) return false;
			if(t.isObstacle() && map.getGameTiles()[y][x-1].isConnectionEast()) return false;
		}
		
		if(x != map.getLevel().getTileWidth()-1 && map.getGameMap()[y][x+1] != GameMap.EMPTY)
		{
			if(t.getEastFace() != map.getGameTiles()[y][x+1].getWestFace()) return false;
			// the connection IS blocked on the map at x+1 but ISN'T blocked in the tile
			if(t.isConnectionEast() && map.getGameMap()[y][x+1] == GameMap.BLOCKED) return false;
			if(t.isObstacle() && map.getGameTiles()[y][x+1].isConnectionWest()) return false;
		}
		
		// Every existing neighbour passed, so the tile may be placed at (x, y).
		return true;
	}

	public static boolean unitOnScreen(GameMap map, Unit unit, Hero hero)
	{
		Vector2 unitTile = Engine.convertVectorToTile(new Vector2(unit.getX(), unit.getY()), map.getLevel().getTileHeight(), true);
		Vector2 heroTile = Engine.convertVectorToTile(new Vector2(hero.getX(), hero.getY()), map.getLevel().getTileHeight(), true);
		// Units exactly seven columns left of the hero are shifted right by 48 pixels, and units
		// six columns right by 16, before the overlap test, which changes whether those edge
		// columns count as visible.
		int xOffset = 0;
		if(unitTile.x == heroTile.x - 7)
		{
			xOffset = 48;
		}
		else if(unitTile.x == heroTile.x + 6)
		{
			xOffset = 16;
		}
		Rectangle actorRect = new Rectangle(unit.getX() + xOffset, unit.getY(), Constants.TILE_SIZE, Constants.TILE_SIZE);
		// The camera's view rectangle, centred on the camera position and sized to the screen.
		Rectangle camRect = new Rectangle(Game.camera.position.x - Constants.SCREEN_WIDTH / 2, Game.camera.position.y - Constants.SCREEN_HEIGHT / 2, Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
		return camRect.overlaps(actorRect);
	}
	
	public static AIResult ai(GameMap map, Unit attacker)
	{
		// Returns a target, a path cut to one turn's move and a label: empty for attack or move,
		// Waiting, Fleeing, or ACTING with a skill set. Status effects are checked first, in order
		// disabled, terrified, then disoriented, charmed, enraged, minion or crazed; heroes not in
		// control follow, and other units dispatch on AI personality.
		AIResult result;
		if(attacker.soothed || attacker.stunned || attacker.cocooned)
		{
			// Disabled units do not move; the reported target is the hero in control from the map,
			// else from Game.heroes, or null.
			Map<Unit, List<Vector2>> targetMap = buildTargetMap(map, attacker);
			Unit defender = soonestActingHero(targetMap);
			return new AIResult(defender, new ArrayList<Vector2>(), "");
		}
		else if(attacker.terrified)
		{
			// A terrified enemy flees from a random hero on this level; a terrified hero flees
			// from a random enemy of the level.
			if(!(attacker instanceof Hero))
			{
				List<Hero> heroes = new ArrayList<Hero>();
				for(Hero hero : Game.heroes)
				{
					if(hero.location.equals(map.getLevel().toString()))
					{
						heroes.add(hero);
					}
				}
				if(heroes.size() > 0)
				{					
					// roll(size) - 1 gives a uniform index into the list.
					Unit randomUnit = heroes.get(Engine.roll(heroes.size()) - 1);
					return new AIResult(randomUnit, flee(map, attacker, randomUnit), "Fleeing");
				}
				else
				{
					return new AIResult(null, new ArrayList<Vector2>(), "Waiting");
				}
			}
			else
			{
				if(map.getLevel().getEnemies().size > 0)
				{
					Unit randomUnit = map.getLevel().getEnemies().get(Engine.roll(map.getLevel().getEnemies().size) - 1);
					result = new AIResult(randomUnit, flee(map, attacker, randomUnit), "Fleeing");
				}
				else
				{
					result = new AIResult(null, new ArrayList<Vector2>(), "Waiting");
				}
			}
		}
		else if(attacker.disoriented || attacker.charmed || attacker.enraged || attacker.isMinion || (attacker.ai != null && attacker.ai.personality == AI.CRAZED))
		{
			// A minion's summoner is the hero just before the current hero in Game.heroes, so the
			// current hero must not be first in the list.
			if(attacker.isMinion)
			{				
				// return to follow the hero if not near activity
				Hero summoner = Game.heroes.get(Game.heroes.indexOf(Game.currentHero, false) - 1);
				// Minions are Hero instances here; when the minion is on another level it first
				// follows its summoner there.
				if(!((Hero) attacker).location.equals(summoner.location))
				{
					return follow(map, attacker, summoner);
				}
			}
			Map<Unit, List<Vector2>> targetMap = Engine.buildTargetMap(map, attacker);
			if(!targetMap.isEmpty())
			{
				//attack a random unit
				Unit defender = Engine.randomUnit(targetMap);
				result = new AIResult(defender, Engine.truncatePath(targetMap.get(defender), attacker.move), "");
			}
			else
			{
				//move towards your master
				if(attacker.charmed)
				{
					// Charmed is cleared for one call so buildTargetMap gathers heroes as an
					// uncharmed enemy would, giving a hero to wait near; it is set again right
					// after.
					attacker.charmed = false;
					targetMap = Engine.buildTargetMap(map, attacker);
					Unit defender = Engine.nearestHero(map, targetMap, attacker);
					attacker.charmed = true;
					result = new AIResult(defender, new ArrayList<Vector2>(), "Waiting");
				}
				//flee if enemies exist
				else if(attacker.enraged)
				{
					// An enraged unit with no targets flees from a random enemy of the level.
					if(map.getLevel().getEnemies().size > 0)
					{
						Unit randomUnit = map.getLevel().getEnemies().get(Engine.roll(map.getLevel().getEnemies().size) - 1);
						result = new AIResult(randomUnit, flee(map, attacker, randomUnit), "Fleeing");
					}
					else
					{
						result = new AIResult(null, new ArrayList<Vector2>(), "Waiting");
					}
				}
				else if(attacker.isMinion)
				{
					// A minion with no target goes back to its summoner unless an enemy is
					// reachable around it, in which case it waits with itself as the reported
					// target.
					if(!isEnemyNearby(map, (Hero) attacker, false, true))
					{
						// return to follow the hero if not near activity
						Hero summoner = Game.heroes.get(Game.heroes.indexOf(Game.currentHero, false) - 1);
						result = follow(map, attacker, summoner);
					}
					else
					{
						result = new AIResult(attacker, new ArrayList<Vector2>(), "Waiting");
					}
				}
				else
				{
					Unit defender = nearestHero(map, targetMap, attacker);
					result = new AIResult(defender, new ArrayList<Vector2>(), "Waiting");
				}
			} 
		}
		else
		{
			// Heroes reaching here have no status override; each follows the first hero found with
			// inControl.
			if(attacker instanceof Hero)
			{
				// heroes not under control follow the one that is
				Hero inControl = null;
				for(Hero hero : Game.heroes)
				{
					if(hero.inControl)
					{
						inControl = hero;
						break;
					}
				}
				return follow(map, attacker, inControl);
			}
			
			// The CROWD personality targets the nearest hero, or a random one, attacks when a path
			// exists or it is adjacent, and otherwise heads for a crowd point on the line toward
			// that hero.
			if(attacker.ai.personality == AI.CROWD)
			{
				Map<Unit, List<Vector2>> targetMap = Engine.buildTargetMap(map, attacker);
				Unit defender = Engine.nearestHero(map, targetMap, attacker);
				// nearestHero can fall back to a hero outside the map, so a random key is taken
				// instead in that case.
				if(!targetMap.containsKey(defender))
				{
					defender = Engine.randomUnit(targetMap);
				}	
				// Only an empty target map gives null here.
				if(defender == null)
				{
					return new AIResult(null, new ArrayList<Vector2>(), "Waiting");
				}
				else if(!targetMap.get(defender).isEmpty() || Engine.unitsAreAdjacent(map, attacker, defender))
				{
					// Attacking discards any stored flee point.
					attacker.ai.fleePoint = null;
					result = new AIResult(defender, Engine.truncatePath(targetMap.get(defender), attacker.move), "");
				}
				else
				{
					// A ranged line this long means the target is too far to approach this turn.
					if(Engine.findShortestPathToAttackRange(map, attacker, defender, false, null, true).size() >= Constants.PATH_DISTANCE_LIMIT)
					{
						return new AIResult(defender, new ArrayList<Vector2>(), "Waiting");
					}
					Vector2 unitTile = convertVectorToTile(new Vector2(attacker.getX(), attacker.getY()), map.getLevel().getTileHeight(), true);
					Vector2 targetUnitTile = convertVectorToTile(new Vector2(defender.getX(), defender.getY()), map.getLevel().getTileHeight(), true);
					Vector2 crowdPoint = findCrowdPoint(map, attacker, defender, unitTile, targetUnitTile);
					List<Vector2> attackPath = findPath(map, unitTile, crowdPoint, false, false);
					if(attackPath.isEmpty())
					{
						// An unreachable crowd point means waiting near the nearest hero.
						defender = Engine.nearestHero(map, targetMap, attacker);
						result = new AIResult(defender, new ArrayList<Vector2>(), "Waiting");
					}
					else
					{
						defender = soonestActingHero(targetMap);
						result = new AIResult(defender, Engine.truncatePath(attackPath, attacker.move), "");
					}
				}
			}
			else if(attacker.ai.personality == AI.INTELLIGENT_FLEE)
			{
				// INTELLIGENT_FLEE works on two flags: it kills when it can and is safe, flees
				// when endangered and unable to kill, gambles on fear when both hold, and
				// otherwise engages only targets in range or waits.
				Map<Unit, List<Vector2>> targetMap = Engine.buildTargetMap(map, attacker);
				// canKill rolls per hero, so the killable list can change between calls with the
				// same state.
				List<Unit> canKillList = Engine.canKill(attacker, targetMap.keySet());
				boolean canKill;
				if(canKillList.isEmpty())
				{
					canKill = false;
				}
				else
				{
					canKill = true;
				}
				boolean inDanger = Engine.inDanger(attacker);
				Unit defender;
				
				// attack if can kill but avoid danger
				if(canKill && !inDanger)
				{
					defender = canKillList.get(Engine.roll(canKillList.size()) - 1);
					return new AIResult(defender, Engine.truncatePath(targetMap.get(defender), attacker.move), "");
				}
				// flee if in danger and can't kill
				else if(!canKill && inDanger)
				{
					defender = Engine.nearestHero(map, targetMap, attacker);
					return new AIResult(Engine.soonestActingHero(targetMap), flee(map, attacker, defender), "Fleeing");
				}
				else if(canKill && inDanger)
				{
					// An attack happens when roll(100) <= fear, so fear 30 attacks on 30% of these
					// turns and flees otherwise.
					if(Engine.roll(100) <= attacker.ai.fear)
					{
						defender = canKillList.get(Engine.roll(canKillList.size()) - 1);
						return new AIResult(defender, Engine.truncatePath(targetMap.get(defender), attacker.move), "");
					}
					else
					{
						defender = Engine.nearestHero(map, targetMap, attacker);
						return new AIResult(Engine.soonestActingHero(targetMap), flee(map, attacker, defender), "Fleeing");
					}
				}
				else
				{
					// With no target in range the unit keeps waiting once it has started;
					// otherwise it waits unless roll(100) <= fear, so fear 30 advances 30% of the
					// time. An empty target map always waits.
					boolean noneInRange = noneInRange(map, targetMap, attacker);
					if(!noneInRange)
					{
						// Having a target in range clears waiting, so the next out-of-range turn
						// rolls again.
						attacker.ai.waiting = false;
						defender = Engine.weakestHero(targetMap, attacker);
						return new AIResult(defender, Engine.truncatePath(targetMap.get(defender), attacker.move), "");
					}
					else if(targetMap.isEmpty() || attacker.ai.waiting || Engine.roll(100) > attacker.ai.fear)
					{
						attacker.ai.waiting = true;
						defender = Engine.nearestHero(map, targetMap, attacker);
						return new AIResult(defender, new ArrayList<Vector2>(), "Waiting");
					}
					else
					{
						defender = Engine.weakestHero(targetMap, attacker);
						return new AIResult(defender, Engine.truncatePath(targetMap.get(defender), attacker.move), "");
					}
				}
			}
			else if(attacker.ai.personality == AI.INTELLIGENT_PACK)
			{
				// INTELLIGENT_PACK follows the same decisions but regroups with packmates through
				// fightOrFlight instead of fleeing.
				Map<Unit, List<Vector2>> targetMap = Engine.buildTargetMap(map, attacker);
				List<Unit> canKillList = Engine.canKill(attacker, targetMap.keySet());
				boolean canKill;
				if(canKillList.isEmpty())
				{
					canKill = false;
				}
				else
				{
					canKill = true;
				}
				boolean inDanger = Engine.inDanger(attacker);
				Unit defender;
				
				// attack if can kill but avoid danger
				if(canKill && !inDanger)
				{
					defender = canKillList.get(Engine.roll(canKillList.size()) - 1);
					return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
				}
				// flee if in danger and can't kill
				else if(!canKill && inDanger)
				{
					return fightOrFlight(map, attacker, targetMap);
				}
				else if(canKill && inDanger)
				{
					if(Engine.roll(100) <= attacker.ai.fear)
					{
						defender = canKillList.get(Engine.roll(canKillList.size()) - 1);
						return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
					}
					else
					{
						return fightOrFlight(map, attacker, targetMap);
					}
				}
				else
				{
					boolean noneInRange = noneInRange(map, targetMap, attacker);
					if(!noneInRange)
					{
						attacker.ai.waiting = false;
						defender = Engine.weakestHero(targetMap, attacker);
						return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
					}
					else if(targetMap.isEmpty() || attacker.ai.waiting || Engine.roll(100) > attacker.ai.fear)
					{
						attacker.ai.waiting = true;
						defender = Engine.nearestHero(map, targetMap, attacker);
						return new AIResult(defender, new ArrayList<Vector2>(), "Waiting");
					}
					else
					{
						defender = Engine.weakestHero(targetMap, attacker);
						return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
					}
				}
			}
			else if(attacker.ai.personality == AI.AGGRESSIVE_PACK)
			{
				// AGGRESSIVE_PACK differs from the pack above in two ways: when both flags hold it
				// attacks the weakest hero rather than a killable one, and with neither flag it
				// always advances when any target exists.
				Map<Unit, List<Vector2>> targetMap = Engine.buildTargetMap(map, attacker);
				List<Unit> canKillList = Engine.canKill(attacker, targetMap.keySet());
				boolean canKill;
				if(canKillList.isEmpty())
				{
					canKill = false;
				}
				else
				{
					canKill = true;
				}
				boolean inDanger = Engine.inDanger(attacker);
				Unit defender;
				
				// attack if can kill but avoid danger
				if(canKill && !inDanger)
				{
					defender = canKillList.get(Engine.roll(canKillList.size()) - 1);
					return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
				}
				// flee if in danger and can't kill
				else if(!canKill && inDanger)
				{
					return fightOrFlight(map, attacker, targetMap);
				}
				else if(canKill && inDanger)
				{
					if(Engine.roll(100) <= attacker.ai.fear)
					{
						defender = Engine.weakestHero(targetMap, attacker);
						return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
					}
					else
					{
						return fightOrFlight(map, attacker, targetMap);
					}
				}
				else
				{
					if(!targetMap.isEmpty())
					{
						defender = Engine.weakestHero(targetMap, attacker);
						return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
					}
					else
					{
						defender = Engine.nearestHero(map, targetMap, attacker);
						return new AIResult(defender, new ArrayList<Vector2>(), "Waiting");
					}
				}
			}
			else if(attacker.ai.personality == AI.ALERT_GUARD || attacker.ai.personality == AI.SLEEPING_GUARD)
			{
				// Guards stay put unless hurt (pain above 0) or, for ALERT_GUARD only, a hero is
				// in attack range this turn; SLEEPING_GUARD wakes only through pain.
				Map<Unit, List<Vector2>> targetMap = Engine.buildTargetMap(map, attacker);
				boolean noneInRange = noneInRange(map, targetMap, attacker);
				if(targetMap.isEmpty() || ((attacker.ai.personality != AI.ALERT_GUARD || noneInRange) && attacker.ai.pain <= 0))
				{
					attacker.ai.waiting = true;
					Unit defender = Engine.nearestHero(map, targetMap, attacker);
					// A waiting guard with an adjacent hero returns an empty label, so it can
					// still strike without moving.
					if(Engine.unitsAreAdjacent(map, attacker, defender))
					{						
						return new AIResult(defender, new ArrayList<Vector2>(), "");
					}
					else
					{
						return new AIResult(defender, new ArrayList<Vector2>(), "Waiting");
					}
				}
				// Once engaged the guard clears waiting and picks a killable hero first, else the
				// weakest.
				attacker.ai.waiting = false;
				List<Unit> canKillList = Engine.canKill(attacker, targetMap.keySet());
				boolean canKill;
				if(canKillList.isEmpty())
				{
					canKill = false;
				}
				else
				{
					canKill = true;
				}
				Unit defender;
				if(canKill)
				{
					defender = canKillList.get(Engine.roll(canKillList.size()) - 1);
					return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
				}
				else
				{
					defender = Engine.weakestHero(targetMap, attacker);
					return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
				}
			}
			else if(attacker.ai.personality == AI.ANT || attacker.ai.personality == AI.ANT_CRAZED)
			{
				// ANT and ANT_CRAZED match the intelligent types, except that when endangered they
				// use their second skill instead of fleeing.
				Map<Unit, List<Vector2>> targetMap = Engine.buildTargetMap(map, attacker);
				List<Unit> canKillList = Engine.canKill(attacker, targetMap.keySet());
				boolean canKill;
				if(canKillList.isEmpty())
				{
					canKill = false;
				}
				else
				{
					canKill = true;
				}
				boolean inDanger = Engine.inDanger(attacker);
				Unit defender;
				
				// attack if can kill but avoid danger
				if(canKill && !inDanger)
				{
					defender = canKillList.get(Engine.roll(canKillList.size()) - 1);
					return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
				}
				// feast if in danger and can't kill (or refuse to flee)
				else if(!canKill && inDanger)
				{
					// The skill is skipped when provisions are 0 or less, or, for the plain ant
					// only, when health + 4 would exceed maxHealth or health + 4 - pain would be 0
					// or less. Example: health 10, maxHealth 12 gives 14 > 12, so it does not use
					// the skill. The crazed ant then charges the weakest hero and the plain ant
					// flees.
					if(attacker.provisions <= 0 || (attacker.ai.personality != AI.ANT_CRAZED && (!(attacker.health + 4 <= attacker.maxHealth) || attacker.health + 4 - attacker.ai.pain <= 0)))
					{
						if(attacker.ai.personality == AI.ANT_CRAZED)
						{
							defender = Engine.weakestHero(targetMap, attacker);
							return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
						}
						else
						{
							defender = Engine.nearestHero(map, targetMap, attacker);
							return new AIResult(Engine.soonestActingHero(targetMap), flee(map, attacker, defender), "Fleeing");
						}
					}
					// The skills list must hold at least two entries for this index.
					Skill skill = attacker.ai.skills.get(1);
					defender = Engine.soonestActingHero(targetMap);
					
					AIResult result2 = new AIResult(defender, new ArrayList<Vector2>(), "ACTING");
					result2.setSkill(skill);
					return result2;
				}
				else if(canKill && inDanger)
				{
					if(Engine.roll(100) <= attacker.ai.fear)
					{
						defender = canKillList.get(Engine.roll(canKillList.size()) - 1);
						return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
					}
					// feast if in danger and can't kill (or refuse to flee)
					else if(attacker.provisions <= 0 || (attacker.ai.personality != AI.ANT_CRAZED && (!(attacker.health + 4 <= attacker.maxHealth) || attacker.health + 4 - attacker.ai.pain <= 0)))
					{
						if(attacker.ai.personality == AI.ANT_CRAZED)
						{
							defender = Engine.weakestHero(targetMap, attacker);
							return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
						}
						else
						{
							defender = Engine.nearestHero(map, targetMap, attacker);
							return new AIResult(Engine.soonestActingHero(targetMap), flee(map, attacker, defender), "Fleeing");
						}
					}
					Skill skill = attacker.ai.skills.get(1);
					defender = Engine.soonestActingHero(targetMap);
					AIResult result2 = new AIResult(defender, new ArrayList<Vector2>(), "ACTING");
					result2.setSkill(skill);
					return result2;
				}
				else
				{
					boolean noneInRange = noneInRange(map, targetMap, attacker);
					List<Unit> unitsWithFood = new ArrayList<Unit>();
					for(Unit unit : targetMap.keySet())
					{
						// Provisions are read from the first hero in Game.heroes for every
						// candidate, so all non-minion targets qualify together or none do.
						if(!unit.isMinion && Game.heroes.get(0).provisions > 0)
						{
							unitsWithFood.add(unit);
						}
					}
					// use the first skill on a hero while the party has food
					if(!noneInRange && !unitsWithFood.isEmpty() && !attacker.ai.skills.get(0).isOnCooldown())
					{
						// The first skill is used with a path toward the chosen hero, provided it
						// is off cooldown and a hero is in range.
						Skill skill = attacker.ai.skills.get(0);
						defender = unitsWithFood.get(Engine.roll(unitsWithFood.size()) - 1);
						AIResult result2 = new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "ACTING");
						result2.setSkill(skill);
						return result2;
					}
					else if(!noneInRange)
					{
						attacker.ai.waiting = false;
						defender = Engine.weakestHero(targetMap, attacker);
						return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
					}
					else if(attacker.ai.personality != AI.ANT_CRAZED && (attacker.ai.waiting || Engine.roll(100) > attacker.ai.fear))
					{
						attacker.ai.waiting = true;
						defender = nearestHero(map, targetMap, attacker);
						return new AIResult(defender, new ArrayList<Vector2>(), "Waiting");
					}
					else
					{
						defender = Engine.weakestHero(targetMap, attacker);
						return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
					}
				}
			}
			else
			{
				// Any other personality goes to bossAI, which may return null.
				result = bossAI(map, attacker);
			}
		}
		
		return result;
	}
	
	private static AIResult bossAI(GameMap map, Unit attacker)
	{
		// Stays null for a personality not handled below, or when the skeleton king's chosen skill
		// matches neither action branch.
		AIResult result = null;
		if(attacker.ai.personality == AI.BANDIT_LEADER)
		{
			Map<Unit, List<Vector2>> targetMap = Engine.buildTargetMap(map, attacker);
			boolean noneInRange = noneInRange(map, targetMap, attacker);
			// The bandit leader waits until a hero is in attack range or it has been hurt.
			if(noneInRange && attacker.ai.pain <= 0)
			{
				attacker.ai.waiting = true;
				Unit defender = nearestHero(map, targetMap, attacker);
				return new AIResult(defender, new ArrayList<Vector2>(), "Waiting");
			}
			attacker.ai.waiting = false;
			
			//try to use a skill
			if(attacker.ai.skills != null)
			{
				List<Skill> availableSkills = new ArrayList<Skill>();
				// Any skill off cooldown is used before a plain attack, chosen at random, with the
				// hero in control as the reported target.
				for(Skill skill : attacker.ai.skills)
				{
					if(!skill.isOnCooldown())
					{
						availableSkills.add(skill);
					}
				}
				
				if(!availableSkills.isEmpty())
				{
					Skill skill = availableSkills.get(Engine.roll(availableSkills.size()) - 1);
					Unit defender = Engine.soonestActingHero(targetMap);
					// Each skill use by this leader marks an achievement invalid through
					// AchievementTracker.
					AchievementTracker.invalidateAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
					AIResult result2 = new AIResult(defender, new ArrayList<Vector2>(), "ACTING");
					result2.setSkill(skill);
					return result2;
				}
			}
			
			List<Unit> canKillList = Engine.canKill(attacker, targetMap.keySet());
			boolean canKill;
			if(canKillList.isEmpty())
			{
				canKill = false;
			}
			else
			{
				canKill = true;
			}
			Unit defender;
			if(canKill)
			{
				defender = canKillList.get(Engine.roll(canKillList.size()) - 1);
				return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
			}
			else
			{
				defender = Engine.weakestHero(targetMap, attacker);
				return new AIResult(defender, truncatePath(targetMap.get(defender), attacker.move), "");
			}
		}
		else if(attacker.ai.personality == AI.SKELETON_KING)
		{
			Map<Unit, List<Vector2>> targetMap = Engine.buildTargetMap(map, attacker);
			List<Unit> canKillList = Engine.canKill(attacker, targetMap.keySet());
			boolean canKill;
			if(canKillList.isEmpty())
			{
				canKill = false;
			}
			else
			{
				canKill = true;
			}
			boolean inDanger = Engine.inDanger(attacker);
			boolean canHeal;
			// Uses GameStage.map rather than the map argument to list enemies in reach of the
			// king, then keeps only those whose asset is zombie; canHeal needs at least one of
			// them and missing health.
			List<Unit> units = getEnemiesNearby(GameStage.map, attacker, true, true, true);
			for(Iterator<Unit> i = units.iterator(); i.hasNext();)
			{
				Unit unit = i.next();
				if(!unit.asset.equals("zombie"))
				{
					i.remove();
				}
			}
			if(!units.isEmpty() && attacker.health < attacker.maxHealth)
			{
				canHeal = true;
			}
			else
			{
				canHeal = false;
			}
			
			// Range is judged by ranged firing paths computed from each hero toward the king,
			// compared against the king's own move.
			boolean noneInRange = noneInRangedRange(map, targetMap, attacker);
			if(noneInRange && attacker.ai.pain <= 0)
			{
				attacker.ai.waiting = true;
				Unit defender = nearestHero(map, targetMap, attacker);
				return new AIResult(defender, new ArrayList<Vector2>(), "Waiting");
			}
			
			// Filtering: safe and able to kill excludes ConsumeFlesh; endangered and unable to
			// kill allows only ConsumeFlesh when it can heal, else only other skills; both flags
			// flip a coin between the two groups when it can heal; neither flag allows
			// ConsumeFlesh only when it can heal.
			List<Skill> availableSkills = new ArrayList<Skill>();
			if(canKill && !inDanger)
			{
				for(Skill skill : attacker.ai.skills)
				{
					if(skill.action instanceof ConsumeFlesh)
					{
						continue;
					}
					availableSkills.add(skill);
				}
			}
			else if(!canKill && inDanger)
			{
				for(Skill skill : attacker.ai.skills)
				{
					if(skill.action instanceof ConsumeFlesh && canHeal)
					{
						availableSkills.add(skill);
					}
					else if(!(skill.action instanceof ConsumeFlesh) && !canHeal)
					{
						availableSkills.add(skill);
					}
				}
			}
			else if(canKill && inDanger)
			{
				// Drawn once before the loop so every skill is filtered against the same coin
				// flip.
				int r = Engine.roll(2);
				for(Skill skill : attacker.ai.skills)
				{
					if((skill.action instanceof ConsumeFlesh && canHeal) && r == 1)
					{
						availableSkills.add(skill);
					}
					else if(!(skill.action instanceof ConsumeFlesh) && canHeal && r == 2)
					{
						availableSkills.add(skill);
					}
					else if(!(skill.action instanceof ConsumeFlesh) && !canHeal)
					{
						availableSkills.add(skill);
					}
				}
			}
			else if(!canKill && !inDanger)
			{
				for(Skill skill : attacker.ai.skills)
				{
					if(skill.action instanceof ConsumeFlesh && !canHeal)
					{
						continue;
					}
					availableSkills.add(skill);
				}
			}
			
			// At least one skill must pass the filter, since roll needs a positive size.
			Skill skill = availableSkills.get(Engine.roll(availableSkills.size()) - 1);
			// Summoning and ConsumeFlesh need no movement; the reported target is the hero in
			// control.
			if(skill.action instanceof SummonAction || skill.action instanceof ConsumeFlesh)
			{				
				Unit defender = Engine.soonestActingHero(targetMap);
				result = new AIResult(defender, new ArrayList<Vector2>(), "ACTING");
				result.setSkill(skill);
				return result;
			}
			else if(skill.action instanceof Mindblast)
			{
				// Mindblast targets the hero with the best score from the king's strength scaled
				// by intelligence share per health.
				Unit defender = Engine.mentallyWeakestHero(targetMap, attacker);
				List<Vector2> attackPath = findPathToRangedPoint(map, attacker, defender);
				// Null from findPathToRangedPoint means the target is already within firing
				// distance, so no move is made.
				if(attackPath == null)
				{
					attackPath = new ArrayList<Vector2>();
				}
				else
				{
					attackPath = truncatePath(attackPath, attacker.move);
				}				
				AIResult result2 = new AIResult(defender, attackPath, "ACTING");
				result2.setSkill(skill);
				return result2;
			}
			
		}
		else if(attacker.ai.personality == AI.CRAWLER)
		{
			Map<Unit, List<Vector2>> targetMap = Engine.buildTargetMap(map, attacker);
			boolean noneInRange = noneInRange(map, targetMap, attacker);
			// The crawler acts once a hero is in attack range or it has been hurt, and waits
			// otherwise.
			if(!noneInRange || attacker.ai.pain > 0)
			{
				attacker.ai.waiting = false;
			}
			else
			{
				attacker.ai.waiting = true;
				Unit defender = soonestActingHero(targetMap);
				return new AIResult(defender, new ArrayList<Vector2>(), "Waiting");
			}
			
			// units holds other enemies within the crawler's window and heroes the heroes within
			// it, with no distance filter for either.
			List<Unit> units = Engine.getEnemiesNearby(map, attacker, true, false, false);
			List<Unit> heroes = Engine.getHeroesNearby(map, attacker, true, false, false);
			int totalHeroHealth = 0;
			for(Unit hero : heroes)
			{
				if(!hero.isMinion)
				{
					totalHeroHealth += hero.health;
				}
			}
		
			// Same test as inDanger: pain at or above current health.
			boolean nearDeath = attacker.ai.pain >= attacker.health;
			// Integer ratios: own health per pain against non-minion hero health per the AI's
			// strength, with a zero divisor replaced by 1. Example: health 40 and pain 10 give 4;
			// hero total 30 and strength 10 give 3; 4 > 3, so winning.
			boolean winning = (attacker.health / ((attacker.ai.pain != 0) ? attacker.ai.pain : 1)) > (totalHeroHealth / ((attacker.ai.strength != 0) ? attacker.ai.strength : 1));
			Unit defender;
			if(nearDeath)
			{
				// The sprite names change with the state; fightOrFlight and findPackPoint compare
				// this same field.
				attacker.asset = "crawlerNearDeath";
				attacker.assetLeft = "crawlerNearDeathLeft";
			}
			else if(!winning)
			{
				attacker.asset = "crawlerNotWinning";
				attacker.assetLeft = "crawlerNotWinningLeft";
			}
			else
			{
				attacker.asset = "crawler";
				attacker.assetLeft = "crawlerLeft";
			}
			// With no other enemies nearby, the crawler's choices depend only on its own state.
			if(units.size() == 0)
			{
				if(nearDeath)
				{
					if(!noneInRange)
					{
						// These stat losses are kept on the unit and apply again each time this
						// branch runs, floored at 1, or 0 for armour.
						attacker.constitution = Math.max(1, attacker.constitution - 2);
						attacker.dexterity = Math.max(1, attacker.dexterity - 2);
						attacker.armor = Math.max(0, attacker.armor - 2);
						defender = weakestHero(targetMap, attacker);
						// Uses the fourth skill, index 3, toward the weakest hero.
						result = new AIResult(defender, targetMap.get(defender), "ACTING");
						result.setSkill(attacker.ai.skills.get(3));
						return result;
					}
					else
					{
						defender = weakestHero(targetMap, attacker);
						return new AIResult(defender, Engine.truncatePath(targetMap.get(defender), attacker.move), "");
					}
				}
				
				// A coin flip uses the first skill with no movement.
				if(Engine.roll(2) == 1)
				{
					defender = Engine.soonestActingHero(targetMap);
					result = new AIResult(defender, new ArrayList<Vector2>(), "ACTING");
					result.setSkill(attacker.ai.skills.get(0));
					return result;
				}
				else if(!winning)
				{
					// Losing with a hero in range costs 1 from each stat and uses the second skill
					// on the nearest hero.
					if(!noneInRange)
					{
						attacker.constitution = Math.max(1, attacker.constitution - 1);
						attacker.dexterity = Math.max(1, attacker.dexterity - 1);
						attacker.armor = Math.max(0, attacker.armor - 1);
						defender = Engine.nearestHero(map, targetMap, attacker);
						result = new AIResult(defender, targetMap.get(defender), "ACTING");
						result.setSkill(attacker.ai.skills.get(1));
						return result;
					}
					else
					{
						defender = Engine.nearestHero(map, targetMap, attacker);
						return new AIResult(defender, Engine.truncatePath(targetMap.get(defender), attacker.move), "");
					}
				}
				else
				{
					// Winning advances on the strongest hero.
					defender = Engine.strongestHero(targetMap, attacker);
					return new AIResult(defender, Engine.truncatePath(targetMap.get(defender), attacker.move), "");
				}
			}
			
			// With other enemies nearby: near death with fewer than five of them, or losing with
			// fewer than three, uses the first skill again.
			if(nearDeath && units.size() < 5)
			{
				defender = Engine.soonestActingHero(targetMap);
				result = new AIResult(defender, new ArrayList<Vector2>(), "ACTING");
				result.setSkill(attacker.ai.skills.get(0));
				return result;
			}
			
			if(!winning && units.size() < 3)
			{
				defender = Engine.soonestActingHero(targetMap);
				result = new AIResult(defender, new ArrayList<Vector2>(), "ACTING");
				result.setSkill(attacker.ai.skills.get(0));
				
				return result;
			}
			
			// Otherwise near death trades intelligence and luck for the fifth skill, index 4.
			if(nearDeath)
			{
				attacker.intelligence = Math.max(1, attacker.intelligence - 2);
				attacker.luck = Math.max(1, attacker.luck - 2);
				defender = Engine.soonestActingHero(targetMap);
				result = new AIResult(defender, new ArrayList<Vector2>(), "ACTING");
				result.setSkill(attacker.ai.skills.get(4));
				return result;
			}
			
			if(!winning)
			{
				// An empty heroes list counts as all terrified, so the crawler then attacks
				// instead of using the third skill.
				boolean allTerrified = true;
				for(Unit hero : heroes)
				{
					if(!hero.terrified)
					{
						allTerrified = false;
						break;
					}
				}
				
				if(!allTerrified)
				{
					attacker.intelligence = Math.max(1, attacker.intelligence - 1);
					attacker.luck = Math.max(1, attacker.luck - 1);
					defender = Engine.soonestActingHero(targetMap);
					result = new AIResult(defender, new ArrayList<Vector2>(), "ACTING");
					result.setSkill(attacker.ai.skills.get(2));
					return result;
				}
				else
				{
					defender = Engine.strongestHero(targetMap, attacker);
					return new AIResult(defender, Engine.truncatePath(targetMap.get(defender), attacker.move), "");
				}
			}
			else
			{
				// A crawler that is neither near death nor losing advances on the strongest hero.
				defender = Engine.strongestHero(targetMap, attacker);
				return new AIResult(defender, Engine.truncatePath(targetMap.get(defender), attacker.move), "");
			}
		}
		
		return result;
	}
	
	/**
	 * Moves a hero after another hero. On a different level it heads for the transfer whose level
	 * matches the leader's location; on the same level it stays put when adjacent or within three
	 * steps, and otherwise moves, using a crowd point when no direct approach exists.
	 */
	private static final AIResult follow(GameMap map, Unit attacker, Unit defender)
	{
		Vector2 unitTile = convertVectorToTile(new Vector2(attacker.getX(), attacker.getY()), map.getLevel().getTileHeight(), true);
		if(!defender.location.equals(((Hero) attacker).location))
		{
			Vector2 to = null;
			for(Transfer t : map.getLevel().getTransfers())
			{
				// The first transfer whose level equals the leader's location is used; its source
				// is treated as a tile.
				if(t.getLevel().equals(defender.location))
				{
					to = t.getFrom();
					break;
				}
			}
			// No distance limit, so a far transfer still gives a path, cut to one turn's move.
			List<Vector2> path = findPath(map, unitTile, to, false, false);
			return new AIResult(defender, truncatePath(path, attacker.move), "");
		}
		
		Vector2 targetUnitTile = convertVectorToTile(new Vector2(defender.getX(), defender.getY()), map.getLevel().getTileHeight(), true);
		
		if(unitsAreAdjacent(map, attacker, defender))
		{
			return new AIResult(defender, new ArrayList<Vector2>(), "");
		}
		
		List<Vector2> attackPath = findShortestPathToAttackRange(map, attacker, defender, false, null, false);
		if(!attackPath.isEmpty())
		{
			// Approaches of 1 to 3 steps keep the follower in place, so it stops within three
			// steps of the leader.
			if(attackPath.size() >= 4)
			{
				return new AIResult(defender, truncatePath(attackPath, attacker.move), "");
			}
			else
			{
				return new AIResult(defender, new ArrayList<Vector2>(), "");
			}
		}
		else
		{
			// When no tile beside the leader is reachable, the follower heads for the reachable
			// point nearest the leader on the line between them.
			Vector2 crowdPoint = findCrowdPoint(map, attacker, defender, unitTile, targetUnitTile);
			attackPath = findPath(map, unitTile, crowdPoint, false, false);
			if(!attackPath.isEmpty())
			{
				if(attackPath.size() >= 4)
				{
					return new AIResult(defender, truncatePath(attackPath, attacker.move), "");
				}
				else
				{
					return new AIResult(defender, new ArrayList<Vector2>(), "");
				}
			}
			else
			{
				return new AIResult(defender, new ArrayList<Vector2>(), "");
			}
		}
	}

	private static Map<Unit, List<Vector2>> buildTargetMap(GameMap map, Unit attacker)
	{
		// Returns in-range targets, or the closer full set when none are in range.
		return buildTargetMap(map, attacker, false, false);
	}
	
	/**
	 * Maps each possible target to its approach path, empty when adjacent or unreachable. After
	 * collecting, targets outside attack range are dropped; if none remain and onlyInRange is
	 * false, the unfiltered set minus far targets is returned instead.
	 */
	public static Map<Unit, List<Vector2>> buildTargetMap(GameMap map, Unit attacker, boolean onlyInRange, boolean ranged)
	{
		Map<Unit, List<Vector2>> targetMap = new HashMap<Unit, List<Vector2>>();
		// An enemy that is neither charmed nor a hero targets heroes on this level.
		if(!attacker.charmed && !(attacker instanceof Hero))
		{
			List<Hero> nearbyHeroes = new ArrayList<Hero>();
			for(Hero hero : Game.heroes)
			{
				if(hero.location.equals(map.getLevel().toString()))
				{
					// Searched from the hero, without a distance filter, so a hero counts when
					// this attacker is within the 12 by 12 window around it.
					List<Unit> units = getEnemiesNearby(map, hero, true, ranged, false);
					if(units.contains(attacker))
					{
						nearbyHeroes.add(hero);
					}
				}
			}
			if(nearbyHeroes.isEmpty())
			{
				for(Hero hero : Game.heroes)
				{
					if(hero.location.equals(map.getLevel().toString()))
					{
						// When no hero is close, heroes whose spottedHero array holds the attacker
						// are used instead; contains with false compares with equals.
						if(hero.spottedHero.contains(attacker, false))
						{
							nearbyHeroes.add(hero);
						}
					}
				}
			}
			for(Hero hero : nearbyHeroes)
			{
				targetMap.put(hero, findShortestPathToAttackRange(map, attacker, hero, false, null, ranged));
			}
		}		
		// Disoriented, charmed or enraged units and every hero also target enemies around them.
		if(attacker.disoriented || attacker.charmed || attacker.enraged || attacker instanceof Hero)
		{
			List<Unit> units;
			if(attacker.isMinion)
			{
				// Minions gather enemies around their summoner, the hero before the current one,
				// and skip enemies that are charmed, soothed or stunned.
				units = getEnemiesNearby(map, Game.heroes.get(Game.heroes.indexOf(Game.currentHero, false) - 1), true, false, false);
			}
			else
			{	
				units = getEnemiesNearby(map, attacker, true, ranged, false);
			}
			for(Unit unit : units)
			{
				if(!targetMap.containsKey(unit))
				{
					if(attacker.isMinion)
					{
						if(!unit.charmed && !unit.soothed && !unit.stunned)
						{
							targetMap.put(unit, findShortestPathToAttackRange(map, attacker, unit, false, null, ranged));
						}
					}
					else
					{
						targetMap.put(unit, findShortestPathToAttackRange(map, attacker, unit, false, null, ranged));
					}
				}
			}
		}
		if(attacker instanceof Hero)
		{
			if(attacker.enraged)
			{
				// An enraged hero adds nearby heroes as targets too.
				List<Unit> units = getHeroesNearby(map, attacker, true, ranged, false);
				for(Unit unit : units)
				{
					if(!targetMap.containsKey(unit))
					{
						targetMap.put(unit, findShortestPathToAttackRange(map, attacker, unit, false, null, ranged));
					}
				}
			}
		}
		// The copy keeps every target for the fallback below; it shares the same path lists.
		Map<Unit, List<Vector2>> fullTargetMap = new HashMap<Unit, List<Vector2>>(targetMap);
		for(Iterator<Unit> i = targetMap.keySet().iterator(); i.hasNext();)
		{
			Unit unit = i.next();
			if(!inAttackRange(map, attacker, unit, targetMap.get(unit)))
			{
				i.remove();
			}
			else
			{
				if(attacker.isMinion)
				{
					// Minions drop targets whose armour is at least their own strength.
					if(unit.armor >= attacker.strength)
					{
						i.remove();
					}
				}
			}
		}
		
		if(targetMap.isEmpty() && !onlyInRange)
		{
			for(Iterator<Unit> i = fullTargetMap.keySet().iterator(); i.hasNext();)
			{
				Unit unit = i.next();
				// The fallback removes only targets whose path reaches PATH_DISTANCE_LIMIT;
				// adjacent and unreachable targets have empty paths and stay.
				if(fullTargetMap.get(unit).size() >= Constants.PATH_DISTANCE_LIMIT)
				{
					i.remove();
				}
			}
			return fullTargetMap;
		}
		else
		{
			return targetMap;
		}
	}
	
	public static Unit randomUnit(Map<Unit, List<Vector2>> targetMap)
	{
		// HashMap key order is unspecified, and roll picks a uniform index over it.
		return targetMap.isEmpty() ? null : (Unit) targetMap.keySet().toArray()[roll(targetMap.size()) - 1];
	}
	
	/**
	 * Adjacent targets win outright; otherwise the targets with the shortest non-empty path are
	 * kept, and one is picked at random. When none qualify, a non-hero attacker falls back to the
	 * hero in control and a hero attacker gets null.
	 */
	public static Unit nearestHero(GameMap map, Map<Unit, List<Vector2>> targetMap, Unit attacker)
	{
		List<Unit> nearestHeroes = new ArrayList<Unit>();
		int minDist = Integer.MAX_VALUE;
		for(Unit unit : targetMap.keySet())
		{
			// Setting minDist to 0 stops later non-empty paths from counting and skips the second
			// pass.
			if(targetMap.get(unit).isEmpty() && Engine.unitsAreAdjacent(map, attacker, unit))
			{
				nearestHeroes.add(unit);
				minDist = 0;
			}
			else if(minDist != 0 && !targetMap.get(unit).isEmpty())
			{
				minDist = Math.min(minDist, targetMap.get(unit).size());
			}
		}
		
		// When every path is empty and none is adjacent, minDist stays MAX_VALUE and nothing
		// matches here.
		if(minDist != 0)
		{
			for(Unit unit : targetMap.keySet())
			{
				if(targetMap.get(unit).size() == minDist)
				{
					nearestHeroes.add(unit);
				}
			}
		}
		
		return nearestHeroes.isEmpty() ? (!(attacker instanceof Hero) ? soonestActingHero(targetMap) : null) : nearestHeroes.get(Engine.roll(nearestHeroes.size()) - 1);
	}
	
	private static Unit strongestHero(Map<Unit, List<Vector2>> targetMap, Unit attacker)
	{
		Map<Unit, Double> strongestHeroes = new HashMap<Unit, Double>();
		double minWeakness = Integer.MAX_VALUE;
		for(Unit unit : targetMap.keySet())
		{
			// weakness is the AI's strength over health jittered by -2..+2 through roll(5) - 3,
			// with a floor of 1; e.g. strength 10, health 20 and a roll of 3 give 0.5. The
			// smallest value marks the strongest hero.
			double weakness = (double) attacker.ai.strength / Math.max(1, unit.health + roll(5) - 3);
			minWeakness = Math.min(minWeakness, weakness);
			strongestHeroes.put(unit, weakness);
		}
		
		for(Iterator<Unit> i = strongestHeroes.keySet().iterator(); i.hasNext();)
		{
			Unit unit = i.next();
			// Exact double equality keeps only the extreme value; the jitter makes ties uncommon.
			if(strongestHeroes.get(unit) != minWeakness)
			{
				i.remove();
			}
		}
		
		return strongestHeroes.isEmpty() ? (!(attacker instanceof Hero) ? soonestActingHero(targetMap) : null) : (Unit) strongestHeroes.keySet().toArray()[roll(strongestHeroes.size()) - 1];
	}
	
	private static Unit weakestHero(Map<Unit, List<Vector2>> targetMap, Unit attacker)
	{
		Map<Unit, Double> weakestHeroes = new HashMap<Unit, Double>();
		double maxWeakness = Integer.MIN_VALUE;
		for(Unit unit : targetMap.keySet())
		{
			// Same score as strongestHero, but the largest value marks the weakest hero.
			double weakness = (double) attacker.ai.strength / Math.max(1, unit.health + roll(5) - 3);
			maxWeakness = Math.max(maxWeakness, weakness);
			weakestHeroes.put(unit, weakness);
		}
		
		for(Iterator<Unit> i = weakestHeroes.keySet().iterator(); i.hasNext();)
		{
			Unit unit = i.next();
			if(weakestHeroes.get(unit) != maxWeakness)
			{
				i.remove();
			}
		}
		
		return weakestHeroes.isEmpty() ? (!(attacker instanceof Hero) ? soonestActingHero(targetMap) : null) : (Unit) weakestHeroes.keySet().toArray()[roll(weakestHeroes.size()) - 1];
	}
	
	private static Unit mentallyWeakestHero(Map<Unit, List<Vector2>> targetMap, Unit attacker)
	{
		Map<Unit, Double> weakestHeroes = new HashMap<Unit, Double>();
		double maxWeakness = Integer.MIN_VALUE;
		for(Unit unit : targetMap.keySet())
		{
			// Scales the strength by the attacker's share of combined intelligence; e.g. strength
			// 10 and intelligence 6 against 4 give 6, over health 12 with a roll of 3 give 0.5.
			double weakness = (attacker.ai.strength * ((double) attacker.intelligence / (attacker.intelligence + unit.intelligence))) / Math.max(1, unit.health + roll(5) - 3);
			maxWeakness = Math.max(maxWeakness, weakness);
			weakestHeroes.put(unit, weakness);
		}
		
		for(Iterator<Unit> i = weakestHeroes.keySet().iterator(); i.hasNext();)
		{
			Unit unit = i.next();
			if(weakestHeroes.get(unit) != maxWeakness)
			{
				i.remove();
			}
		}
		
		return weakestHeroes.isEmpty() ? (!(attacker instanceof Hero) ? soonestActingHero(targetMap) : null) : (Unit) weakestHeroes.keySet().toArray()[roll(weakestHeroes.size()) - 1];
	}

	
	/**
	 * Returns the in-control hero among the map's keys, else the first in-control hero in
	 * Game.heroes, else null; keys are cast to Hero.
	 */
	private static Unit soonestActingHero(Map<Unit, List<Vector2>> targetMap)
	{
		if(!targetMap.isEmpty())
		{
			for(Unit hero : targetMap.keySet())
			{
				if(((Hero) hero).inControl)
				{
					return hero;
				}
			}
		}
		
		// fall back to any hero in control
		for(Hero hero : Game.heroes)
		{
			if(hero.inControl)
			{
				return hero;
			}
		}
		
		return null;
	}

	private static boolean inDanger(Unit attacker)
	{
		// Endangered once accumulated pain reaches current health; e.g. pain 12 and health 12
		// count as in danger.
		return attacker.ai.pain >= attacker.health;
	}
	
	private static List<Unit> canKill(Unit attacker, Set<Unit> defenders)
	{
		List<Unit> canKill = new ArrayList<Unit>();
		for(Unit hero : defenders)
		{
			// Killable when the AI's strength reaches health jittered by -2..+2; e.g. strength 8
			// against health 10 needs roll(5) of 1, since 10 + 1 - 3 = 8.
			if(attacker.ai.strength >= hero.health + roll(5) - 3)
			{
				canKill.add(hero);
			}
		}
		
		return canKill;
	}
	
	private static boolean noneInRange(GameMap map, Map<Unit, List<Vector2>> targetMap, Unit attacker)
	{
		for(Unit unit : targetMap.keySet())
		{
			// Stops at the first target within attack range.
			if(inAttackRange(map, attacker, unit, targetMap.get(unit)))
			{
				return false;
			}
		}
		return true;
	}
	
	public static boolean inAttackRange(GameMap map, Unit attacker, Unit defender, List<Vector2> attackPath)
	{
		// In range when adjacent with an empty path, or when a non-empty path fits within move; an
		// empty path without adjacency means unreachable.
		boolean result = true;
		if(attackPath.isEmpty() && unitsAreAdjacent(map, attacker, defender))
		{
			// yes unit is close to attacker
		}
		else
		{
			if(!attackPath.isEmpty())
			{
				if(attackPath.size() > attacker.move)
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}
		}
		
		return result;
	}
	
	private static boolean noneInRangedRange(GameMap map, Map<Unit, List<Vector2>> targetMap, Unit attacker)
	{
		for(Unit unit : targetMap.keySet())
		{
			// The firing path is computed from the target toward the attacker, while inRangedRange
			// compares it against the attacker's move.
			if(inRangedRange(map, attacker, unit, findPathToRangedPoint(map, unit, attacker)))
			{
				return false;
			}
		}
		return true;
	}
	
	private static boolean inRangedRange(GameMap map, Unit attacker, Unit defender, List<Vector2> attackPath)
	{
		boolean result = true;
		// A null path means already within firing distance, so it counts as in range.
		if(attackPath == null || (attackPath.isEmpty() && unitsAreAdjacent(map, attacker, defender)))
		{
			// no path needed to fire, or unit is close to attacker
		}
		else
		{
			if(!attackPath.isEmpty())
			{
				if(attackPath.size() > attacker.move)
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}
		}
		
		return result;
	}

	public static void moveCamera(Camera cam, ILevel level, Hero hero, boolean accountForLook)
	{
		// Only x and y are set; z is reset to 0.
		Vector2 to = getCameraPosition(cam, level, hero, accountForLook);
		cam.position.set(to.x, to.y, 0);
	}

	public static Vector2 getCameraPosition(Camera cam, ILevel level, Hero hero, boolean accountForLook)
	{
		// The camera follows the hero but clamps so the view stays on the map: at least 400
		// horizontally and 240 vertically, and at most the map's pixel size minus the same
		// amounts. Example: a map 2000 pixels wide keeps x between 400 and 1600.
		int cameraHorizontal = 400;
		int cameraHorizontalMax = level.getTileWidth() * Constants.TILE_SIZE - cameraHorizontal;
		int cameraVertical = 240;
		int cameraVerticalMax = level.getTileHeight() * Constants.TILE_SIZE - cameraVertical;
		
		if(hero.getX() > cameraHorizontalMax)
		{
			cameraHorizontal = cameraHorizontalMax;
		}
		else if(hero.getX() > cameraHorizontal)
		{
			cameraHorizontal = (int) hero.getX();
		}
		
		// With look enabled, the hero's y is shifted by lookOffset tiles before the same clamp.
		if(accountForLook)
		{
			if(hero.getY() + GameStage.lookOffset * Constants.TILE_SIZE > cameraVerticalMax)
			{
				cameraVertical = cameraVerticalMax;
			}
			else if(hero.getY() + GameStage.lookOffset * Constants.TILE_SIZE > cameraVertical)
			{
				cameraVertical = (int) hero.getY() + GameStage.lookOffset * Constants.TILE_SIZE;
			}
		}
		else
		{
			if(hero.getY() > cameraVerticalMax)
			{
				cameraVertical = cameraVerticalMax;
			}
			else if(hero.getY() > cameraVertical)
			{
				cameraVertical = (int) hero.getY();
			}
		}
		
		return new Vector2(cameraHorizontal, cameraVertical);
	}
	
	/**
	 * Smooths a map over several generations. Each interior tile that is currently the open or
	 * wall tile, other than the starting location, becomes open when fewer than range1Threshold
	 * cells of its 3 by 3 block (itself included) are non-open and, during the first
	 * range2generations generations, more than range2Threshold cells of its 5 by 5 block without
	 * corners are non-open; otherwise it becomes wall.
	 */
	public static void cellularAutomata(GameMap map, Tile openTile, Tile wallTile, int generations, int range2generations, int range1Threshold, int range2Threshold)
	{
		Tile[][] gameTiles2 = new Tile[map.getLevel().getTileHeight()][map.getLevel().getTileWidth()];
	
		for(int row = 0; row < map.getGameTiles().length; row++)
		{
			// A per-row copy, so each generation reads the previous state from the map and writes
			// only into this array.
			gameTiles2[row] = Arrays.copyOf(map.getGameTiles()[row], map.getGameTiles()[row].length);
		}
		
		for(int g = 0; g < generations; g++)
		{
			for(int i = 1; i < map.getLevel().getTileHeight() - 1; i ++)
			{
				for(int j = 1; j < map.getLevel().getTileWidth() - 1; j ++)
				{
					// Other tile kinds, the starting tile and the outer border are never changed.
					if((j != (int) map.getLevel().getStartingLoc().x || i != (int) map.getLevel().getStartingLoc().y)
							&& (map.getGameTiles()[i][j].matches(openTile) || map.getGameTiles()[i][j].matches(wallTile)))
					{
						int adj = 0;
						int adj2 = 0;
						for(int ii = i - 1; ii <= i + 1; ii++)
						{
							for(int jj = j - 1; jj <= j + 1; jj++)
							{	
								if(!map.getGameTiles()[ii][jj].matches(openTile))
								{
									adj++;
								}
							}
						}
						if(range2generations > g)
						{
							for(int ii = i - 2; ii <= i + 2; ii++)
							{
								for(int jj = j - 2; jj <= j + 2; jj++)
								{
									// Corners of the 5 by 5 block are skipped, leaving 21 cells.
									if((Math.abs(ii - i) == 2 && Math.abs(jj - j) == 2)) continue;
									// Needed because i = 1 or j = 1 would otherwise reach index
									// -1.
									if(ii < 0 || jj < 0 || ii >= map.getLevel().getTileHeight() || jj >= map.getLevel().getTileWidth()) continue;
									
									if(!map.getGameTiles()[ii][jj].matches(openTile))
									{
										adj2++;
									}
								}
							}
						}
						// Example with range1Threshold 5: four non-open cells in the block give 4
						// < 5, so the tile opens once the second-range condition is past or met.
						if(adj < range1Threshold && (range2generations <= g || adj2 > range2Threshold))
						{
							gameTiles2[i][j] = openTile;
						}
						else
						{
							gameTiles2[i][j] = wallTile;
						}
					}
				}
			}
			// Written back after the whole pass so every tile in one generation sees the same
			// snapshot.
			for(int i = 1; i < map.getLevel().getTileHeight() - 1; i ++)
			{
				for(int j = 1; j < map.getLevel().getTileWidth() - 1; j ++)
				{
					map.placeTile(gameTiles2[i][j], j, i);
				}
			}
		}
	}
	
	/**
	 * Prints a grid row by row, with X for unreached tiles and each value padded to six columns.
	 */
	public static void printDMap(int[][] dMap, GameMap map)
	{
		for(int i = 0; i < map.getLevel().getTileHeight(); i++)
		{
			for(int j = 0; j < map.getLevel().getTileWidth(); j++)
			{
				if(dMap[i][j] == Integer.MAX_VALUE)
				{
					System.out.print("X     ");
				}
				else
				{
					System.out.print(dMap[i][j]);
					if(dMap[i][j] > 999)
					{
						System.out.print("  ");
					}
					else if(dMap[i][j] > 99)
					{
						System.out.print("   ");
					}
					else if(dMap[i][j] > 9)
					{
						System.out.print("    ");
					}
					else
					{
						System.out.print("     ");
					}
				}
			}
			System.out.println("");
		}
		System.out.println("");
	}

}
