package com.zenrevex.order_goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.zenrevex.order_goods.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadPositionServiceTest {

    @Test
    public void aFixAfterLoginReachesTheServerWithTheUserId() throws Exception {
        AppServer server = AppServer.start();
        // The server lives for the whole JVM, so positions left by earlier tests would satisfy the
        // wait below without this.
        server.clear();
        MainActivity activity = MainActivityTest.start(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        activity.jsLoginSuccessMethod("zhang", "pw", "u1", 1);
        Intent started = shadowOf(activity).getNextStartedService();
        // Robolectric only records started services, so the service is created and started by hand
        // from the recorded intent.
        Robolectric.buildService(UploadPositionService.class, started).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        Waits.until(() -> !server.positions.isEmpty());
        JsonObject position = server.positions.get(0);
        assertEquals("u1", position.get("userId").getAsString());
        assertEquals(31.2304, position.get("lat").getAsDouble(), 1e-6);
        assertEquals(121.4737, position.get("lon").getAsDouble(), 1e-6);
    }
}
