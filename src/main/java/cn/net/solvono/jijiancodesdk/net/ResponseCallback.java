/*
 * Receives a finished Response, which ApiClient posts through MainThreadHandler's handler.
 */
package cn.net.solvono.jijiancodesdk.net;

import cn.net.solvono.jijiancodesdk.model.Response;

public interface ResponseCallback<T> {
    void onResult(Response<T> res);
}
