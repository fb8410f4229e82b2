/*
 * Test harness for the desktop game. start builds a HeadlessApplication once, with a proxied GL20
 * and a fixed-step MockGraphics, and later calls only return to the title. Every interaction goes
 * through onRender, which posts to the render thread and blocks the test thread until it finishes.
 * settle waits for TransitionStage's worker and then two frames, so tap, key and restart return
 * only after their effects have run.
 */
package org.landarel.gravebound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs Game as a launcher does, in libGDX's headless backend, and drives it as a player would:
 * taps and keys on Game.currentStage at stage coordinates, on the render thread. The GL here is a
 * stand-in for the GPU that answers every shader compile and link with success.
 */
public final class GameDriver {
    /**
     * Shared by all tests in the JVM; null until the first start.
     */
    private static HeadlessApplication app;

    private GameDriver() {}

    /** Starts the game once per JVM, at the title screen; later calls return to the title. */
    public static synchronized void start() {
        // The method is synchronized, so two callers cannot each build an application.
        if (app == null) {
            GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                    (proxy, method, args) -> {
                        String name = method.getName();
                        // Shader and program status queries get 1 written as their result; the
                        // active attribute and uniform counts are left as the caller filled them.
                        if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                                && (int) args[1] != GL20.GL_ACTIVE_ATTRIBUTES && (int) args[1] != GL20.GL_ACTIVE_UNIFORMS) {
                            ((IntBuffer) args[2]).put(0, 1);
                        }
                        Class<?> type = method.getReturnType();
                        if (type == int.class) {
                            // Reports no GL error and complete framebuffers; every other int call,
                            // such as handle creation, returns 1.
                            return name.equals("glGetError") ? 0 : name.equals("glCheckFramebufferStatus") ? GL20.GL_FRAMEBUFFER_COMPLETE : 1;
                        }
                        if (type == boolean.class) return false;
                        if (type == String.class) return "";
                        return null;
                    });
            // Installed before HeadlessApplication starts, so Game's create uses this GL.
            Gdx.gl = Gdx.gl20 = gl;
            app = new HeadlessApplication(new Game());
            // Blocks until Game has set its first stage.
            waitFor(() -> Game.currentStage != null);
            // Replaced once the game is up; later frames read delta time and size from here.
            Gdx.graphics = new MockGraphics() {
                /** The headless loop does not advance MockGraphics' clock: 1/20 s a frame. */
                @Override
                public float getDeltaTime() {
                    return 0.05f;
                }

                @Override
                public int getWidth() {
                    return Constants.SCREEN_WIDTH;
                }

                @Override
                public int getHeight() {
                    return Constants.SCREEN_HEIGHT;
                }
            };
            // resize runs once Gdx.graphics reports the fixed screen size.
            onRender(() -> app.getApplicationListener().resize(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));
        }
    }

    /**
     * Closes the game as the desktop window does (pause, which autosaves on a map) and starts it
     * again: a new start at the title screen, with CONTINUE offered as save.json says.
     */
    public static void restart() {
        // settle comes first, so no worker task is still running when pause and create replace the
        // state.
        settle();
        // All three calls run in one runnable, in the order a launcher makes them.
        onRender(() -> {
            game().pause();
            game().create();
            game().resize(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
        });
    }

    /** A new start without a save, then NEW GAME and a tap on the story: the hero on the field. */
    public static void newGame() {
        restart();
        // The first restart lets pause save. Deleting save.json between the two restarts makes the
        // second start see no save.
        Gdx.files.local("save.json").delete();
        restart();
        tap(700, 140);
        tap(400, 240);
    }

    public static Game game() {
        return (Game) app.getApplicationListener();
    }

    /** Runs r on the render thread and waits for it. */
    public static void onRender(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        // An array, because the lambda can only write through an effectively final reference.
        RuntimeException[] failure = new RuntimeException[1];
        Gdx.app.postRunnable(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            // The 30 s limit makes a stuck render thread fail the test instead of hanging it.
            if (!done.await(30, TimeUnit.SECONDS)) throw new AssertionError("render thread stuck");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Rethrown on the test thread, so the test sees the original exception.
        if (failure[0] != null) throw failure[0];
    }

    /** A tap (touch down and up) at stage coordinates of the current stage. */
    public static void tap(float x, float y) {
        onRender(() -> {
            Stage stage = Game.currentStage;
            // touchDown and touchUp take screen coordinates, so the stage point is converted
            // first.
            Vector2 screen = stage.stageToScreenCoordinates(new Vector2(x, y));
            stage.touchDown((int) screen.x, (int) screen.y, 0, 0);
            stage.touchUp((int) screen.x, (int) screen.y, 0, 0);
        });
        settle();
    }

    public static void key(int keycode) {
        onRender(() -> {
            Game.currentStage.keyDown(keycode);
            Game.currentStage.keyUp(keycode);
        });
        settle();
    }

    /** Waits for TransitionStage's worker thread, then for the frames it posted. */
    public static void settle() {
        try {
            // The worker executor is a private static field of TransitionStage, read by
            // reflection; an empty task submitted behind queued work returns once the executor
            // reaches it.
            Field field = TransitionStage.class.getDeclaredField("gameThread");
            field.setAccessible(true);
            ((ExecutorService) field.get(null)).submit(() -> { }).get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Two round trips to the render thread let runnables posted by that work run, and then the
        // ones they post in turn.
        onRender(() -> { });
        onRender(() -> { });
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms for up to 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
