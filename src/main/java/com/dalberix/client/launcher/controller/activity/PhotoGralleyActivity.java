/*
 * Shows the photos in MyApplication.photoGallery as swipeable full-screen pages, opening on the
 * index given in the "position" extra. The adapter reads the shared list on every call. Each page
 * is inflated on demand and loaded through ImageLoader from the album host plus the entry's Path,
 * then removed when the pager discards it.
 */
package com.dalberix.client.launcher.controller.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.Folder;

import java.util.List;

public class PhotoGralleyActivity extends BaseActivity {
    // 图片路径列表
    private List<Folder> imgPaths;

    private ViewPager viewPager;
    private PagerAdapter adapter;
Display d;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        viewPager = (ViewPager) findViewById(R.id.gallery);
        // The shared list is referenced, so the adapter sees whatever the application holds at the
        // time.
        imgPaths = MyApplication.photoGallery;
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        // Without a "position" extra, the gallery opens on the first photo.
        int pos = getIntent().getIntExtra("position", 0);

        // Set after the adapter is attached, since the pager limits the index to the adapter's
        // count.
        viewPager.setCurrentItem(pos);

        WindowManager wm = getWindowManager();//获取Window管理器
        d = wm.getDefaultDisplay();

    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return object == view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = (ImageView) View
                    .inflate(PhotoGralleyActivity.this, R.layout.gallery_item, null);
            // The stored Path is relative to the album host, and MyApplication.options sets how
            // the image loads and is cached.
            ImageLoader.getInstance().displayImage("http://album.example"+imgPaths.get(position).Path,imageView,MyApplication.options);
            container.addView(imageView);
            return imageView;
        }
    }
}
