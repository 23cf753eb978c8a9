package com.tormelin.reader.e;

import androidx.lifecycle.r;

import com.tormelin.reader.net.response.Response_3503;

/**
 * LiveData holder for the 3503 response.
 */
public class Response3503LiveData extends r<Response_3503> {
}
