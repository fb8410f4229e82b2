/*
 * Runs the game's non-play screens (title menu, story intro, loading, credits, death, win and
 * debug text) as one scene2d Stage, where the integer field screen selects what draw paints and
 * how input is handled. touchUp hit-tests fixed stage-space rectangles on the title screen and
 * otherwise steps from one screen to the next. Each step into loading hands the matching Game call
 * to one static single-thread executor, so those jobs run one at a time, in the order submitted,
 * off the render thread. draw paints the stage's actors, then overlays a background and text
 * chosen by screen. The static generateTip fills the death-screen tip from a pool picked by
 * deathLevel.
 */
package org.landarel.gravebound;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransitionStage extends Stage {

    /**
     * Values for screen. LOAD_SCREEN has no branch in draw, drawText, touchUp or keyDown, so while
     * loading only the stage's actors are painted and taps and keys change nothing.
     */
    public static final int START_SCREEN = 0;
    public static final int STORY_SCREEN = 1;
    public static final int LOAD_SCREEN = 2;
    public static final int CREDITS_SCREEN = 3;
    public static final int DEATH_SCREEN = 4;
    public static final int WIN_SCREEN = 5;
    public static final int DEBUG_SCREEN = 6;

    /**
     * Kept from the constructor so draw can reopen the batch after super.draw has begun and ended
     * it.
     */
    private Batch batch;

    /**
     * Text for DEBUG_SCREEN, drawn left-aligned at half scale. It is static, so it can be set
     * without a reference to the stage.
     */
    public static String debugText;

    /**
     * Current screen. touchUp and keyDown change it, and draw reads it every frame. It is public,
     * so outside code can also switch screens.
     */
    public int screen = START_SCREEN;

    /**
     * Static, so every TransitionStage shares one worker thread. Load, new-game, achievement and
     * finish-dying jobs therefore never overlap and run in the order the taps queued them.
     */
    private static ExecutorService gameThread = Executors.newSingleThreadExecutor();

    /**
     * Gates both the CONTINUE label in drawText and its hit box in touchUp, so a hidden button
     * cannot be tapped. It is cleared when a death or win screen is dismissed.
     */
    public boolean continueEnabled = false;

    /**
     * Level name that generateTip matches against. The empty default, or any unlisted name, leaves
     * the tip as the bare prefix.
     */
    public static String deathLevel = "";

    /**
     * Written only by generateTip and read by the death screen. It stays null until generateTip
     * first runs, and while it is null no tip is drawn.
     */
    private static String tip;


    public TransitionStage(Viewport viewport, Batch batch) {
        super(viewport, batch);
        this.batch = batch;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        // Converts window pixels to stage units, which flips the y axis so the rectangles below
        // use a bottom-left origin, matching where drawText places the labels.
        final Vector2 vec = screenToStageCoordinates(new Vector2(screenX, screenY));

        if (screen == START_SCREEN) {
            // Each rectangle is x, y, width and height in stage units. For example, a tap that
            // maps to (700, 230) is inside continueRect because x falls in 615..790 and y in
            // 218..258.
            final Rectangle continueRect = new Rectangle(615, 218, 175, 40);
            final Rectangle newRect = new Rectangle(615, 123, 175, 40);
            final Rectangle achievementRect = new Rectangle(581, 75, 209, 40);
            final Rectangle creditsRect = new Rectangle(615, 27, 175, 40);

            // Buttons are tested top to bottom. Continue only counts while continueEnabled is set.
            if (continueEnabled && continueRect.contains(vec.x, vec.y)) {
                // The screen is set before the job is queued, so the very next frame already shows
                // the loading state even if Game.load takes a while.
                screen = LOAD_SCREEN;
                gameThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        Game.load(true);
                    }
                });
                // Returning here stops the same tap from reaching the screen-advance chain below.
                // Without it, the tap that opens STORY_SCREEN would at once fall into the
                // STORY_SCREEN branch and start a new game.
                return false;
            }

            if (newRect.contains(vec.x, vec.y)) {
                screen = STORY_SCREEN;
                return false;
            }

            // Achievements leave screen unchanged, so the title menu stays up while the background
            // job runs.
            if (achievementRect.contains(vec.x, vec.y)) {
                gameThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        Game.displayAchievements();
                    }
                });
                return false;
            }

            if (creditsRect.contains(vec.x, vec.y)) {
                screen = CREDITS_SCREEN;
                return false;
            }
        }

        // Reached from the title screen only when no button was hit, and then nothing below
        // matches START_SCREEN. On the other screens, a tap anywhere advances.
        if (screen == STORY_SCREEN) {
            screen = LOAD_SCREEN;
            gameThread.execute(new Runnable() {
                @Override
                public void run() {
                    Game.newGame();
                }
            });
        } else if (screen == CREDITS_SCREEN || screen == DEBUG_SCREEN) {
            screen = START_SCREEN;
        } else if (screen == DEATH_SCREEN || screen == WIN_SCREEN) {
            // Cleared so that, after the finish-dying load, the title menu does not offer CONTINUE
            // unless other code enables it again.
            continueEnabled = false;
            screen = LOAD_SCREEN;
            gameThread.execute(new Runnable() {
                @Override
                public void run() {
                    Game.finishDying();
                }
            });
        }

        // touchUp is not forwarded to super, and false is returned on every path, including after
        // a handled tap.
        return false;
    }

    @Override
    public void draw() {
        // Stage.draw opens and closes the batch itself, so the overlay must begin its own batch
        // afterwards. Beginning one before this call would nest begin calls.
        super.draw();
        batch.begin();
        if (screen == START_SCREEN) {
            // The title art fills the whole screen. The menu labels drawn by drawText sit on top
            // of it.
            batch.draw(Assets.get("titleScreen"), 0, 0, Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
        }

        if (screen == STORY_SCREEN) {
            batch.draw(Assets.get("menuBG"), 0, 0, Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
            // A thin bar just below the story title, which drawText draws at y = 463.
            batch.draw(Assets.get("underline"), 15, 433, 256, 6);
        }

        drawText();

        batch.end();
    }

    private void drawText() {

        // The font is drawn with the font shader. The shader is reset to null at the end, so later
        // batch users get the default shader again.
        batch.setShader(Shaders.getFontShader());
        BitmapFont font = Assets.getFont("distanceFont");
        // The font comes from the shared asset store, and branches below change its color and
        // scale. Both are reset on every call so one frame's settings never leak into the next.
        font.setColor(Color.WHITE);
        font.setScale(1.0f);

        if (screen == START_SCREEN) {
            font.setScale(0.75f);
            if (continueEnabled) {
                // BitmapFont.draw takes the top-left of the text, so each label's y sits inside
                // the top part of its hit rectangle. For example, CONTINUE at y 252 lies within
                // 218..258.
                font.draw(batch, "CONTINUE", 651, 252);
            }
            font.draw(batch, "NEW GAME", 644, 156);
            font.draw(batch, "ACHIEVEMENTS", 586, 108);
            font.draw(batch, "CREDITS", 681, 60);
        }

        if (screen == STORY_SCREEN) {
            font.setColor(Color.BLACK);
            font.setScale(0.6f);
            font.draw(batch, "Canto One: Alive in the Dark", 20, 463);
            font.setScale(0.5f);
            // Two columns, each 360 units wide, at x 20 and x 420. The left starts below the title
            // and underline, and the right starts at the top. Part 1 ends mid-sentence and part 2
            // picks it up, so the columns read as one text.
            font.drawWrapped(batch, getCanto1StoryPart1(), 20, 410, 360);
            font.drawWrapped(batch, getCanto1StoryPart2(), 420, 463, 360);
            font.draw(batch, "Tap anywhere to begin.", 420, 36);
        }

        if (screen == CREDITS_SCREEN) {
            // drawMultiLine with x 20 and width 760 centers each line across the 800-unit span.
            // Rows step down by fixed y offsets in stage units.
            font.drawMultiLine(batch, "Design, Art, Programming:", 20, 460, 760, HAlignment.CENTER);
            font.drawMultiLine(batch, "Jordan Hale", 20, 400, 760, HAlignment.CENTER);

            font.drawMultiLine(batch, "Special Thanks:", 20, 320, 760, HAlignment.CENTER);
            font.drawMultiLine(batch, "Casey Lin", 20, 260, 760, HAlignment.CENTER);
            font.drawMultiLine(batch, "Riley Park", 20, 225, 760, HAlignment.CENTER);
            font.drawMultiLine(batch, "Sam Ortiz", 20, 190, 760, HAlignment.CENTER);

            font.drawMultiLine(batch, "Built using libGDX", 20, 110, 760, HAlignment.CENTER);
            // Only the last line is smaller. Scale set here carries over, because drawText resets
            // it only at the start of the next call.
            font.setScale(0.6f);
            font.drawMultiLine(batch, "Copyright (C) 2014 Jordan Hale", 20, 30, 760, HAlignment.CENTER);
        }

        if (screen == DEATH_SCREEN) {
            font.draw(batch, "Your adventure ends here.", 212, 283);
            // The headline above is drawn at full scale. The tip below is drawn at half scale so
            // its longer lines fit.
            font.setScale(0.5f);

            if (tip != null) {
                // Embedded newline characters in a tip split it into separately centered lines.
                font.drawMultiLine(batch, tip, 20, 80, 760, HAlignment.CENTER);
            }
        }

        if (screen == WIN_SCREEN) {
            font.draw(batch, "Congratulations!", 280, 343);
            font.draw(batch, "Your adventure will continue...", 185, 223);
        }

        if (screen == DEBUG_SCREEN) {
            font.setScale(0.5f);
            // Half scale and left alignment, so long debug output fits on the screen.
            font.drawMultiLine(batch, debugText, 20, 460, 760, HAlignment.LEFT);
        }

        batch.setShader(null);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back and Escape only leave the credits and story screens. On the story screen, this
        // returns to the menu without starting a game.
        if ((screen == CREDITS_SCREEN || screen == STORY_SCREEN)
                && (keycode == Keys.BACK || keycode == Keys.ESCAPE)) {
            screen = START_SCREEN;
        }
        return false;
    }

    private String getCanto1StoryPart1() {
        // The text is cut after "your fellow" so part 2 begins a new column with "Sheriffs."; keep
        // the split in step with both drawWrapped calls if the wording changes.
        return "Your world is dying slowly. Food is scarce. Bandits roam freely. The dead rise from their graves, possessed and corrupted.\n\n" +
                "As a member of one of the last peacekeeping forces, the Sheriffs, you struggle to maintain order. " +
                "Your weapons are the sword, the gun, and the psychic arts. But firearms are relics of the past, so bullets are limited, and " +
                "your mental powers must be used sparingly lest they rob you of your sanity. You worry that the Sheriffs are becoming irrelevant; " +
                "that your war against the darkness is futile.\n\n" +
                "One day, you return from a mission in another territory and find the unthinkable: your lodge has burnt to the ground. You arrive to catch bandits " +
                "looting the site and the bodies of your fellow";
    }

    private String getCanto1StoryPart2() {
        return "Sheriffs. You interrogate the looters and learn that they were drawn by the smoke from the fire. They saw a man " +
                "dressed in a black wide-brimmed hat and black duster leaving the burning lodge, heading in the direction of a cave deep in the forest. Who was this man? " +
                "Could he be one of your own? You must track him down and question him. Sheriffs in other territories could be in danger. " +
                "And if this man was responsible, you will want your revenge.\n\n" +
                "Though shocked and saddened by the loss of your friends, you can't help but feel a sense " +
                "of renewed purpose as you set off into the wildnerness. Perhaps there is still one way for you to help this dying world.";
    }

    public static void generateTip() {
        // The prefix is stored before any checks. So after any call, tip is non-null, and a null
        // or unmatched deathLevel, or a roll with no matching case, shows the prefix alone.
        tip = "Tip:   ";

        // A null deathLevel returns early. The string comparisons below call equals on the
        // constants, so they would also tolerate null.
        if (deathLevel == null) {
            return;
        }

        if ("field".equals(deathLevel)) {
            // The roll argument equals the number of cases in this pool, 20, with the cases
            // numbered from 1. Any other returned value matches no case.
            int r = Engine.roll(20);
            switch(r) {
            case 1:
                tip += "Tap the hourglass icon to end your turn. Let your enemies come to you!";
                break;
            case 2:
                tip += "Tap your character to display a path and attack map. A blue square\n" +
                       "means you can move there. A red square means you can attack there.";
                break;
            case 3:
                tip += "A tonic can have a positive or a negative effect. You won't know until you try it!";
                break;
            case 4:
                tip += "Once you discover the effect of a tonic, you can view it in the character screen.\n" +
                        "But this only lasts for the current game!";
                break;
            case 5:
                tip += "To learn a skill from a skill book, open the character screen and drag the book to an empty skill slot.";
                break;
            case 6:
                tip += "Learning a skill inherently improves your stat growth potential, which leads to better level ups.\n" +
                       "Read the skill description on the character screen to see which stats a skill influences.";
                break;
            case 7:
                tip += "Consuming provisions or tonics ends your turn. Learning skills and swapping equipment does not.";
                break;
            case 8:
                tip += "You can consume a tonic by dragging it to the hero icon that appears on drag.";
                break;
            case 9:
                tip += "Strength increases the damage you deal with melee weapons\nand allows you to wield heavier weapons without penalty.";
                break;
            case 10:
                tip += "Dexterity increases your chance to hit, dodge, and deal a critical strike.";
                break;
            case 11:
                tip += "If you end your turn on a resource, such as a coin or a key, you will automatically pick it up.\n" +
                       "You must use a turn to pick up a backpack item.";
                break;
            case 12:
                tip += "Intelligence increases your maximum sanity and your chance to resist psychic attacks.";
                break;
            case 13:
                tip += "If you go insane you will suffer a random negative effect, which may or may not kill you.";
                break;
            case 14:
                tip += "Sanity is very difficult to restore. Use your psychic arts wisely!";
                break;
            case 15:
                tip += "Constitution increases your maximum health and your chance to resist physical ailments.";
                break;
            case 16:
                tip += "Luck contributes to hit, dodge, crit, crit evade, physical resist, and mental resist.";
                break;
            case 17:
                tip += "You can swipe the screen up and down to change your view.";
                break;
            case 18:
                tip += "Purple skulls mean an enemy is afraid and is fleeing. But a cornered foe may still attack.";
                break;
            case 19:
                tip += "The crossed swords icon means an enemy is nearby and you are in battle.\n" +
                       "When in battle, your move distance is limited.";
                break;
            case 20:
                tip += "The bullseye icon means you have a targetable action selected. Select an enemy to perform the action.";
                break;
            }

        } else if ("crypt".equals(deathLevel) || "cryptSecretRoom".equals(deathLevel)) {
            // The crypt and its secret room share one pool of 10 tips, so the roll bound is 10.
            int r = Engine.roll(10);
            switch(r) {
            case 1:
                tip += "You can forget a skill by dragging it to the trash can icon that appears on drag.";
                break;
            case 2:
                tip += "You can drop an item by dragging it to the drop icon that appears on drag.";
                break;
            case 3:
                tip += "Yellow skulls over your character's head means you're diseased.\n" +
                       "Your stats will be reduced while diseased.";
                break;
            case 4:
                tip += "You have a chance to resist a status ailment at the end of each turn.";
                break;
            case 5:
                tip += "The effectiveness of a skill is driven by the same stat(s) that the skill improves.";
                break;
            case 6:
                tip += "A critical hit does triple damage.";
                break;
            case 7:
                tip += "If the weight of a weapon is greater than your strength, your dodge chance will be reduced.";
                break;
            case 8:
                tip += "An offhand weapon, such as a dagger, is equipped in the left hand.\n" +
                       "An offhand weapon does not benefit from strength, but does ignore armor.";
                break;
            case 9:
                tip += "Armor reduces the chance that an enemy will deal its maximum damage on a hit.";
                break;
            case 10:
                tip += "Summoned enemies or enemies spawned from containers do not yield experience.";
                break;
            }

        } else if ("cave".equals(deathLevel)) {
            // The cave pool holds 8 tips, numbered 1 to 8, matching roll(8).
            int r = Engine.roll(8);
            switch(r) {
            case 1:
                tip += "A gold crown icon indicates that a hero is the party leader.\n" +
                       "Out of battle, other heroes will follow the party leader.";
                break;
            case 2:
                tip += "Select another hero to give control to that character.";
                break;
            case 3:
                tip += "A hero displaying an hourglass icon has finished their turn.\n" +
                       "You can still select the hero if you want to open their character screen.";
                break;
            case 4:
                tip += "All heroes share resources such as provisions and keys. But backpack items are separate.";
                break;
            case 5:
                tip += "To trade items between heroes, one hero must drop the\n" +
                       "item and the other hero must take a turn to pick it up.";
                break;
            case 6:
                tip += "Only the hero that deals the killing blow receives experience from an enemy.";
                break;
            case 7:
                tip += "If an ally dies they will drop all of their equipment. If the main hero dies, it's game over.";
                break;
            case 8:
                tip += "Green skulls mean you are poisoned and you will lose some health at the end of each turn.";
                break;
            }

        } else if ("caveBossRoom".equals(deathLevel)) {
            // The cave boss room has its own pool of 9 tips, with the roll bound set to match.
            int r = Engine.roll(9);
            switch(r) {
            case 1:
                tip += "Attacking breaks charm, soothe, and stun, but not disorient or terrify.";
                break;
            case 2:
                tip += "The Assassinate skill can instantly kill even the toughest foe. They must be below half health\n" +
                       "and success is influenced by luck and weapon crit.";
                break;
            case 3:
                tip += "A disoriented foe suffers reduced luck, will not use skills, and will attack randomly.";
                break;
            case 4:
                tip += "Psychic attacks ignore armor but can be resisted based on an intelligence check.";
                break;
            case 5:
                tip += "Bullets ignore armor.";
                break;
            case 6:
                tip += "Poison damage ignores armor.";
                break;
            case 7:
                tip += "Dual Strike requires an offhand weapon, but uses the highest hit and crit of the two weapons.";
                break;
            case 8:
                tip += "Sage Mode temporarily improves all your stats. This can make your other skills much more effective.";
                break;
            case 9:
                tip += "A summoned spirit deals damage based on your strength. All other stats are based on your intelligence.";
                break;
            }
        }
    }

}
