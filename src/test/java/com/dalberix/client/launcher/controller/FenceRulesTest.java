/*
 * Covers the failure and edge paths of the fence screens: a user the server refuses, a user with
 * no reported position, a first page that fails and is then loaded by pull-up, a chooser given
 * existing lines, and the zoom limits of the position view. The tests reuse FenceJobTest's fence,
 * tap and overlays helpers and check both toasts and the Fence objects the server kept, with a
 * missing fence read as null. One test breaks the http proxy port and then restores it; another
 * empties a user's reports inside the ApiServer through reflection.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dalberix.client.launcher.controller.activity.ChooseMapAreaActivity;
import com.dalberix.client.launcher.controller.activity.LookMapAreaActivity;
import com.dalberix.client.launcher.controller.activity.SetMapAreaActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FenceRulesTest extends AppTestBase {

    /**
     * JsonObject.getAsJsonObject returns null when the user has no Fence key, and the assertNull
     * checks below rely on this.
     */
    JsonObject kept(int i) {
        return state().getAsJsonArray("Users").get(i).getAsJsonObject().getAsJsonObject("Fence");
    }

    @Test
    public void refusedForUnboundPhoneAndDefaultAddress() throws Exception {
        startLoggedIn();
        // The server refuses user 1003, so loading the status, switching the fence and saving all
        // end in failure toasts.
        SetMapAreaActivity s = FenceJobTest.fence("外婆", "1003").get();
        waitForToast("获取信息失败!");
        click(s, R.id.cb_enable);
        waitForToast("设置失败!");
        click(s, R.id.iv_confirm);
        assertEquals("请先选择围栏区域!", ShadowToast.getTextOfLatestToast()); // no area: nothing sent
        click(s, R.id.choose_map);
        Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
        ChooseMapAreaActivity choose = start(ChooseMapAreaActivity.class, asked);
        // A single tap at 10,10 gives a one-point line. Saving it fails for this user, so the
        // chooser stays open and nothing is stored at index 2.
        FenceJobTest.tap((MapView) choose.findViewById(R.id.map_view), 10, 10);
        click(choose, R.id.tv_confirm);
        waitForToast("保存电子围栏失败!");
        assertFalse(choose.isFinishing());
        assertNull(kept(2));
        // A hand-made result with lat 30.1 and lng 120.1 lets the fence screen try to save without
        // going through the chooser.
        Intent picked = new Intent().putExtra("lat", 30.1).putExtra("lng", 120.1);
        shadowOf(s).receiveResult(asked, Activity.RESULT_OK, picked);
        click(s, R.id.iv_confirm);
        waitForToast("设置电子围栏失败!");

        // 妈妈 has no position yet: both screens stay usable and show none
        ((List<?>) ReflectionHelpers.getField(((Map<?, ?>) ReflectionHelpers.getField(api, "users")).get("1002"),
                "Reports")).clear();
        // The screen opens after the reports were cleared, so it loads with no position for 1002.
        SetMapAreaActivity m = FenceJobTest.fence("妈妈", "1002").get();
        // Waits for the loading dialog to close, because no toast marks the end of the load here.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(m, R.id.iv_confirm);
        assertEquals("请先选择围栏区域!", ShadowToast.getTextOfLatestToast());
        assertNull(kept(1));
        shadowOf(m).receiveResult(asked, Activity.RESULT_OK, picked);
        click(m, R.id.iv_confirm);
        waitForToast("设置电子围栏成功!");
        JsonObject f = kept(1);
        // The saved fence holds the address looked up on the server, the picked 30.1 and 120.1,
        // and a radius of 500.
        assertEquals("示例市示例区示例路1号 30.1 120.1 500", f.get("Address").getAsString() + " "
                + f.get("Lat").getAsString() + " " + f.get("Lng").getAsString() + " " + f.get("Radius"));
        // The address field stays empty on the screen even though the server stored an address.
        assertEquals("", text(m, R.id.addr).getText().toString());
        LookMapAreaActivity l = start(LookMapAreaActivity.class, new Intent(app(), LookMapAreaActivity.class).putExtra("id", "1002"));
        click(l, R.id.get_point_ta);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With no report, the map stays at latitude 39.915, the same value get_point_self gives in
        // positionViewZoomLimits.
        assertEquals(39.915, ((MapView) l.findViewById(R.id.map_view)).getMap().getMapStatus().target.latitude, 0);
    }

    @Test
    public void pullUpAfterAFailedFirstPageLoadsIt() throws Exception {
        startLoggedIn();
        // Only the http port changes, and it is set back before the pull-up so that that request
        // reaches the server.
        System.setProperty("http.proxyPort", "1"); // no answer
        SetMapAreaActivity s = FenceJobTest.fence("爸爸", "1001").get();
        waitForToast("获取信息失败!");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
        // A pull-up after the failed first page loads that first page, so the list gets the 3
        // seeded records.
        s.onPullUpToRefresh(null);
        ListView records = ((PullToRefreshListView) s.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> records.getAdapter() != null);
        assertEquals(3, ((HeaderViewListAdapter) records.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void chooseKeepsOldLinesAndWantsAPoint() throws Exception {
        startLoggedIn();
        // A two-point line from an earlier choice, passed as the lines extra together with radius
        // 500 and id 1001.
        String old = "[{\"fristPoint\":\"A\",\"line\":[{\"latitude\":30.1,\"longitude\":120.1},"
                + "{\"latitude\":30.2,\"longitude\":120.1}]}]";
        ChooseMapAreaActivity choose = start(ChooseMapAreaActivity.class, new Intent(app(),
                ChooseMapAreaActivity.class).putExtra("radius", 500).putExtra("id", "1001").putExtra("lines", old));
        MapView map = (MapView) choose.findViewById(R.id.map_view);
        // The chooser centres on the first old point and draws the old line as one overlay.
        assertEquals(30.1, map.getMap().getMapStatus().target.latitude, 0);
        assertEquals(1, FenceJobTest.overlays(map));
        click(choose, R.id.tv_confirm);
        // Confirming without a new point is refused on the client, so the toast is there at once
        // and the chooser stays open.
        assertEquals("请在地图上点击选择围栏范围!", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
        // A tap at the map centre maps back to the centred point, so the added one-point line has
        // latitude 30.1 within 1e-6.
        FenceJobTest.tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        click(choose, R.id.tv_confirm);
        waitFor(choose::isFinishing);
        // The server keeps the old line first and appends the new one.
        JsonArray lines = JsonParser.parseString(kept(0).get("Lines").getAsString()).getAsJsonArray();
        assertEquals(2, lines.size());
        assertEquals("A", lines.get(0).getAsJsonObject().get("fristPoint").getAsString());
        JsonArray added = lines.get(1).getAsJsonObject().getAsJsonArray("line");
        assertEquals(1, added.size());
        assertEquals(30.1, added.get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-6);
        assertEquals(30.1, shadowOf(choose).getResultIntent().getDoubleExtra("lat", 0), 1e-6);
    }

    @Test
    public void positionViewZoomLimits() throws Exception {
        startLoggedIn();
        LookMapAreaActivity l = start(LookMapAreaActivity.class,
                new Intent(app(), LookMapAreaActivity.class).putExtra("id", "1001"));
        BaiduMap map = ((MapView) l.findViewById(R.id.map_view)).getMap();
        click(l, R.id.get_point_self);
        // get_point_self gives latitude 39.915 in this test.
        assertEquals(39.915, map.getMapStatus().target.latitude, 0);
        click(l, R.id.get_point_ta);
        // get_point_ta moves the map to the reported position at zoom 18.
        waitFor(() -> (float) map.getMapStatus().target.latitude == 30.2743f);
        assertEquals(18f, map.getMapStatus().zoom, 0);
        // From 18, the first press reaches 19. The second is refused with a toast and disables the
        // button, so 19 is the upper limit.
        click(l, R.id.add_zoom);
        click(l, R.id.add_zoom);
        assertEquals("已经放至最大！", ShadowToast.getTextOfLatestToast());
        assertEquals(19f, map.getMapStatus().zoom, 0);
        assertFalse(l.findViewById(R.id.add_zoom).isEnabled());
        // Zooms out one step per click until the zoom reaches 4; the zoom-in button is enabled
        // again on the way down.
        while (map.getMapStatus().zoom > 4f) {
            click(l, R.id.cancel_zoom);
        }
        assertTrue(l.findViewById(R.id.add_zoom).isEnabled());
        // One more press at 4 is refused, shows the toast and disables the zoom-out button, so 4
        // is the lower limit.
        click(l, R.id.cancel_zoom);
        assertEquals("已经缩至最小！", ShadowToast.getTextOfLatestToast());
        assertEquals(4f, map.getMapStatus().zoom, 0);
        assertFalse(l.findViewById(R.id.cancel_zoom).isEnabled());
    }
}
