package com.dalberix.client.launcher.controller;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dalberix.client.launcher.controller.activity.ChooseMapAreaActivity;
import com.dalberix.client.launcher.controller.activity.LookMapAreaActivity;
import com.dalberix.client.launcher.controller.activity.SetMapAreaActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FenceRulesTest extends AppTestBase {

    JsonObject kept(int i) {
        return state().getAsJsonArray("Users").get(i).getAsJsonObject().getAsJsonObject("Fence");
    }

    @Test
    public void refusedForUnboundPhoneAndDefaultAddress() throws Exception {
        startLoggedIn();
        SetMapAreaActivity s = FenceJobTest.fence("外婆", "1003").get();
        waitForToast("获取信息失败!");
        click(s, R.id.cb_enable);
        waitForToast("设置失败!");
        click(s, R.id.iv_confirm);
        waitForToast("设置电子围栏失败!");
        click(s, R.id.choose_map);
        ChooseMapAreaActivity choose = start(ChooseMapAreaActivity.class,
                shadowOf(s).getNextStartedActivityForResult().intent);
        FenceJobTest.tap((MapView) choose.findViewById(R.id.map_view), 10, 10);
        click(choose, R.id.tv_confirm);
        waitForToast("保存电子围栏失败!");
        assertFalse(choose.isFinishing());
        assertNull(kept(2));

        SetMapAreaActivity m = FenceJobTest.fence("妈妈", "1002").get();
        click(m, R.id.iv_confirm);
        waitForToast("设置电子围栏成功!");
        JsonObject f = kept(1);
        assertEquals("示例市示例区示例路1号 0.0 0.0 500", f.get("Address").getAsString() + " "
                + f.get("Lat").getAsString() + " " + f.get("Lng").getAsString() + " " + f.get("Radius"));
    }

    @Test
    public void chooseKeepsOldLinesAndWantsAPoint() throws Exception {
        startLoggedIn();
        String old = "[{\"fristPoint\":\"A\",\"line\":[{\"latitude\":30.1,\"longitude\":120.1},"
                + "{\"latitude\":30.2,\"longitude\":120.1}]}]";
        ChooseMapAreaActivity choose = start(ChooseMapAreaActivity.class, new Intent(app(),
                ChooseMapAreaActivity.class).putExtra("radius", 500).putExtra("id", "1001").putExtra("lines", old));
        MapView map = (MapView) choose.findViewById(R.id.map_view);
        assertEquals(30.1, map.getMap().getMapStatus().target.latitude, 0);
        assertEquals(1, FenceJobTest.overlays(map));
        click(choose, R.id.tv_confirm);
        assertEquals("请在地图上点击选择围栏范围!", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
        FenceJobTest.tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        click(choose, R.id.tv_confirm);
        waitFor(choose::isFinishing);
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
        assertEquals(39.915, map.getMapStatus().target.latitude, 0);
        click(l, R.id.get_point_ta);
        waitFor(() -> (float) map.getMapStatus().target.latitude == 30.2743f);
        assertEquals(18f, map.getMapStatus().zoom, 0);
        click(l, R.id.add_zoom);
        click(l, R.id.add_zoom);
        assertEquals("已经放至最大！", ShadowToast.getTextOfLatestToast());
        assertEquals(19f, map.getMapStatus().zoom, 0);
        assertFalse(l.findViewById(R.id.add_zoom).isEnabled());
        while (map.getMapStatus().zoom > 4f) {
            click(l, R.id.cancel_zoom);
        }
        assertTrue(l.findViewById(R.id.add_zoom).isEnabled());
        click(l, R.id.cancel_zoom);
        assertEquals("已经缩至最小！", ShadowToast.getTextOfLatestToast());
        assertEquals(4f, map.getMapStatus().zoom, 0);
        assertFalse(l.findViewById(R.id.cancel_zoom).isEnabled());
    }
}
