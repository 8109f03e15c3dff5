/*
 * Drives the whole game-facing flow by hand and prints what happens. It starts StandInServer,
 * builds GameCenterActivity with Robolectric, then waits up to 10 s for SDK init while pumping the
 * main looper. Next it presses each test button and calls each public game method in order. Every
 * action goes through step(), which prints a header, prints any throwable instead of stopping, and
 * then pumps. pump() repeatedly idles the main looper and asks print() to report, once each, every
 * new UnityPlayer message and every started activity.
 */
package com.ixnevio.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talvavia.dysdk.ShunbDySdk;
import com.talvavia.dysdk.entity.InitResult;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

/**
 * The start, not a test (its name keeps it out of the normal test run): starts the stand-in server, launches
 * GameCenterActivity under Robolectric in debug mode (manifest DEBUG_MODE) and does the game's part: presses the test
 * buttons and calls the public methods with string arguments, printing each message the game receives and each
 * activity that opens. It asserts nothing.
 * <p>
 * mvn -B -o test -Dtest=GameCenterStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterStart {
    private GameCenterActivity game;
    /**
     * Index of the next unprinted entry in UnityPlayer's message list; it starts at 0, which
     * matches the list emptied by clearMessages().
     */
    private int seen;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        UnityPlayer.clearMessages();
        // setup() takes the activity through create, start and resume, so the activity's SDK init
        // starts during this step.
        step("launch GameCenterActivity", () -> game = Robolectric.buildActivity(GameCenterActivity.class).setup().get());
        long end = System.currentTimeMillis() + 10000;
        InitResult.Status status;
        // Keeps pumping while the init status is ING or UNINIT, giving up after 10 s; the status
        // is printed whichever way the loop ends.
        while (((status = ShunbDySdk.getInstance().getInitResult().getStatus()) == InitResult.Status.ING
                || status == InitResult.Status.UNINIT) && System.currentTimeMillis() < end) {
            pump(100);
        }
        System.out.println("SDK init: " + ShunbDySdk.getInstance().getInitResult());
        for (String button : new String[]{"login", "server", "quickLogin", "dynamicupdate", "updatedown", "payment",
                "maintainNotice", "accountcenter", "entergame"}) {
            // Button ids are looked up by name; if no view matches, performClick on null throws,
            // step() prints it, and the remaining buttons still run.
            step("press " + button, () -> game.findViewById(ResourceUtils.getId(game, button)).performClick());
        }
        step("isLogin()", () -> game.isLogin());
        step("loginEx(\"13\", 1)", () -> game.loginEx("13", 1));
        step("login(\"13\")", () -> game.login("13"));
        step("getServerList()", () -> game.getServerList());
        step("loginServer(\"20001\")", () -> game.loginServer("20001"));
        step("getGoodsList()", () -> game.getGoodsList());
        step("getGoodsList_pro()", () -> game.getGoodsList_pro());
        step("buy(\"com.game.ldlh.300\")", () -> game.buy("com.game.ldlh.300"));
        step("buy_pro(\"com.game.ldlh.pro.month\", \"勇者\")", () -> game.buy_pro("com.game.ldlh.pro.month", "勇者"));
        step("payGameRoleInfo(\"100\", \"1\", \"\")", () -> game.payGameRoleInfo("100", "1", ""));
        step("gameRoleInfo(\"1001\", \"勇者\", \"10\", \"20001\", \"一服\", \"\")",
                () -> game.gameRoleInfo("1001", "勇者", "10", "20001", "一服", ""));
        step("getDynamicUpdate(\"GameRes\")", () -> game.getDynamicUpdate("GameRes"));
        step("downDynamicUpdate()", () -> game.downDynamicUpdate());
        step("getMaintainNotice()", () -> game.getMaintainNotice());
        step("getPlatform()", () -> game.getPlatform());
        step("getPlatformUserId()", () -> game.getPlatformUserId());
        step("gameStepInfo(\"1\", \"创建角色\")", () -> game.gameStepInfo("1", "创建角色"));
        step("gameStepInfo(\"2\")", () -> game.gameStepInfo("2"));
        step("updateInfo()", () -> game.updateInfo());
        step("sharePlatform(1, \"分享\", \"一起来玩\")", () -> game.sharePlatform(1, "分享", "一起来玩"));
        step("createRole()", () -> game.createRole());
        step("startGame()", () -> game.startGame());
        step("enterGame()", () -> game.enterGame());
        step("enterSocial()", () -> game.enterSocial());
        step("loginout()", () -> game.loginout());
        step("showExit()", () -> game.showExit());
        step("exit()", () -> game.exit());
        System.out.println("game finishing: " + game.isFinishing());
    }

    /**
     * Unlike Runnable, run() may throw checked exceptions, so a step can call methods that declare
     * them.
     */
    private interface Action {
        void run() throws Exception;
    }

    private void step(String what, Action action) {
        System.out.println("== " + what);
        try {
            action.run();
        } catch (Throwable e) {
            System.out.println("   threw " + e);
        }
        // 400 ms without new output lets the step's asynchronous replies be printed under its own
        // header.
        pump(400);
    }

    /** Runs the main looper until nothing new has come for quietMs (at most 10 s), printing what comes. */
    private void pump(long quietMs) {
        long start = System.currentTimeMillis();
        long last = start;
        // The loop ends after quietMs with no output, or after 10 s in all; for example, pump(400)
        // with output at 0 ms and 300 ms ends at about 700 ms, while steady output ends it at 10
        // s.
        while (System.currentTimeMillis() - last < quietMs && System.currentTimeMillis() - start < 10000) {
            try {
                // Runs the main-looper tasks that are due, including those posted by background
                // threads since the last pass; a throw here is printed and pumping goes on.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                System.out.println("   threw " + e);
            }
            // Only new output restarts the quiet timer; empty passes count toward quietMs.
            if (print()) {
                last = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean print() {
        boolean any = false;
        List<String[]> messages = UnityPlayer.getMessages();
        for (; seen < messages.size(); seen++) {
            String[] m = messages.get(seen);
            System.out.println("   game <- " + m[1] + "(" + m[2] + ")");
            any = true;
        }
        Intent started;
        // getNextStartedActivity removes each intent as it is read, so every activity is printed
        // once, by component class or, for an implicit intent, by its action, followed by any
        // extras.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("   activity opened: "
                    + (started.getComponent() == null ? started.getAction() : started.getComponent().getClassName())
                    + (started.getExtras() == null ? "" : " " + started.getExtras()));
            any = true;
        }
        return any;
    }
}
