/*
 * Binds classification entries to rows of the caller-supplied layout, loading each entry's cover2
 * image into the cover view through the holder and putting its name into the type view.
 */
package com.tormelin.reader.adapter;

import com.tormelin.apilib.image.ImageLoader;
import com.tormelin.beandata.classify.ClassifyItemData;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.reader.glideimageload.GlideLoader;
import com.jr.changduxiaoshuo.R;

import java.util.List;

public class ClassifyAdapter extends LayoutRecyclerAdapter<ClassifyItemData> {

    private static int dataKeyHash = "data_key".hashCode() ;

    ImageLoader imageLoader = new GlideLoader();

    public ClassifyAdapter(List<ClassifyItemData> data, int layoutId) {
        super(data, layoutId);
    }

    @Override
    protected void bindItem(CommonViewHolder holder, ClassifyItemData item, int position) {
        holder.loadImage(R.id.cover, item.cover2);
        holder.setText(R.id.type, item.name);
    }
}
