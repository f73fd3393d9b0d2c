package com.elmerex.watch.network.http.event;

//获取关系列表
public class FamilyRelateListEvent extends HttpEvent {

    /**
     * Subscribers react to the reply's arrival alone, so no field of it is read.
     */
}
