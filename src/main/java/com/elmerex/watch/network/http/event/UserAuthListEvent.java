package com.elmerex.watch.network.http.event;

//获取待认证列表
public class UserAuthListEvent extends HttpEvent {

    /**
     * Subscribers react to the reply's arrival alone, so no field of it is read.
     */
}
