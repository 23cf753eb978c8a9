/*
 * Bottom popup that offers two picture sources and a cancel option, and reports the user's pick to
 * a ChoiceListener as one of the int codes below. The base popup builds the view from
 * choice_photo_layout and a ChoicePhotoHolder, whose bind looks up the four text views. The
 * constructor then fills in an optional title, and setOnChoiceListener puts one shared click
 * handler on the three option views.
 */
package com.tormelin.reader.pop;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tormelin.commonlib.common.BottomPopup;
import com.jr.changduxiaoshuo.R;

/**
 * 选择照片及相机弹窗
 */
public class ChoicePhotoPop extends BottomPopup {

    /**
     * Codes passed to ChoiceListener.onChoice: 1 for a click on from_photo, 2 for from_album and 0
     * for cancel.
     */
    public static int FROM_PHOTO = 0x1;
    public static int FROM_ALBUM = 0x2;
    public static int CANCEL = 0x0;
    private String title;

    @Override
    protected ViewHolder createViewHolder() {
        return createHolder();
    }

    public void setOnChoiceListener(ChoiceListener listener) {
        ((ChoicePhotoHolder) getViewHolder()).bindClickListeners(listener);
    }

    public ChoicePhotoPop(Context context) {
        this(context, null);
    }

    public ChoicePhotoPop(Context context, String title) {
        super(context);
        this.title = title;
        // A null or empty title leaves the layout's own title text unchanged. The holder's title
        // view is read right after super(context), so the holder must already be bound when the
        // base constructor returns.
        if (!TextUtils.isEmpty(title)) {
            ((ChoicePhotoHolder) getViewHolder()).title.setText(title);
        }
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.choice_photo_layout, null);
    }

    protected ChoicePhotoHolder createHolder() {
        return new ChoicePhotoHolder();
    }

    public interface ChoiceListener{
        void onChoice(int type);
    }

    public static class ChoicePhotoHolder implements ViewHolder{
        public TextView fromPhoto;
        public TextView fromAlbum;
        public TextView cancel;
        public TextView title;
        @Override
        public void bind(View root) {
            fromPhoto = root.findViewById(R.id.from_photo);
            fromAlbum = root.findViewById(R.id.from_album);
            cancel = root.findViewById(R.id.cancel);
            title = root.findViewById(R.id.title);
        }

        public void bindClickListeners(final ChoiceListener listener){
            // A null listener returns early and leaves any handlers from an earlier call in place.
            // A non-null one replaces the handler on all three views.
            if(listener == null){
                return;
            }
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One handler serves all three views and tells them apart by view id. The
                    // title view gets no handler, so clicking it never reaches the listener.
                    switch (v.getId()) {
                        case R.id.from_photo:
                            listener.onChoice(FROM_PHOTO);
                            break;
                        case R.id.from_album:
                            listener.onChoice(FROM_ALBUM);
                            break;
                        case R.id.cancel:
                            listener.onChoice(CANCEL);
                            break;
                    }
                }
            };
            fromPhoto.setOnClickListener(onClickListener);
            fromAlbum.setOnClickListener(onClickListener);
            cancel.setOnClickListener(onClickListener);
        }
    }
}
