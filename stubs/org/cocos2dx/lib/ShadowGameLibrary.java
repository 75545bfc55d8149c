/*
 * Stand-in for the engine's native library, libgame.so, which can't be loaded under Robolectric:
 * a shadow that skips pet_android's static initializer (its System.loadLibrary) and nothing else;
 * as pet_android's shadow it is also its Activity shadow.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "com.dravitia.pet.pet_android", isInAndroidSdk = false)
public class ShadowGameLibrary extends ShadowActivity {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
