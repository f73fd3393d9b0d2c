/*
 * Groups a list position, an ImageView and a type string, each stored directly from the
 * constructor arguments in public fields.
 */
package com.elmerex.watch.ui.event;

import android.widget.ImageView;

public class PlayEvent {
    public int position;
    public ImageView chat_item_play_icon;
    public String type;

    public PlayEvent(int position, ImageView chat_item_play_icon, String type) {
        this.position = position;
        this.chat_item_play_icon = chat_item_play_icon;
        this.type = type;
    }
}
