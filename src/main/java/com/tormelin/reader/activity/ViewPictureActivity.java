/*
 * Full-screen picture viewer: Glide loads the url extra into the image view, and a tap on the
 * picture finishes the screen.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.jr.changduxiaoshuo.R;

/**
 * Shows one picture full screen (from a chat message); a tap closes it.
 */
public class ViewPictureActivity extends BaseViewModelActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FROM = "from";

    @Override
    public int getLayoutId() {
        return R.layout.activity_view_picture;
    }

    @Override
    public void initViews() {
        ImageView picture = findViewById(R.id.picture);
        // Glide.with(this) ties the request to this activity's lifecycle, so the load is cancelled
        // when the activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_URL)).into(picture);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Takes an Activity because it starts the screen without FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Activity activity, String url, String from) {
        Intent intent = new Intent(activity, ViewPictureActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FROM, from);
        activity.startActivity(intent);
    }
}
