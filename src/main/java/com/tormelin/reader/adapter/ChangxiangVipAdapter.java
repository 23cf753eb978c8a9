/*
 * Renders UserInfo1 items into a single user card layout. bindItem looks each view up through the
 * given view holder on every bind. It sets the head and badge, the nick, subtitle and expiry text,
 * and the visibility of the open button. The isSVip flag picks between two card backgrounds and
 * two corner icons, so one flag keeps both in step.
 */
package com.tormelin.reader.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.tormelin.beandata.vip.UserInfo1;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.commonlib.view.ViewUtils;
import com.jr.changduxiaoshuo.R;

public class ChangxiangVipAdapter extends LayoutRecyclerAdapter<UserInfo1> {
    @BindView(R.id.user_info_view)
    UserHeadView userInfoView;
    @BindView(R.id.account)
    TextView account;
    @BindView(R.id.subTitle)
    TextView subTitle;
    @BindView(R.id.btn_open)
    TextView btnOpen;
    @BindView(R.id.expireText)
    TextView expireText;
    @BindView(R.id.conner)
    ImageView conner;

    public ChangxiangVipAdapter() {
        // The base receives null as its first argument together with the card layout id used for
        // every item.
        super(null,R.layout.changxiang_vip_user_view);
    }

    @Override
    protected void bindItem(CommonViewHolder viewHolder, UserInfo1 viewData, int position) {
        // Looked up by name and null-checked, so a layout without this view skips the head and
        // badge setup instead of failing.
        UserHeadView userHead = (UserHeadView) viewHolder.findViewByName("user_info_view");
        if(userHead != null){
            // The badge flag is true only when expireTimeStr is non-empty; for example, null or ""
            // gives false.
            userHead.setBadgeUrl(!TextUtils.isEmpty(viewData.expireTimeStr), viewData.headFrameUrl);
            userHead.setHeadUrl(viewData.headImg);
        }
        viewHolder.setText(R.id.account,viewData.nick);
        {
            View findView = viewHolder.findView(R.id.main_root);
            // The background and, two lines below, the corner icon both follow isSVip, so an item
            // switches the pair together.
            ViewUtils.setBackgroundRes(findView,viewData.isSVip?R.drawable.bg_changxiang_svip_card:R.drawable.bg_changxiang_card);
        }
        // When isShowVipBtn is false the button uses GONE and takes no space in the card.
        viewHolder.findView(R.id.btn_open).setVisibility(viewData.isShowVipBtn?View.VISIBLE:View.GONE);
        viewHolder.setImageRes(R.id.conner,viewData.isSVip?R.drawable.icon_changxiangsvip_conner:R.drawable.icon_changxiang_conner);
        viewHolder.setText(R.id.subTitle,viewData.subTitle);
        viewHolder.setText(R.id.expireText,viewData.expireTimeStr);
    }
}
