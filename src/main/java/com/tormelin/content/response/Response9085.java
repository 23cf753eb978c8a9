package com.tormelin.content.response;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.bookread.text.scorechapter.Response9085Data;

/**
 * The chapter score response (9085) read as a whole: BaseData of Response9085Data.
 */
public class Response9085 extends BaseData<Response9085Data> {
}
