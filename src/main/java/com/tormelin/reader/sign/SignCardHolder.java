/*
 * Contract for a sign-in card view: bindItem shows one SignItem of 6002, and showSignResult shows
 * the 6001 response.
 */
package com.tormelin.reader.sign;

import com.tormelin.beandata.sign.Response_6001;
import com.tormelin.beandata.sign.Response_6002;

/**
 * A sign-in card of the week: binds one day and shows the result of signing in.
 */
public interface SignCardHolder {

    void bindItem(Response_6002.SignItem item);

    void showSignResult(Response_6001 response_6001);
}
