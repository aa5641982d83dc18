/*
 * Flag pair handed to each monitor fragment; checkReady starts the result check.
 */
package cn.net.solvono.jijiancodesdk.b;

import cn.net.solvono.jijiancodesdk.net.MainThreadHandler;

public class MonitorState implements StateListener {

    public boolean attached;
    public boolean ready;

    public MonitorState() {
        this.attached = false;
        this.ready = false;
    }

    /**
     * The first call only sets attached; a later call made while ready is true posts
     * VerifyNotifier.resumeVerify after 300 ms.
     */
    public void checkReady() {
        if(attached && ready){
            MainThreadHandler.getHandler().postDelayed(() ->{
                VerifyNotifier.NotifierHolder.instance.resumeVerify();
            },300L);
        }
        attached = true;

    }

}
