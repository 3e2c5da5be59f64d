package com.ss.fashion.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtatec.R;
import com.github.johnkil.print.PrintView;

/**
 * Builds the view for one folder node, with buttons to add a child folder and to delete the node.
 */
public class FolderNodeBinder extends com.d.a.a.b.a_2.a_3<FolderNodeBinder.NodeData> {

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
    }

    private PrintView arrowIcon;
    private TextView titleView;

    protected FolderNodeBinder() {
        super(null);
    }


    @Override
    public View a(final com.d.a.a.b.a_2 node, NodeData value) {
        View view = LayoutInflater.from(d).inflate(R.layout.layout_icon_node, null, false);
        titleView = (TextView) view.findViewById(R.id.node_value);
        titleView.setText(value.label);

        PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        // Reads iconRes only; iconUrl plays no part in this view.
        iconView.setIconText(d.getResources().getString(value.iconRes));
        arrowIcon = (PrintView) view.findViewById(R.id.arrow_icon);

        view.findViewById(R.id.btn_addFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new node with the folder icon and the label "New Folder",
                // passed to b().a with this node.
                com.d.a.a.b.a_2 newNode = new com.d.a.a.b.a_2(new NodeData(R.string.ic_folder,"New Folder"));
                b().a(node, newNode);
            }
        });

        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b().b(node);
            }
        });

        // Nodes for which i() returns 1 get no delete button.
        if(node.i() == 1) {
            view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * arrowIcon is set only in a(node, value), so this must run after the view has been built.
     */
    @Override
    public void a(boolean expand) {
        arrowIcon.setIconText(d.getResources().getString(expand ? R.string.ic_keyboard_arrow_down
                : R.string.ic_keyboard_arrow_right));
    }
}
