/*
 * Shows ranked search results for a tag. The base list adapter gets TagHolder instances from
 * createViewHolder and passes each SearchTagData to onBindData. Binding picks a rank badge
 * drawable by name at run time and prints the rank with at least two digits. It colours the read
 * count by rank and loads the cover and hot images through the shared image loader.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.search.SearchTagData;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.UrlDensityUtils;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

public class SearchTagAdapter extends ViewHolderListAdapter {
    @Override
    protected ItemHolder createViewHolder(ViewGroup parent, int type) {
        return createTagHolder(parent, type);
    }

    public SearchTagAdapter(Context context) {
        super(context);
    }

    protected TagHolder createTagHolder(ViewGroup parent, int type) {
        // Every row uses the same layout whatever the type.
        return new TagHolder(inflate(R.layout.list_item_tag_search));
    }

    static class TagHolder extends ItemHolder<SearchTagData> {

        @BindView(R.id.rank_group)
        RoundedImageView rankGroup;
        @BindView(R.id.rank_tv)
        TextView rankTv;
        @BindView(R.id.cover)
        RoundedImageView cover;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.read_num)
        TextView readNum;
        @BindView(R.id.author)
        TextView author;
        @BindView(R.id.hot_img)
        ImageView hotImg;


        public TagHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBindData(SearchTagData data) {
            // A null item leaves the row's views as they were.
            if (data != null) {
                int resId;
                String nameTag;
                String name;
                // Ranks below 4 get their own drawable name, and all others share the _other
                // suffix. For index 2 the name is search_hot_no2; for index 7 it is
                // search_hot_no_other.
                if (data.index < 4) {
                    nameTag = String.valueOf(data.index);
                } else {
                    nameTag = "_other";
                }
                name = new StringBuffer("search_hot_no")
                    .append(nameTag)
                    .toString();

                String packageName = getItemView().getContext().getPackageName();
                // Looks the drawable up by name in the app's own package, so each badge must exist
                // as a drawable with exactly that name.
                resId = getItemView().getContext().getResources().getIdentifier(name, "drawable", packageName);
                if (resId != -1) {
                    rankGroup.setImageResource(resId);
                }
                // Pads one-digit ranks with a leading zero: index 3 shows 03, and index 12 shows
                // 12.
                rankTv.setText(data.index < 10 ? "0" + data.index : String.valueOf(data.index));
                // The same below-4 cut gives the top ranks the main colour; the rest use the
                // uniform_text_2 colour.
                if (data.index < 4) {
                    readNum.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color));
                } else {
                    readNum.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_2));
                }
                // Both URLs get the density suffix from UrlDensityUtils before loading, each
                // passed with its own default drawable resource.
                ImageLoaderHolder.getImageLoader().pullForImageView(UrlDensityUtils.appendDensity(data.coverUrl), R.drawable.default_book_cover, cover);
                ImageLoaderHolder.getImageLoader().pullForImageView(UrlDensityUtils.appendDensity(data.hotImgUrl), com.fenberen.pay.base.R.drawable.default_avatar, hotImg);
                // Hidden when the hot image URL is null or empty, though the load above is still
                // requested.
                hotImg.setVisibility(TextUtils.isEmpty(data.hotImgUrl) ? View.GONE : View.VISIBLE);
                bookName.setText(data.bookName);
                readNum.setText(data.readerNumString);
                author.setText(data.author);
            }
        }
    }
}
