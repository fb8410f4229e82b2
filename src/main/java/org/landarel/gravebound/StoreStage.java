/*
 * Runs the vendor screen. On entry it places the hero on the store map and adds the map's actors.
 * Each frame it draws the tiles, then the actors, then three item grids (store stock,
 * sell/buyback, backpack) with text on top. A touch-down on an occupied slot selects that item and
 * records which grid it came from; a tap elsewhere walks the hero to that tile. Dragging out of
 * the tapped slot turns the selection into a held item, and touch-up drops it to buy, sell or
 * rearrange. Gold and resource counts belong to Game.heroes.get(0), while the backpack belongs to
 * Game.currentHero.
 */
package org.landarel.gravebound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.List;

import org.landarel.gravebound.actions.Move;
import org.landarel.gravebound.actions.TargetAction;
import org.landarel.gravebound.actors.Hero;
import org.landarel.gravebound.actors.Loot;
import org.landarel.gravebound.actors.Unit;
import org.landarel.gravebound.integrations.achievements.AchievementTracker;
import org.landarel.gravebound.items.Item;
import org.landarel.gravebound.items.SkillBook;
import org.landarel.gravebound.items.armors.Armor;
import org.landarel.gravebound.levels.Store;
import org.landarel.gravebound.map.GameMap;
import org.landarel.gravebound.map.Tile;
import org.landarel.gravebound.map.Transfer;

/**
 * A Scene2d Stage for managing the game's vendor interface.
 */
public class StoreStage extends Stage {

    /**
     * Static and set by enter; every render, hit test and the hero's Move action read the level,
     * tiles and transfers through it.
     */
    public static GameMap map;
    /**
     * Last route computed by touchDown; it is handed to the Move action that walks the hero.
     */
    private List<Vector2> path;
    /**
     * Bounds of the slot pressed on the last touch-down. It stays non-null until touchUp or until
     * draw sees the pointer leave it, so one press can start at most one drag.
     */
    private Rectangle tapSquare;
    /**
     * Item being dragged. Render passes hide it in its source slot and draw it under the pointer;
     * touchUp always clears it.
     */
    private Item heldItem;
    /**
     * Last tapped item. It drives the selection border and description text, and becomes heldItem
     * when a drag starts; starting a walk clears it.
     */
    private Item selectedItem;
    /**
     * While true, touchDown ignores all input; the anonymous Move action resets it when the walk
     * finishes.
     */
    private boolean heroMoving = false;
    /**
     * The three origin fields are Integer so that null can mean "not from this grid"; after any
     * item tap, exactly one of them is non-null.
     */
    private Integer inventoryOriginSlot = 0;
    private Integer soldItemsOriginSlot = 0;
    private Integer backpackOriginSlot = 0;
    /**
     * Sold/buyback slots in two rows of four: indices 0-3 are the upper row at y 186, 4-7 the
     * lower row at y 120. All are cleared when the hero leaves through a transfer.
     */
    private Item[] soldItems = new Item[8];
    /**
     * Kept so map tiles and UI can be drawn directly around the Stage's own actor pass.
     */
    private Batch batch;

    /**
     * The constructor to instantiate a new Scene2d Stage for the game's vendor interface.
     * @param viewport controls the way the origin is located and the way the window is scaled for different sized screens
     * @param batch a batch to draw/render on
     */
    public StoreStage(Viewport viewport, Batch batch) {
        super(viewport, batch);
        this.batch = batch;
    }

    /**
     * Must run before the stage is shown; the render code reads the static map this sets.
     */
    public void enter(Hero currentHero, GameMap currentMap) {
        map = currentMap;
        Engine.positionUnit(currentHero, map.getLevel(), map.getLevel().getStartingLoc());
        map.reveal((int)map.getLevel().getStartingLoc().x, (int)map.getLevel().getStartingLoc().y);
        // gameMap is indexed [y][x]; the start tile is marked BLOCKED and the tile one row above
        // it is forced OPEN, so startingLoc.y + 1 must lie inside the map.
        map.getGameMap()[(int)map.getLevel().getStartingLoc().y][(int)map.getLevel().getStartingLoc().x] = GameMap.BLOCKED;
        map.getGameMap()[(int)map.getLevel().getStartingLoc().y + 1][(int)map.getLevel().getStartingLoc().x] = GameMap.OPEN;
        // Scene2d draws children in insertion order, so enemies draw over the hero and loot draws
        // over both.
        addActor(currentHero);
        for(Unit unit : map.getLevel().getEnemies()) {
            addActor(unit);
        }

        for(Loot loot : map.getLevel().getLoots()) {
            // Entries can be null because buy nulls the loot whose last stock unit was bought.
            if(loot != null) {
                addActor(loot);
            }
        }
        currentHero.inStore = true;
    }

    @Override
    public void draw() {
        // Promotes a press into a drag: once the pointer leaves the tapped slot, the selection
        // becomes held and tapSquare is dropped so this fires once.
        if(Gdx.input.isTouched() && tapSquare != null) {
            if(dragDetect()) {
                if(selectedItem != null) {
                    heldItem = selectedItem;
                }
                tapSquare = null;
            }
        }
        // Stage.draw begins and ends the batch itself, so the map and the UI each need their own
        // begin/end pair around it; this order keeps the UI above the actors.
        batch.begin();
        renderMap();
        batch.end();

        super.draw();

        batch.begin();
        renderUI();
        batch.end();
    }

    /**
     * Converts the pointer into stage coordinates, flipping screen y, and reports whether it lies
     * outside tapSquare; callers must check that tapSquare is non-null.
     */
    private boolean dragDetect() {
        Vector2 touch = screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
        return !tapSquare.contains(touch.x, touch.y);
    }

    /**
     * Tile rows are flipped so row 0 of the grid is drawn at the top: with tileHeight 10, row 9
     * lands at yPos 0 (bottom) and row 0 at yPos 9. EMPTY cells are skipped.
     */
    private void renderMap() {
        Tile[][] gameTiles = map.getGameTiles();
        int yPos = 0;
        for(int y = map.getLevel().getTileHeight() - 1; y >= 0; y--) {
            for(int x = 0; x < map.getLevel().getTileWidth(); x++) {
                if(map.getGameMap()[y][x] != GameMap.EMPTY) {
                    batch.draw(Assets.get(gameTiles[y][x].getTexture()), x * Constants.TILE_SIZE, yPos * Constants.TILE_SIZE, Constants.TILE_SIZE, Constants.TILE_SIZE);
                }
            }
            yPos++;
        }
    }

    private void renderUI() {
        // The portrait rectangle here must match the one touchDown tests to open the character
        // screen.
        batch.draw(Assets.get(Game.currentHero.portrait), Game.camera.position.x - 400, Game.camera.position.y + 240 - 64, 64, 64);
        batch.draw(Assets.get("storeScreen"), 4, 2, 299, 410);
        batch.draw(Assets.get("underline"), 15, 367, 256, 6);
        for(int i = 0; i < 4; i++) {
            // Slot columns are 64 wide with a 2 px gap, so x = i*66 + 21; slot 3 sits at x 219.
            batch.draw(Assets.get("border"), (i * 66) + 21, 296, 64, 64);
            // A stock slot stays visible while its item is held only if more than one unit
            // remains, since dragging takes a single unit.
            if(getInventory()[i] != null && (!getInventory()[i].equals(heldItem) || getItemCounts()[i] > 1)) {
                // Frame is chosen by name; a name containing both markers gets the "Superior"
                // frame because that test comes first.
                if(getInventory()[i].name.contains("Superior")) {
                    batch.draw(Assets.get("superiorItem"), (i * 66) + 21, 296, 64, 64);
                }
                else if(getInventory()[i].name.contains("of the")) {
                    batch.draw(Assets.get("rareItem"), (i * 66) + 21, 296, 64, 64);
                }
                batch.draw(Assets.get(getInventory()[i].asset), (i * 66) + 21, 296, 64, 64);
                // Armor the current hero is too low-level to wear gets an overlay.
                if (getInventory()[i] instanceof Armor && ((Armor) getInventory()[i]).requiredLevel > Game.currentHero.level){
                    batch.draw(Assets.get("invalidItem"), (i * 66) + 21, 296, 64, 64);
                }
                // Count goes near the slot's top-right corner and the coin row just below the
                // slot.
                drawCount(i, (i * 66) + 63, 354);
                drawValue(getInventory()[i].value, (i * 66) + 40, 291);
                if(selectedItem != null && selectedItem.equals(getInventory()[i])){
                    batch.draw(Assets.get("selectionBorder"), (i * 66) + 21, 296, 64, 64);
                }
            }
        }

        batch.draw(Assets.get("underline"), 15, 257, 256, 6);
        for(int i = 0; i < 8; i++){
            if(i < 4){
                batch.draw(Assets.get("border"), (i * 66) + 21, 186, 64, 64);
                if(soldItems[i] != null && !soldItems[i].equals(heldItem)){
                    if(soldItems[i].name.contains("Superior")){
                        batch.draw(Assets.get("superiorItem"), (i * 66) + 21, 186, 64, 64);
                    }
                    else if(soldItems[i].name.contains("of the")){
                        batch.draw(Assets.get("rareItem"), (i * 66) + 21, 186, 64, 64);
                    }
                    batch.draw(Assets.get(soldItems[i].asset), (i * 66) + 21, 186, 64, 64);
                    if (soldItems[i] instanceof Armor && ((Armor) soldItems[i]).requiredLevel > Game.currentHero.level){
                        batch.draw(Assets.get("invalidItem"), (i * 66) + 21, 186, 64, 64);
                    }
                    drawValue(soldItems[i].value, (i * 66) + 40, 181);
                    if(selectedItem != null && selectedItem.equals(soldItems[i])){
                        batch.draw(Assets.get("selectionBorder"), (i * 66) + 21, 186, 64, 64);
                    }
                }
            }
            else {
                // Indices 4-7 reuse the same four columns one row lower.
                batch.draw(Assets.get("border"), ((i - 4) * 66) + 21, 120, 64, 64);
                if(soldItems[i] != null && !soldItems[i].equals(heldItem)){
                    if(soldItems[i].name.contains("Superior")){
                        batch.draw(Assets.get("superiorItem"), ((i - 4) * 66) + 21, 120, 64, 64);
                    }
                    else if(soldItems[i].name.contains("of the")){
                        batch.draw(Assets.get("rareItem"), ((i - 4) * 66) + 21, 120, 64, 64);
                    }
                    batch.draw(Assets.get(soldItems[i].asset), ((i - 4) * 66) + 21, 120, 64, 64);
                    if (soldItems[i] instanceof Armor && ((Armor) soldItems[i]).requiredLevel > Game.currentHero.level){
                        batch.draw(Assets.get("invalidItem"), ((i - 4) * 66) + 21, 120, 64, 64);
                    }
                    drawValue(soldItems[i].value, ((i - 4) * 66) + 40, 115);
                    if(selectedItem != null && selectedItem.equals(soldItems[i])){
                        batch.draw(Assets.get("selectionBorder"), ((i - 4) * 66) + 21, 120, 64, 64);
                    }
                }
            }
        }
        batch.draw(Assets.get("descriptionBox"), 21, 20, 262, 85);

        // Backpack panel, with icons for the four resources whose counts renderText writes beside
        // them.
        batch.draw(Assets.get("backpackScreen"), 443, 2, 355, 200);
        batch.draw(Assets.get("bullet"), 516, 155, 64, 64);
        batch.draw(Assets.get("foodSm"), 582, 151, 64, 64);
        batch.draw(Assets.get("key"), 649, 154, 64, 64);
        batch.draw(Assets.get("goldCoin"), 713, 152, 64, 64);

        batch.draw(Assets.get("underline"), 450, 157, 256, 6);
        // Ten backpack slots in rows of five from x 456; slot 7 is at (7-5)*66+456 = 588 in the
        // lower row at y 20.
        for(int i = 0; i < 10; i++){
            if(i < 5){
                batch.draw(Assets.get("border"), (i * 66) + 456, 86, 64, 64);
                if(Game.currentHero.backpack[i] != null && !Game.currentHero.backpack[i].equals(heldItem)){
                    if(Game.currentHero.backpack[i].name.contains("Superior")){
                        batch.draw(Assets.get("superiorItem"), (i * 66) + 456, 86, 64, 64);
                    }
                    else if(Game.currentHero.backpack[i].name.contains("of the")){
                        batch.draw(Assets.get("rareItem"), (i * 66) + 456, 86, 64, 64);
                    }
                    batch.draw(Assets.get(Game.currentHero.backpack[i].asset), (i * 66) + 456, 86, 64, 64);
                    if (Game.currentHero.backpack[i] instanceof Armor && ((Armor) Game.currentHero.backpack[i]).requiredLevel > Game.currentHero.level){
                        batch.draw(Assets.get("invalidItem"), (i * 66) + 456, 86, 64, 64);
                    }
                    drawValue(Game.currentHero.backpack[i].value, (i * 66) + 475, 81);
                    if(selectedItem != null && selectedItem.equals(Game.currentHero.backpack[i])){
                        batch.draw(Assets.get("selectionBorder"), (i * 66) + 456, 86, 64, 64);
                    }
                }
            }
            else {
                batch.draw(Assets.get("border"), ((i - 5) * 66) + 456, 20, 64, 64);
                if(Game.currentHero.backpack[i] != null && !Game.currentHero.backpack[i].equals(heldItem)){
                    if(Game.currentHero.backpack[i].name.contains("Superior")){
                        batch.draw(Assets.get("superiorItem"), ((i - 5) * 66) + 456, 20, 64, 64);
                    }
                    else if(Game.currentHero.backpack[i].name.contains("of the")){
                        batch.draw(Assets.get("rareItem"), ((i - 5) * 66) + 456, 20, 64, 64);
                    }
                    batch.draw(Assets.get(Game.currentHero.backpack[i].asset), ((i - 5) * 66) + 456, 20, 64, 64);
                    if (Game.currentHero.backpack[i] instanceof Armor && ((Armor) Game.currentHero.backpack[i]).requiredLevel > Game.currentHero.level){
                        batch.draw(Assets.get("invalidItem"), ((i - 5) * 66) + 456, 20, 64, 64);
                    }
                    drawValue(Game.currentHero.backpack[i].value, ((i - 5) * 66) + 475, 15);
                    if(selectedItem != null && selectedItem.equals(Game.currentHero.backpack[i])){
                        batch.draw(Assets.get("selectionBorder"), ((i - 5) * 66) + 456, 20, 64, 64);
                    }
                }
            }
        }
        if(heldItem != null) {
            Vector2 touch = screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
            // The 64 px icon is offset by 32 so that it is centred on the pointer.
            batch.draw(Assets.get(heldItem.asset), touch.x - 32, touch.y - 32, 64, 64);
        }

        // Text is drawn last so labels and descriptions sit above every icon.
        renderText();
    }

    private void renderText() {
        // The distance-field font needs its shader; it is reset to null at the end so later batch
        // draws use the default shader.
        batch.setShader(Shaders.getFontShader());
        BitmapFont font = Assets.getFont("distanceFont");
        font.setColor(Color.BLACK);
        font.setScale(0.6f);
        font.draw(batch, "Buy", 20, 397);
        font.draw(batch, "Sell/Buyback", 20, 287);
        font.draw(batch, "Backpack", 455, 187);

        font.setScale(0.5f);
        // Resource counts come from the first hero in Game.heroes, not from currentHero.
        font.draw(batch, " x " + Game.heroes.get(0).bullets, 558, 184);
        font.draw(batch, " x " + Game.heroes.get(0).provisions, 624, 184);
        font.draw(batch, " x " + Game.heroes.get(0).keys, 688, 184);
        font.draw(batch, " x " + Game.heroes.get(0).gold, 756, 184);
        if(selectedItem != null) {
            font.setScale(0.48f);
            if(selectedItem instanceof SkillBook) {
                // The action is bound to the current hero before its description or toString is
                // read.
                Action action = ((SkillBook) selectedItem).skill.action;
                action.setActor(Game.currentHero);
                if(action instanceof TargetAction) {
                    // Wrapped to 312 px, starting inside the description box.
                    font.drawWrapped(batch, ((TargetAction) action).getDescription(), 28, 94, 312);
                }
                else {
                    font.drawWrapped(batch, action.toString(), 28, 94, 312);
                }
            }
            else {
                font.drawWrapped(batch, selectedItem.toString(), 28, 94, 312);
            }
        }
        batch.setShader(null);
    }

    /**
     * Draws "xN" for a stock slot, with N reduced by one while that slot's item is being held.
     * Count 3 while holding shows "x2"; count 2 while holding shows nothing, because only values
     * above 1 are drawn.
     */
    private void drawCount(int itemSlot, int x, int y) {
        batch.setShader(Shaders.getFontShader());
        BitmapFont font = Assets.getFont("distanceFont");
        font.setColor(Color.BLACK);
        font.setScale(0.5f);

        int value = getItemCounts()[itemSlot];
        if(heldItem != null && heldItem.equals(getInventory()[itemSlot])){
            value -= 1;
        }
        if(value > 1) {
            font.draw(batch,  "x" + value, x, y + 2);
        }
        batch.setShader(null);
    }

    /**
     * One small coin per unit of value, each 5 px left of the last: value 3 at x 40 draws at 40,
     * 35 and 30. Zero or negative values draw nothing.
     */
    private void drawValue(int value, int x, int y){
        for(int i = 0; i < value; i++){
            batch.draw(Assets.get("goldCoinSm"), x - (i * 5), y);
        }
    }

    /**
     * Does not call super, so stage actors get no touch events from here, and it always returns
     * false.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if(!heroMoving) {
            Vector2 touch = screenToStageCoordinates(new Vector2(x, y));

            // Grids are tested in a fixed order (store, then sold, then backpack); only occupied
            // slots count, and the first hit records its origin and ends the handler.
            for(int i = 0; i < 4; i++){
                Rectangle slot = new Rectangle(i * 66 + 21, 296, 64, 64);
                if(getInventory()[i] != null && slot.contains(touch.x, touch.y)){
                    selectedItem = getInventory()[i];
                    inventoryOriginSlot = i;
                    soldItemsOriginSlot = null;
                    backpackOriginSlot = null;
                    tapSquare = slot;
                    return false;
                }
            }
            for(int i = 0; i < 8; i++){
                Rectangle slot;
                if(i < 4){
                    slot = new Rectangle(i * 66 + 21, 186, 64, 64);
                }
                else{
                    slot = new Rectangle((i - 4) * 66 + 21, 120, 64, 64);
                }
                if(soldItems[i] != null && slot.contains(touch.x, touch.y)){
                    selectedItem = soldItems[i];
                    inventoryOriginSlot = null;
                    soldItemsOriginSlot = i;
                    backpackOriginSlot = null;
                    tapSquare = slot;
                    return false;
                }
            }
            for(int i = 0; i < 10; i++){
                Rectangle slot;
                if(i < 5){
                    slot = new Rectangle(i * 66 + 456, 86, 64, 64);
                }
                else{
                    slot = new Rectangle((i - 5) * 66 + 456, 20, 64, 64);
                }
                if(Game.currentHero.backpack[i] != null && slot.contains(touch.x, touch.y)){
                    selectedItem = Game.currentHero.backpack[i];
                    inventoryOriginSlot = null;
                    soldItemsOriginSlot = null;
                    backpackOriginSlot = i;
                    tapSquare = slot;
                    return false;
                }
            }

            // Taps outside the item slots only act when nothing is held: either open the character
            // screen or walk.
            if(heldItem == null) {
                Rectangle characterScreenRect = new Rectangle(Game.camera.position.x - 400, Game.camera.position.y + 240 - 64, 64, 64);
                if(characterScreenRect.contains(touch.x, touch.y)) {
                    Game.switchStage(Game.CHARACTER_SCREEN_STAGE);
                }
                else {
                    // Find path to the tapped tile
                    Vector2 tileLoc = Engine.convertVectorToTile(touch, map.getLevel().getTileHeight(), false);
                    // The hero's position and the touch are converted with different final flags;
                    // an empty result means there is no route and nothing happens.
                    path = Engine.findPath(map, Engine.convertVectorToTile(new Vector2(Game.currentHero.getX(), Game.currentHero.getY()), map.getLevel().getTileHeight(), true), tileLoc, false, true);
                    if(!path.isEmpty()) {
                        selectedItem = null;
                        heroMoving = true;
                        // Overrides act so that completion clears heroMoving and returns true,
                        // which ends the action. It then checks whether the hero stopped on a
                        // transfer's source tile.
                        Action move = new Move(map, Game.currentHero, path, false) {
                            @Override
                            public boolean act(float delta) {
                                boolean result = false;
                                doAct(delta);
                                if (isDone()) {
                                    heroMoving = false;
                                    result = true;

                                    // If hero stopped on a transfer, leave the store through it
                                    for(Transfer t : map.getLevel().getTransfers()) {
                                        if(Engine.compareCoordsToTileLocation(new Vector2(Game.currentHero.getX(), Game.currentHero.getY()), new Vector2(t.getFrom().x, t.getFrom().y), map.getLevel().getTileHeight())) {
                                            // Leaving removes this stage's actors and discards all
                                            // buyback items before moving the hero to the target
                                            // level.
                                            clearActors();
                                            for(int i=0; i<8; i++){
                                                soldItems[i] = null;
                                            }
                                            Game.currentHero.inStore = false;
                                            Game.transfer(Game.currentHero, t.getLevel(), t.getTo());
                                        }
                                    }
                                }
                                return result;
                            }
                        };
                        Game.currentHero.addAction(move);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Detaches the hero, enemies and loot from the root; it is called before transferring out.
     */
    public void clearActors() {
        this.getRoot().removeActor(Game.currentHero);
        for (Unit unit : map.getLevel().getEnemies()) {
            this.getRoot().removeActor(unit);
        }

        for (Loot loot : map.getLevel().getLoots()) {
            this.getRoot().removeActor(loot);
        }
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Clearing the tap square here means a press released inside its slot stays a plain
        // selection.
        tapSquare = null;

        if(heldItem != null) {
            Vector2 touch = screenToStageCoordinates(new Vector2(x, y));
            if(heldItem != null) {
                // heldItem is cleared before any drop test, so a release outside every valid slot
                // cancels the drag and the item shows in its source slot again.
                Item item = heldItem;
                heldItem = null;
                for(int i = 0; i < 8; i++){
                    Rectangle drop;
                    if(i < 4){
                        drop = new Rectangle(i * 66 + 21, 186, 64, 64);
                    }
                    else{
                        drop = new Rectangle((i - 4) * 66 + 21, 120, 64, 64);
                    }

                    // On a sold slot: from the sold grid it rearranges, from the backpack it
                    // sells, and from the store stock it does nothing.
                    if(drop.contains(touch.x, touch.y)){
                        if(soldItemsOriginSlot != null) {
                            swap(item, i);
                        }
                        if(backpackOriginSlot != null){
                            sell(item, i);
                        }
                        return false;
                    }
                }
                for(int i = 0; i < 10; i++){
                    Rectangle drop;
                    if(i < 5){
                        drop = new Rectangle(i * 66 + 456, 86, 64, 64);
                    }
                    else{
                        drop = new Rectangle((i - 5) * 66 + 456, 20, 64, 64);
                    }

                    // On a backpack slot: from the store or buyback grid it buys, and from the
                    // backpack it moves the item between backpack slots.
                    if(drop.contains(touch.x, touch.y)){
                        if(inventoryOriginSlot != null || soldItemsOriginSlot != null){
                            buy(item, i);
                        }
                        if(backpackOriginSlot != null){
                            Game.currentHero.swap(item, backpackOriginSlot, i);
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing unless the first hero's gold covers item.value. For example, 10 gold buying a
     * value-4 item leaves 6.
     */
    private void buy(Item item, int backpackSlot){
        if(Game.heroes.get(0).gold >= item.value){
            if(inventoryOriginSlot != null) {
                // On the last unit the stock slot is emptied and the loot at the same index is
                // nulled and removed, so the loot list must share indices with the inventory.
                if (getItemCounts()[inventoryOriginSlot] == 1) {
                    getInventory()[inventoryOriginSlot] = null;
                    getItemCounts()[inventoryOriginSlot] = 0;

                    Loot loot = map.getLevel().getLoots().get(inventoryOriginSlot);
                    map.getLevel().getLoots().set(inventoryOriginSlot, null);
                    this.getRoot().removeActor(loot);
                }
                else {
                    getItemCounts()[inventoryOriginSlot] -= 1;
                }
            }
            else if(soldItemsOriginSlot != null) {
                // Buying back only frees the sold slot; the price charged is the same value
                // credited on sale.
                soldItems[soldItemsOriginSlot] = null;
            }

            // Swap purchased item to backpack & debit gold
            Game.currentHero.swap(item, null, backpackSlot);
            Game.heroes.get(0).gold -= item.value;
            // The store's inventory array is passed after it has been updated.
            AchievementTracker.trackStorePurchase(getInventory());
        }
    }

    /**
     * Refused entirely when all eight sold slots are full. Otherwise the item goes into the target
     * slot, or into the first empty slot if the target is taken, and the full value is credited.
     * For example, dropping on occupied slot 2 with slots 0-1 full and slot 3 empty places it in
     * slot 3.
     */
    private void sell(Item item, int sellSlot){
        if(!isStoreFull()) {
            Game.currentHero.delete(item);

            if(soldItems[sellSlot] != null){
                for(int i = 0; i < 8; i++){
                    if(soldItems[i] == null){
                        soldItems[i] = item;
                        break;
                    }
                }
            }
            else{
                soldItems[sellSlot] = item;
            }
            Game.heroes.get(0).gold += item.value;
        }
    }

    /**
     * True only when none of the eight sold slots is empty.
     */
    private boolean isStoreFull() {
        for(int i=0; i<8; i++) {
            if(soldItems[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rearranges items inside the sold grid. Dropping item A from slot 1 onto slot 5 holding B
     * leaves A in 5 and B in 1. Dropping onto an empty slot moves the item and empties its origin,
     * and dropping onto its own slot leaves the grid unchanged.
     */
    private void swap(Item item, int sellSlot){
        Item oldItem = null;

        if(soldItems[sellSlot] != null) {
            oldItem = soldItems[sellSlot];
        }

        soldItems[sellSlot] = item;

        if(oldItem != null && soldItemsOriginSlot != null){ // - Swapped 2 items
            soldItems[soldItemsOriginSlot] = oldItem;
        }
        else if(oldItem != null){ // - No origin slot: also place item at the next free sold slot
            for(int i = 0; i < 8; i++){
                if(soldItems[i] == null) {
                    soldItems[i] = item;
                    return;
                }
            }
        }
        else if(soldItemsOriginSlot != null){ // - Move item from its sold slot to an empty sold slot
            soldItems[soldItemsOriginSlot] = null;
        }
    }

    /**
     * Casts the current level to Store, so the map's level must be a Store.
     */
    private Item[] getInventory() {
        return ((Store) map.getLevel()).getInventory();
    }

    /**
     * Parallel to getInventory: index i holds how many units of inventory item i remain.
     */
    private Integer[] getItemCounts() {
        return ((Store) map.getLevel()).getItemCounts();
    }
}
