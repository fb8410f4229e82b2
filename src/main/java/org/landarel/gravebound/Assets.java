/*
 * Loads every image sheet and bitmap font once, cuts the sheets into named rectangles, and hands
 * them out afterwards by string key. load creates each sheet through loadTexture, then fills two
 * static maps, one of TextureRegion and one of BitmapFont, which get and getFont read from
 * anywhere in the program. The maps start empty, so load must run before any lookup. Because it
 * creates textures, it must also run where libGDX has a live OpenGL context. Many keys are
 * horizontal mirrors of the same sheet cell, so one texture serves both facings of a sprite.
 */
package org.landarel.gravebound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the class works as one global registry with no per-instance state.
 */
public class Assets {

    /**
     * Maps a name to a rectangle of one of the loaded sheets. Keys are case-sensitive plain
     * strings, and a bracketed suffix is part of the key, so "healthBar[3]" must be spelled
     * exactly that way. A later put with an existing key replaces the earlier region.
     */
    private static Map<String, TextureRegion> assets = new HashMap<>();
    /**
     * Holds the two fonts built near the end of load, keyed by the same names as their .fnt files.
     */
    private static Map<String, BitmapFont> fonts = new HashMap<>();

    /**
     * Regions are given as x, y, width, height in pixels, with y counted down from the top of the
     * image. Most cells sit on a 64-pixel grid, so column = x / 64 and row = y / 64; for example
     * (448, 128) is column 7, row 2. Each call creates fresh Texture objects and overwrites every
     * key in both maps. If any sheet fails to load, the maps are left holding only the entries put
     * before it.
     */
    public static void load(){
        // Title screen
        Texture titleScreenTex = loadTexture("titlescreen.png", true);

        // Takes an 800 by 480 rectangle from the origin, so titlescreen.png must be at least that
        // large.
        assets.put("titleScreen", new TextureRegion(titleScreenTex, 0,0,800,480));

        // Overlays
        Texture overlaysTex = loadTexture("overlays.png", true);

        // The first eight overlay cells fill row 0, with x stepping by 64 from 0 to 448. The
        // ninth, caveRock, wraps to the start of row 1 at y = 64.
        assets.put("trees", new TextureRegion(overlaysTex, 0,0, 64,64));
        assets.put("treehouse", new TextureRegion(overlaysTex, 64,0,64,64));
        assets.put("bridgeHorizontal", new TextureRegion(overlaysTex, 128,0,64,64));
        assets.put("bridgeVertical", new TextureRegion(overlaysTex, 192,0,64,64));
        assets.put("crypt", new TextureRegion(overlaysTex, 256,0,64,64));
        assets.put("cave", new TextureRegion(overlaysTex, 320,0,64,64));
        assets.put("riverSourceCave", new TextureRegion(overlaysTex, 384,0,64,64));

        assets.put("cryptStairsUp", new TextureRegion(overlaysTex, 448,0,64,64));
        assets.put("caveRock", new TextureRegion(overlaysTex, 0,64,64,64));

        // Field
        Texture fieldTex = loadTexture("field.png", false);

        // "empty" comes from row 2 (y = 128), not from the origin cell, which holds grass.
        assets.put("empty", new TextureRegion(fieldTex, 0,128,64,64));
        assets.put("grass", new TextureRegion(fieldTex, 0,0,64,64));
        assets.put("riverBeginVertical", new TextureRegion(fieldTex, 128,0,64,64));
        assets.put("riverBendSW", new TextureRegion(fieldTex, 128,64,64,64));
        assets.put("riverHorizontal", new TextureRegion(fieldTex, 192,64,64,64));
        assets.put("riverBendNE", new TextureRegion(fieldTex, 256,64,64,64));
        assets.put("riverVertical", new TextureRegion(fieldTex, 256,128,64,64));
        assets.put("riverEndVertical", new TextureRegion(fieldTex, 256,192,64,64));
        assets.put("treehouseTopLeftWall", new TextureRegion(fieldTex, 320,64,64,64));
        assets.put("treehouseTopWall", new TextureRegion(fieldTex, 384,64,64,64));
        assets.put("treehouseTopRightWall", new TextureRegion(fieldTex, 448,64,64,64));
        assets.put("treehouseLeftWall", new TextureRegion(fieldTex, 320,128,64,64));
        assets.put("treehouseFloor", new TextureRegion(fieldTex, 384,128,64,64));
        assets.put("treehouseRightWall", new TextureRegion(fieldTex, 448,128,64,64));
        assets.put("treehouseBottomWall", new TextureRegion(fieldTex, 384,192,64,64));

        // Dungeon
        Texture dungeonTex = loadTexture("dungeon.png", false);

        // The dungeon sheet is loaded without linear filtering, like the field sheet, so these
        // tiles keep the texture's default nearest-neighbour sampling.
        assets.put("cryptWallDouble", new TextureRegion(dungeonTex, 0,0,64,64));
        assets.put("cryptWallSingle", new TextureRegion(dungeonTex, 64,0,64,64));
        assets.put("cryptFloor", new TextureRegion(dungeonTex, 128,0,64,64));
        // cryptFloorShadow is at x = 256, so column 3 (x = 192) on this row has no key.
        assets.put("cryptFloorShadow", new TextureRegion(dungeonTex, 256,0,64,64));

        assets.put("caveFloor", new TextureRegion(dungeonTex, 320,0,64,64));
        assets.put("caveWall", new TextureRegion(dungeonTex, 384,0,64,64));

        // A mirrored entry needs its own TextureRegion object over the same cell. flip changes
        // that region's texture coordinates, so flipping one shared region would mirror both keys.
        // In this pair the plain key holds the sheet's orientation and "Right" holds the mirror.
        assets.put("cave0", new TextureRegion(dungeonTex, 0,64,64,64));
        TextureRegion cave0Right = new TextureRegion(dungeonTex, 0,64,64,64);
        cave0Right.flip(true, false);
        assets.put("cave0Right", cave0Right);

        assets.put("cave1", new TextureRegion(dungeonTex, 64,64,64,64));

        // This pair is the other way round from cave0: the unsuffixed key gets the mirrored copy
        // and "cave2Right" gets the cell as drawn. Which key is flipped is decided line by line
        // here, not by the suffix.
        TextureRegion cave2 = new TextureRegion(dungeonTex, 128, 64, 64, 64);
        cave2.flip(true, false);
        assets.put("cave2", cave2);
        assets.put("cave2Right", new TextureRegion(dungeonTex, 128, 64, 64, 64));

        // Same arrangement as cave2: the mirror goes under cave2Bottom, and the unflipped cell
        // (448, 256) goes under cave2BottomRight.
        TextureRegion cave2Bottom = new TextureRegion(dungeonTex, 448, 256, 64, 64);
        cave2Bottom.flip(true, false);
        assets.put("cave2Bottom", cave2Bottom);
        assets.put("cave2BottomRight", new TextureRegion(dungeonTex, 448, 256, 64, 64));

        assets.put("cave3", new TextureRegion(dungeonTex, 0,128,64,64));

        TextureRegion cave3Right = new TextureRegion(dungeonTex, 0,128,64,64);
        cave3Right.flip(true, false);
        assets.put("cave3Right", cave3Right);

        assets.put("cave4", new TextureRegion(dungeonTex, 64,128,64,64));

        TextureRegion cave5 = new TextureRegion(dungeonTex, 128, 128, 64, 64);
        cave5.flip(true, false);
        assets.put("cave5", cave5);
        assets.put("cave5Right", new TextureRegion(dungeonTex, 128, 128, 64, 64));

        assets.put("cave6", new TextureRegion(dungeonTex, 0,192,64,64));
        TextureRegion cave6Right = new TextureRegion(dungeonTex, 0,192,64,64);
        cave6Right.flip(true, false);
        assets.put("cave6Right", cave6Right);

        assets.put("cave7", new TextureRegion(dungeonTex, 64, 192, 64, 64));

        assets.put("cave8", new TextureRegion(dungeonTex, 128, 192, 64, 64));
        TextureRegion cave8Right = new TextureRegion(dungeonTex, 128, 192, 64, 64);
        cave8Right.flip(true, false);
        assets.put("cave8Right", cave8Right);
        // cave8Middle has a cell of its own at (64, 320) and no mirrored partner.
        assets.put("cave8Middle", new TextureRegion(dungeonTex, 64, 320, 64, 64));

        // cave9 to cave17 come from columns 3 to 5 (x = 192 to 320) of rows 1 to 3. cave5, cave11,
        // cave14 and cave17 again put the mirror under the plain key.
        assets.put("cave9", new TextureRegion(dungeonTex, 192, 64, 64, 64));

        TextureRegion cave9Right = new TextureRegion(dungeonTex, 192, 64, 64, 64);
        cave9Right.flip(true, false);
        assets.put("cave9Right", cave9Right);

        assets.put("cave10", new TextureRegion(dungeonTex, 256, 64, 64, 64));

        TextureRegion cave11 = new TextureRegion(dungeonTex, 320, 64, 64, 64);
        cave11.flip(true, false);
        assets.put("cave11", cave11);
        assets.put("cave11Right", new TextureRegion(dungeonTex, 320, 64, 64, 64));

        assets.put("cave12", new TextureRegion(dungeonTex, 192, 128, 64, 64));

        TextureRegion cave12Right = new TextureRegion(dungeonTex, 192, 128, 64, 64);
        cave12Right.flip(true, false);
        assets.put("cave12Right", cave12Right);

        // No cave13 key is created, so get("cave13") returns null.
        TextureRegion cave14 = new TextureRegion(dungeonTex, 320, 128, 64, 64);
        cave14.flip(true, false);
        assets.put("cave14", cave14);
        assets.put("cave14Right", new TextureRegion(dungeonTex, 320, 128, 64, 64));

        assets.put("cave15", new TextureRegion(dungeonTex, 192, 192, 64, 64));
        TextureRegion cave15Right = new TextureRegion(dungeonTex, 192, 192, 64, 64);
        cave15Right.flip(true, false);
        assets.put("cave15Right", cave15Right);

        assets.put("cave16", new TextureRegion(dungeonTex, 256, 192, 64, 64));

        TextureRegion cave17 = new TextureRegion(dungeonTex, 320,192, 64, 64);
        cave17.flip(true, false);
        assets.put("cave17", cave17);
        assets.put("cave17Right", new TextureRegion(dungeonTex, 320, 192, 64, 64));

        // Two source cells give four keys. caveCorner0 and caveCorner2 are the cells as drawn, and
        // caveCorner1 and caveCorner3 are their mirrors.
        assets.put("caveCorner0", new TextureRegion(dungeonTex, 384, 64,64,64));
        TextureRegion caveCorner1 = new TextureRegion(dungeonTex, 384, 64,64,64);
        caveCorner1.flip(true, false);
        assets.put("caveCorner1", caveCorner1);
        assets.put("caveCorner2", new TextureRegion(dungeonTex, 448, 64,64,64));
        TextureRegion caveCorner3 = new TextureRegion(dungeonTex, 448, 64,64,64);
        caveCorner3.flip(true, false);
        assets.put("caveCorner3", caveCorner3);

        assets.put("caveCorner4", new TextureRegion(dungeonTex, 384, 128,64,64));
        TextureRegion caveCorner4Right = new TextureRegion(dungeonTex, 384, 128,64,64);
        caveCorner4Right.flip(true, false);
        assets.put("caveCorner4Right", caveCorner4Right);
        assets.put("caveCorner5", new TextureRegion(dungeonTex, 448, 128,64,64));
        TextureRegion caveCorner5Right = new TextureRegion(dungeonTex, 448, 128,64,64);
        caveCorner5Right.flip(true, false);
        assets.put("caveCorner5Right", caveCorner5Right);

        assets.put("cave0Corner", new TextureRegion(dungeonTex, 0, 256, 64, 64));
        TextureRegion cave0CornerRight = new TextureRegion(dungeonTex, 0, 256, 64, 64);
        cave0CornerRight.flip(true, false);
        assets.put("cave0CornerRight", cave0CornerRight);

        // Unlike the neighbouring pairs, cave1Corner and cave1CornerRight come from two different
        // cells (x = 384 and x = 448), not from flipping one.
        assets.put("cave1Corner", new TextureRegion(dungeonTex, 384, 192, 64, 64));
        assets.put("cave1CornerRight", new TextureRegion(dungeonTex, 448, 192, 64, 64));

        assets.put("cave2Corner", new TextureRegion(dungeonTex, 64, 256, 64, 64));
        TextureRegion cave2CornerRight = new TextureRegion(dungeonTex, 64, 256, 64, 64);
        cave2CornerRight.flip(true, false);
        assets.put("cave2CornerRight", cave2CornerRight);

        assets.put("cave9Corner", new TextureRegion(dungeonTex, 128, 256, 64, 64));
        TextureRegion cave9CornerRight = new TextureRegion(dungeonTex, 128, 256, 64, 64);
        cave9CornerRight.flip(true, false);
        assets.put("cave9CornerRight", cave9CornerRight);

        assets.put("cave10Corner", new TextureRegion(dungeonTex, 256, 128, 64, 64));
        TextureRegion cave10CornerRight = new TextureRegion(dungeonTex, 256, 128, 64, 64);
        cave10CornerRight.flip(true, false);
        assets.put("cave10CornerRight", cave10CornerRight);

        assets.put("cave12CornerBottom", new TextureRegion(dungeonTex, 192, 256, 64, 64));
        TextureRegion cave12CornerBottomRight = new TextureRegion(dungeonTex, 192, 256, 64, 64);
        cave12CornerBottomRight.flip(true, false);
        assets.put("cave12CornerBottomRight", cave12CornerBottomRight);

        assets.put("cave12CornerTop", new TextureRegion(dungeonTex, 0, 320, 64, 64));
        TextureRegion cave12CornerTopRight = new TextureRegion(dungeonTex, 0, 320, 64, 64);
        cave12CornerTopRight.flip(true, false);
        assets.put("cave12CornerTopRight", cave12CornerTopRight);

        assets.put("cave14Corner", new TextureRegion(dungeonTex, 256, 256, 64, 64));
        TextureRegion cave14CornerRight = new TextureRegion(dungeonTex, 256, 256, 64, 64);
        cave14CornerRight.flip(true, false);
        assets.put("cave14CornerRight", cave14CornerRight);

        // The mirror is stored as cave14Bottom and the plain cell as cave14RightBottom. This word
        // order differs from cave14CornerRight and cave14CornerTopRight, so lookups must use these
        // exact keys.
        TextureRegion cave14Bottom = new TextureRegion(dungeonTex, 320, 256, 64, 64);
        cave14Bottom.flip(true, false);
        assets.put("cave14Bottom", cave14Bottom);
        assets.put("cave14RightBottom", new TextureRegion(dungeonTex, 320, 256, 64, 64));

        assets.put("cave14CornerTop", new TextureRegion(dungeonTex, 384, 256, 64, 64));
        TextureRegion cave14CornerTopRight = new TextureRegion(dungeonTex, 384, 256, 64, 64);
        cave14CornerTopRight.flip(true, false);
        assets.put("cave14CornerTopRight", cave14CornerTopRight);

        // Characters
        Texture charactersTex = loadTexture("characters.png", true);

        // The character sheet is two rows of 64-pixel cells. A creature that needs both facings
        // gets a plain key and a "Left" key holding the mirror of the same cell.
        assets.put("hero", new TextureRegion(charactersTex, 0,0,64,64));
        assets.put("bandit", new TextureRegion(charactersTex, 64,0,64,64));
        assets.put("wolf", new TextureRegion(charactersTex, 128,0,64,64));

        // Built as a separate region so that flipping it leaves the "wolf" entry unchanged.
        TextureRegion wolfLeft = new TextureRegion(charactersTex, 128,0,64,64);
        wolfLeft.flip(true, false);
        assets.put("wolfLeft", wolfLeft);

        assets.put("bear", new TextureRegion(charactersTex, 192,0,64,64));

        TextureRegion bearLeft = new TextureRegion(charactersTex, 192,0,64,64);
        bearLeft.flip(true, false);
        assets.put("bearLeft", bearLeft);

        // The three bandit leader keys are different drawings in separate cells at x = 256, 320
        // and 384, not mirrors.
        assets.put("banditLeader2H", new TextureRegion(charactersTex, 256,0,64,64));
        assets.put("banditLeaderDW", new TextureRegion(charactersTex, 320,0,64,64));
        assets.put("banditLeaderShield", new TextureRegion(charactersTex, 384,0,64,64));

        assets.put("shopkeep", new TextureRegion(charactersTex, 448, 0, 64, 64));

        assets.put("zombie", new TextureRegion(charactersTex, 0,64,64,64));
        assets.put("cryptWorm", new TextureRegion(charactersTex, 64,64,64,64));

        TextureRegion wormLeft = new TextureRegion(charactersTex, 64,64,64,64);
        wormLeft.flip(true, false);
        assets.put("cryptWormLeft", wormLeft);

        assets.put("skeletonKing", new TextureRegion(charactersTex, 128,64,64,64));
        assets.put("ant", new TextureRegion(charactersTex, 192,64,64,64));

        TextureRegion antLeft = new TextureRegion(charactersTex, 192,64,64,64);
        antLeft.flip(true, false);
        assets.put("antLeft", antLeft);

        assets.put("caveWorm", new TextureRegion(charactersTex, 256,64,64,64));

        TextureRegion caveWormLeft = new TextureRegion(charactersTex, 256,64,64,64);
        caveWormLeft.flip(true, false);
        assets.put("caveWormLeft", caveWormLeft);

        assets.put("wolfSpider", new TextureRegion(charactersTex, 320,64,64,64));

        TextureRegion wolfSpiderLeft = new TextureRegion(charactersTex, 320,64,64,64);
        wolfSpiderLeft.flip(true, false);
        assets.put("wolfSpiderLeft", wolfSpiderLeft);

        assets.put("spiritSummon", new TextureRegion(charactersTex, 384,64,64,64));

        // allies
        Texture alliesTex = loadTexture("allies.png", true);

        // Each ally takes two adjacent cells, the sprite and then its portrait. Ally number n
        // (from 0) therefore starts at x = 128n; for example, veteran is n = 3, giving 384 and
        // 448.
        assets.put("ranger", new TextureRegion(alliesTex, 0,0,64,64));
        assets.put("rangerPortrait", new TextureRegion(alliesTex, 64,0,64,64));

        assets.put("duelist", new TextureRegion(alliesTex, 128,0,64,64));
        assets.put("duelistPortrait", new TextureRegion(alliesTex, 192,0,64,64));

        assets.put("bloodMage", new TextureRegion(alliesTex, 256, 0,64,64));
        assets.put("bloodMagePortrait", new TextureRegion(alliesTex, 320, 0,64,64));

        assets.put("veteran", new TextureRegion(alliesTex, 384, 0,64,64));
        assets.put("veteranPortrait", new TextureRegion(alliesTex, 448, 0,64,64));

        // Bosses
        Texture bossesTex = loadTexture("bosses.png", true);

        // Boss frames are 88 pixels square rather than 64. The three crawler states sit side by
        // side at x = 0, 88 and 176, and each state also gets a mirrored "Left" copy.
        assets.put("crawler", new TextureRegion(bossesTex, 0, 0, 88, 88));
        TextureRegion crawlerLeft = new TextureRegion(bossesTex, 0, 0, 88, 88);
        crawlerLeft.flip(true, false);
        assets.put("crawlerLeft", crawlerLeft);

        assets.put("crawlerNotWinning", new TextureRegion(bossesTex, 88, 0, 88, 88));
        TextureRegion crawlerNotWinningLeft = new TextureRegion(bossesTex, 88, 0, 88, 88);
        crawlerNotWinningLeft.flip(true, false);
        assets.put("crawlerNotWinningLeft", crawlerNotWinningLeft);

        assets.put("crawlerNearDeath", new TextureRegion(bossesTex, 176, 0, 88, 88));
        TextureRegion crawlerNearDeathLeft = new TextureRegion(bossesTex, 176, 0, 88, 88);
        crawlerNearDeathLeft.flip(true, false);
        assets.put("crawlerNearDeathLeft", crawlerNearDeathLeft);

        // The large health bar uses 64-pixel cells placed below the 88-pixel boss row, so its
        // first row starts at y = 88 and its second at 88 + 64 = 152. Values 10 to 6 run left to
        // right on the first row, and 5 to 1 on the second row.
        assets.put("largeHealthBar[10]", new TextureRegion(bossesTex, 0,88,64,64));
        assets.put("largeHealthBar[9]", new TextureRegion(bossesTex, 64,88,64,64));
        assets.put("largeHealthBar[8]", new TextureRegion(bossesTex, 128,88,64,64));
        assets.put("largeHealthBar[7]", new TextureRegion(bossesTex, 192,88,64,64));
        assets.put("largeHealthBar[6]", new TextureRegion(bossesTex, 256,88,64,64));
        assets.put("largeHealthBar[5]", new TextureRegion(bossesTex, 0,152,64,64));
        assets.put("largeHealthBar[4]", new TextureRegion(bossesTex, 64,152,64,64));
        assets.put("largeHealthBar[3]", new TextureRegion(bossesTex, 128,152,64,64));
        assets.put("largeHealthBar[2]", new TextureRegion(bossesTex, 192,152,64,64));
        assets.put("largeHealthBar[1]", new TextureRegion(bossesTex, 256,152,64,64));

        // UI
        Texture uiTex = loadTexture("ui.png", true);

        // The UI sheet is loaded with linear filtering, so these icons are smoothed when drawn at
        // a size other than their 64 pixels.
        assets.put("selection", new TextureRegion(uiTex, 0,0,64,64));
        assets.put("invalidSelection", new TextureRegion(uiTex, 64,0,64,64));
        assets.put("endTurn", new TextureRegion(uiTex, 128,0,64,64));
        assets.put("heroPortrait", new TextureRegion(uiTex, 192,0,64,64));
        assets.put("attackMap", new TextureRegion(uiTex, 256,0,64,64));
        // pathMap comes from the bottom-left cell (0, 448), far from the other row-0 icons.
        assets.put("pathMap", new TextureRegion(uiTex, 0,448,64,64));
        assets.put("unlearn", new TextureRegion(uiTex, 384, 0,64,64));
        assets.put("border", new TextureRegion(uiTex, 448,0,64,64));
        assets.put("selectionBorder", new TextureRegion(uiTex, 384,64,64,64));
        assets.put("dropItem", new TextureRegion(uiTex, 448,64,64,64));
        assets.put("consumeItem", new TextureRegion(uiTex, 448, 256, 64, 64));

        // The left-hand slot reuses the right-hand cell mirrored, so one drawing serves both hand
        // slots.
        assets.put("emptyRightHand", new TextureRegion(uiTex, 320,64,64,64));
        TextureRegion emptyLeftHand = new TextureRegion(uiTex, 320,64,64,64);
        emptyLeftHand.flip(true, false);
        assets.put("emptyLeftHand", emptyLeftHand);
        assets.put("emptyGloves", new TextureRegion(uiTex, 320,128,64,64));
        assets.put("emptyPants", new TextureRegion(uiTex, 384,128,64,64));
        assets.put("emptyHat", new TextureRegion(uiTex, 448,128,64,64));
        assets.put("emptyCoat", new TextureRegion(uiTex, 320,192,64,64));
        assets.put("emptyBoots", new TextureRegion(uiTex, 384,192,64,64));
        assets.put("emptyGun", new TextureRegion(uiTex, 448,192,64,64));
        assets.put("emptyJewelry", new TextureRegion(uiTex, 320, 256, 64, 64));

        // Bar values 10 to 6 occupy row 1 and values 5 to 1 occupy row 2, each row running left to
        // right. For example, healthBar[7] is the fourth cell of row 1 at (192, 64), and
        // healthBar[3] is at (128, 128). No key exists for 0 or for values above 10.
        assets.put("healthBar[10]", new TextureRegion(uiTex, 0,64,64,64));
        assets.put("healthBar[9]", new TextureRegion(uiTex, 64,64,64,64));
        assets.put("healthBar[8]", new TextureRegion(uiTex, 128,64,64,64));
        assets.put("healthBar[7]", new TextureRegion(uiTex, 192,64,64,64));
        assets.put("healthBar[6]", new TextureRegion(uiTex, 256,64,64,64));
        assets.put("healthBar[5]", new TextureRegion(uiTex, 0,128,64,64));
        assets.put("healthBar[4]", new TextureRegion(uiTex, 64,128,64,64));
        assets.put("healthBar[3]", new TextureRegion(uiTex, 128,128,64,64));
        assets.put("healthBar[2]", new TextureRegion(uiTex, 192,128,64,64));
        assets.put("healthBar[1]", new TextureRegion(uiTex, 256,128,64,64));

        // Uses the same grid as healthBar, shifted down 256 pixels. For example, sanityBar[7] is
        // at (192, 64 + 256) = (192, 320).
        assets.put("sanityBar[10]", new TextureRegion(uiTex, 0,320,64,64));
        assets.put("sanityBar[9]", new TextureRegion(uiTex, 64,320,64,64));
        assets.put("sanityBar[8]", new TextureRegion(uiTex, 128,320,64,64));
        assets.put("sanityBar[7]", new TextureRegion(uiTex, 192,320,64,64));
        assets.put("sanityBar[6]", new TextureRegion(uiTex, 256,320,64,64));
        assets.put("sanityBar[5]", new TextureRegion(uiTex, 0,384,64,64));
        assets.put("sanityBar[4]", new TextureRegion(uiTex, 64,384,64,64));
        assets.put("sanityBar[3]", new TextureRegion(uiTex, 128,384,64,64));
        assets.put("sanityBar[2]", new TextureRegion(uiTex, 192,384,64,64));
        assets.put("sanityBar[1]", new TextureRegion(uiTex, 256,384,64,64));

        assets.put("rareItem", new TextureRegion(uiTex, 320, 320, 64, 64));
        assets.put("superiorItem", new TextureRegion(uiTex, 384, 320, 64, 64));
        assets.put("invalidItem", new TextureRegion(uiTex, 448, 320, 64, 64));

        // The underline is a 256 by 10 strip at y = 224, off the 64-pixel grid and spanning four
        // columns' width.
        assets.put("underline", new TextureRegion(uiTex, 0, 224, 256, 10));

        assets.put("map", new TextureRegion(uiTex, 64, 256, 64, 64));

        assets.put("close", new TextureRegion(uiTex, 128, 256, 64, 64));

        assets.put("yes", new TextureRegion(uiTex, 320, 384, 64, 64));
        assets.put("no", new TextureRegion(uiTex, 384, 384, 64, 64));

        // Paperdoll
        Texture paperdollTex = loadTexture("paperdoll.png", false);

        // The paperdoll sheet is not on a grid. Every region here has its own size and offset, so
        // each coordinate pair must match the image exactly.
        assets.put("doll", new TextureRegion(paperdollTex, 0,0,256,256));
        assets.put("descriptionBox", new TextureRegion(paperdollTex, 256,8,262,85));

        // These small regions are packed along y = 93: pixel covers x 256 to 263, mapHero 264 to
        // 279, pixelRed 290 to 297 and pixelGold 298 to 305.
        assets.put("pixel", new TextureRegion(paperdollTex, 256,93,8,8));
        assets.put("mapHero", new TextureRegion(paperdollTex, 264,93,16,16));

        // This region ends at x = 1014 + 10 = 1024 and y = 502 + 10 = 512, so paperdoll.png must
        // be at least 1024 by 512 pixels.
        assets.put("pixelGray", new TextureRegion(paperdollTex, 1014,502,10,10));
        assets.put("pixelRed", new TextureRegion(paperdollTex, 290,93,8,8));
        assets.put("pixelGold", new TextureRegion(paperdollTex, 298,93,8,8));

        // The map markers are 10 or 16 pixels square at hand-placed offsets, and some are
        // staggered by a pixel or two in y (107, 109 and 108).
        assets.put("mapStore", new TextureRegion(paperdollTex, 256,107,10,10));
        assets.put("mapStairs", new TextureRegion(paperdollTex, 266,109,10,10));
        assets.put("mapRanger", new TextureRegion(paperdollTex, 279,108,16,16));
        assets.put("mapDuelist", new TextureRegion(paperdollTex, 295,108,16,16));
        assets.put("mapSpiritSummon", new TextureRegion(paperdollTex, 256,124,16,16));
        assets.put("mapBloodMage", new TextureRegion(paperdollTex, 272,124,16,16));
        assets.put("mapVeteran", new TextureRegion(paperdollTex, 288,124,16,16));
        assets.put("mapBoss", new TextureRegion(paperdollTex, 256,140,16,16));

        // These are the large panel backgrounds, each taken at its full pixel size from the sheet.
        assets.put("levelUpScreen", new TextureRegion(paperdollTex, 8,258,270,230));
        assets.put("storeScreen", new TextureRegion(paperdollTex, 313,94,299,410));
        assets.put("backpackScreen", new TextureRegion(paperdollTex, 620,10,355,200));

        // The status icons form a five-column block: x runs from 640 to 896 in steps of 64 across
        // rows y = 256, 320 and 384. For example, "stunned" is the last column of the middle row.
        assets.put("diseased", new TextureRegion(paperdollTex, 640,256,64,64));
        assets.put("disoriented", new TextureRegion(paperdollTex, 704,256,64,64));
        assets.put("defending", new TextureRegion(paperdollTex, 768,256,64,64));
        assets.put("charmed", new TextureRegion(paperdollTex, 832,256,64,64));
        assets.put("soothed", new TextureRegion(paperdollTex, 896,256,64,64));
        assets.put("poisoned", new TextureRegion(paperdollTex, 640, 320, 64, 64));
        assets.put("enraged", new TextureRegion(paperdollTex, 704, 320, 64, 64));
        assets.put("terrified", new TextureRegion(paperdollTex, 768, 320, 64, 64));
        assets.put("inSageMode", new TextureRegion(paperdollTex, 832, 320, 64, 64));
        assets.put("stunned", new TextureRegion(paperdollTex, 896, 320, 64, 64));
        assets.put("acted", new TextureRegion(paperdollTex, 640, 384, 64, 64));
        assets.put("poisoning", new TextureRegion(paperdollTex, 704, 384, 64, 64));
        assets.put("inBattle", new TextureRegion(paperdollTex, 768, 384, 64, 64));
        assets.put("targeting", new TextureRegion(paperdollTex, 832, 384, 64, 64));
        assets.put("partyLeader", new TextureRegion(paperdollTex, 896, 384, 64, 64));

        // Menu
        Texture menuTex = loadTexture("menuBG.png", true);

        // Like the title screen, this takes a full 800 by 480 image from the origin of its own
        // texture.
        assets.put("menuBG", new TextureRegion(menuTex, 0, 0, 800, 480));


        // Fonts
        Texture distanceFontTex = loadTexture("distanceFont.png", true);

        // The font's glyph rectangles come from the .fnt file and are measured within the region
        // passed here, which covers the whole texture. Loading the page through loadTexture lets
        // linear filtering apply to the glyphs. The false argument keeps glyphs oriented for
        // libGDX's default y-up coordinates.
        fonts.put("distanceFont", new BitmapFont(Gdx.files.internal("distanceFont.fnt"), new TextureRegion(distanceFontTex), false));

        Texture floatingDistanceFontTex = loadTexture("floatingDistanceFont.png", true);

        // Built the same way as distanceFont from its own .fnt file and texture.
        fonts.put("floatingDistanceFont", new BitmapFont(Gdx.files.internal("floatingDistanceFont.fnt"), new TextureRegion(floatingDistanceFontTex), false));

        // Skills
        Texture skillsTex = loadTexture("skills.png", true);

        assets.put("mindblast", new TextureRegion(skillsTex, 0,0,64,64));
        assets.put("skillSelected", new TextureRegion(skillsTex, 448,192,64,64));
        // skillSelectedBg and cooldown[8] point at the same cell (128, 0) through two separate
        // region objects.
        assets.put("skillSelectedBg", new TextureRegion(skillsTex, 128,0,64,64));
        assets.put("helmSplitter", new TextureRegion(skillsTex, 192,0,64,64));
        assets.put("disorient", new TextureRegion(skillsTex, 256, 0, 64, 64));
        assets.put("haste", new TextureRegion(skillsTex, 320,0,64,64));
        assets.put("mindscream", new TextureRegion(skillsTex, 384, 0, 64, 64));
        assets.put("defensiveStance", new TextureRegion(skillsTex, 448, 0, 64, 64));

        // Cooldown frames run from 8 down to 1. Frame 8 shares the row-0 cell, and frames 7 to 1
        // fill row 1 from x = 0 to 384. For example, cooldown[4] is at (192, 64).
        assets.put("cooldown[8]", new TextureRegion(skillsTex, 128,0,64,64));
        assets.put("cooldown[7]", new TextureRegion(skillsTex, 0,64,64,64));
        assets.put("cooldown[6]", new TextureRegion(skillsTex, 64,64,64,64));
        assets.put("cooldown[5]", new TextureRegion(skillsTex, 128,64,64,64));
        assets.put("cooldown[4]", new TextureRegion(skillsTex, 192,64,64,64));
        assets.put("cooldown[3]", new TextureRegion(skillsTex, 256,64,64,64));
        assets.put("cooldown[2]", new TextureRegion(skillsTex, 320,64,64,64));
        assets.put("cooldown[1]", new TextureRegion(skillsTex, 384,64,64,64));

        // The remaining skill icons fill rows 1 to 3 left to right. Row 3 stops at x = 384 because
        // its last cell (448, 192) holds skillSelected.
        assets.put("animalKinship", new TextureRegion(skillsTex, 448,64,64,64));
        assets.put("pathfinding", new TextureRegion(skillsTex, 0,128,64,64));
        assets.put("dualStrike", new TextureRegion(skillsTex, 64,128,64,64));
        assets.put("sageMode", new TextureRegion(skillsTex, 128,128,64,64));
        assets.put("cleave", new TextureRegion(skillsTex, 192,128,64,64));
        assets.put("charge", new TextureRegion(skillsTex, 256,128,64,64));
        assets.put("summonSpirit", new TextureRegion(skillsTex, 320,128,64,64));
        assets.put("heal", new TextureRegion(skillsTex, 384,128,64,64));

        assets.put("assassinate", new TextureRegion(skillsTex, 0,192,64,64));
        assets.put("stunningBlow", new TextureRegion(skillsTex, 64,192,64,64));
        assets.put("bloodbath", new TextureRegion(skillsTex, 128,192,64,64));
        assets.put("poisonWeapon", new TextureRegion(skillsTex, 192,192,64,64));
        assets.put("terrify", new TextureRegion(skillsTex, 256,192,64,64));
        assets.put("lifeTap", new TextureRegion(skillsTex, 320,192,64,64));
        assets.put("lastStand", new TextureRegion(skillsTex, 384,192,64,64));

        // Lootables
        Texture lootTex = loadTexture("lootables.png", true);

        assets.put("corpse", new TextureRegion(lootTex, 0,0,64,64));
        assets.put("corpseDefiled", new TextureRegion(lootTex, 64,0,64,64));
        assets.put("chest", new TextureRegion(lootTex, 128,0,64,64));
        assets.put("chestOpen", new TextureRegion(lootTex, 192,0,64,64));
        assets.put("chestLocked", new TextureRegion(lootTex, 256,0,64,64));
        assets.put("chestLockedOpen", new TextureRegion(lootTex, 320,0,64,64));
        assets.put("cryptSarcophagus", new TextureRegion(lootTex, 384,0,64,64));
        assets.put("cryptSarcophagusDefiled", new TextureRegion(lootTex, 448,0,64,64));
        assets.put("cryptSarcophagusMoved", new TextureRegion(lootTex, 0,64,64,64));

        assets.put("cocoon", new TextureRegion(lootTex, 64,64,64,64));
        assets.put("cocoonOpened", new TextureRegion(lootTex, 128,64,64,64));
        assets.put("kingSarcophagus", new TextureRegion(lootTex, 192,64,64,64));
        assets.put("kingSarcophagusDefiled", new TextureRegion(lootTex, 256,64,64,64));

        // Equipment
        Texture equipTex = loadTexture("equipment.png", true);

        // Most items come as a pair of 64-pixel cells: the main image, then a separate "Sm"
        // drawing, usually in the next cell on the same row. The Sm version is its own artwork,
        // not a scaled copy.
        assets.put("ironSword", new TextureRegion(equipTex, 0, 0, 64, 64));
        assets.put("ironSwordSm", new TextureRegion(equipTex, 64, 0, 64, 64));
        assets.put("leatherGloves", new TextureRegion(equipTex, 128, 0, 64, 64));
        assets.put("leatherGlovesSm", new TextureRegion(equipTex, 192, 0, 64, 64));
        assets.put("blueJeans", new TextureRegion(equipTex, 256, 0, 64, 64));
        assets.put("blueJeansSm", new TextureRegion(equipTex, 320, 0, 64, 64));
        assets.put("leatherHat", new TextureRegion(equipTex, 384, 0, 64, 64));
        assets.put("leatherHatSm", new TextureRegion(equipTex, 448, 0, 64, 64));
        assets.put("leatherDuster", new TextureRegion(equipTex, 0, 64, 64, 64));
        assets.put("leatherDusterSm", new TextureRegion(equipTex, 64, 64, 64, 64));
        assets.put("leatherBoots", new TextureRegion(equipTex, 128, 64, 64, 64));
        assets.put("leatherBootsSm", new TextureRegion(equipTex, 192, 64, 64, 64));

        assets.put("ironBroadsword", new TextureRegion(equipTex, 128, 192, 64, 64));
        assets.put("ironBroadswordSm", new TextureRegion(equipTex, 192, 192, 64, 64));
        assets.put("ironDagger", new TextureRegion(equipTex, 256, 192, 64, 64));
        assets.put("ironDaggerSm", new TextureRegion(equipTex, 320, 192, 64, 64));
        assets.put("woodenBuckler", new TextureRegion(equipTex, 384, 192, 64, 64));
        assets.put("woodenBucklerSm", new TextureRegion(equipTex, 448, 192, 64, 64));

        assets.put("silverRing", new TextureRegion(equipTex, 0, 320, 64, 64));
        assets.put("silverRingSm", new TextureRegion(equipTex, 64, 320, 64, 64));
        assets.put("oldCrown", new TextureRegion(equipTex, 128, 320, 64, 64));
        assets.put("oldCrownSm", new TextureRegion(equipTex, 192, 320, 64, 64));
        assets.put("oldScepter", new TextureRegion(equipTex, 256, 320, 64, 64));
        assets.put("oldScepterSm", new TextureRegion(equipTex, 320, 320, 64, 64));

        // The pistol pair is not adjacent: its Sm cell is at x = 448 because x = 320 and 384 on
        // this row hold the red tonic pair.
        assets.put("flintlockPistol", new TextureRegion(equipTex, 256, 128, 64, 64));
        assets.put("flintlockPistolSm", new TextureRegion(equipTex, 448, 128, 64, 64));
        assets.put("blunderbuss", new TextureRegion(equipTex, 0, 448, 64, 64));
        assets.put("blunderbussSm", new TextureRegion(equipTex, 64, 448, 64, 64));

        assets.put("redSkillBook", new TextureRegion(equipTex, 256, 64, 64, 64));
        assets.put("redSkillBookSm", new TextureRegion(equipTex, 320, 64, 64, 64));
        assets.put("yellowSkillBook", new TextureRegion(equipTex, 0, 256, 64, 64));
        assets.put("yellowSkillBookSm", new TextureRegion(equipTex, 64, 256, 64, 64));
        assets.put("greenSkillBook", new TextureRegion(equipTex, 128, 256, 64, 64));
        assets.put("greenSkillBookSm", new TextureRegion(equipTex, 192, 256, 64, 64));
        assets.put("blueSkillBook", new TextureRegion(equipTex, 256, 256, 64, 64));
        assets.put("blueSkillBookSm", new TextureRegion(equipTex, 320, 256, 64, 64));

        assets.put("purpleSkillBook", new TextureRegion(equipTex, 384, 256, 64, 64));
        assets.put("purpleSkillBookSm", new TextureRegion(equipTex, 448, 256, 64, 64));

        // Here the two main images share row 1 (x = 384 and 448), and both Sm versions wrap to the
        // start of row 2.
        assets.put("goldCoin", new TextureRegion(equipTex, 384, 64, 64, 64));
        assets.put("bullet", new TextureRegion(equipTex, 448, 64, 64, 64));
        assets.put("goldCoinSm", new TextureRegion(equipTex, 0, 128, 64, 64));
        assets.put("bulletSm", new TextureRegion(equipTex, 64, 128, 64, 64));

        assets.put("key", new TextureRegion(equipTex, 128, 128, 64, 64));
        assets.put("keySm", new TextureRegion(equipTex, 192, 128, 64, 64));
        assets.put("food", new TextureRegion(equipTex, 0, 192, 64, 64));
        assets.put("foodSm", new TextureRegion(equipTex, 64, 192, 64, 64));

        assets.put("redTonic", new TextureRegion(equipTex, 320, 128, 64, 64));
        assets.put("redTonicSm", new TextureRegion(equipTex, 384, 128, 64, 64));
        assets.put("yellowTonic", new TextureRegion(equipTex, 0, 384, 64, 64));
        assets.put("yellowTonicSm", new TextureRegion(equipTex, 64, 384, 64, 64));
        assets.put("greenTonic", new TextureRegion(equipTex, 128, 384, 64, 64));
        assets.put("greenTonicSm", new TextureRegion(equipTex, 192, 384, 64, 64));
        assets.put("blueTonic", new TextureRegion(equipTex, 256, 384, 64, 64));
        assets.put("blueTonicSm", new TextureRegion(equipTex, 320, 384, 64, 64));
        assets.put("orangeTonic", new TextureRegion(equipTex, 384, 384, 64, 64));
        assets.put("orangeTonicSm", new TextureRegion(equipTex, 448, 384, 64, 64));
    }

    /**
     * Wraps texture creation so that each sheet can choose between linear filtering and the
     * default nearest-neighbour sampling.
     */
    private static Texture loadTexture(String file, boolean linear){
        // Resolves the file among the application's internal assets and uploads it as a texture.
        // If the file cannot be read, this throws and ends load early.
        Texture texture = new Texture(Gdx.files.internal(file));
        // Linear filtering is applied for both minification and magnification. Sheets passed false
        // keep sharp pixel edges when scaled.
        if (linear){
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        return texture;
    }

    /**
     * Returns the shared region object itself, not a copy, so flipping or changing it affects
     * every later lookup of that key. A key that is unknown, or looked up before load, yields
     * null.
     */
    public static TextureRegion get(String key){
        return assets.get(key);
    }

    /**
     * Only "distanceFont" and "floatingDistanceFont" are ever stored, so any other key, or a
     * lookup before load, returns null.
     */
    public static BitmapFont getFont(String key){
        return fonts.get(key);
    }
}
