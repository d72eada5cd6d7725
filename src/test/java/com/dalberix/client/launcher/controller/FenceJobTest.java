/*
 * Runs the whole fence flow for user 1001 against the ApiServer: loading the status, paging the
 * records, switching the fence off and on, choosing an area on the map, saving it and viewing
 * positions. fence builds SetMapAreaActivity through an ActivityController so the test can pause
 * and resume it around the map chooser. kept reads the Fence object stored for a user index, tap
 * sends a down-up pair to a MapView, overlays counts a BaiduMap's overlays through reflection, and
 * row reads the name text of one record. After each UI step the test checks both the screen and
 * what the server kept.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The fence of 爸爸 (user 1001), opened with the extras that IndexFragment sends. */
public class FenceJobTest extends AppTestBase {

    static ActivityController<SetMapAreaActivity> fence(String name, String id) {
        // setup brings the screen to resumed, so its loads are already under way when the
        // controller is returned.
        return Robolectric.buildActivity(SetMapAreaActivity.class, new Intent(app(), SetMapAreaActivity.class)
                .putExtra("userName", name).putExtra("userId", id)).setup();
    }

    JsonObject kept(int i) {
        // i is an index into the server's Users array; in these tests indexes 0, 1 and 2 hold
        // users 1001, 1002 and 1003. The result is null when that user has no Fence.
        return state().getAsJsonArray("Users").get(i).getAsJsonObject().getAsJsonObject("Fence");
    }

    static void tap(MapView map, float x, float y) {
        // Both events use time 0 and no meta state; a down and an up at the same point make one
        // tap on the map.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static int overlays(MapView map) throws Exception {
        // Reads the private overlays field by name, so a library without that field throws
        // NoSuchFieldException.
        Field f = BaiduMap.class.getDeclaredField("overlays");
        f.setAccessible(true);
        return ((List<?>) f.get(map.getMap())).size();
    }

    static String row(ListAdapter records, int i) {
        // getView gets no convertView and no parent, so the adapter builds a new row each time.
        return ((TextView) records.getView(i, null, null).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void statusRecordsAreaAndPosition() throws Exception {
        startLoggedIn();
        ActivityController<SetMapAreaActivity> c = fence("爸爸", "1001");
        SetMapAreaActivity s = c.get();
        CheckBox cb = (CheckBox) s.findViewById(R.id.cb_enable);
        ListView list = ((PullToRefreshListView) s.findViewById(R.id.list)).getRefreshableView();
        // All three must hold before anything is read, because the checked status, the records
        // adapter and the address text can arrive at different times.
        waitFor(() -> cb.isChecked() && list.getAdapter() != null
                && "示例市示例区和平路12号".equals(text(s, R.id.addr).getText().toString()));
        // The pull-to-refresh list wraps the records adapter with its header views;
        // getWrappedAdapter gives the rows without them.
        ListAdapter records = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(3, records.getCount());
        assertEquals("爸爸  进入  围栏区域", row(records, 0));
        assertEquals("爸爸  离开  围栏区域", row(records, 1));
        // With all 3 records loaded, a pull-up gives the no-more toast and leaves the count at 3.
        s.onPullUpToRefresh(null);
        waitForToast("没有更多信息了!");
        assertEquals(3, records.getCount());

        // Each click toggles the fence, and the server's Enable value goes to 0 and then back to
        // 1.
        cb.performClick();
        waitForToast("电子围栏成功关闭!");
        assertEquals("0", kept(0).get("Enable").getAsString());
        cb.performClick();
        waitForToast("电子围栏开启成功!");
        assertEquals("1", kept(0).get("Enable").getAsString());

        click(s, R.id.choose_map);
        // Pausing the fence screen matches the system starting the chooser over it; the screen is
        // resumed only after the result has been delivered.
        c.pause();
        ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
        // The same request intent is passed to receiveResult later, so that the fence screen gets
        // request code 300.
        assertEquals(300, req.requestCode);
        ChooseMapAreaActivity choose = start(ChooseMapAreaActivity.class, req.intent);
        MapView map = (MapView) choose.findViewById(R.id.map_view);
        // Two taps at different pixels give one line with two points.
        tap(map, 100, 100);
        tap(map, 200, 150);
        click(choose, R.id.tv_confirm);
        waitFor(choose::isFinishing);
        Intent res = shadowOf(choose).getResultIntent();
        String addr = res.getStringExtra("addr");
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // Lines is kept as a JSON string inside the Fence object, so it has to be parsed a second
        // time.
        JsonArray lines = JsonParser.parseString(kept(0).get("Lines").getAsString()).getAsJsonArray();
        JsonObject line = lines.get(0).getAsJsonObject();
        assertEquals(1, lines.size());
        assertEquals(2, line.getAsJsonArray("line").size());
        // fristPoint holds the address the chooser returned, and the first point's latitude must
        // equal the lat extra.
        assertEquals(addr, line.get("fristPoint").getAsString());
        double lat = line.getAsJsonArray("line").get(0).getAsJsonObject().get("latitude").getAsDouble();
        assertEquals(lat, res.getDoubleExtra("lat", 0), 0);

        // The result is delivered by hand while the screen is paused, and the address shows before
        // the screen resumes.
        shadowOf(s).receiveResult(req.intent, Activity.RESULT_OK, res);
        assertEquals(addr, text(s, R.id.addr).getText().toString());
        c.resume();
        click(s, R.id.iv_confirm);
        waitForToast("设置电子围栏成功!");
        // The server keeps Lat as text, so it is compared with String.valueOf of the same double.
        assertEquals(String.valueOf(lat), kept(0).get("Lat").getAsString());
        assertEquals(addr, kept(0).get("Address").getAsString());

        // The GPS last known location is set so that get_point_self later moves the map to
        // longitude 120.2.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.3);
        here.setLongitude(120.2);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Intent[] look = new Intent[1];
        // The button is clicked on every round until the started intent's lines extra contains
        // point data, since the saved lines may not have reached the screen yet.
        waitFor(() -> {
            click(s, R.id.look_loaction);
            look[0] = shadowOf(s).getNextStartedActivity();
            return look[0].getStringExtra("lines").contains("latitude");
        });
        LookMapAreaActivity l = start(LookMapAreaActivity.class, look[0]);
        MapView m = (MapView) l.findViewById(R.id.map_view);
        // One overlay, for the single line drawn.
        assertEquals(1, overlays(m));
        // The latitude is compared as a float so that extra double digits do not matter.
        waitFor(() -> (float) m.getMap().getMapStatus().target.latitude == 30.2743f);
        click(l, R.id.get_point_self);
        assertEquals(120.2, m.getMap().getMapStatus().target.longitude, 0);
    }
}
