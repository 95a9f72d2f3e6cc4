/*
 * Robolectric tests of the registration screen the page opens through jsAMapRegisterMethod. The
 * test starts RegisterDetailActivity with the intent MainActivity started, fakes the geocoder's
 * answer and a GPS fix placed relative to the shop, then checks the screen and what it posts to
 * AppServer. It also checks the script MainActivity sends the page once the screen's result is
 * handed back. open, locate and returnToPage run in that order for a full round trip, and pageJson
 * turns the callback script into JSON.
 */
package com.zenrevex.order_goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrevex.order_goods.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RegisterDetailActivityTest {
    /**
     * A bean fragment without braces, so tests add status fields around it; the shop sits at
     * 31.2304, 121.4737 with registerType 1.
     */
    static final String SHOP = "\"shopsId\":\"S1\",\"shopsLat\":\"31.2304\",\"shopsLon\":\"121.4737\",\"shopsAddress\":\"人民广场店\",\"psndocId\":\"P1\",\"registerType\":1";
    AppServer server;
    MainActivity main;
    /**
     * The request MainActivity made for the screen, kept so the result can answer that same
     * request; each open overwrites it.
     */
    ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.clear();
        main = MainActivityTest.start(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The page asks for the registration screen; it opens with the page's bean. */
    RegisterDetailActivity open(String beanJson) {
        main.jsAMapRegisterMethod(beanJson);
        // The page's call must start the screen for a result; the test builds the screen from that
        // very intent.
        opened = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(RegisterDetailActivity.class, opened.intent).setup().get();
    }

    /** The phone's geocoder knows the address, and its GPS reports a fix this far north of the shop. */
    void locate(RegisterDetailActivity screen, double northOfShop) throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市黄浦区人民大道200号");
        // The geocoder sits inside the screen's private mRegeocodeTask, so two reflective reads
        // reach it; its shadow then answers reverse lookups with this one address.
        shadowOf((Geocoder) field(field(screen, "mRegeocodeTask"), "geocoder")).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // northOfShop is in degrees of latitude and the longitude is the shop's, so 0.001 puts the
        // fix about 111 m due north.
        fix.setLatitude(31.2304 + northOfShop);
        fix.setLongitude(121.4737);
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix is handled asynchronously; a shown address marks that it got through.
        Waits.until(() -> screen.binding.tvCurrentAddress.getText().length() > 0);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones, and throws when the name is missing.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** What the screen returns goes back to the page. */
    String returnToPage(RegisterDetailActivity screen) {
        // The screen must already have finished with its result.
        assertTrue(screen.isFinishing());
        // Delivers the screen's result as the answer to MainActivity's request, which makes it
        // call the page.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        return MainActivityTest.lastScript(main);
    }

    /** The JSON handed to the page's callback. */
    static JsonObject pageJson(String script, String callback) {
        assertTrue(script, script.startsWith("javascript:" + callback + "('{"));
        // Cuts from the first '{' to the last '}', dropping the function call around the JSON and
        // its closing quote and paren.
        return JsonParser.parseString(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1)).getAsJsonObject();
    }

    @Test
    public void arrivalInRangeIsRegisteredAndTheVisitPlanGoesToThePage() throws Exception {
        RegisterDetailActivity screen = open("{" + SHOP + ",\"registerStatus\":0,\"positionAbnormalStatus\":1}");
        assertEquals("抵达登记", screen.binding.tvTitle.getText().toString());
        // 31.2304 + 0.001 = 31.2314, within range, so no warning shows.
        locate(screen, 0.001);
        assertEquals("上海市黄浦区人民大道200号", screen.binding.tvCurrentAddress.getText().toString());
        assertEquals(View.GONE, screen.binding.warningView.getVisibility());

        screen.binding.tvAdmit.performClick();
        Waits.until(screen::isFinishing);
        // Admitting posts the registration and then finishes; the first recorded post is checked.
        JsonObject sent = server.registrations.get(0);
        assertEquals("上海市黄浦区人民大道200号", sent.get("address").getAsString());
        assertEquals(31.2314, sent.get("lat").getAsDouble(), 1e-9);
        assertEquals(1, sent.get("positionStatus").getAsInt());
        // One degree of latitude is roughly 111 km, so 0.001 degrees is about 111 m, allowed to be
        // off by 2.
        assertEquals(111, Float.parseFloat(sent.get("positionDifference").getAsString()), 2);

        JsonObject back = pageJson(returnToPage(screen), "jsAMapRegisterReturnCallbackMethod");
        // visitPlanId is not in the bean the page sent, yet the page must get VP1.
        assertEquals("VP1", back.get("visitPlanId").getAsString());
        assertEquals("S1", back.get("shopId").getAsString());
        assertEquals(2, back.get("returnType").getAsInt());
    }

    @Test
    public void outOfRangeOrPhotoRequiredIsRefused() throws Exception {
        // distanceDifference allows 300 m; a fix 0.005 degrees north is about 556 m away, so the
        // warning shows and admitting is refused.
        RegisterDetailActivity screen = open("{" + SHOP + ",\"registerStatus\":0,\"positionAbnormalStatus\":1,\"distanceDifference\":\"300\"}");
        locate(screen, 0.005);
        assertEquals(View.VISIBLE, screen.binding.warningView.getVisibility());
        assertEquals("距离客户位置超出300米", screen.binding.tvDistanceWarning.getText().toString());
        screen.binding.tvAdmit.performClick();
        assertEquals("位置不符合", ShadowToast.getTextOfLatestToast());

        // forceStatus 1 asks for a photo first, even within range.
        RegisterDetailActivity photoFirst = open("{" + SHOP + ",\"registerStatus\":0,\"forceStatus\":1}");
        locate(photoFirst, 0.001);
        photoFirst.binding.tvAdmit.performClick();
        assertEquals("抵达或离开需要拍照，请前往拍照", ShadowToast.getTextOfLatestToast());

        // With no shop coordinates the position refusal comes up as well.
        RegisterDetailActivity noShopPosition = open("{\"shopsId\":\"S2\",\"registerType\":1,\"registerStatus\":0}");
        locate(noShopPosition, 0.001);
        noShopPosition.binding.tvAdmit.performClick();
        assertEquals("位置不符合", ShadowToast.getTextOfLatestToast());
        // Refusals keep every screen open and post nothing.
        assertFalse(screen.isFinishing() || photoFirst.isFinishing() || noShopPosition.isFinishing());
        assertTrue(server.registrations.isEmpty());
    }

    @Test
    public void moreInfoAndBackReturnToThePage() throws Exception {
        RegisterDetailActivity screen = open("{" + SHOP + ",\"registerStatus\":0}");
        locate(screen, 0.001);
        // More info answers the describe callback with the located address and latitude, the
        // latitude as a string.
        screen.binding.tvMoreInfo.performClick();
        String script = returnToPage(screen);
        assertTrue(script, script.startsWith("javascript:jsAMapRegisterDescribeCallbackMethod('{"));
        assertTrue(script, script.contains("\"address\":\"上海市黄浦区人民大道200号\"") && script.contains("\"lat\":\"31.2314\""));

        RegisterDetailActivity left = open("{" + SHOP + ",\"registerStatus\":0}");
        // Back works with no fix and answers returnType 1 with the shop id.
        left.binding.ivBack.performClick();
        JsonObject back = pageJson(returnToPage(left), "jsAMapRegisterReturnCallbackMethod");
        assertEquals(1, back.get("returnType").getAsInt());
        assertEquals("S1", back.get("shopId").getAsString());
    }

    @Test
    public void savedRegistrationIsShown() {
        // registerStatus 1 shows the saved registration instead of the form; registerType 2
        // changes the title and time label, and no fix is needed.
        RegisterDetailActivity screen = open("{\"shopsId\":\"S1\",\"shopsLat\":\"31.2304\",\"shopsLon\":\"121.4737\",\"shopsAddress\":\"人民广场店\","
                + "\"registerType\":2,\"registerStatus\":1,\"registerDate\":\"2026-12-15 17:30\",\"registerLat\":\"31.2310\",\"registerLon\":\"121.4740\","
                + "\"registerAddress\":\"人民大道201号\"}");
        assertEquals(View.VISIBLE, screen.binding.detailView.getVisibility());
        assertEquals(View.GONE, screen.binding.registerView.getVisibility());
        assertEquals("离开登记", screen.binding.tvTitle.getText().toString());
        assertEquals("离开时间", screen.binding.tvTimeName.getText().toString());
        assertEquals("2026-12-15 17:30", screen.binding.tvTime.getText().toString());
        assertEquals("人民大道201号", screen.binding.tvRLocation.getText().toString());
        assertEquals("人民广场店", screen.binding.tvCLocation.getText().toString());
    }
}
