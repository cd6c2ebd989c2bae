/*
 * Lets the user pick one region location from a tree built from a JSON string resource, then send
 * it to a handler with Apply or dismiss the panel with Close. onCreateView parses the JSON and
 * builds the tree on a background thread. It then attaches the tree view on the UI thread of the
 * activity held by the settings manager and expands the branch leading to the stored location.
 * Tapping an item toggles _selectedItemId, clears the selection on other leaves and enables Apply
 * only while a choice exists. setModel re-expands the stored location, but it does no expanding
 * until the tree view has been attached.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.menu.RegionsLocationMenuParser;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.menu.models.RegionsLocationModel;
import com.talnelia.ssa.menu.fragments.components.IconTreeItem;
import com.talnelia.ssa.menu.fragments.components.IconTreeItemHolder;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class RegionsLocationInputFragment extends InputFragment implements View.OnClickListener {
    /**
     * Bundle key for the chosen location id in both Apply and Close messages.
     */
    public static final String LOCATION_CODE = "locationCode";
    public static final int APPLY_MESSAGE = 0;
    public static final int CLOSE_MESSAGE = 1;

    /**
     * Set by the owner; without it the buttons send nothing.
     */
    private Handler _regionsLocationHandler;

    /**
     * The tree's root view, null until it is attached on the UI thread;
     * selectActualRegionsLocation checks it to know the tree is shown.
     */
    private View _view;
    private LinearLayout _regionsLocationLinearLayout;
    private Button _applyRegionLocationButton;

    private AndroidTreeView _androidTreeView;
    private TreeNode _root;
    /**
     * Id of the chosen tree item, or the empty string when nothing is chosen.
     */
    private String _selectedItemId;

    private final TreeNode.TreeNodeClickListener _nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            // Clears selection on all other leaves before the new choice is evaluated.
            updateSelection(_root, node);

            // Only values whose exact class is IconTreeItem carry an id; any other value changes
            // nothing further.
            if(value.getClass().equals(IconTreeItem.class)) {
                IconTreeItem item = (IconTreeItem)value;

                String id = item.id;

                // Tapping the chosen item again clears the choice, and tapping any other item
                // makes it the choice. Example: with "A" chosen, tapping "A" gives "" and tapping
                // "B" gives "B".
                _selectedItemId = (!_selectedItemId.contentEquals(id)) ? id : "";
                if(node.isLeaf()) {
                    // The tree's auto-toggle flips the leaf after this listener, and its look
                    // follows: leave it expanded only when the choice was cleared.
                    node.setExpanded(_selectedItemId.isEmpty());
                }

                if(_applyRegionLocationButton != null) {
                    // Apply is usable only while there is a choice, and the text colour follows so
                    // the disabled state is visible.
                    _applyRegionLocationButton.setEnabled(!_selectedItemId.isEmpty());

                    if(_applyRegionLocationButton.isEnabled()) {
                        _applyRegionLocationButton.setTextColor(Color.BLACK);
                    } else {
                        _applyRegionLocationButton.setTextColor(Color.GRAY);
                    }
                }
            }
        }
    };

    private final TreeNode.TreeNodeLongClickListener _nodeLongClickListener = new TreeNode.TreeNodeLongClickListener() {
        @Override
        public boolean onLongClick(TreeNode node, Object value) {
            // Every long press is reported as handled.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.regions_location_input_fragment, container, false);

        _regionsLocationLinearLayout = v.findViewById(R.id.regionsLocationPanel);
        _applyRegionLocationButton = v.findViewById(R.id.applyRegionLocationButton);
        Button closeRegionLocationButton = v.findViewById((R.id.closeRegionLocationButton));

        _applyRegionLocationButton.setOnClickListener(this);
        closeRegionLocationButton.setOnClickListener(this);

        // Must be non-null before any tap, because the click listener calls contentEquals on it.
        _selectedItemId = "";

        // Parsing and building the tree run off the UI thread; only attaching the view is posted
        // back, since views may be changed only on the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                initRegionsLocationList();
                // Needs _root from initRegionsLocationList, so these two calls must stay in this
                // order.
                _androidTreeView = new AndroidTreeView(getActivity(), _root);

                _androidTreeView.setDefaultAnimation(true);
                _androidTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                _androidTreeView.setDefaultViewHolder(IconTreeItemHolder.class);
                _androidTreeView.setDefaultNodeClickListener(_nodeClickListener);
                _androidTreeView.setDefaultNodeLongClickListener(_nodeLongClickListener);
                _androidTreeView.setUseAutoToggle(true);
                _androidTreeView.setSelectionModeEnabled(true);

                // The context is cast to Activity to reach runOnUiThread; with no settings manager
                // or no context the tree is built but never shown.
                if(_settingsManager != null) {
                    Activity activity = (Activity) _settingsManager.getContext();
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Expanding the stored location happens only after the view
                                // exists, because selectActualRegionsLocation returns early while
                                // _view is null.
                                _view = _androidTreeView.getView();
                                _regionsLocationLinearLayout.addView(_view);
                                selectActualRegionsLocation();
                            }
                        });
                    }
                }
            }
        });

        thread.start();

        return v;
    }

    private void initRegionsLocationList() {
        // The region menu JSON comes from a string resource and is parsed into a list of top-level
        // models.
        String jsonString = getResources().getString(R.string.region_menu_json);

        RegionsLocationMenuParser parser = new RegionsLocationMenuParser();
        ArrayList<RegionsLocationModel> regionsLocations = parser.parse(jsonString);
        // Each call builds a fresh root; top-level models become its direct children, and null
        // entries are skipped.
        _root = TreeNode.root();

        for(int i = 0; i < regionsLocations.size(); i++) {
            RegionsLocationModel item = regionsLocations.get(i);
            TreeNode node = getTreeNodes(item);

            if(node != null) {
                _root.addChildren(node);
            }
        }
    }

    /**
     * Builds one node per model recursively, so the tree mirrors the nested items lists. Each node
     * keeps the model id for later lookup and a title from StringManager keyed by that id. A null
     * model returns null so the caller skips it.
     */
    private TreeNode getTreeNodes(RegionsLocationModel item) {
        if(item == null) {
            return null;
        }

        String itemTitle = StringManager.instance().getString(item.id);
        TreeNode node = new TreeNode(new IconTreeItem(item.id, itemTitle));

        for(int i = 0; i < item.items.size(); i++) {
            RegionsLocationModel childItem = item.items.get(i);
            TreeNode childNode = getTreeNodes(childItem);

            if(childNode != null) {
                node.addChildren(childNode);
            }
        }

        return node;
    }

    private void selectActualRegionsLocation() {
        // Looks up the node whose id equals the stored regions location; if none is found or the
        // tree is not attached, the tree is left as it is.
        TreeNode actualNode = findNode(_root, _settingsManager.getRegionsLocation());

        if(actualNode != null && _view != null) {
            // Collapses everything first so that only the stored location's branch stays open.
            _androidTreeView.collapseAll();
            TreeNode currentNode = actualNode;

            // Walks up from the found node, expanding it and each ancestor, and stops at the root.
            // Example: a location under a country under a continent expands the location, then the
            // country, then the continent.
            while(currentNode != null && !currentNode.equals(_root)) {
                _androidTreeView.expandNode(currentNode);
                currentNode = currentNode.getParent();
            }
        }
    }

    /**
     * Depth-first search in child order: the node itself is checked first, then each child
     * subtree. The first match wins, and null is returned when no item id equals id.
     */
    private TreeNode findNode(TreeNode node, String id) {
        TreeNode foundNode = null;

        if(node != null) {
            Object value = node.getValue();

            if(value != null && value.getClass().equals(IconTreeItem.class)) {
                IconTreeItem item = (IconTreeItem)value;

                if(item.id.contentEquals(id)) {
                    return node;
                }
            }

            for(int i = 0; i < node.getChildren().size(); i++) {
                TreeNode childNode = node.getChildren().get(i);
                TreeNode result = findNode(childNode, id);
                if(result != null) {
                    foundNode = result;
                    break;
                }
            }
        }

        return foundNode;
    }

    /**
     * Recurses over the whole subtree, but updates only leaves that already have a view holder.
     */
    private void updateSelection(TreeNode node, TreeNode selectedNode) {
        if(node != null && selectedNode != null) {
            boolean selected = node.equals(selectedNode);

            TreeNode.BaseNodeViewHolder viewHolderObject = node.getViewHolder();

            if(viewHolderObject != null && node.getChildren().isEmpty()) {
                // Marks the tapped leaf selected and every other such leaf not selected.
                node.setSelected(node.equals(selectedNode));

                // Only IconTreeItemHolder views get the visual toggle; other holder classes keep
                // just the selected flag.
                if (viewHolderObject.getClass().equals(IconTreeItemHolder.class)) {
                    IconTreeItemHolder viewHolder = (IconTreeItemHolder) node.getViewHolder();
                    if (viewHolder != null) {
                        viewHolder.toggle(selected);
                    }
                }

                if(!selected)
                {
                    // Unselected leaves are also collapsed, so a previously chosen leaf loses its
                    // expanded look.
                    node.setExpanded(false);
                }
            }

            List<TreeNode> children = node.getChildren();
            for(int i = 0; i < node.size(); i++) {
                TreeNode child = children.get(i);
                updateSelection(child, selectedNode);
            }
        }
    }

    @Override
    public void setModel(PageItemModel pageItemModel) {
        super.setModel(pageItemModel);
        // Re-expands the stored location whenever the page model changes.
        selectActualRegionsLocation();
    }

    public void setRegionsLocationHandler(Handler handler) {
        _regionsLocationHandler = handler;
    }

    @Override
    public void onClick(View view) {
        if(_regionsLocationHandler != null) {
            Message message = null;
            if(view.getId() == R.id.applyRegionLocationButton)
            {
                // Apply without a choice sends nothing.
                if(_selectedItemId.isEmpty()) {
                    return;
                } else {
                    // Apply button was pressed
                    message = _regionsLocationHandler.obtainMessage(APPLY_MESSAGE);
                }
            } else if (view.getId() == R.id.closeRegionLocationButton) {
                // Close button was pressed
                message = _regionsLocationHandler.obtainMessage(CLOSE_MESSAGE);
            }

            if (message != null) {
                com.talnelia.ssa.lib.events.Bundle data = new com.talnelia.ssa.lib.events.Bundle();
                // Close also carries the current choice, which is "" when nothing is chosen.
                data.putString(LOCATION_CODE, _selectedItemId);
                message.setData(data);
                _regionsLocationHandler.sendMessage(message);
            }
        }
    }
}
