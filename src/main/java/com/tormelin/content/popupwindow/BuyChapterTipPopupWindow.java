/*
 * Builds a bottom popup that asks the reader to confirm buying one chapter and offers up to four
 * batch-purchase options. The popup owns one ViewHolder, which is rebound whenever
 * updateContentView swaps between a day and a night layout. setBuyTipData stores the chapter data
 * and renders the title and batch buttons, while setBatchInfos later replaces only the batch list.
 * Clicks on confirm and on the batch buttons go to the ChapterBuyListener together with the stored
 * data. Until setBuyTipData runs, that data is null.
 */
package com.tormelin.content.popupwindow;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.content.response.ContentResponse;

import java.util.ArrayList;

public class BuyChapterTipPopupWindow extends BottomPopup {

    /**
     * May be null, in which case confirm and batch clicks do nothing.
     */
    private ChapterBuyListener listener;
    private ChapterBuyTipData buyTipData;

    /**
     * Each layout is cached after its first inflation and reused by updateContentView on later
     * mode switches.
     */
    private View dayView, nightView;
    /**
     * Both callbacks receive the object last passed to setBuyTipData.
     */
    public interface ChapterBuyListener{
        /**
         * isTip is the selected state of the show_tip view at the moment confirm is clicked.
         */
        public void onConfirm(ChapterBuyTipData buyTipData,boolean isTip);

        /**
         *
         * @param href 批量购买的链接
         * @param buyTipData 当前 章节 数据
         */
        public void onBatchSelected(String href, ChapterBuyTipData buyTipData);
    }

    /**
     * Holds the views of whichever layout is currently bound; a later bind on another layout
     * replaces every field.
     */
    public class ViewHolder implements  PopupHolder{

        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.show_tip)
        TextView showTip;
        @BindView(R.id.confirm)
        TextView confirm;
        @BindView(R.id.batch_1)
        TextView batch1;
        @BindView(R.id.batch_2)
        TextView batch2;
        @BindView(R.id.batch_3)
        TextView batch3;
        @BindView(R.id.batch_4)
        TextView batch4;
        @BindView(R.id.batch_tip)
        TextView batchTip;
        @BindView(R.id.discount_1)
        TextView discountView1;
        @BindView(R.id.discount_2)
        TextView discountView2;
        @BindView(R.id.discount_3)
        TextView discountView3;
        @BindView(R.id.discount_4)
        TextView discountView4;
        @BindView(R.id.batch_ll_1)
        LinearLayout batchLl1;
        @BindView(R.id.batch_ll_2)
        LinearLayout batchLl2;
        @BindView(R.id.line)
        View line;
        @BindView(R.id.main)
        LinearLayout main;

        /**
         * Index i of both arrays pairs the i-th batch button with its discount label and matches
         * index i of the batch list.
         */
        TextView[] batchButtons ;
        TextView[] discountViews ;

        /**
         * Non-null only while the bound layout contains a day_flag view; updateContentView relies
         * on this to tell which layout is showing.
         */
        View dayFlag;

        public ViewHolder(){

        }

        @Override
        public void bind(View contentView) {
            ButterKnife.bind(this, contentView);
            // The arrays are rebuilt on every bind because they capture the view references of the
            // layout just bound.
            batchButtons = new TextView[]{batch1,batch2,batch3,batch4};
            discountViews = new TextView[]{discountView1,discountView2,discountView3,discountView4};
            // A freshly bound layout starts with the tip toggle selected.
            showTip.setSelected(true);
            // A plain findViewById returns null on a layout without day_flag instead of throwing,
            // which is the signal updateContentView checks.
            dayFlag = contentView.findViewById(R.id.day_flag);
        }

        public void bindTipData(ChapterBuyTipData data) {
            String coin = data.chapter.coin;
            // The coin amount is formatted into chapter_buy_tip and parsed as HTML, so markup in
            // the string resource styles the title. data.chapter must be non-null.
            String format = main.getContext().getResources().getString(R.string.chapter_buy_tip, coin);
            title.setText(Html.fromHtml(format));

            bindBatchInfo(data);
        }

        public void bindBatchInfo(ChapterBuyTipData data) {
            ArrayList<ContentResponse.MulityWMLInfo> mulityWMLInfoList = data.pandaMulityWMLInfoList;
            // A null list and an empty list both hide the tip and both button rows.
            if(mulityWMLInfoList!=null && !mulityWMLInfoList.isEmpty()){
                batchTip.setVisibility(View.VISIBLE);
                batchLl1.setVisibility(View.VISIBLE);
                batchLl2.setVisibility(View.VISIBLE);
                // There are exactly four batch buttons, so a list longer than four throws
                // ArrayIndexOutOfBoundsException; with fewer entries the unused buttons are
                // hidden and their tags cleared.
                for (int i = 0; i < mulityWMLInfoList.size(); i++) {
                    ContentResponse.MulityWMLInfo mulityWMLInfo = mulityWMLInfoList.get(i);
                    batchButtons[i].setVisibility(View.VISIBLE);
                    batchButtons[i].setText(mulityWMLInfo.name);
                    batchButtons[i].setTag(mulityWMLInfo.href);

                    // A discount of "0" is treated like a missing one, so a label reading 0 is
                    // never shown.
                    if(TextUtils.isEmpty(mulityWMLInfo.discount) || "0".equals(mulityWMLInfo.discount)){
                        discountViews[i].setVisibility(View.GONE);
                    } else {
                        discountViews[i].setVisibility(View.VISIBLE);
                        discountViews[i].setText(mulityWMLInfo.discount);
                    }
                }
                for (int i = mulityWMLInfoList.size(); i < batchButtons.length; i++) {
                    // INVISIBLE rather than GONE keeps the button's slot in its row, so the
                    // visible buttons keep their positions.
                    batchButtons[i].setVisibility(View.INVISIBLE);
                    batchButtons[i].setTag(null);
                    discountViews[i].setVisibility(View.GONE);
                }
            } else {
                batchTip.setVisibility(View.GONE);
                batchLl1.setVisibility(View.GONE);
                batchLl2.setVisibility(View.GONE);
            }
        }

        @OnClick({R.id.show_tip, R.id.confirm,R.id.batch_1,R.id.batch_2,R.id.batch_3,R.id.batch_4})
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.show_tip:
                    // The toggle's selected state is the only record of the tip choice; confirm
                    // reads it back.
                    view.setSelected(!view.isSelected());
                    break;
                case R.id.confirm:
                    if(listener!=null){
                        listener.onConfirm(buyTipData,showTip.isSelected());
                    }
                    break;
                case R.id.batch_1:
                case R.id.batch_2:
                case R.id.batch_3:
                case R.id.batch_4:
                    if(listener!=null){
                        // The tag holds the href set in bindBatchInfo; a button whose tag was
                        // cleared passes null.
                        listener.onBatchSelected((String)view.getTag(),buyTipData);
                    }
                    break;
            }
        }
    }

    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        return newViewHolder();
    }

    public BuyChapterTipPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        // Inflated with a null parent; the view is kept in dayView for reuse.
        dayView = LayoutInflater.from(context).inflate(R.layout.buy_one_chapter_tip_layout,null);
        return dayView;
    }


    /**
     * Night counterpart of createView; within this class it is called only from updateContentView.
     */
    protected View createNightContentView(Context context) {
        nightView = LayoutInflater.from(context).inflate(R.layout.night_buy_one_chapter_tip_layout,null);
        return nightView;
    }

    protected ViewHolder newViewHolder() {
        return new ViewHolder();
    }

    public void setBuyChapterListener(ChapterBuyListener listener){
        this.listener = listener;
    }

    /**
     * Replaces only the batch list inside the stored data and re-renders the batch area, leaving
     * the title as setBuyTipData rendered it.
     */
    public void setBatchInfos(ArrayList<ContentResponse.MulityWMLInfo> pandaMulityWMLInfoList){
        if(buyTipData!=null){
            buyTipData.pandaMulityWMLInfoList = pandaMulityWMLInfoList;
        }
        ((ViewHolder) getViewHolder()).bindBatchInfo(buyTipData);
    }

    /**
     * Keeps the data for the click callbacks and renders both the title and the batch area
     * immediately.
     */
    public void setBuyTipData(ChapterBuyTipData buyTipData){
        this.buyTipData = buyTipData;
        ((ViewHolder) getViewHolder()).bindTipData(buyTipData);
    }

    public void updateContentView() {
        boolean dayMode = ReadSettings.getInstance().isDayMode();
        View contentView = null;
        // In day mode, a null dayFlag means the night layout is bound, so the code switches to the
        // day layout, inflating it on first use.
        if(dayMode && ((ViewHolder)getViewHolder()).dayFlag == null){
            contentView = dayView==null ? createView(context): dayView;
            setContentView(contentView);
        }
        // In night mode, a non-null dayFlag means the day layout is still bound, so the code
        // switches to the night layout.
        if(!dayMode && ((ViewHolder)getViewHolder()).dayFlag != null){
            contentView = nightView==null ? createNightContentView(context): nightView;
            setContentView(contentView);
        }
        // contentView stays null when the bound layout already matches the mode, and the holder is
        // then left as it is.
        if(contentView!=null){
            ((ViewHolder) getViewHolder()).bind(contentView);
        }
    }

    @Override
    public void showPopup() {
        // Resets the toggle to selected before each show, so a deselection from a previous display
        // does not carry over. The null check covers a holder that has not been bound yet.
        if (((ViewHolder) getViewHolder()).showTip != null) {
            ((ViewHolder) getViewHolder()).showTip.setSelected(true);
        }

        super.showPopup();
    }
}
