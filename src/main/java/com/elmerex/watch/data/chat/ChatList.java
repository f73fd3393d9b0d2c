/*
 * Turns a JSON reply whose "data" array holds chat messages into ChatItem objects. Each entry's
 * "type" picks the Gson class to use. addMore is only carried for callers and is not set by
 * parsing.
 */
package com.elmerex.watch.data.chat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatList {

    List<ChatItem> chatItemList = new ArrayList<>();
    boolean addMore = false;

    public ChatList setAddMore(boolean addMore) {
        this.addMore = addMore;
        return this;
    }

    public boolean isAddMore() {
        return addMore;
    }

    public List<ChatItem> getChatItemList() {
        return chatItemList;
    }

    public ChatList(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString returns the element's JSON text. That text is parsed again below and
                // also passed to Gson.
                String item = jsonArray.getString(i);
                JSONObject itemObject = new JSONObject(item);
                // Entries without "type" are skipped.
                if (itemObject.has("type")) {
                    String type = itemObject.getString("type");
                    Gson gson = new Gson();
                    if (type.equals(ChatItemMind.typeName)) {
                        ChatItemMind chatItemMind = gson.fromJson(item, ChatItemMind.class);
                        chatItemList.add(new ChatItem(chatItemMind));
                    } else {
                        ChatItemSound chatItemSound = gson.fromJson(item, ChatItemSound.class);
                        chatItemList.add(new ChatItem(chatItemSound));
                    }
                }

            }

        } catch (JSONException e) {
            // A JSONException stops the loop, so items already added remain and the list may be
            // partial.
            e.printStackTrace();
        }
    }

}
