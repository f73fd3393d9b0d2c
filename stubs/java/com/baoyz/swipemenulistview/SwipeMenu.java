// Stand-in for SwipeMenuListView's menu (com.baoyz.swipemenulistview.SwipeMenu), not served by
// Maven Central: the items a SwipeMenuCreator puts in one row's menu.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
