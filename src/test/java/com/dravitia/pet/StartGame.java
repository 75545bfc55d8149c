package com.dravitia.pet;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as a phone does, the three permissions granted, and prints what its window
 * shows and each call that reached Lua: mvn -q test -Dtest=StartGame (plain mvn test skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        // Grants all three permissions and waits for the engine's view.
        pet_android game = Game.start();
        System.out.println("Started " + pet_android.getAppName() + " " + pet_android.getVersionName()
                + ", device " + pet_android.getDeviceUID());
        print(game.getWindow().getDecorView(), "");
        System.out.println("Reached Lua: " + Game.lua());
    }

    /**
     * One line per view: class, width x height, and "(hidden)" when not VISIBLE; each level of
     * children is indented two more spaces.
     */
    private static void print(View view, String indent) {
        String state = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight() + state);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
