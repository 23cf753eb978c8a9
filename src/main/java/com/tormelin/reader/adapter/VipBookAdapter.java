/*
 * List adapter for VIP books, whose holders inflate index_book_layout. Each holder hides the read
 * count and binds only the cover image, with a default placeholder, and the book name.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.vip.VipBookData;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

public class VipBookAdapter extends ViewHolderListAdapter {
    public VipBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(inflate(R.layout.index_book_layout));
    }

    public static class ViewHolder extends ItemHolder<VipBookData> {
        @BindView(R.id.cover)
        RoundedImageView cover;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.read_num)
        TextView readNum;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The read count is hidden once at creation, and onBindData never fills it.
            readNum.setVisibility(View.GONE);
        }

        @Override
        protected void onBindData(VipBookData vipCate) {
            // Any exception is printed and the rest of the bind is skipped, so a failure in the
            // image call leaves the name unset for that bind.
            try {
                ImageLoaderHolder.getImageLoader().pullForImageView(vipCate.cover, R.drawable.default_book_cover, cover);
                bookName.setText(vipCate.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
