/*
 * End-to-end album tests on AlbumTestBase helpers. Each screen asks for a child screen with a
 * result. The test starts that screen by hand from the asked intent, acts in it and feeds its
 * result back with reply. UI rows are then compared with the folder and file records in state,
 * where kept() gives the folders and files(i) the files of folder i. Waits cover the asynchronous
 * requests between each action and its redraw.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dalberix.client.launcher.controller.activity.DownLoadImageActivity;
import com.dalberix.client.launcher.controller.activity.FolderDetilActivity;
import com.dalberix.client.launcher.controller.activity.PhotoGralleyActivity;
import com.brisavik.muji.httputils.HttpUtils;
import com.dalberix.client.launcher.controller.data.Folder;
import com.google.gson.JsonArray;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlbumJobTest extends AlbumTestBase {

    @Test
    public void albumFoldersAddRenameSelectDelete() throws Exception {
        MainActivity main = albumTab();
        ListView list = folders(main);
        // nameFolder returns the name the form was opened with, empty for a new folder.
        assertEquals("", nameFolder(main, R.id.iv_add_gallery, "旅行"));
        dialog(R.id.tv_confirm); // 是否添加照片? yes: the picker opens for the new folder
        // The picker is asked for with isAddFolder set, so it knows the folder was just created.
        IntentForResult pick = asked(main);
        assertTrue(pick.intent.getBooleanExtra("isAddFolder", false));
        DownLoadImageActivity picker = start(DownLoadImageActivity.class, pick.intent);
        click(picker, R.id.iv_back);
        // Leaving the picker by back still answers 200, not RESULT_OK, and the main screen takes
        // that as done.
        reply(main, pick, picker);
        assertEquals(200, shadowOf(picker).getResultCode());
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("旅行", txt(list.getChildAt(0), R.id.tv_folder_name));
        // A new folder shows a count of zero.
        assertEquals("0张", txt(list.getChildAt(0), R.id.folder_count));

        list.getChildAt(0).performLongClick(); // edit mode with this folder selected
        assertEquals("旅行", nameFolder(main, R.id.ll_edit, "旅行2024"));
        waitFor(() -> "旅行2024".equals(txt(list.getChildAt(0), R.id.tv_folder_name)));
        // The rename is kept in the folder record, not only shown in the row.
        assertEquals("旅行2024", kept().get(0).getAsJsonObject().get("Name").getAsString());

        click(main, R.id.select_all);
        // Once all are selected the button offers to deselect all.
        assertEquals("全不选", text(main, R.id.select_all).getText().toString());
        click(main, R.id.ll_delete);
        dialog(R.id.tv_confirm);
        // Both the record and its row must go.
        waitFor(() -> kept().size() == 0 && list.getChildCount() == 0);
    }

    @Test
    public void folderShowsFilesByDateViewerCameraMoveDelete() throws Exception {
        MainActivity main = albumTab();
        nameFolder(main, R.id.iv_add_gallery, "旅行");
        dialog(R.id.tv_cancel);
        ListView list = folders(main);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        FolderDetilActivity folder = start(FolderDetilActivity.class, asked(main).intent);
        assertEquals("旅行", text(folder, R.id.tv_title).getText().toString());

        // Installs the Media content provider under the media authority before any camera picture
        // is taken.
        Robolectric.setupContentProvider(Media.class, "media");
        for (int i = 1; i <= 2; i++) {
            camera(folder, 0, i);
        }
        // The pattern ends with a space because the header text does.
        String today = new SimpleDateFormat("yyyy-MM-dd ").format(new Date()); // one date header
        assertEquals(Arrays.asList(today), texts(grid(folder, R.id.list, true)));

        grid(folder, R.id.list, false).get(1).performClick();
        PhotoGralleyActivity viewer = next(folder, PhotoGralleyActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.gallery);
        // The viewer opens at the tapped picture, index 1 of 2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());

        JsonArray files = files(0); // oldest first, as the grid shows them
        grid(folder, R.id.list, false).get(1).performLongClick(); // edit mode, the newer one selected
        click(folder, R.id.ll_move);
        nameFolder(folder, R.id.add_folder, "家"); // a new folder to move it to
        waitForToast("移动成功!");
        // The moved file is the newer one, the second in the snapshot; it is now the only file of
        // the new folder at index 1, and the older one stays behind.
        assertEquals(1, files(0).size());
        assertEquals(files.get(0), files(0).get(0));
        assertEquals(files.get(1), files(1).get(0));
        // After the move, the screen opens the target folder.
        FolderDetilActivity home = next(folder, FolderDetilActivity.class);
        assertEquals("家", text(home, R.id.tv_title).getText().toString());
        waitFor(() -> grid(home, R.id.list, false).size() == 1);

        // a deletion that fails at its second file (gone already): the next one, of the third, still deletes
        camera(home, 1, 2);
        camera(home, 1, 3);
        click(home, R.id.edit_gallery);
        click(home, R.id.select_all);
        // folderList is read by reflection to get the FileId of the second shown picture.
        List<Folder> shown = ReflectionHelpers.getField(home, "folderList");
        // Deletes that picture directly through HttpUtils, so the screen still shows a file the
        // server no longer has.
        HttpUtils.getInstance().deleteImg(shown.get(1).FileId, new AjaxCallBack<String>() {});
        waitFor(() -> files(1).size() == 2);
        click(home, R.id.ll_delete);
        dialog(R.id.tv_confirm);
        // The batch stops at the missing file; the first file was already deleted, which is why
        // only the third remains below.
        waitForToast("删除失败");
        click(home, R.id.cancel);
        // Cancel leaves edit mode, which hides the selection mark on the third row.
        waitFor(() -> !grid(home, R.id.list, false).get(2).findViewById(R.id.iv_selected).isShown());
        click(home, R.id.edit_gallery);
        grid(home, R.id.list, false).get(2).performClick();
        click(home, R.id.ll_delete);
        dialog(R.id.tv_confirm);
        waitFor(() -> files(1).size() == 0 && grid(home, R.id.list, false).isEmpty());
    }

    /** Takes a picture with the camera into the open folder (index in the stand-in); it then holds n. */
    private void camera(FolderDetilActivity folder, int index, int n) throws Exception {
        // Camera step: the folder asks for an image capture, the test writes a picture to the
        // output path and returns RESULT_OK, then waits for the records and the grid to both reach
        // n.
        click(folder, R.id.ll_open_camer);
        IntentForResult camera = asked(folder);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The second argument is the picture's age in milliseconds, 0 for now.
        picture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 0);
        shadowOf(folder).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> files(index).size() == n && grid(folder, R.id.list, false).size() == n);
    }

    @Test
    public void uploadsPhonePicturesIntoNewFolder() throws Exception {
        // Three pictures in DCIM/Camera, DCIM and Pictures; all three are listed below, so
        // subfolders are scanned.
        File a = picture("DCIM/Camera/a.jpg", 0);
        File b = picture("DCIM/b.png", 0);
        picture("Pictures/c.jpg", 0);
        MainActivity main = albumTab();
        nameFolder(main, R.id.iv_add_gallery, "旅行");
        dialog(R.id.tv_confirm);
        IntentForResult pick = asked(main);
        DownLoadImageActivity picker = start(DownLoadImageActivity.class, pick.intent);
        assertEquals(3, grid(picker, R.id.grid, false).size());
        grid(picker, R.id.grid, false).get(0).performClick(); // DCIM comes first: a and b
        grid(picker, R.id.grid, false).get(1).performClick();
        assertTrue(grid(picker, R.id.grid, false).get(1).findViewById(R.id.iv_selected).isShown());
        click(picker, R.id.tv_confirm);
        reply(main, pick, picker);
        assertEquals(200, shadowOf(picker).getResultCode());
        ListView list = folders(main);
        // Waits for both the row and its count label to show the two pictures.
        waitFor(() -> list.getChildCount() == 1 && "2张".equals(txt(list.getChildAt(0), R.id.folder_count)));

        JsonArray files = files(0);
        assertEquals(2, files.size());
        long sizes = 0;
        String kinds = "";
        for (int i = 0; i < 2; i++) {
            String path = files.get(i).getAsJsonObject().get("Path").getAsString();
            // Uploads maps each stored path to its byte size; the sum must equal the two local
            // files, so the whole contents went up.
            sizes += state().getAsJsonObject("Uploads").get(path).getAsLong();
            kinds += path.substring(path.lastIndexOf('.'));
        }
        assertEquals(a.length() + b.length(), sizes);
        // Upload order is not fixed, so either extension order is accepted.
        assertTrue(kinds, kinds.equals(".jpg.png") || kinds.equals(".png.jpg"));
    }
}
