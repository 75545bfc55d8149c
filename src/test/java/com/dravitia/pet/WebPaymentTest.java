/*
 * Opens the web payment page through pet_android and checks the WebView that GleeWebView lays over
 * the game. The page fills the screen and loads its URL with the headers added earlier. Back
 * closes the page, shows a toast and tells Lua onPayFinish instead of asking to exit, and the page
 * can then be opened again.
 */
package com.dravitia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebPaymentTest {

    /**
     * GleeWebView adds the page with addContentView, so an open page is the last child of content.
     * Null means no page is open.
     */
    private static WebView webView(pet_android game) {
        ViewGroup content = Game.content(game);
        View top = content.getChildAt(content.getChildCount() - 1);
        return top instanceof WebView ? (WebView) top : null;
    }

    @Test
    public void thePaymentPageCoversTheGameWithItsHeadersAndBackClosesItAndTellsLua() throws Exception {
        pet_android game = Game.start();
        // Headers are kept for every page loaded later, so the second page gets this one too.
        pet_android.addWebViewHeader("Authorization", "Bearer 42");

        pet_android.showBoaCompraView("https://pay.example.com/order/1");
        // Idling runs any work posted to the main looper, where the page is built and loaded.
        Game.idle();
        WebView page = webView(game);
        // The page takes the full display size, so it covers the game.
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, page.getLayoutParams().width);
        assertEquals(game.getResources().getDisplayMetrics().heightPixels, page.getLayoutParams().height);
        assertEquals("https://pay.example.com/order/1", shadowOf(page).getLastLoadedUrl());
        assertEquals("Bearer 42", shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));

        // Back goes to the page first: removeWebView reports that a page was open, so no exit
        // dialog appears.
        Game.pressBack(game);
        assertNull(webView(game));
        assertEquals("Payment page closed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("onPayFinish()"), Game.lua());

        // Removing the page cleared the stored WebView, so this call builds a new one.
        pet_android.showBoaCompraView("https://pay.example.com/order/2");
        Game.idle();
        assertEquals("https://pay.example.com/order/2", shadowOf(webView(game)).getLastLoadedUrl());
        Game.pressBack(game);
        assertNull(webView(game));
        // Game.lua returns every call logged so far, so both closes appear.
        assertEquals(Arrays.asList("onPayFinish()", "onPayFinish()"), Game.lua());
        assertFalse(game.isFinishing());
    }
}
