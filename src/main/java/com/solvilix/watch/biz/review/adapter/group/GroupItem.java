/*
 * Pairs a Group with the text for its card's button, and registers view type 2, which GroupAdapter
 * turns into a GroupViewHolder.
 */
package com.solvilix.watch.biz.review.adapter.group;

import com.solvilix.watch.biz.review.model.Group;
import com.solvilix.watch.cview.recycler.section.SectionItem;

public class GroupItem extends SectionItem {

    public Group group;
    public String title;

    public GroupItem(Group group, String title) {
        super(2);
        this.group = group;
        this.title = title;
    }
}
