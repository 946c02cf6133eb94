/*
 * Shows a swipeable gallery of the photo beans passed in the "urls" extra, starting at the
 * "position" extra, with a "current/total" counter. The list is read before view binding, so the
 * adapter and counter built in initViews can use it. Each page is a fresh ImageView loaded by URL
 * and removed from the container when the pager discards it.
 */
package com.welverex.sns.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.MyPhotoItemBean;
import com.welverex.sns.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 照片预览: 左右滑动查看 urls 里的照片, 从 position 开始
 */
public class PhotoViewActivity extends BaseActivity {

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.index_tv)
    TextView tvIndex;

    private ArrayList<MyPhotoItemBean> photos;

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_view;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initBeforeBind() {
        super.initBeforeBind();
        // The extra holds serialized photo beans rather than plain URL strings, hence the
        // unchecked cast.
        photos = (ArrayList<MyPhotoItemBean>) getIntent().getSerializableExtra("urls");
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, so an identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built on demand and never reused; destroyItem drops them from the
                // container.
                ImageView imageView = new ImageView(PhotoViewActivity.this);
                ImageLoader.getInstance().load(PhotoViewActivity.this, photos.get(position).getImage_url(), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Defaults to the first photo when no position is given.
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
        // Fills in the counter for the starting page right away rather than waiting for a
        // page-change callback.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Position is zero-based, so the third of five photos shows "3/5".
        tvIndex.setText((position + 1) + "/" + photos.size());
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }
}
