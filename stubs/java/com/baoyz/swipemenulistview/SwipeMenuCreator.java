// Stand-in for SwipeMenuListView's creator interface (com.baoyz.swipemenulistview.SwipeMenuCreator),
// not served by Maven Central: fills the menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
