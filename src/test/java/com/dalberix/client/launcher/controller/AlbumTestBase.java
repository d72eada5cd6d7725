/*
 * Shared helpers for the album-tab tests. albumTab logs in through AppTestBase, taps the album tab
 * and waits until the folder fragment's ListView has an adapter. Screens started for a result are
 * driven by hand: asked takes the pending request, the test starts the target from that intent,
 * and reply waits for the target to finish and hands its result back to the asking activity.
 * nameFolder chains those steps for the folder-name form. grid and texts read a sticky grid,
 * picture writes image files with a chosen age, and kept and files read the folders that the
 * ApiServer state holds.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.activity.AddPhotoFolderActivity;
import com.dalberix.client.launcher.controller.fragment.GralleyFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the album tests share: the album tab, results handed back, dialogs, grid cells, pictures. */
abstract class AlbumTestBase extends AppTestBase {

    /** Stand-in for the phone's media provider, which scans the camera's output file; keeps it a file Uri. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The other provider operations do nothing: queries give no cursor and writes report no
         * rows changed.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Returns null until the fragment in R.id.list is a GralleyFragment whose view exists, so
     * albumTab can poll it without a failed cast or a NullPointerException.
     */
    static ListView folders(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.list);
        return f instanceof GralleyFragment && f.getView() != null ? (ListView) f.getView().findViewById(R.id.list) : null;
    }

    static MainActivity albumTab() throws Exception {
        MainActivity main = startLoggedIn();
        click(main, R.id.ll_gralley);
        // Both checks are needed because the ListView can exist before its adapter is attached.
        waitFor(() -> folders(main) != null && folders(main).getAdapter() != null);
        return main;
    }

    static IntentForResult asked(Activity from) {
        // Robolectric removes the request from its queue, so each call takes a different pending
        // request; call it once per request.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Waits until the screen closes and hands its result back to the one that asked. */
    static void reply(Activity to, IntentForResult asked, Activity from) throws Exception {
        // The result code and intent are read only once the screen is finishing, after it has set
        // them.
        waitFor(from::isFinishing);
        // Robolectric matches asked.intent against the asking activity's pending requests to
        // recover the request code that reaches onActivityResult.
        shadowOf(to).receiveResult(asked.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps button, types the name on the folder form that opens, sends it; returns the name it showed first. */
    static String nameFolder(Activity from, int button, String name) throws Exception {
        click(from, button);
        IntentForResult asked = asked(from);
        // The form is built from the very intent the button sent, so its extras reach it; shown
        // holds whatever the form put in the field before the test overwrites it.
        AddPhotoFolderActivity form = start(AddPhotoFolderActivity.class, asked.intent);
        String shown = text(form, R.id.et_folder_name).getText().toString();
        text(form, R.id.et_folder_name).setText(name);
        click(form, R.id.tv_send);
        reply(from, asked, form);
        return shown;
    }

    static void dialog(int button) {
        // Acts on the dialog shown most recently; if no dialog has been shown, or it has no view
        // with that id, this throws a NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    static String txt(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The picture cells (tag null) or date headers (tag the header view) on a sticky grid. */
    static List<View> grid(Activity a, int id, boolean headers) {
        ViewGroup g = (ViewGroup) a.findViewById(id);
        List<View> list = new ArrayList<View>();
        // Only children laid out right now are scanned. With headers true a child counts when its
        // tag is a View, and the tv_date inside that tag is returned; with headers false a child
        // counts when it holds R.id.container. A grid showing 3 headers and 10 cells gives lists
        // of 3 and 10.
        for (int i = 0; i < g.getChildCount(); i++) {
            Object header = g.getChildAt(i).getTag();
            View cell = g.getChildAt(i).findViewById(R.id.container);
            if (headers ? header instanceof View : cell != null) {
                list.add(headers ? ((View) header).findViewById(R.id.tv_date) : cell);
            }
        }
        return list;
    }

    static List<String> texts(List<View> views) {
        List<String> list = new ArrayList<String>();
        for (View v : views) {
            // Every view must be a TextView, such as the tv_date views that grid returns for
            // headers; any other view throws ClassCastException.
            list.add(((TextView) v).getText().toString());
        }
        return list;
    }

    /** Writes a small JPEG (at path, or under the phone's storage) last changed age ms ago. */
    static File picture(String path, long age) throws Exception {
        // A path starting with / is used as given; anything else, such as DCIM/a.jpg, is placed
        // under external storage.
        File f = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 4x4 bitmap compressed at quality 90 makes a real JPEG. The try block closes the
            // stream before the timestamp is set.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The time is set after the write because writing would reset it; an age of 86400000 makes
        // the file one day old.
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    /** The master's album folders as the stand-in keeps them. */
    JsonArray kept() {
        // Returns the first user in Users that has a Folders key, or null if none has one. The
        // state is parsed again on every call.
        for (JsonElement u : state().getAsJsonArray("Users")) {
            if (u.getAsJsonObject().has("Folders")) {
                return u.getAsJsonObject().getAsJsonArray("Folders");
            }
        }
        return null;
    }

    JsonArray files(int folder) {
        // folder is an index into kept(), not an id.
        return kept().get(folder).getAsJsonObject().getAsJsonArray("Files");
    }
}
