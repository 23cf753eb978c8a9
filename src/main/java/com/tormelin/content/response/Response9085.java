package com.tormelin.content.response;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.bookread.text.scorechapter.Response9085Data;

/**
 * 章节评分 (action 9085): the chapter's score panel, as JSON BaseData.
 */
public class Response9085 extends BaseData<Response9085Data> {
}
