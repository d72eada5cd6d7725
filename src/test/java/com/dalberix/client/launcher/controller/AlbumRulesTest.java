/*
 * Checks the refusals and selection rules of the album screens: the folder name form, the picture
 * picker, and edit mode in the album tab and in a folder. Local refusals are read synchronously
 * with toast, while server refusals need waitForToast. A refused step must leave records in state
 * unchanged.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dalberix.client.launcher.controller.activity.AddPhotoFolderActivity;
import com.dalberix.client.launcher.controller.activity.DownLoadImageActivity;
import com.dalberix.client.launcher.controller.activity.FolderDetilActivity;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.Folder;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlbumRulesTest extends AlbumTestBase {

    private static void toast(String text) {
        // Runs posted work so the toast is shown, then resets so the next check cannot see a stale
        // one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /** Add and rename refuse a blank name; a refused add closes with no result, a refused rename stays. */
    @Test
    public void folderFormRefusesBlankNameAndKeepsRefusalsApart() throws Exception {
        Intent intent = new Intent(app(), AddPhotoFolderActivity.class); // not logged in: the stand-in refuses
        AddPhotoFolderActivity add = start(AddPhotoFolderActivity.class, intent.putExtra("isEdit", false));
        assertEquals("添加相册", text(add, R.id.tv_title).getText().toString());
        // A name of spaces counts as blank and is refused on the screen, which stays open.
        text(add, R.id.et_folder_name).setText("  ");
        click(add, R.id.tv_send);
        toast("请输入相册的名称!");
        assertFalse(add.isFinishing());
        text(add, R.id.et_folder_name).setText("旅行");
        click(add, R.id.tv_send);
        // A refused add still closes the form, with RESULT_CANCELED as its result.
        waitForToast("添加失败");
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());

        // The same intent is reused with isEdit, the id and the current name; the form opens
        // prefilled with that name.
        intent.putExtra("isEdit", true).putExtra("id", "7").putExtra("folderName", "家");
        AddPhotoFolderActivity rename = start(AddPhotoFolderActivity.class, intent);
        assertEquals("修改相册名称", text(rename, R.id.tv_title).getText().toString());
        assertEquals("家", text(rename, R.id.et_folder_name).getText().toString());
        text(rename, R.id.et_folder_name).setText("");
        click(rename, R.id.tv_send);
        toast("请输入相册的名称!");
        text(rename, R.id.et_folder_name).setText("老家");
        click(rename, R.id.tv_send);
        waitForToast("未登录或登录已失效");
        // Unlike add, a refused rename keeps the form open.
        assertFalse(rename.isFinishing());
        assertEquals(0, kept().size());
    }

    /** Only pictures under DCIM and Pictures, grouped by day newest first; confirm needs a tick; a refused save still closes with 200. */
    @Test
    @Config(qualifiers = "h900dp")
    public void pickerGroupsPicturesByDayAndNeedsATick() throws Exception {
        // Pictures are dated 0, 1 and 2 days back, so three day headers must appear, newest first.
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        // The text file beside old.jpg and the picture under Movies must not be listed, while the
        // upper-case .PNG and the nested Pictures/Shots file must be.
        new File(picture("DCIM/old.jpg", 2 * day).getParentFile(), "no.txt").createNewFile();
        picture("Pictures/Shots/new.PNG", 0);
        picture("DCIM/mid.jpeg", day);
        picture("Movies/no.jpg", 0);
        // A selected folder is set beforehand, since this picker is started without isAddFolder.
        MyApplication.selectedFolder = new Folder();
        MyApplication.selectedFolder.CategoryId = "7";
        DownLoadImageActivity picker = start(DownLoadImageActivity.class); // from a folder: no isAddFolder
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(Arrays.asList(f.format(now), f.format(now - day), f.format(now - 2 * day)),
                texts(grid(picker, R.id.grid, true)));
        View first = grid(picker, R.id.grid, false).get(0);
        assertEquals(3, grid(picker, R.id.grid, false).size());

        // Confirm with nothing ticked is refused and the picker stays.
        click(picker, R.id.tv_confirm);
        toast("请选择要上传的图片");
        first.performClick();
        first.performClick(); // ticked and unticked again
        click(picker, R.id.tv_confirm);
        toast("请选择要上传的图片");
        assertFalse(picker.isFinishing());

        first.performClick();
        click(picker, R.id.tv_confirm);
        // The upload happened (one entry in Uploads), yet saving it to the folder was refused; the
        // picker still closes with 200.
        waitForToast("未登录或登录已失效"); // uploaded, but not saved into a folder
        waitFor(picker::isFinishing);
        assertEquals(200, shadowOf(picker).getResultCode());
        assertEquals(1, state().getAsJsonObject("Uploads").size());
    }

    /** Tab and folder refuse delete, rename and move with nothing selected; rename only for one; the move list leaves out this folder. */
    @Test
    public void selectionRulesOfAlbumTabAndFolder() throws Exception {
        MainActivity main = albumTab();
        nameFolder(main, R.id.iv_add_gallery, "旅行");
        dialog(R.id.tv_cancel);
        // Declining to add pictures shows its own toast.
        toast("取消添加");
        nameFolder(main, R.id.iv_add_gallery, "家");
        dialog(R.id.tv_cancel);
        ListView list = folders(main);
        waitFor(() -> list.getChildCount() == 2);

        click(main, R.id.edit_gallery);
        // Delete and rename each refuse an empty selection; the two messages differ only in their
        // exclamation marks, so the exact text matters.
        click(main, R.id.ll_delete);
        toast("请选择相册!");
        click(main, R.id.ll_edit);
        toast("请选择相册!!");
        View rename = main.findViewById(R.id.ll_edit);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        // Rename hides while two folders are selected and comes back at one.
        assertEquals(View.GONE, rename.getVisibility());
        list.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, rename.getVisibility());
        click(main, R.id.select_all);
        // Select all twice clears the selection and restores the label.
        click(main, R.id.select_all);
        assertEquals("全选", text(main, R.id.select_all).getText().toString());
        click(main, R.id.cancel);
        // Cancel leaves edit mode and hides the operation bar.
        assertEquals(View.GONE, main.findViewById(R.id.ll_operate).getVisibility());
        waitFor(() -> list.getChildCount() == 2);

        list.getChildAt(0).performClick(); // no longer editing: opens the folder
        FolderDetilActivity folder = start(FolderDetilActivity.class, asked(main).intent);
        waitFor(() -> ((GridView) folder.findViewById(R.id.list)).getAdapter() != null);
        click(folder, R.id.edit_gallery);
        click(folder, R.id.ll_delete);
        toast("请选择要删除的相片");
        // Move with nothing selected is refused with its own message.
        click(folder, R.id.ll_move);
        toast("请选择文件!!");

        picture("DCIM/a.jpg", 0);
        // Pictures are added to the open folder through the picker, which answers through reply.
        click(folder, R.id.ll_open_gralley);
        IntentForResult pick = asked(folder);
        DownLoadImageActivity picker = start(DownLoadImageActivity.class, pick.intent);
        grid(picker, R.id.grid, false).get(0).performClick();
        click(picker, R.id.tv_confirm);
        reply(folder, pick, picker);
        waitFor(() -> grid(folder, R.id.list, false).size() == 1);
        grid(folder, R.id.list, false).get(0).performClick(); // still editing: selects
        click(folder, R.id.ll_move);
        ListView targets = (ListView) folder.findViewById(R.id.folder_list);
        // The move targets list only the other folder, never the one open.
        waitFor(() -> targets.getChildCount() == 1);
        assertEquals("家", txt(targets.getChildAt(0), R.id.tv_folder_name));
        // Closing the list moves nothing.
        click(folder, R.id.cancel_bg);
        click(folder, R.id.ll_delete);
        dialog(R.id.tv_cancel);
        // Declining the delete keeps the file, and no move happened, so the other folder is still
        // empty.
        toast("取消删除");
        assertEquals(1, files(0).size());
        assertEquals(0, files(1).size());
    }
}
