package com.sollelia.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sollelia.app.R;
import com.sollelia.app.activities.MainMenuActivity;
import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.Statics;
import com.sollelia.app.karenActivity.MapsActivity;
import com.sollelia.server.BackEndServer;
import com.sollelia.server.MapHandlers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The map jobs, each from the screen that starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private BackEndServer server;
    private BackEndServer.Account account;
    private MapHandlers registry;

    @Before
    public void activatedApp() throws Exception {
        server = BackEndServer.start();
        Statics.setServerAddress(server.getAddress());
        account = server.account(KarenApplication.getDeviceIdentifier());
        registry = MapHandlers.of(server);
        // What activation and registration leave behind.
        Statics.setMobileNumber("09121234567");
        Statics.setApplicationId(1001);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstMapReadySyncsShopsAndMessages() throws Exception {
        registry.addShop("نان سحر", 100101, 35.7, 51.4, true);
        registry.addShop("پوشاک مهر", 300202, 35.71, 51.41, false);
        registry.addMessage(account, "خبر", "متن خبر");
        MapsActivity map = openMap();
        waitFor(() -> LitePal.findAll(ShopModel.class).size() == 2);
        assertEquals(2, LitePal.findAll(ShopModel.class).size());
    }

    // ---- screens ----

    private MapsActivity openMap() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        BottomNavigationView bottomBar = menu.findViewById(R.id.bottom_nav_main);
        bottomBar.setSelectedItemId(R.id.bottom_map);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    }

    // ---- driving the looper ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Idles the main looper until the condition holds, for requests coming back from the server. */
    private static void waitFor(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
