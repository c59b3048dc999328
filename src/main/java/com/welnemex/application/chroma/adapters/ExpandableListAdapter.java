/*
 * Backs the drawer's expandable list with a flat list of names. Each name is a group with no
 * children, so entries never expand and the list works as a plain menu. addGroupItem and
 * removeGroupItem keep the names unique and tell the list to redraw only when the list really
 * changed. getGroupView shows one name in the group_row layout.
 */
package com.welnemex.application.chroma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welnemex.application.chroma.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's entries, one group per name. A name is its own key: it is matched exactly, leading
 * spaces included, and is listed once.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<String> mGroups = new ArrayList<>();

    public ExpandableListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Adds the name at the end unless it is listed already.
     */
    public void addGroupItem(String name) {
        // contains compares with equals, so "Node A" and "Node A " are two separate entries.
        if (!mGroups.contains(name)) {
            mGroups.add(name);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the name; a name that is not listed is ignored.
     */
    public void removeGroupItem(String name) {
        if (mGroups.remove(name)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the position. hasStableIds returns false because removing a name shifts the
        // position, and so the id, of every name after it.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced. The row layout must contain
        // group_row_text.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.group_row, parent, false);
        ((TextView) view.findViewById(R.id.group_row_text)).setText(mGroups.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
