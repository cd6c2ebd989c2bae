package com.talnelia.ssa.menu.fragments.components;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.unnamed.b.atv.model.TreeNode;

/**
 * Tree row for an IconTreeItem: its text after an arrow that shows whether a branch is expanded.
 * For a leaf, toggle(true) marks the row as the chosen one and toggle(false) clears the mark.
 */
public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItem> {
    private static final int SELECTED_COLOR = 0x66FF9800;

    private View _nodeView;
    private TextView _arrowTextView;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        _nodeView = LayoutInflater.from(context).inflate(R.layout.layout_icon_node, null, false);
        _arrowTextView = (TextView) _nodeView.findViewById(R.id.iconNodeArrow);
        ((TextView) _nodeView.findViewById(R.id.iconNodeText)).setText(value.text);

        if (node.isLeaf()) {
            _arrowTextView.setVisibility(View.INVISIBLE);
        }
        toggle(node.isExpanded());
        return _nodeView;
    }

    /**
     * Shows a branch as expanded (active) or collapsed, and a leaf as chosen or not.
     */
    @Override
    public void toggle(boolean active) {
        if (mNode.isLeaf()) {
            _nodeView.setBackgroundColor(active ? SELECTED_COLOR : Color.TRANSPARENT);
        } else {
            _arrowTextView.setText(active ? "\u25BE" : "\u25B8");
        }
    }
}
