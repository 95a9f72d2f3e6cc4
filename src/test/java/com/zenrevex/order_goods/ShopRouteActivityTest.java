/*
 * Robolectric tests of the route screen the page opens through jsAMapRouteMethod with a route of
 * three shops. The screen lists the shops as rows and map markers. Each way out, the visit button,
 * a row click or back, returns a result that MainActivity turns into a different page callback.
 * setUp opens the screen from the intent MainActivity started, and returned hands the screen's
 * result back and parses the callback script.
 */
package com.zenrevex.order_goods;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShopRouteActivityTest {
    /**
     * The route's psndocId, visitDate and returnId must come back with a visit; shops are in list
     * order, so positions 0 to 2 are S1 to S3.
     */
    static final String ROUTE = "{\"psndocId\":\"P1\",\"visitDate\":\"2026-12-15\",\"returnId\":\"R9\",\"returnStatus\":0,\"bodyInfo\":["
            + "{\"shopsId\":\"S1\",\"shopsName\":\"人民广场店\",\"shopsLat\":\"31.2304\",\"shopsLon\":\"121.4737\",\"shopsAddress\":\"人民大道1号\",\"visitStatus\":1},"
            + "{\"shopsId\":\"S2\",\"shopsName\":\"南京路店\",\"shopsLat\":\"31.2350\",\"shopsLon\":\"121.4800\",\"shopsAddress\":\"南京东路2号\",\"visitStatus\":0},"
            + "{\"shopsId\":\"S3\",\"shopsName\":\"外滩店\",\"shopsLat\":\"31.2400\",\"shopsLon\":\"121.4900\",\"shopsAddress\":\"中山东一路3号\",\"visitStatus\":0}]}";
    MainActivity main;
    ShadowActivity.IntentForResult opened;
    ShopRouteActivity screen;

    @Before
    public void setUp() {
        main = MainActivityTest.start(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        main.jsAMapRouteMethod(ROUTE);
        opened = shadowOf(main).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(ShopRouteActivity.class, opened.intent).setup().get();
        // Idles the main looper so work the screen posts during setup has run before tests look.
        shadowOf(getMainLooper()).idle();
    }

    JsonObject returned(String callback) {
        // The result answers MainActivity's own request; the callback JSON is pulled out with
        // RegisterDetailActivityTest.pageJson.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        return RegisterDetailActivityTest.pageJson(MainActivityTest.lastScript(main), callback);
    }

    RecyclerView.ViewHolder row(int position) {
        RecyclerView list = screen.binding.recyclerView;
        // findViewHolderForAdapterPosition finds only laid-out rows, so the list is measured and
        // laid out in a 1080 by 1200 box first.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1200);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theShopsAreRowsAndMarkers() {
        assertEquals(3, screen.binding.recyclerView.getAdapter().getItemCount());
        assertEquals("南京路店", ((ShopRouteActivity.ShopHolder) row(1)).binding.tvShopName.getText().toString());
        // One marker per shop, in route order.
        assertEquals(3, screen.markers.size());
        assertEquals("外滩店", screen.markers.get(2).getTitle());
    }

    @Test
    public void visitOfTheSecondShopReturnsTypeOneWithThatShop() {
        ((ShopRouteActivity.ShopHolder) row(1)).binding.tvVisit.performClick();
        JsonObject visit = returned("jsAMapRouteVisitCallbackMethod");
        assertEquals("S2", visit.get("shopsId").getAsString());
        assertEquals("P1", visit.get("psndocId").getAsString());
        assertEquals("2026-12-15", visit.get("visitDate").getAsString());
        assertEquals("R9", visit.get("returnId").getAsString());
    }

    @Test
    public void clickOnARowReturnsTypeTwoWithTheShop() {
        // A click on the whole row returns that shop's own data.
        row(2).itemView.performClick();
        JsonObject shop = returned("jsAMapRouteShopsInfoCallbackMethod");
        assertEquals("S3", shop.get("shopsId").getAsString());
        assertEquals("外滩店", shop.get("shopsName").getAsString());
    }

    @Test
    public void backReturnsTypeZeroWithTheRoute() {
        // Back returns the whole route, all three shops included.
        screen.binding.ivBack.performClick();
        JsonObject route = returned("jsAMapRouteReturnCallbackMethod");
        assertEquals("R9", route.get("returnId").getAsString());
        assertEquals(3, route.getAsJsonArray("bodyInfo").size());
    }
}
