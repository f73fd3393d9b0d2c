package com.elmerex.watch.network.http.event;

//同意成员加入
public class FamilyConfirmEvent extends HttpEvent {

    /**
     * Subscribers react to the reply's arrival alone, so no field of it is read.
     */
}
