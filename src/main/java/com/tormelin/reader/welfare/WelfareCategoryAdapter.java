/*
 * Recycler adapter for the welfare centre's category grid. onCreateViewHolder passes creation to
 * createCategoryHolder, which ignores viewType and uses a single layout. Each CategoryViewHolder
 * shows a category name and its book count on a pale rounded card.
 */
package com.tormelin.reader.welfare;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.newwelfare.CategoryInfoList;
import com.tormelin.commonlib.adapter.BaseRecyclerAdapter;
import com.tormelin.commonlib.adapter.BaseViewHolder;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.jr.changduxiaoshuo.R;

/**
 * 福利中心 分类列表
 */
public class WelfareCategoryAdapter extends BaseRecyclerAdapter {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    public WelfareCategoryAdapter(Context context) {
        super(context);
    }

    @NonNull
    public CategoryViewHolder createCategoryHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(inflateView(R.layout.grid_item_welfare_category_info));
    }

    public static class CategoryViewHolder extends BaseViewHolder<CategoryInfoList> {
        /**
         * Kept so bind can toggle the visibility of the whole cell.
         */
        private View itemView;

        public TextView nameText;

        public TextView bookNumText;


        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            bookNumText = itemView.findViewById(R.id.book_num);
            this.itemView = itemView;

            // The card background (#fdf5e8, 3dp corners) is set once at creation because it does
            // not vary with the bound category.
            ViewCompat.setBackground(itemView, DrawableUtils.solidRadiusDrawable(itemView.getContext(), Color
                    .parseColor("#fdf5e8"), DisplayUtils.dpToPx(3f)));
        }

        @Override
        public void bind(CategoryInfoList data, int position) {
            // A null category leaves an INVISIBLE cell that keeps its grid slot, and returns
            // before setting text, so the old name and count stay on the hidden cell.
            itemView.setVisibility(data == null ? View.INVISIBLE : View.VISIBLE);
            if(data == null){
                return;
            }
            bookNumText.setText(data.bookNum);
            nameText.setText(data.cName);
        }
    }


}
