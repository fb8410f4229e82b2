/*
 * Desktop entry point: opens an LWJGL window titled Gravebound at the game's screen size and runs
 * Game with its no-argument constructor, unlike the Android start, which passes an ad player and
 * an achievement service.
 */
package org.landarel.gravebound.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import org.landarel.gravebound.Constants;
import org.landarel.gravebound.Game;

public class DesktopLauncher {
    public static void main(String[] args) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = "Gravebound";
        config.width = Constants.SCREEN_WIDTH;
        config.height = Constants.SCREEN_HEIGHT;
        new LwjglApplication(new Game(), config);
    }
}
