/*
 * Shows the signed-in user's profile from the AccountViewModel user cache: avatar, account,
 * nickname and gender. Each cache emission rewrites all of these views. The gender and nickname
 * rows open their own editing screens through onViewClicked, which PersonActivity_ViewBinding
 * wires as the click handler for both rows.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.reader.glideimageload.GlideLoader;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

public class PersonActivity extends BaseViewModelActivity {

    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.header)
    RoundedImageView header;
    @BindView(R.id.account)
    TextView account;
    @BindView(R.id.nike_name)
    TextView nikeName;
    @BindView(R.id.gender)
    TextView gender;
    @BindView(R.id.nike_name_rl)
    RelativeLayout nikeNameRl;
    @BindView(R.id.gender_rl)
    RelativeLayout genderRl;

    public static void start(Activity activity) {
        Intent starter = new Intent(activity, PersonActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.act_person_layout;
    }


    @Override
    public void initViews() {
        // Makes the rounded image view draw the avatar as an oval.
        header.setOval(true);
        // Observing the cache ties updates to this activity's lifecycle, so edits made on the
        // gender or nickname screens reach these views when the cache changes.
        getViewModel(AccountViewModel.class).getUserCache().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData data) {
                updateUser(data);
            }

            public void updateUser(UserInfoData data) {
                new GlideLoader().pullForImageView(data.userHeadImg, header);
                account.setText(data.account);
                // Only a positive sex value is shown: 1 reads as men and any other positive value,
                // such as 2, reads as women. Zero or a negative value hides the gender text.
                if (data.sex > 0) {
                    gender.setVisibility(View.VISIBLE);
                    gender.setText(data.sex == 1 ? getString(com.fenberen.pay.base.R.string.gender_men)
                            : getString(com.fenberen.pay.base.R.string.gender_women));
                } else {
                    gender.setVisibility(View.GONE);
                }
                nikeName.setText(data.nickName);
            }
        });
    }


    /**
     * Both rows share this handler and are told apart by view id. Any other id falls through the
     * switch and does nothing.
     */
    @OnClick({R.id.gender_rl, R.id.nike_name_rl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.gender_rl:
                GenderActivity.start(this);
                break;
            case R.id.nike_name_rl:
                NikeNameActivity.launch(PersonActivity.this);
                break;
        }
    }
}
