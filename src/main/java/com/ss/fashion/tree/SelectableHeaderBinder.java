/*
 * Binds tree nodes to a row with a thumbnail, title, expand arrow and selection checkbox, and
 * keeps selection consistent across the tree. Checking a box selects the node, selects its
 * descendants through the tree view, then walks up and selects every ancestor. Unchecking
 * deselects the descendants and keeps an ancestor selected only while one of its children still
 * is. Ancestors are updated through selectNodeQuietly and syncSelector, which set the box with its
 * listener removed so the change does not cascade back down. The title is colorAccent when
 * selected and text_gray otherwise.
 */
package com.ss.fashion.tree;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valtatec.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.johnkil.print.PrintView;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.NetworkConfig;

import java.util.List;

public class SelectableHeaderBinder extends com.unnamed.b.atv.model.TreeNode.BaseNodeViewHolder<FolderNodeBinder.NodeData> {

    private CheckBox selector;
    /** The box's listener from createNodeView, which syncSelector() puts back after syncing the box. */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private PrintView arrowIcon;
    private Context context;
    private TextView titleView;

    public SelectableHeaderBinder(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createNodeView(final com.unnamed.b.atv.model.TreeNode node,
                              FolderNodeBinder.NodeData value) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_selectable_header, null, false);
        titleView = (TextView) view.findViewById(R.id.node_value);
        titleView.setText(value.label);

        Uri url_thumb;
        PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        SimpleDraweeView iconViewReal = (SimpleDraweeView) view.findViewById(R.id.icon_text);

        // A blank iconUrl falls back to the bundled default_cat_icon resource; otherwise the path
        // is appended to NetworkConfig.baseUrl. Both branches hide the PrintView and show the
        // SimpleDraweeView, so only the image source differs.
        if (StringUtils.isBlank(value.iconUrl)) {
            url_thumb = UriUtil.getUriForResourceId(R.drawable.default_cat_icon);
            iconView.setVisibility(View.GONE);
            iconViewReal.setVisibility(View.VISIBLE);
        } else {
            url_thumb = Uri.parse(NetworkConfig.baseUrl + value.iconUrl);
            iconView.setVisibility(View.GONE);
            iconViewReal.setVisibility(View.VISIBLE);
        }

        iconViewReal.setImageURI(url_thumb);

        arrowIcon = (PrintView) view.findViewById(R.id.arrow_icon);
        // Leaf nodes have no children to expand, so their arrow is hidden.
        if(node.isLeaf()) {
            arrowIcon.setVisibility(View.GONE);
        }

        selector = (CheckBox) view.findViewById(R.id.node_selector);
        // The listener is cleared before setChecked, so setting the initial state cannot run a
        // selection handler.
        selector.setOnCheckedChangeListener(null);
        selector.setChecked(node.isSelected());

        if(node.isSelected()) {
            titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            titleView.setTextColor(context.getResources().getColor(R.color.text_gray));
        }

        // On a change, the listener stores the flag on the node and recolours the title. It then
        // pushes the flag to every descendant and finally updates the ancestors.
        selector.setOnCheckedChangeListener(checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                node.setSelected(isChecked);

                if(node.isSelected()) {
                    titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                } else {
                    titleView.setTextColor(context.getResources().getColor(R.color.text_gray));
                }
                setChildrenSelected(node, isChecked);
                updateParentSelection(node, isChecked);
            }
        });
        return view;
    }

    /**
     * Recurses depth-first through every descendant and stops at leaves.
     */
    private void setChildrenSelected(com.unnamed.b.atv.model.TreeNode node, boolean selected) {
        if (node.isLeaf()) {
            return;
        }
        List<com.unnamed.b.atv.model.TreeNode> children = node.getChildren();
        for (com.unnamed.b.atv.model.TreeNode child : children) {
            getTreeView().selectNode(child, selected);
            setChildrenSelected(child, selected);
        }
    }

    // Walks up the tree: a selected node selects its parent, a deselected one
    // keeps the parent selected only while a sibling is still selected.
    private void updateParentSelection(com.unnamed.b.atv.model.TreeNode node, boolean selected) {
        // Stops at the root, which has no parent to update.
        if (node.isRoot()) {
            return;
        }
        if (selected) {
            selectNodeQuietly(node.getParent(), selected);
        } else {
            // Example: parent P has children A and B, both selected. Unchecking A finds B still
            // selected, so P stays selected. Unchecking B next finds none, so P is deselected, and
            // the same check then runs on P's parent.
            boolean anyChildSelected = false;
            for(com.unnamed.b.atv.model.TreeNode child: node.getParent().getChildren()) {
                if(child.isSelected()) {
                    anyChildSelected = true;
                    break;
                }
            }

            selectNodeQuietly(node.getParent(), anyChildSelected);
        }

        // Passes the original flag upward, so on deselect each ancestor is recomputed from its own
        // children; the walk ends at the root.
        updateParentSelection(node.getParent(),selected);
    }

    // Marks an ancestor and syncs its checkbox through syncSelector(), which does not fire the handler that
    // would select all of its children.
    private void selectNodeQuietly(com.unnamed.b.atv.model.TreeNode node, boolean selected) {
        node.setSelected(selected);
        // Only ancestors whose holder is this binder and whose view has been built get their box
        // synced; others just get the flag. syncSelector(true) also makes that box visible.
        if (node.getViewHolder() instanceof SelectableHeaderBinder && node.getViewHolder().isInitialized()) {
            ((SelectableHeaderBinder) node.getViewHolder()).syncSelector(true);
        }
    }

    @Override
    public void toggle(boolean expand) {
        // Needs createNodeView to have run first, since arrowIcon is set only there.
        arrowIcon.setIconText(context.getResources().getString(expand ? R.string.ic_keyboard_arrow_down
                : R.string.ic_keyboard_arrow_right));
    }

    @Override
    public void toggleSelectionMode(boolean isTagSelected) {
        // The listener stays attached here, so if setChecked changes the box's state, the full
        // cascade to descendants and ancestors runs.
        selector.setVisibility(isTagSelected ? View.VISIBLE : View.GONE);
        selector.setChecked(mNode.isSelected());
        if(mNode.isSelected()) {
            titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            titleView.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
    }

    public void syncSelector(boolean visible) {
        // selectNodeQuietly always passes true, so a synced ancestor's box is always shown.
        selector.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Same guard as in createNodeView: syncing the box must not fire the handler.
        selector.setOnCheckedChangeListener(null);
        selector.setChecked(mNode.isSelected());

        if (mNode.isSelected()) {
            titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            titleView.setTextColor(context.getResources().getColor(R.color.text_gray));
        }

        // The listener createNodeView set, so the title colour and the ancestors follow the box.
        selector.setOnCheckedChangeListener(checkedListener);
    }
}
