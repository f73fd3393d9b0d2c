package com.elmerex.watch.network.http.event;

//拒绝成员加入
public class FamilyDisalowEvent extends HttpEvent {

    /**
     * Subscribers react to the reply's arrival alone, so no field of it is read.
     */
}
