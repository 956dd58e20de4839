/*
 * Receives each parsed reply or code -1 failure from HttpClientUtils.
 */
package com.lormevio.nets;

import com.lormevio.data.RequestMsg;

public interface ResultCallback {

    void onResult(RequestMsg requestMsg);

}
