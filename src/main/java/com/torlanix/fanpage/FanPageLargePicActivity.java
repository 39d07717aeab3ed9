/*
 * Shows the images of one photo post as swipeable full-screen pages with an "n/total" label.
 * onCreate reads the token and post id from the intent, fetches the photo JSON and parses it. A
 * post without sub-attachments yields one image URL; otherwise each sub-attachment adds one. The
 * pager adapter is built only after that list exists, and the page listener then keeps the label
 * in step. The activity passes itself as the adapter's click listener, so a click on the pager
 * closes the screen.
 */
package com.torlanix.fanpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torlanix.R;
import com.torlanix.activity.RetrofitActivity;
import com.torlanix.base.facebook.FbComponent;
import com.torlanix.base.facebook.model.FBAttachment;
import com.torlanix.base.facebook.model.FBPhotoData;
import com.torlanix.base.facebook.model.FBPhotos;
import com.torlanix.base.facebook.model.FBSubPhoto;
import com.torlanix.base.retrofit.NySubscriber;
import com.torlanix.data.TorlaNixWSConfig;
import com.torlanix.helper.FanPageHelper;

import java.util.ArrayList;
import java.util.List;

import truba.touchgallery.NineyiUrlPagerAdapter;

public class FanPageLargePicActivity extends RetrofitActivity implements View.OnClickListener {

    private TextView pageText;
    private ViewPager viewPager;
    private NineyiUrlPagerAdapter adapter;
    private ProgressBar progressBar;
    private String token;

    /**
     * This activity is passed as the listener to NineyiUrlPagerAdapter, so a tap on an image goes
     * back.
     */
    @Override
    public void onClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Converts the zero-based position to one-based; for example, position 0 of 3 gives "1/3".
     */
    private String formatPageLabel(int position, int count) {
        return (position + 1) + "/" + count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_salepage_large_picture_viewpager);

        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        String id = intent.getStringExtra("id");

        pageText = findViewById(R.id.PageText);
        progressBar = findViewById(R.id.notify_list_progressbar);
        progressBar.setVisibility(View.VISIBLE);
        viewPager = findViewById(R.id.product_salepage_large_picture_pager);

        // The listener is registered before the adapter exists. This works because pages can only
        // be selected after setAdapter, which runs after adapter is assigned.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 將位置上的資訊show到text上
                pageText.setText(formatPageLabel(position, adapter.getCount()));
                // 更新adapter
                adapter.notifyDataSetChanged();
            }
        });

        addDisposable(FbComponent.getInstance().getPhotos(id, token).subscribeWith(new NySubscriber<String>() {
            @Override
            public void onNext(String json) {
                List<String> urls = new ArrayList<>();
                FanPageHelper fanPageHelper = new FanPageHelper();
                fanPageHelper.setToken(token);
                // The same JSON is parsed in two shapes. Either way the first data entry must
                // exist, because get(0) is called without a check.
                FBPhotos fbPhoto = TorlaNixWSConfig.gson.fromJson(json, FBPhotos.class);
                if (fbPhoto.getData().get(0).getSubAttachment() == null) {
                    FBSubPhoto fbSubPhoto = TorlaNixWSConfig.gson.fromJson(json, FBSubPhoto.class);
                    urls.add(fbSubPhoto.getData().get(0).getMedia().getImage().getSrc());
                } else {
                    for (int i = 0; i < fbPhoto.getData().get(0).getSubAttachment().getData().size(); i++) {
                        urls.add(fbPhoto.getData().get(0).getSubAttachment().getData().get(i).getMedia().getImage().getSrc());
                    }
                }
                adapter = new NineyiUrlPagerAdapter(FanPageLargePicActivity.this, urls, FanPageLargePicActivity.this);
                // The label starts at "1/N" before the pager shows the first page, since
                // onPageSelected does not fire for the initial page.
                pageText.setText(formatPageLabel(0, adapter.getCount()));
                viewPager.setAdapter(adapter);
                progressBar.setVisibility(android.view.View.GONE);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the pager's page views are released while the pager is
        // still reachable.
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        super.onDestroy();
    }

}
