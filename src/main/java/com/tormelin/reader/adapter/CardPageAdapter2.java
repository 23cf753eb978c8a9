/*
 * Supplies membership cards to a ViewPager2 and also serves as its page transformer, stacking
 * neighbouring cards behind the current one. Each holder captures the click listener and position
 * at the moment it is created, so setClickListener and setPosition must be called before holders
 * are made. bind fills the user details, button and card style from a ChangxiangCard.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.vip.ChangxiangCard;
import com.tormelin.beandata.vip.UserInfo1;
import com.tormelin.commonlib.adapter.BaseRecyclerAdapter;
import com.tormelin.commonlib.adapter.BaseViewHolder;
import com.tormelin.commonlib.smiley.Smileyhelper;
import com.tormelin.commonlib.view.UserHeadView;
import com.jr.changduxiaoshuo.R;

public class CardPageAdapter2 extends BaseRecyclerAdapter implements ViewPager2.PageTransformer {

    /**
     * Stored by setPosition, returned by getDataCount and handed to every holder created
     * afterwards.
     */
    private int position;
    private View.OnClickListener clickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }


    public CardPageAdapter2(Context context) {
        super(context);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        int pageWidth = page.getWidth();
        float pageHeight = page.getHeight();
        // Alpha is 1 minus 0.6 times the distance, clamped to 0.6 to 1: position 0 gives 1, ±0.5
        // gives 0.7, and ±1 or beyond gives 0.6.
        page.setAlpha(Math.min(1.f, Math.max(.6f, 1.f - Math.abs(position) * .6f)));

        // With the pivot at bottom centre, scaling shrinks a card toward its bottom edge.
        page.setPivotY(pageHeight);
        page.setPivotX(pageWidth / 2);

        // Scale is 0.87 plus 0.13 times (position + 1), clamped to at most 1: position -1 or less
        // gives 0.87, -0.5 gives 0.935, and 0 or above gives 1.
        float scale = Math.min(1.f, Math.max(0.f, position + 1.f) * .13f + .87f);
        page.setScaleY(scale);
        page.setScaleX(scale);
        // Only pages between -2 and 0 move down, by 0.8 heights per unit: position -1 shifts 0.8
        // heights and -1.5 shifts 1.2. Positive positions and anything at or beyond ±2 get 0.
        float transY = (position <= -2.f || position >= 2.f) ? 0 : Math.max(-.8f * position, 0);
        page.setTranslationY(transY * pageHeight);

        // pages further to the right are drawn below the current one
        float translationZ = -Math.max(0.f, position);
        // The direct call is used on Lollipop and newer, and ViewCompat covers older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            page.setTranslationZ(translationZ);
        } else {
            ViewCompat.setTranslationZ(page, translationZ);
        }
    }

    @NonNull
    public ViewHolder createCardHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attach false lets the root take layout params from the
        // RecyclerView without being added to it.
        View view = LayoutInflater.from(context).inflate(R.layout.changxiang_vip_user_view,parent,false);
        // Later setter calls do not reach holders that already exist.
        return new ViewHolder(this,view,position,clickListener);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDataCount() {
        // Returns the value last given to setPosition, or 0 if it was never called.
        return position;
    }

    public static class ViewHolder extends BaseViewHolder<ChangxiangCard> {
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
        @BindView(R.id.main_root)
        View content;

        private View.OnClickListener clickListener;

        private BaseRecyclerAdapter<ChangxiangCard,ViewHolder> adapter;

        public ViewHolder(BaseRecyclerAdapter<ChangxiangCard,ViewHolder> adapter,View view, int position, View.OnClickListener clickListener){
            super(view);
            this.adapter = adapter;
            ButterKnife.bind(this,view);
            // Making the root clickable lets it take touches even though no listener is attached
            // to it here.
            content.setClickable(true);
            this.clickListener = clickListener;
        }
        @Override
        public void bind(ChangxiangCard info, int position) {
            // Visibility is reset on every bind so that a recycled holder becomes visible again
            // after showing a null card.
            content.setVisibility(info == null?View.GONE:View.VISIBLE);
            if (info == null) return;

            UserInfo1 vipInfo = info.userInfo1;
            if (vipInfo != null) {
                // An empty nick leaves the previous account text in place.
                if (!TextUtils.isEmpty(vipInfo.nick)) {
                    account.setText(Smileyhelper.getInstance().toSpannable(vipInfo.nick));
                }
                userInfoView.setHeadUrl(vipInfo.headImg);
                // A non-empty expire string turns on the head badge and shows the expire text;
                // otherwise both are hidden.
                boolean showExpire = !TextUtils.isEmpty(vipInfo.expireTimeStr);
                userInfoView.setBadgeUrl(showExpire, vipInfo.headFrameUrl);
                if (showExpire) {
                    expireText.setText(vipInfo.expireTimeStr);
                }
                // The user info rides on the button under a keyed tag so the shared click listener
                // can read it.
                btnOpen.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data,vipInfo);
                btnOpen.setVisibility(vipInfo.isShowVipBtn ? View.VISIBLE : View.GONE);
                btnOpen.setText(vipInfo.btnTitle);
                btnOpen.setText(vipInfo.btnTitle);
                expireText.setVisibility(showExpire ? View.VISIBLE : View.GONE);
                subTitle.setText(vipInfo.subTitle);
            }
            btnOpen.setOnClickListener(clickListener);
            // viewType selects the corner image level. viewType 0 uses the normal card background,
            // and any other value uses the svip background.
            conner.setImageLevel(info.viewType);
            content.setBackgroundResource(info.viewType == 0 ? R.drawable.bg_changxiang_card: R.drawable.bg_changxiang_svip_card);
        }
    }



}
