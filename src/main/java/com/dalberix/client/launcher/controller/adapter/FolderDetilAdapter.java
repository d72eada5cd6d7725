/*
 * Backs a sticky-header photo grid. allPaths supplies the cells in order, dates supplies the
 * header labels, and datepaths maps each label to its photos so getCountForHeader can size each
 * section. Each cell loads its image and shows a checkmark and gray overlay when its Folder is in
 * selectedImg. A long press toggles edit mode, which shows the activity's operate bar and swaps
 * the title buttons through openEditMode and cancelEditMode. In edit mode a tap toggles selection;
 * otherwise it opens PhotoGralleyActivity at that position. deleteImg removes the selected photos
 * on the server one at a time, then locally.
 */
package com.dalberix.client.launcher.controller.adapter;

import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.activity.BaseActivity;
import com.dalberix.client.launcher.controller.activity.PhotoGralleyActivity;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.Folder;
import com.dalberix.client.launcher.controller.utils.FileSortUtils;
import com.dalberix.client.launcher.controller.utils.MyAjaxParams;
import com.dalberix.client.launcher.controller.view.SquareImageView;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册下所有图片展示
 */
public class FolderDetilAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter, View.OnClickListener {
    /**
     * Index into selectedImg of the next file deleteImg sends; it is reset to 0 once the batch
     * completes.
     */
    private int n = 0;
    private BaseActivity ctx;
    private List<Folder> allPaths;
    /**
     * Every string in dates must be a key here, or getCountForHeader fails dereferencing the null
     * lookup.
     */
    private Map<String, ArrayList<Folder>> datepaths;
    private List<String> dates;
    private boolean isAllSelected;
    private Display d;

    public List<Folder> getSelectedImg() {
        return selectedImg;
    }

    public void setSelectedImg(List<Folder> selectedImg) {
        this.selectedImg = selectedImg;
    }

    /**
     * Membership tests use contains and remove, so they follow Folder's equals.
     */
    private List<Folder> selectedImg;
    DisplayImageOptions options;
    /**
     * Looked up in the host activity's layout. The operate bar's visibility serves as the
     * edit-mode flag that the click handlers test.
     */
    private LinearLayout opration, delete;

    public FolderDetilAdapter(BaseActivity ctx, List<Folder> allPaths, Map<String, ArrayList<Folder>> paths, List<String> dates, boolean isAllSelected) {
        this.ctx = ctx;
        this.allPaths = allPaths;
        this.dates = dates;
        datepaths = paths;
        this.isAllSelected = isAllSelected;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default1)
                .showImageForEmptyUri(R.drawable.default1).showImageOnFail(R.drawable.default1).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // The activity must already have set a layout containing ll_operate, since the click
        // handlers call getVisibility on opration.
        opration = (LinearLayout) ctx.findViewById(R.id.ll_operate);
        delete = (LinearLayout) ctx.findViewById(R.id.ll_delete);
        selectedImg = new ArrayList<Folder>();
        WindowManager m = ctx.getWindowManager();
        d = m.getDefaultDisplay();

    }


    @Override
    public int getCount() {
        // The grid splits positions into sections with getCountForHeader, so the per-date list
        // sizes in datepaths must add up to this count for headers to line up with cells.
        return allPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // The holder caches child views in the tag so recycled cells skip the lookups.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.list_allgralley_item, null);
            vh.photo = (SquareImageView) convertView.findViewById(R.id.iv_photo);

            vh.select = (ImageView) convertView.findViewById(R.id.iv_selected);
            vh.bg = (ImageView) convertView.findViewById(R.id.gray_bg);
            vh.container = (FrameLayout) convertView.findViewById(R.id.container);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Marks are reset on every bind because a recycled cell may still show the previous
        // position's state.
        if (allPaths.size() > position) {
            if (selectedImg.contains(allPaths.get(position))) {
                vh.select.setVisibility(View.VISIBLE);
                vh.bg.setVisibility(View.VISIBLE);
            } else {
                vh.select.setVisibility(View.GONE);
                vh.bg.setVisibility(View.GONE);
            }
        }

        String path = allPaths.get(position).Path;
        // The stored path goes through FileSortUtils.pasePathToScalePath, and the result is
        // appended to the album host prefix.
        String toScalePath = FileSortUtils.pasePathToScalePath(path);
        ImageLoader.getInstance().displayImage("http://album.launcher.example" + toScalePath, vh.photo, options);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is read from the operate bar and selection from the gray overlay's
                // visibility, so those views and selectedImg have to stay in step.
                if (FolderDetilAdapter.this.opration.getVisibility() == View.VISIBLE) {
                    if (vh.bg.getVisibility() == View.GONE) {
                        FolderDetilAdapter.this.selectedImg.add(FolderDetilAdapter.this.allPaths.get(position));
                        vh.select.setVisibility(View.VISIBLE);
                        vh.bg.setVisibility(View.VISIBLE);
                    } else {
                        vh.select.setVisibility(View.GONE);
                        vh.bg.setVisibility(View.GONE);
                        FolderDetilAdapter.this.selectedImg.remove(FolderDetilAdapter.this.allPaths.get(position));
                    }
                } else {
                    // The whole flat list is handed over, not just this date's section, so
                    // position indexes into it directly.
                    MyApplication.photoGallery = FolderDetilAdapter.this.allPaths;
                    FolderDetilAdapter.this.ctx.startActivity(
                            new Intent(FolderDetilAdapter.this.ctx, PhotoGralleyActivity.class).putExtra("position", position));

                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In edit mode a long press leaves it: it clears the whole selection, rebinds
                // every cell so all marks vanish and hides the bar. Outside edit mode it enters
                // edit mode with this cell as the first selection.
                if (FolderDetilAdapter.this.opration.getVisibility() == View.VISIBLE) {
                    vh.select.setVisibility(View.GONE);
                    vh.bg.setVisibility(View.GONE);
                    FolderDetilAdapter.this.selectedImg.clear();
                    FolderDetilAdapter.this.notifyDataSetChanged();
                    FolderDetilAdapter.this.opration.setVisibility(View.GONE);
                    cancelEditMode();
                } else {
                    vh.select.setVisibility(View.VISIBLE);
                    vh.bg.setVisibility(View.VISIBLE);
                    FolderDetilAdapter.this.selectedImg.add(FolderDetilAdapter.this.allPaths.get(position));
                    FolderDetilAdapter.this.opration.setVisibility(View.VISIBLE);
                    openEditMode();
                }

                return true;
            }
        });

        return convertView;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.list_date, null);
            vh.date = (TextView) convertView.findViewById(R.id.tv_date);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.date.setText(dates.get(position));

        return convertView;
    }

    @Override
    public int getCountForHeader(int header) {
        return datepaths.get(dates.get(header)).size();
    }

    @Override
    public int getNumHeaders() {
        return dates.size();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_delete) {
        }
    }

    /**
     * Deletes selected files one request at a time. Each success increments n and calls this
     * method again. Once n reaches the selection size, the items are removed from allPaths
     * locally, the selection is cleared and n is reset. With 3 selected, there are three
     * DelGalleryFile calls, then removeAll on the fourth call. An error stops the chain and leaves
     * allPaths unchanged.
     */
    private void deleteImg() {
        // With an empty selection the user only gets a prompt and nothing is sent.
        if (selectedImg.size() == 0) {
            Toast.makeText(ctx, "请选择要删除的相片", Toast.LENGTH_SHORT).show();
        } else if (n >= selectedImg.size()) {
            // removeAll drops every element of allPaths equal to a selected Folder.
            allPaths.removeAll(selectedImg);
            selectedImg.clear();
            n = 0;
            notifyDataSetChanged();
        } else {
            JSONObject object = new JSONObject();
            try {
                // Sends the current item's FileId as i_Id.
                object.put("i_Id", selectedImg.get(n).FileId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyAjaxParams params = new MyAjaxParams("DelGalleryFile", object.toString());
            MyApplication.httpUtils.post("http://api.launcher.example/v1/common/ComServer", params, new YFAjaxCallBack() {
                @Override
                public void onReceiveData(String data, String msg) {
                    Toast.makeText(ctx, "删除成功", Toast.LENGTH_SHORT).show();
                    ctx.cancelProgressDialog();
                    // Advancing n only inside the success callback keeps the requests strictly
                    // sequential.
                    n++;
                    deleteImg();

                }

                @Override
                public void onReceiveError(int errorCode, String msg) {
                    // n keeps its value here, so a later call resumes at the item that failed.
                    Toast.makeText(ctx, "删除失败", Toast.LENGTH_SHORT).show();
                    ctx.cancelProgressDialog();
                }
            });
        }
    }

    /**
     * One holder class serves both kinds of view: cells fill photo, select, bg and container,
     * while headers fill only date.
     */
    private class ViewHolder {
        SquareImageView photo;
        ImageView select;
        ImageView bg;
        TextView date;
        FrameLayout container;
    }

    /**
     * Hides edit_gallery and iv_back and shows cancel and select_all; cancelEditMode reverses all
     * four. Neither method touches the operate bar, which the caller toggles.
     */
    public void openEditMode() {

        ctx.findViewById(R.id.edit_gallery).setVisibility(View.GONE);
        ctx.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
        ctx.findViewById(R.id.select_all).setVisibility(View.VISIBLE);
        ctx.findViewById(R.id.iv_back).setVisibility(View.GONE);
    }

    public void cancelEditMode() {

        ctx.findViewById(R.id.edit_gallery).setVisibility(View.VISIBLE);
        ctx.findViewById(R.id.cancel).setVisibility(View.GONE);
        ctx.findViewById(R.id.select_all).setVisibility(View.GONE);
        ctx.findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
    }
}
