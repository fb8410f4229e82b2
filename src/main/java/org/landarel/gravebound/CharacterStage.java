package org.landarel.gravebound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.landarel.gravebound.actions.TargetAction;
import org.landarel.gravebound.items.Consumable;
import org.landarel.gravebound.items.Item;
import org.landarel.gravebound.items.SkillBook;
import org.landarel.gravebound.items.armors.Armor;
import org.landarel.gravebound.items.weapons.Gun;
import org.landarel.gravebound.items.weapons.Weapon;
import org.landarel.gravebound.skills.Skill;

/**
 * The stage responsible for displaying the character sheet screen.
 */
public class CharacterStage extends Stage {

	/**
	 * Only set through setGameStage. It is needed when a consumable is used so the result can be
	 * shown there.
	 */
	private GameStage gameStage;//helps display tonics

	private Item heldItem;//Holds an item for drag and drop mechanics
	private Skill heldSkill;//Holds a skill for drag and drop mechanics

	private Item selectedItem;//Holds an item when you simple tap on it
	private Skill selectedSkill;//Holds a skill when you simply tap on it

	private Rectangle tapSquare;//The rectangle associated with a square the user taps on in an attempt to drag it

	/**
	 * An Integer rather than an int so it can hold null when the drag did not start in the
	 * backpack.
	 */
	private Integer originSlot = 0;//The slot that a held item comes from so that we can swap items

	private Batch batch;//used for rendering

	/**
	 * Constructor
	 * @param viewport
	 * @param batch
	 */
	public CharacterStage(Viewport viewport, Batch batch){
		super(viewport, batch);
		// Kept so draw can end and restart the batch around Stage.draw and draw the sheet with it
		// directly.
		this.batch = batch;
	}

	/**
	 * What happens when someone touches down on the screen. Highly dependent on where the touch happens.
	 */
	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		Vector2 touch = screenToStageCoordinates(new Vector2(x, y));
		Rectangle square;

		// Cleared on every touch and set again only by a backpack hit, so an item dragged out of
		// an equipment slot reaches swap with a null origin slot.
		originSlot = null;

		//********Backpack********
		for (int i = 0; i < 10; i++) {
			// Ten backpack slots sit in two rows of five, as 64-pixel squares on a 66-pixel pitch.
			// Slot 7 is at x = 416 + 66 * 2 = 548, y = 30.
			if ( i < 5){
				square = new Rectangle(416+66*i, 96, 64, 64);
			}else{
				square = new Rectangle(416+66*(i-5), 30, 64, 64);
			}

			// Empty slots are skipped, so a touch on one starts no selection or drag and the
			// previous selection stays.
			if (Game.currentHero.backpack[i]!= null && square.contains(touch.x, touch.y)){
				selectedItem = Game.currentHero.backpack[i];
				selectedSkill = null;
				originSlot = i;
				tapSquare = square;
				return false;
			}
		}

		//*********Skills**********
		for (int i = 0; i < 4; i++) {
			// Skills are checked after the backpack and before equipment. The first hit returns at
			// once, so where areas overlap the earlier group wins.
			square = new Rectangle(21+66*i, 120, 64, 64);
			if (Game.currentHero.skills[i]!= null && square.contains(touch.x, touch.y)){
				selectedSkill = Game.currentHero.skills[i];
				selectedItem = null;
				tapSquare = square;
				return false;
			}
		}

		//*********Equipment*********
		Rectangle equipSlot;

		equipSlot = new Rectangle(422, 326, 64, 64);
		if (Game.currentHero.gun != null && equipSlot.contains(touch.x, touch.y)) {
			selectedItem = Game.currentHero.gun;
			selectedSkill = null;
			tapSquare = equipSlot;
			return false;
		}

		equipSlot = new Rectangle(422, 254, 64, 64);
		if (Game.currentHero.weapon != null && equipSlot.contains(touch.x, touch.y)) {
			selectedItem = Game.currentHero.weapon;
			selectedSkill = null;
			tapSquare = equipSlot;
			return false;
		}

		equipSlot = new Rectangle(502, 326, 64, 64);
		if (Game.currentHero.hands != null && equipSlot.contains(touch.x, touch.y)) {
			selectedItem = Game.currentHero.hands;
			selectedSkill = null;
			tapSquare = equipSlot;
			return false;
		}

		equipSlot = new Rectangle(502, 254, 64, 64);
		if (Game.currentHero.legs != null && equipSlot.contains(touch.x, touch.y)) {
			selectedItem = Game.currentHero.legs;
			selectedSkill = null;
			tapSquare = equipSlot;
			return false;
		}

		equipSlot = new Rectangle(582, 362, 64, 64);
		if (Game.currentHero.head != null && equipSlot.contains(touch.x, touch.y)) {
			selectedItem = Game.currentHero.head;
			selectedSkill = null;
			tapSquare = equipSlot;
			return false;
		}

		equipSlot = new Rectangle(582, 290, 64, 64);
		if (Game.currentHero.chest != null && equipSlot.contains(touch.x, touch.y)) {
			selectedItem = Game.currentHero.chest;
			selectedSkill = null;
			tapSquare = equipSlot;
			return false;
		}

		equipSlot = new Rectangle(582, 218, 64, 64);
		if (Game.currentHero.feet != null && equipSlot.contains(touch.x, touch.y)) {
			selectedItem = Game.currentHero.feet;
			selectedSkill = null;
			tapSquare = equipSlot;
			return false;
		}

		equipSlot = new Rectangle(662, 326, 64, 64);
		if (Game.currentHero.jewelry != null && equipSlot.contains(touch.x, touch.y)) {
			selectedItem = Game.currentHero.jewelry;
			selectedSkill = null;
			tapSquare = equipSlot;
			return false;
		}

		equipSlot = new Rectangle(662, 254, 64, 64);
		if (Game.currentHero.offHand != null && equipSlot.contains(touch.x, touch.y)) {
			selectedItem = Game.currentHero.offHand;
			selectedSkill = null;
			tapSquare = equipSlot;
			return false;
		}

		// Always returns false and never calls super.touchDown, so actors on this stage get no
		// touch-down events from here.
		return false;
	}

	/**
	 * Defines what happens when someone lets go of the screen in various situations
	 */
	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		//Just the default
		tapSquare = null;

		// Converted to stage coordinates so the hitboxes line up with the coordinates the sprites
		// are drawn in.
		Vector2 touch = screenToStageCoordinates(new Vector2(x, y));

		//Returning to the previous screen
		if(heldItem == null && heldSkill == null){
			// The close button only works when nothing is held, so releasing a drag over it does
			// not leave the screen.
			Rectangle exit = new Rectangle(729, 413, 64, 64);
			if(exit.contains(touch.x, touch.y)){
				goBack();
			}
		}



		//********************************
		//*********ITEM RELEASED**********
		//********************************
		else if (heldItem != null){//If an item is being held and the finger is lifted
			// Held state is cleared before any action runs, so every early return and the goBack
			// call below leave nothing held.
			Item thisItem = heldItem;//save the helt item as a variable so we can interact with it
			heldItem = null;//set held item to null just in case.
			heldSkill = null;//just to be extra safe this is set to null.

			//First let's determine if we are trying to equip the item by setting up our equipSlots
			Rectangle equipSlot = null;

			//If it's a gun.
			if (thisItem instanceof Gun) {
				equipSlot = new Rectangle(422, 326, 64, 64);//then set up a hitbox for the gun equip slot
				//If it's a right handed weapon.
			} else if (thisItem instanceof Weapon && (((Weapon) thisItem).type != Weapon.OFF_HAND)) {
				// Weapons of type 2 go to the off-hand slot at (662, 254), and every other weapon
				// type targets the right-hand slot. These rectangles must match the ones in
				// touchDown and drawEquippedItem.
				equipSlot = new Rectangle(422, 254, 64, 64);//then set up a hitbox for the weapon equip slot
				//If it's a left handed weapon.
			} else if(thisItem instanceof Weapon && (((Weapon) thisItem).type == Weapon.OFF_HAND)){
				equipSlot = new Rectangle(662, 254, 64, 64);//then set up a hitbox for the off hand equip slot
				//if it's armor.
			} else if (thisItem instanceof Armor) {
				// Armor slot numbers map to positions: 0 head, 1 chest, 2 hands, 3 legs, 4 feet, 5
				// off hand, 6 jewelry. Any other value leaves equipSlot null, so that piece cannot
				// be equipped by dropping it.
				if (((Armor) thisItem).slot == Armor.HANDS) {
					equipSlot = new Rectangle(502, 326, 64, 64);//then set up a hitbox for the armor equip slot
				}else if (((Armor) thisItem).slot == Armor.LEGS) {
					equipSlot = new Rectangle(502, 254, 64, 64);//then set up a hitbox for the armor equip slot
				}else if (((Armor) thisItem).slot == Armor.HEAD) {
					equipSlot = new Rectangle(582, 362, 64, 64);//then set up a hitbox for the armor equip slot
				}else if (((Armor) thisItem).slot == Armor.CHEST) {
					equipSlot = new Rectangle(582, 290, 64, 64);//then set up a hitbox for the armor equip slot
				}else if (((Armor) thisItem).slot == Armor.FEET) {
					equipSlot = new Rectangle(582, 218, 64, 64);//then set up a hitbox for the armor equip slot
				}else if (((Armor) thisItem).slot == Armor.JEWELRY) {
					equipSlot = new Rectangle(662, 326, 64, 64);//then set up a hitbox for the armor equip slot
				}else if (((Armor) thisItem).slot == Armor.OFFHAND) {
					equipSlot = new Rectangle(662, 254, 64, 64);//then set up a hitbox for the armor equip slot
				}
			}

			//Now check if the item was released on the equip slot and we aren't just reordering our backpack.
			if (equipSlot != null && equipSlot.contains(touch.x, touch.y)) {//Equip the weapon or armor that was released on the slot
				// Only the one slot matching the item's kind counts. A release on another
				// equipment slot finds no target below, and nothing is called on the hero.
				Game.currentHero.equip(thisItem);//Equip the item being held into the slot it was placed on
			} else {//Otherwise, the item was just dropped randomly

				/*First let's check if we can learn the skill if the item is a skill book*/
				if(thisItem instanceof SkillBook){//if the item being dragged is a skill book then let's see if we are hovering over a learn skill box.
					for (int i = 0; i < 4; i++){//for every skill
						Rectangle skillSlot = new Rectangle(21+66*i, 120, 64,64);//set up the skill hit box
						if (skillSlot.contains(touch.x, touch.y)){//if the touch is in the skill's hitbox
							if(Game.currentHero.learn(((SkillBook) thisItem), i)){//learn the skill and if it work then...
								/*Let's "selected skill" to be the skill we just dropped so it shows up in the description if we simply click on the skill*/
								selectedItem = null;
								selectedSkill = ((SkillBook) thisItem).skill;
							}
							// Returns whenever the release is over a skill box, even if learn
							// fails, so the book is not moved or dropped by that release.
							return false;//and get out of here!
						}
					}
				}

				/*Check to see if consumable can be used.*/
				Rectangle consumeButton = new Rectangle(308, 114, 64, 64);
				// Uses the same conditions as the consume button drawn in draw(), so this only
				// works while that button is visible.
				if (thisItem instanceof Consumable && consumeButton.  contains(touch.x, touch.y) && (Game.previousStage instanceof GameStage) && !Game.currentHero.acted) {
					selectedItem = null;
					LevelUpResult result = Game.currentHero.consume(thisItem);
					// goBack switches stages before the tonic result is shown. gameStage must have
					// been set through setGameStage before any consumable is released here.
					goBack();

					gameStage.displayTonicResult(result);

					return false;
				}

				/*If we're not learning the skill, let's check if we dropped it to get rid of it.*/
				Rectangle dropButton = new Rectangle(308, 34, 64, 64);
				// Dropping is offered only when the previous stage is the GameStage, matching the
				// drop button drawn in draw().
				if (dropButton.contains(touch.x, touch.y) && (Game.previousStage instanceof GameStage)) {
					selectedItem = null;
					Game.currentHero.drop(thisItem);
					return false;
				}

				/*Otherwise, it was just dropped randomly, so let's check if it was dropped on the backpack or a specific slot on the backpack*/
				Rectangle square;
				for (int i = 0; i < 10; i++) {
					if (i < 5) {
						square = new Rectangle(416 + 66 * i, 96, 64, 64);
					} else {
						square = new Rectangle(416 + 66 * (i - 5), 30, 64, 64);
					}

					if (square.contains(touch.x, touch.y)) {
						// A release outside every backpack square and every button leaves the item
						// where it was.
						Game.currentHero.swap(thisItem, originSlot, i);
						return false;
					}
				}

				return false;
			}
		}



		//**********************************
		//*********SKILL RELEASED***********
		//**********************************
		else if (heldSkill != null){//If an skill is being held and the finger is lifted
			heldItem = null;
			Skill thisSkill = heldSkill;
			heldSkill = null;

			//First let's check if we dropped it on a a skill box to reorder skills
			Rectangle square;
			for (int i = 0; i < 4; i++){//for every skill
				square = new Rectangle(21+66*i, 120, 64,64);//set up the skill hit box
				if (square.contains(touch.x, touch.y)){//if the touch is in the skill's hitbox
					// A skill released on any skill box is handed to swapSkills with that index,
					// including the box it came from.
					Game.currentHero.swapSkills(thisSkill, i);
					return false;
				}
			}

			//Now let's check if we dropped it on the "bin"/unlearn the skill
			Rectangle dropButton = new Rectangle(308, 34, 64, 64);
			// Unlike dropping an item, unlearning does not depend on the previous stage. The bin
			// shares the drop button's rectangle.
			if (dropButton.contains(touch.x, touch.y)) {
				selectedSkill = null;
				Game.currentHero.unlearn(thisSkill);
				return false;
			}
		}

		return false;
	}

	/**
	 * In case they hit back on the mobile device screen, let's actually go back to the previous screen to save some embarrassment.
	 */
	@Override
	public boolean keyDown (int keycode) {
		// Both the Android back key and Escape leave the screen. The event is still reported as
		// unhandled.
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE){
			goBack();
		}

		return false;
	}

	/**
	 * Handles what to do when returning to the previous screen.
	 */
	private void goBack(){
		//Whenever you back out of the info screen let's wipe all item data
		heldItem = null;
		// Everything is cleared so that reopening the sheet starts with no selection and nothing
		// floating.
		heldSkill = null;
		selectedItem = null;
		selectedSkill = null;
		//And return to the previous screen
		Game.switchStage(Game.previousStage);
	}

	/**
	 * Renders all the plain square objects using LibGDX's Stage code.
	 */
	@Override
	public void draw () {
		//**********************************
		//**********FLOATING ITEM***********
		//**********************************
		if (Gdx.input.isTouched() && tapSquare != null && dragDetect()){
			//draw an item being held if a square is being tapped and a drag is detected
			if( selectedSkill != null){//if you are holding a skill
				// A tap becomes a drag here, in the render loop, once the finger leaves the tapped
				// square while still down. The selection is promoted to held and tapSquare is
				// cleared so this runs only once per drag.
				heldSkill = selectedSkill;//then set it to be the held skill
			}else if (selectedItem != null){//else if you are holding an item
				heldItem = selectedItem;//then set it to be the held item
			}
			tapSquare = null;//unflag the tap square since we are now using it to drag it
		}


		//*****************************
		//**********Rendering**********
		//*****************************
		batch.begin();
		//Background
		batch.draw(Assets.get("menuBG"), 0, 0, Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
		//Doll and Description Box
		batch.draw(Assets.get("doll"), 480, 216, 256, 256);

		batch.draw(Assets.get("descriptionBox"), 21, 20, 262, 85);

		//RELEASED ITEM OPTIONS
		if (heldItem != null && Game.previousStage instanceof GameStage){//if an item is being held and the previous screen is the game stage

			//if you're holding a consumable and haven't acted, then display the consume option
			if ( heldItem instanceof Consumable && !Game.currentHero.acted){
				batch.draw(Assets.get("consumeItem"), 308, 114, 64, 64);
			}

			//If you're holding an item let's give them the OPTION to drop the item
			batch.draw(Assets.get("dropItem"), 308, 34, 64, 64);
		} else if (heldSkill != null){//If you're holding a skill let's display that we want to "unlearn" the skill
			batch.draw(Assets.get("unlearn"), 308, 34, 64, 64);
		}

		//close button
		batch.draw(Assets.get("close"), 729, 413, 64, 64);

		// Stage.draw begins the batch itself, so the batch must be ended first. Sprites drawn
		// before this sit behind the actors, and everything drawn after sits on top.
		batch.end();//end batch in order to render stuff using Stage's stuff
		super.draw();
		batch.begin();//start batch again for the rest

		renderFullScreen();
		renderText();

		batch.end();
	}

	/**
	 * This returns true if we have a drag instead of a tap. Just based on
	 * if we are still hitting the square we tapped. If the hitbox no longer
	 * encompasses the square, then we must be dragging instead of tapping.
	 * @return drag or tap
	 */
	private boolean dragDetect(){
		// Uses the live pointer position. Callers must check that tapSquare is non-null first.
		Vector2 touch = screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
		return !tapSquare.contains(touch.x, touch.y);
	}

	/**
	 * Renders all of the skills and items of the Character Sheet
	 */
	private void renderFullScreen() {

		//********HEADERS************
		//headers
		batch.draw(Assets.get("underline"), 15, 433, 256, 6);
		batch.draw(Assets.get("underline"), 15, 191, 256, 6);

		//Draw "Skills"
		for (int i = 0; i < 4; i++) {
			//Draw the background borders
			batch.draw(Assets.get("border"), 21+66*i, 120, 64, 64);

			//draw the skills, This if statement also ensures that if we are moving a skill to a different slot, the skill appears to be NOT in it's old slot (floating finger thing draws the skill instead!)
			if (Game.currentHero.skills[i] != null && (heldSkill == null || !heldSkill.equals(Game.currentHero.skills[i]))){
				//Draw the skill
				batch.draw(Assets.get(Game.currentHero.skills[i].asset), 21+66*i, 120, 64, 64);

				//Draw the border around the currently selected skill if that's what we are selecting
				if(selectedSkill != null && selectedSkill.equals(Game.currentHero.skills[i])){
					batch.draw(Assets.get("selectionBorder"), 21+66*i, 120, 64, 64);
				}
			}
		}

		//*********EQUIPMENT***********
		//Draw Equipment Headers
		batch.draw(Assets.get("underline"), 410, 433, 256, 6);

		//Draw equipment slots
		drawEquippedItem(422, 326, Game.currentHero.gun, Assets.get("emptyGun"));
		// Each slot's coordinates are repeated in touchDown and touchUp, so moving a slot means
		// changing all three places.
		drawEquippedItem(422, 254, Game.currentHero.weapon, Assets.get("emptyRightHand"));
		drawEquippedItem(502, 326, Game.currentHero.hands, Assets.get("emptyGloves"));
		drawEquippedItem(502, 254, Game.currentHero.legs, Assets.get("emptyPants"));
		drawEquippedItem(582, 362, Game.currentHero.head, Assets.get("emptyHat"));
		drawEquippedItem(582, 290, Game.currentHero.chest, Assets.get("emptyCoat"));
		drawEquippedItem(582, 218, Game.currentHero.feet, Assets.get("emptyBoots"));
		drawEquippedItem(662, 326, Game.currentHero.jewelry, Assets.get("emptyJewelry"));
		drawEquippedItem(662, 254, Game.currentHero.offHand, Assets.get("emptyLeftHand"));

		//***********ITEM ICONS**********
		batch.draw(Assets.get("bullet"), 476, 165, 64, 64);

		batch.draw(Assets.get("foodSm"), 542, 161, 64, 64);

		batch.draw(Assets.get("key"), 609, 164, 64, 64);

		batch.draw(Assets.get("goldCoin"), 673, 162, 64, 64);

		//**************B A C K P A C K**************
		//Draw "Backpack"
		batch.draw(Assets.get("underline"), 410, 167, 256, 6);
		for (int i = 0; i < 10; i++) {
			//Draw the background borders and then the items in them
			if (i < 5){
				batch.draw(Assets.get("border"), 416+66*i, 96, 64, 64);
				//Draw the item in the slot (As long as we aren't moving this item we are holding with our finger)
				if (Game.currentHero.backpack[i] != null && !Game.currentHero.backpack[i].equals(heldItem)){
					// "Superior" is tested first, so a name with both markers gets only the
					// superior frame. The frame is drawn before the icon so it sits behind it.
					if(Game.currentHero.backpack[i].name.contains("Superior")){
						batch.draw(Assets.get("superiorItem"), 416+66*i, 96, 64, 64);
					}
					else if (Game.currentHero.backpack[i].name.contains("of the")){
						batch.draw(Assets.get("rareItem"), 416+66*i, 96, 64, 64);
					}
					batch.draw(Assets.get(Game.currentHero.backpack[i].asset), 416+66*i, 96, 64, 64);
					// Armor above the hero's level gets an extra overlay. Weapons are not checked
					// here.
					if(Game.currentHero.backpack[i] instanceof Armor && ((Armor)(Game.currentHero.backpack[i])).requiredLevel > Game.currentHero.level){
						batch.draw(Assets.get("invalidItem"), 416+66*i, 96, 64, 64);
					}
					//Draw the border around the currently selected item if that's what we are selecting
					if(selectedItem != null && selectedItem.equals(Game.currentHero.backpack[i])){
						batch.draw(Assets.get("selectionBorder"), 416+66*i, 96, 64, 64);
					}
				}
			} else {
				batch.draw(Assets.get("border"), (416+66*(i-5)), 30, 64, 64);
				//Draw the item in the slot (As long as we aren't moving this item we are holding with our finger)
				if (Game.currentHero.backpack[i] != null && !Game.currentHero.backpack[i].equals(heldItem)){
					if(Game.currentHero.backpack[i].name.contains("Superior")){
						batch.draw(Assets.get("superiorItem"), 416+66*(i-5), 30, 64, 64);
					}
					else if (Game.currentHero.backpack[i].name.contains("of the")){
						batch.draw(Assets.get("rareItem"), 416+66*(i-5), 30, 64, 64);
					}
					batch.draw(Assets.get(Game.currentHero.backpack[i].asset), 416+66*(i-5), 30, 64, 64);
					if(Game.currentHero.backpack[i] instanceof Armor && ((Armor)(Game.currentHero.backpack[i])).requiredLevel > Game.currentHero.level){
						batch.draw(Assets.get("invalidItem"), 416+66*(i-5), 30, 64, 64);
					}
					//Draw the border around the currently selected item if that's what we are selecting
					if(selectedItem != null && selectedItem.equals(Game.currentHero.backpack[i])){
						batch.draw(Assets.get("selectionBorder"), 416+66*(i-5), 30, 64, 64);
					}
				}
			}
		}


		//****************************
		//**********HOLD ITEM*********
		//****************************
		//render an item on the mouse if you are dragging it around
		if (heldSkill != null) {//if skill is being held
			Vector2 touch = screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
			batch.draw(Assets.get(heldSkill.asset), touch.x-32, touch.y-32, 64, 64);//draw the held skill at the touch coordinates, subtracting 32 from each to center it on your finger
		} else if (heldItem != null) {
			Vector2 touch = screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
			batch.draw(Assets.get(heldItem.asset), touch.x-32, touch.y-32, 64, 64);//draw the held item at the touch coordinates, subtracting 32 from each to center it on your finger
		}
	}

	/**
	 * Draws an equipped item in the Character Sheet.
	 * @param x
	 * @param y
	 * @param item
	 * @param emptyAsset
	 */
	private void drawEquippedItem(int x, int y, Item item, TextureRegion emptyAsset){
		//Draw Equipment Backgrounds
		batch.draw(Assets.get("border"), x, y, 64, 64);
		//draw the item if a piece of equipment is in the slot (as long as we aren't currently moving that same item, of which a separate object handles that)
		if (item != null && !item.equals(heldItem)){
			//super and rare stuff
			if(item.name.contains("Superior")){
				batch.draw(Assets.get("superiorItem"), x, y, 64, 64);
			}
			else if (item.name.contains("of the")){
				batch.draw(Assets.get("rareItem"), x, y, 64, 64);
			}
			//now the item
			batch.draw(Assets.get(item.asset), x, y, 64, 64);
			//and the selected border
			if(selectedItem != null && selectedItem.equals(item)){
				batch.draw(Assets.get("selectionBorder"), x, y, 64, 64);
			}
		} else {
			batch.draw(emptyAsset, x, y, 64, 64);
		}
	}

	/**
	 * Handles all of the writing on the Character Sheet. EG: Stats, Item Info, and Labels.
	 */
	private void renderText() {
		//*****************WRITE TEXT******************
		batch.setShader(Shaders.getFontShader());
		// Scales are set every frame before drawing: 0.6 for headers, 0.5 for stats, 0.48 for
		// descriptions.
		BitmapFont font = Assets.getFont("distanceFont");

		font.setColor(Color.BLACK);

		//******************CHARACTER******************
		font.setScale(0.6f);
		font.draw(batch, "Character", 20, 463);
		font.draw(batch, "Skills", 20, 221);
		font.draw(batch, "Equipment", 415, 463);
		font.draw(batch, "Backpack", 415, 197);

		//Reset font scale to 0.5
		font.setScale(0.5f);

		font.draw(batch, "Level: " + Game.currentHero.level, 126, 460);
		// The XP cap shown is level times 40, so a level 3 hero shows xp/120.
		font.draw(batch, "XP: " + Game.currentHero.xp + "/" + Game.currentHero.level * 40, 202, 460);
		font.draw(batch, "Strength", 20, 430);
		font.draw(batch, String.valueOf(Game.currentHero.strength), 126, 430);
		font.draw(batch, "Health", 190, 430);
		font.draw(batch, String.valueOf(Game.currentHero.health) + "/" + String.valueOf(Game.currentHero.maxHealth), 316, 430);
		font.draw(batch, "Dexterity", 20, 410);
		font.draw(batch, String.valueOf(Game.currentHero.dexterity), 126, 410);
		font.draw(batch, "Sanity", 190, 410);
		font.draw(batch, String.valueOf(Game.currentHero.sanity) + "/" + String.valueOf(Game.currentHero.maxSanity), 316, 410);
		font.draw(batch, "Intelligence", 20, 390);
		font.draw(batch, String.valueOf(Game.currentHero.intelligence), 126, 390);
		font.draw(batch, "Attack Dmg", 190, 390);

		//Both weapons are used
		if(Game.currentHero.offHand != null && Game.currentHero.offHand instanceof Weapon) {
			// With a weapon in the off hand, the two ranges are added: 3-5 main hand and 2-4 off
			// hand display as 5-9.
			int minAttack = Game.currentHero.minAttack + Game.currentHero.minAttackOH;
			int maxAttack = Game.currentHero.maxAttack + Game.currentHero.maxAttackOH;
			font.draw(batch, minAttack + "-" + maxAttack, 316, 390);
		}
		//Only one weapon is used
		else{
			font.draw(batch, Game.currentHero.minAttack + "-" + Game.currentHero.maxAttack, 316, 390);
		}


		font.draw(batch, "Constitution", 20, 370);
		font.draw(batch, String.valueOf(Game.currentHero.constitution), 126, 370);
		font.draw(batch, "Armor", 190, 370);
		font.draw(batch, String.valueOf(Game.currentHero.armor), 316, 370);
		font.draw(batch, "Luck", 20, 350);
		font.draw(batch, String.valueOf(Game.currentHero.luck), 126, 350);

		font.draw(batch, "Avg Hits to Kill", 190, 320);
		font.draw(batch, Game.currentHero.avgKill, 316, 320);
		font.draw(batch, "Hit %", 20, 320);
		if(Game.currentHero.offHand != null && Game.currentHero.offHand instanceof Weapon) {
			font.draw(batch, Game.currentHero.hit + " / " + Game.currentHero.hitOH, 126, 320);
		}
		else{
			font.draw(batch, String.valueOf(Game.currentHero.hit), 126, 320);
		}

		font.draw(batch, "Avoid %", 20, 300);
		font.draw(batch, String.valueOf(Game.currentHero.avoid), 126, 300);
		font.draw(batch, "Avg Dmg Taken", 190, 300);
		font.draw(batch, Game.currentHero.avgDmg, 316, 300);

		font.draw(batch, "Crit %", 20, 280);
		if(Game.currentHero.offHand != null && Game.currentHero.offHand instanceof Weapon) {
			font.draw(batch, Game.currentHero.crit + " / " + Game.currentHero.critOH, 126, 280);
		}
		else{
			font.draw(batch, String.valueOf(Game.currentHero.crit), 126, 280);
		}
		font.draw(batch, "Crit Evade %", 190, 280);
		font.draw(batch, String.valueOf(Game.currentHero.critEvade), 316, 280);

		font.draw(batch, "Phys Resist %", 20, 260);
		font.draw(batch, String.valueOf(Game.currentHero.physResist), 126, 260);
		font.draw(batch, "Mind Resist %", 190, 260);
		font.draw(batch, String.valueOf(Game.currentHero.mindResist), 316, 260);

		//Item totals
		font.draw(batch, " x " + String.valueOf(Game.heroes.get(0).bullets), 518, 194);
		// Like the bullet count above, these totals come from the first entry of Game.heroes, not
		// from currentHero.
		font.draw(batch, " x " + String.valueOf(Game.heroes.get(0).provisions), 584, 194);
		font.draw(batch, " x " + String.valueOf(Game.heroes.get(0).keys), 648, 194);
		font.draw(batch, " x " + String.valueOf(Game.heroes.get(0).gold), 714, 194);


		//***************Text Description OF SKILLS/ITEMS***************
		//draw the description last so that it's over the backpack list
		if (selectedSkill != null){//Display skill description
			font.setScale(0.48f);
			Action action = selectedSkill.action;
			// The action is bound to the current hero before its description is read. A selected
			// skill takes precedence over a selected item.
			action.setActor(Game.currentHero);
			if(action instanceof TargetAction) {
				font.drawWrapped(batch, ((TargetAction) action).getDescription(), 28, 94, 312);
			}else{
				font.drawWrapped(batch, action.toString(), 28, 94, 312);
			}
		} else if (selectedItem != null){//Display selected item description
			font.setScale(0.48f);
			//If it is a skill book, let's draw the skill text
			if (selectedItem instanceof SkillBook){
				Action action = ((SkillBook)selectedItem).skill.action;
				action.setActor(Game.currentHero);
				if(action instanceof TargetAction) {
					font.drawWrapped(batch, ((TargetAction) action).getDescription(), 28, 94, 312);
				}else{
					font.drawWrapped(batch, action.toString(), 28, 94, 312);
				}
			} else {
				font.drawWrapped(batch, selectedItem.toString(), 28, 94, 312);
			}
		}

		// Restores the default shader so later drawing, including the next frame's background,
		// does not use the font shader.
		batch.setShader(null);
	}

	/**
	 * A public method that allows the game stage to display information to the user from this screen.
	 * @param gameStage
	 */
	public void setGameStage(GameStage gameStage) {
		this.gameStage = gameStage;
	}
}
