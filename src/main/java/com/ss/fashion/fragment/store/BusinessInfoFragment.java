/*
 * Loads a store's business information as nested categories, subcategories, business entries and
 * options, shows it as a tree the user can check, and turns the checked nodes back into a save
 * request. The store comes from the hosting activity's intent. onCreateView keeps weak references
 * to the activity and the fragment, finds the container and calls loadBusinessInfo, whose Volley
 * callback stores the response and calls buildTree. buildTree tags each TreeNode's NodeData with
 * an id, a type and a key. buildSaveDetail reads those tags from the selected nodes and matches
 * them against the same stored response, so it needs buildTree to have drawn a response first.
 */
package com.ss.fashion.fragment.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.fragment.BaseFragment;
import com.ss.fashion.model.Store;
import com.ss.fashion.model.request.store.SaveStoreDetail;
import com.ss.fashion.model.response.store.BusinessInforData;
import com.ss.fashion.tree.FolderNodeBinder;
import com.ss.fashion.tree.SelectableHeaderBinder;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set only when buildTree draws a response with code 200; until then it stays null.
     */
    private AndroidTreeView treeView;
    /**
     * Holds the last successful response; buildTree draws it, and buildSaveDetail walks it again
     * to shape the request in the server's order.
     */
    private BusinessInforData businessInfo;

    /**
     * Lets the request callbacks reach the activity and the fragment without holding them
     * strongly.
     */
    private WeakReference<BaseActivity> activityRef;
    private WeakReference<BusinessInfoFragment> selfRef;
    /**
     * Holds the container view found inside the inflated layout, not the parent passed to
     * onCreateView; buildTree appends the tree's view here.
     */
    private ViewGroup container;

    /**
     * Fetches the business info for the store in the activity's intent and hands it to buildTree
     * on success. Without a store extra, the id stays 0 and the request is still sent with 0
     * appended.
     */
    private void loadBusinessInfo() {
        final Store store = (Store) getActivity().getIntent().getSerializableExtra("store");
        int storeId = 0;
        if (store != null) {
            storeId = store.getId();
        }

        refreshActivity();

        // The URL is the prefixed string from NetworkConfig followed by the store id, and the body
        // is parsed into BusinessInforData.
        GsonRequest businessInforRequest = new GsonRequest<>(NetworkConfig.getPrefixedString(222) + storeId, BusinessInforData.class, new Response.Listener<BusinessInforData>() {
            @Override
            public void onResponse(final BusinessInforData data) {
                Logger.info("URL_STORE_BUSINESS_INFOR_DATA" + data.toString());
                // Both callbacks go through selfRef and return early once the fragment has been
                // collected.
                if (selfRef.get() == null) return;
                selfRef.get().hideLoading();
                // The response must be stored before buildTree runs, because buildTree reads it
                // from this field.
                selfRef.get().businessInfo = data;
                selfRef.get().buildTree();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("VolleyError==> " + error.getMessage());
                if (selfRef.get() == null) return;
                selfRef.get().hideLoading();
                // On a network error the loading state is cleared and an error is shown, and no
                // tree is built.
                selfRef.get().showNetworkError();
            }
        });
        RequestManager.getInstance().add(businessInforRequest);

    }

    /**
     * Builds four levels under the root: category, subcategory, business entry and option.
     * Categories and subcategories get type cat, business entries and options get type bu. Returns
     * without drawing anything when there is no response or its code is not 200, so treeView then
     * stays unset.
     */
    private void buildTree() {
        if (businessInfo == null || businessInfo.getCode() != 200) return;

        final TreeNode root = TreeNode.root();

        for (final BusinessInforData.Contents categoryData : businessInfo.getContents()) {
            final TreeNode categoryNode = new TreeNode(new FolderNodeBinder.NodeData(categoryData.getIcon(), categoryData.getCatName()))
                    .setViewHolder(new SelectableHeaderBinder(getActivity()));
            // Categories and subcategories take their checked state straight from the server's
            // selected flags.
            nodeData(categoryNode).id = categoryData.getCatId();
            nodeData(categoryNode).key = "maincat";
            categoryNode.setSelected(categoryData.isSelected());
            nodeData(categoryNode).type = "cat";

            if (categoryData.getSubCategories() != null && categoryData.getSubCategories().size() > 0) {
                for (final BusinessInforData.Contents.SubCategories subCategoryData : categoryData.getSubCategories()) {
                    TreeNode subCategoryNode = new TreeNode(new FolderNodeBinder.NodeData(subCategoryData.getIcon(), subCategoryData.getSubCatName())).setViewHolder(new SelectableHeaderBinder(getActivity()));
                    nodeData(subCategoryNode).id = subCategoryData.getSubCatId();
                    nodeData(subCategoryNode).type = "cat";
                    nodeData(subCategoryNode).key = "subcat";
                    subCategoryNode.setSelected(subCategoryData.isSelected());
                    categoryNode.addChild(subCategoryNode);

                    if (subCategoryData.getBusinessInfo() != null && subCategoryData.getBusinessInfo().size() > 0) {
                        for (final BusinessInforData.Contents.SubCategories.BusinessInfo businessData : subCategoryData.getBusinessInfo()) {
                            final TreeNode businessNode = new TreeNode(new FolderNodeBinder.NodeData(businessData.getIcon(), businessData.getTitle())).setViewHolder(new SelectableHeaderBinder(getActivity()));
                            nodeData(businessNode).id = businessData.getValue();
                            nodeData(businessNode).type = "bu";
                            // The business entry's key joins the subcategory id and the request
                            // name; for example, subcategory 12 with request name size gives
                            // 12-size. buildSaveDetail files selected options under their parent's
                            // key and rebuilds this same string to look them up.
                            nodeData(businessNode).key = subCategoryData.getSubCatId() + "-" + businessData.getRequestName();

                            subCategoryNode.addChild(businessNode);

                            // A business entry's checked state is derived from its options. For
                            // example, options flagged false and true give a checked entry, and an
                            // entry with no options stays unchecked.
                            boolean isHeaderActive = false;
                            if (businessData.getOptions() != null && businessData.getOptions().size() > 0) {

                                for (final BusinessInforData.Contents.SubCategories.BusinessInfo.Options optionsData : businessData.getOptions()) {
                                    final TreeNode optionNode = new TreeNode(new FolderNodeBinder.NodeData(optionsData.getIcon(), optionsData.getName())).setViewHolder(new SelectableHeaderBinder(getActivity()));

                                    nodeData(optionNode).id = optionsData.getValue();
                                    optionNode.setSelected(optionsData.isSelected());
                                    nodeData(optionNode).type = "bu";
                                    nodeData(optionNode).key = optionsData.getName();
                                    businessNode.addChild(optionNode);
                                    if (optionsData.isSelected()) {
                                        isHeaderActive = true;
                                    }
                                }
                            }

                            businessNode.setSelected(isHeaderActive);
                        }
                    }
                }
            }

            // Each category is attached to the root only after its whole subtree is built.
            root.addChild(categoryNode);
        }

        // Selection mode lets the user check nodes, and every node falls back to
        // SelectableHeaderBinder.
        treeView = new AndroidTreeView(getActivity(), root);
        treeView.setDefaultAnimation(true);
        treeView.setSelectionModeEnabled(true);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        treeView.setDefaultViewHolder(SelectableHeaderBinder.class);
        // The tree's view is appended to the container, so each call adds another view.
        container.addView(treeView.getView());

        // The activity's progress indicator is hidden only after the tree is on screen.
        if (activityRef.get() != null) activityRef.get().hideProgress();
    }

    /*****************************************************************
     * PUBLIC METHODS
     ****************************************************************/
    public static BusinessInfoFragment newInstance(int sectionNumber) {
        Bundle args = new Bundle();

        BusinessInfoFragment fragment = new BusinessInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*****************************************************************
     * OVERRIDE METHODS
     ****************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View rootView = inflater.inflate(R.layout.faby_fragment_create_store_detail, container, false);
        this.container = (ViewGroup) rootView.findViewById(R.id.container);

        activityRef = new WeakReference<>((BaseActivity) getActivity());
        // Both weak references are set before loadBusinessInfo, so the callbacks can read them.
        selfRef = new WeakReference<>(this);

        loadBusinessInfo();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Converts the current tree selection into a SaveStoreDetail in two passes. The first pass
     * sorts the selected nodes: cat nodes give their ids, and bu nodes with an id above 0 give
     * their id under their parent's key. The second pass walks the stored response and keeps each
     * category, subcategory and business entry that is itself checked or has a matched option
     * below it. Needs treeView and businessInfo, so buildTree must have drawn a 200 response
     * first.
     */
    public SaveStoreDetail buildSaveDetail() {
        SaveStoreDetail saveDetailData = new SaveStoreDetail();

        List<TreeNode> nodeSelected = treeView.getSelected();
        List<String> listNodeCat = new ArrayList<>();
        // Selected option values, keyed by "subCatId-requestName"
        Map<String, List<String>> listNodeSubCat = new HashMap<>();

        for (TreeNode node : nodeSelected) {
            if (nodeData(node).type.equalsIgnoreCase("cat")) {
                // Category and subcategory ids go into the same list as strings.
                listNodeCat.add(nodeData(node).id + "");
            } else if (nodeData(node).type.equalsIgnoreCase("bu") && nodeData(node).id > 0) {
                if (listNodeSubCat.get(nodeData(node.getParent()).key) == null) {
                    listNodeSubCat.put(nodeData(node.getParent()).key, new ArrayList<String>());
                }
                listNodeSubCat.get(nodeData(node.getParent()).key).add(nodeData(node).id + "");
            }
        }

        List<SaveStoreDetail.Contents> listDataCat = new ArrayList<>();
        saveDetailData.setContents(listDataCat);

        for (BusinessInforData.Contents categoryData : businessInfo.getContents()) {
            // A category counts as selected if its own node is checked, or if any subcategory or
            // option below it turns out to be selected.
            boolean isSelectedCat = listNodeCat.contains(categoryData.getCatId() + "");
            List<SaveStoreDetail.Contents.SubCategories> listDataSubCat = new ArrayList<>();
            // Subcategories are looked at even when their category was not found selected.
            if (categoryData.getSubCategories() != null && categoryData.getSubCategories().size() > 0) {
                for (final BusinessInforData.Contents.SubCategories subCategoryData : categoryData.getSubCategories()) {
                    boolean isSelectedSubCat = listNodeCat.contains(subCategoryData.getSubCatId() + "");
                    List<SaveStoreDetail.Contents.SubCategories.BusinessInfo> listDataBusiness = new ArrayList<>();

                    if (isSelectedSubCat) {
                        // A checked subcategory also marks its category, so the category is sent
                        // even when its own node was not checked.
                        isSelectedCat = true;
                    }
                    if (subCategoryData.getBusinessInfo() != null && subCategoryData.getBusinessInfo().size() > 0) {
                        for (final BusinessInforData.Contents.SubCategories.BusinessInfo businessData : subCategoryData.getBusinessInfo()) {
                            List<Integer> optionSelected = new ArrayList<>();
                            if (businessData.getOptions() != null && businessData.getOptions().size() > 0) {
                                boolean hasOption = false;
                                for (final BusinessInforData.Contents.SubCategories.BusinessInfo.Options optionsData : businessData.getOptions()) {
                                    // Keeps the options whose value string is in the list under
                                    // this entry's key. For example, with key 12-color holding 3
                                    // and 5, optionSelected becomes [3, 5].
                                    if (listNodeSubCat.get(subCategoryData.getSubCatId() + "-" + businessData.getRequestName()) != null &&
                                            listNodeSubCat.get(subCategoryData.getSubCatId() + "-" + businessData.getRequestName()).contains(optionsData.getValue() + "")) {
                                        optionSelected.add(optionsData.getValue());
                                        // A matched option also selects its subcategory and
                                        // category, so both are included even if neither node was
                                        // checked.
                                        isSelectedSubCat = true;
                                        hasOption = true;
                                        isSelectedCat = true;
                                    }
                                }
                                // A business entry is sent only when at least one of its options
                                // matched.
                                if (hasOption) {
                                    SaveStoreDetail.Contents.SubCategories.BusinessInfo dataBusiness = new SaveStoreDetail.Contents.SubCategories.BusinessInfo();
                                    dataBusiness.setType(businessData.getRequestName());
                                    // Strips the brackets from the list's toString to give a
                                    // comma-separated string; for example, [3, 5] becomes 3, 5.
                                    dataBusiness.setSelectedOptions(optionSelected.toString().replace("[", "").replace("]", ""));
                                    listDataBusiness.add(dataBusiness);
                                }
                            }
                        }
                    }
                    // The subcategory is sent with its business list, which is empty when only the
                    // subcategory itself was checked.
                    if (isSelectedSubCat) {
                        SaveStoreDetail.Contents.SubCategories dataSubCat = new SaveStoreDetail.Contents.SubCategories();
                        dataSubCat.setSubCatId(subCategoryData.getSubCatId());
                        dataSubCat.setSubCatName(subCategoryData.getSubCatName());
                        dataSubCat.setBusinessInfo(listDataBusiness);
                        listDataSubCat.add(dataSubCat);
                    }
                }
            }

            if (isSelectedCat) {
                SaveStoreDetail.Contents dataContent = new SaveStoreDetail.Contents();
                dataContent.setCatId(categoryData.getCatId());
                dataContent.setCatName(categoryData.getCatName());
                dataContent.setSubCategories(listDataSubCat);
                listDataCat.add(dataContent);
            }
        }

        return saveDetailData;
    }

    /**
     * The id, type ("cat" or "bu") and key of a node are kept on its NodeData value.
     */
    private static FolderNodeBinder.NodeData nodeData(TreeNode node) {
        return (FolderNodeBinder.NodeData) node.getValue();
    }


}
