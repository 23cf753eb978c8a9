/*
 * Parses a response into BaseData of BookModuleWrapper through TypedDataParser. For the first item
 * only, it then converts each comment's Content into a smiley Spannable and stores it in _content.
 * analysis forwards to parse, so both entry points return the same post-processed data.
 */
package com.tormelin.reader.net;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.book.BookModuleWrapper;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.smiley.Smileyhelper;

/**
 * 为评论数据加入显示支持
 */
public class BookModuleParser extends TypedDataParser {

    @Override
    public Object analysis(byte[] responseData) {
        return parse(responseData);
    }

    public BookModuleParser() {
        super(BookModuleWrapper.class);
    }

    @Override
    public BaseData<BookModuleWrapper> parse(byte[] responseData) {
        BaseData<BookModuleWrapper> data = super.parse(responseData);
        // 评论表情处理
        if (data.ResponseObject != null && !data.ResponseObject.isEmpty()) {
            // Only the first wrapper is processed; any later items in ResponseObject are not
            // touched here.
            BookModuleWrapper wrapper = data.ResponseObject.get(0);
            if (wrapper.module != null && wrapper.module.commentList != null && !wrapper.module.commentList.isEmpty()) {
                for (int i = 0; i < wrapper.module.commentList.size(); i++) {
                    wrapper.module.commentList.get(i)._content = Smileyhelper
                            .getInstance()
                            .toSpannable(wrapper.module.commentList.get(i).Content);
                }
            }
        }
        return data;
    }

}
