package com.ss.fashion.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtatec.R;
import com.github.johnkil.print.PrintView;

/**
 * Builds the view for one folder node, with buttons to add a child folder and to delete the node.
 */
public class FolderNodeBinder extends com.unnamed.b.atv.model.TreeNode.BaseNodeViewHolder<FolderNodeBinder.NodeData> {

    public static class NodeData {

        public NodeData(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }

        public NodeData(String iconUrl, String label) {
            this.iconUrl = iconUrl;
            this.label = label;
        }

        public int iconRes;

        public String label;

        public String iconUrl;

        /** Server id of the category, subcategory, business header or option. */
        public int id;

        /** "cat" for categories and subcategories, "bu" for business headers and options. */
        public String type;

        /** "maincat", "subcat", "subCatId-requestName" for a business header, or an option's name. */
        public String key;
    }

    private PrintView arrowIcon;
    private TextView titleView;

    protected FolderNodeBinder() {
        super(null);
    }


    @Override
    public View createNodeView(final com.unnamed.b.atv.model.TreeNode node, NodeData value) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_icon_node, null, false);
        titleView = (TextView) view.findViewById(R.id.node_value);
        titleView.setText(value.label);

        PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        // Reads iconRes only; iconUrl plays no part in this view.
        iconView.setIconText(context.getResources().getString(value.iconRes));
        arrowIcon = (PrintView) view.findViewById(R.id.arrow_icon);

        view.findViewById(R.id.btn_addFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new node with the folder icon and the label "New Folder",
                // passed to addNode with this node.
                com.unnamed.b.atv.model.TreeNode newNode = new com.unnamed.b.atv.model.TreeNode(new NodeData(R.string.ic_folder,"New Folder"));
                getTreeView().addNode(node, newNode);
            }
        });

        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTreeView().removeNode(node);
            }
        });

        // Nodes at level 1 get no delete button.
        if(node.getLevel() == 1) {
            view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * arrowIcon is set only in createNodeView, so this must run after the view has been built.
     */
    @Override
    public void toggle(boolean expand) {
        arrowIcon.setIconText(context.getResources().getString(expand ? R.string.ic_keyboard_arrow_down
                : R.string.ic_keyboard_arrow_right));
    }
}
