/*
 * Shows a tree of salary parameter settings and opens the form tied to the selected node inside a
 * content panel. initTreeItem reads enabled rows in status C from hsbs_salaryparamcfg, builds
 * level-1 roots with their level-2 leaf children, and keeps an id-to-node map as JSON in the page
 * cache. Clicks, search and confirm answers all read that map. Before it switches nodes or closes,
 * the page asks the open form, found through the page id it registers under PARAM_PAGEID, whether
 * it has unsaved changes. If it does, a confirm is shown and the step finishes in confirmCallBack.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 薪资参数设置
 */
public class SalaryParameterTreePlugin extends SWCDataBaseEdit implements TreeNodeClickListener, SearchEnterListener {

    /**
     * Container that hosts the form of the selected node. It is hidden when the node has no form.
     */
    private static final String CONTENT_PANEL = "contentpanel";
    private static final String TREE_VIEW = "treeview";
    private static final String KEY_SEARCH = "searchap";
    /**
     * Page-cache key under which the form shown in the panel stores its page id. It is read here
     * to reach that form's model.
     */
    private static final String PARAM_PAGEID = "PARAM_PAGEID";
    private static final String CONFIRM_CALL_SAVE = "confirm_call_save";
    private static final String CONFIRM_CALL_CLOSE = "confirm_call_close";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = (TreeView) this.getView().getControl(TREE_VIEW);
        treeView.addTreeNodeClickListener(this);
        Search search = (Search) this.getView().getControl(KEY_SEARCH);
        search.addEnterListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The tree is built before data binding, so roots and children exist when the page first
        // renders.
        initTreeItem();
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // The map comes back from the untyped Map.class read, so its values are not TreeNode
        // instances yet. changeTreeNodeObj converts them.
        Map<String,TreeNode> TREE_NODE_MAP=SerializationUtils.fromJsonString(this.getView().getPageCache().get("TREE_NODE_MAP"), Map.class);
        String nodeId=evt.getNodeId().toString();
        // No map cached means there is no tree to act on, so the click is ignored.
        if(TREE_NODE_MAP==null){
            return;
        }
        TreeNode treeNode= changeTreeNodeObj(TREE_NODE_MAP.get(nodeId));
        // Only children carry data, which is the form id from their page column. A root yields
        // null, and showNodeView then hides the panel.
        String waitFormId=treeNode.getData()!=null?String.valueOf(treeNode.getData()):null;
        // The target is kept in the cache because the switch may only complete later, in
        // confirmCallBack.
        this.getPageCache().put("waitFormId",waitFormId);
        this.getPageCache().put("waitNodeId",treeNode.getId());
        // If the open form has unsaved edits, the switch waits for the confirm answer. Otherwise
        // the node's form opens at once.
        if(!checkDataChange(CONFIRM_CALL_SAVE)){
            showNodeView();
        }
    }

    /**
     * Converts a map value by writing it to JSON and reading it back as a TreeNode.
     */
    private TreeNode changeTreeNodeObj(Object treeNodeObj){
        String nodeString=SerializationUtils.toJsonString(treeNodeObj);
        TreeNode node=SerializationUtils.fromJsonString(nodeString,TreeNode.class);
        return node;
    }

    private boolean checkDataChange(String callBackId){

        // No registered form, or a form whose view is gone, counts as unchanged, and no prompt is
        // shown.
        String personPageId=getPageCache().get(PARAM_PAGEID);
        if(personPageId==null){
            return false;
        }
        IFormView personView=getView().getView(personPageId);
        if(personView==null){
            return false;
        }
        boolean isChange=personView.getModel().getDataChanged();

        // Shows Cancel as return to editing and Yes as leave without saving. callBackId tells
        // confirmCallBack whether the answer is for a node switch or a close.
        if(isChange==true){
            Map<Integer, String> btnNameMaps=new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑","SalaryParameterTreePlugin_0","swc-hsbs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出","SalaryParameterTreePlugin_1","swc-hsbs-formplugin", new Object[0]));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "SalaryParameterTreePlugin_2", "swc-hsbs-formplugin", new Object[0]);
            // The regex matches a literal backslash-r-backslash-n in the loaded text and turns it
            // into a real line break.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            ConfirmCallBackListener confirmCallBacks=new ConfirmCallBackListener(callBackId,this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            getView().showConfirm(msg,personView.getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks,btnNameMaps);
        }
        // A true result means a confirm is open and the caller must wait for confirmCallBack.
        return isChange;
    }



    @Override
    public void confirmCallBack(MessageBoxClosedEvent e){
        super.confirmCallBack(e);
        // For a node switch, Yes drops the edits by opening the pending node's form. Any other
        // answer refocuses lastNodeId, whose form is still open.
        if(CONFIRM_CALL_SAVE.equals(e.getCallBackId())){
            if (e.getResult().equals(MessageBoxResult.Yes)){
                showNodeView();
                }

            else{
                Map<String,TreeNode> TREE_NODE_MAP=SerializationUtils.fromJsonString(this.getView().getPageCache().get("TREE_NODE_MAP"), Map.class);
                TreeView treeView = (TreeView) this.getView().getControl(TREE_VIEW);
                treeView.focusNode(changeTreeNodeObj(TREE_NODE_MAP.get(this.getPageCache().get("lastNodeId"))));

                }
        }
        else{
            if(CONFIRM_CALL_CLOSE.equals(e.getCallBackId())) {
                // Clearing the form's change flag first lets the beforeClosed check pass when
                // close runs again, so the page can actually close.
                if (e.getResult().equals(MessageBoxResult.Yes)) {
                    String personPageId=getPageCache().get(PARAM_PAGEID);
                    IFormView personView=getView().getView(personPageId);
                    personView.getModel().setDataChanged(false);
                    this.getView().close();
                }
            }
        }

    }

    @Override
    public void search(SearchEnterEvent e) {
        String text=e.getText();
        Map<String,TreeNode> TREE_NODE_MAP=SerializationUtils.fromJsonString(this.getView().getPageCache().get("TREE_NODE_MAP"), Map.class);

        // Stops at the first node in the map's iteration order whose text contains the entry.
        // String.contains makes the match case-sensitive.
        for(Map.Entry<String,TreeNode> treeNodeEntry:TREE_NODE_MAP.entrySet()){
            TreeNode treeNode=changeTreeNodeObj(treeNodeEntry.getValue());
            String treeNodeText=treeNode.getText();
            if(treeNodeText.contains(text)){
                TreeView treeView = (TreeView) this.getView().getControl(TREE_VIEW);
                treeView.focusNode(treeNode);
                // Expands the parent, then asks the tree to click the node, so search follows the
                // same path as a user click.
                treeView.expand(treeNode.getParentid());
                treeView.treeNodeClick(treeNode.getParentid(),treeNode.getId());
                break;
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // The close is cancelled while the confirm is open. A Yes answer closes the page in
        // confirmCallBack.
        if(checkDataChange(CONFIRM_CALL_CLOSE)){
            e.setCancel(true);
        }

    }


    /**
     * Only two levels are built, roots sorted by index and level-2 leaves under them. The finished
     * map is kept in the page cache for the later handlers.
     */
    private void initTreeItem(){

        Map<String,TreeNode> TREE_NODE_MAP=new HashMap<>(16);
        List<TreeNode> ROOT_TREE_NODE_LIST = new ArrayList<>(10);
        SWCDataServiceHelper helper=new SWCDataServiceHelper("hsbs_salaryparamcfg");
        QFilter filter=new QFilter("enable","=","1");
        filter.and(new QFilter("status","=","C"));
        String orderBys="index";
        DynamicObject[] rootObjects=helper.query("id,name",new QFilter[]{filter, new QFilter("level","=",1)},orderBys);

        // An empty map is still cached, so later reads find a map instead of null.
        if(rootObjects==null||rootObjects.length==0){
            this.getPageCache().put("TREE_NODE_MAP", SerializationUtils.toJsonString(TREE_NODE_MAP));
            return;
        }

        for(DynamicObject object:rootObjects){
            String id=object.getString("id");
            String name=object.getString("name");
            TreeNode node=new TreeNode();
            node.setId(id);
            node.setText(name);
            node.setExpend(true);
            node.setIsOpened(true);
            ROOT_TREE_NODE_LIST.add(node);
            TREE_NODE_MAP.put(id,node);
        }
        // The child query adds level 2 and leaf conditions to the same enabled and status C
        // filter. It has no ordering.
        filter.and("level","=",2);
        filter.and("isleaf","=",1);
        DynamicObject[] twoObjects=helper.query("id,name,isleaf,parent,page",new QFilter[]{filter});
        if(twoObjects!=null&&twoObjects.length>0){
            for(DynamicObject object:twoObjects){
                String id=object.getString("id");
                String name=object.getString("name");
                // page holds the form id that showNodeView opens for this node.
                String page=object.getString("page");
                TreeNode node=new TreeNode();
                node.setId(id);
                node.setText(name);
                node.setData(page);
                node.setExpend(true);
                node.setIsOpened(true);
                DynamicObject parent=object.getDynamicObject("parent");
                String parentId=parent.getString("id");
                // A child whose parent is not an active level-1 row has no entry here and is left
                // out of the tree.
                TreeNode parentNode=TREE_NODE_MAP.get(parentId);
                if(parentNode==null){
                    continue;
                }
                node.setParentid(parentId);
                parentNode.addChild(node);
                TREE_NODE_MAP.put(id,node);
            }
        }

        TreeView treeView = (TreeView) this.getView().getControl(TREE_VIEW);
        treeView.addNodes(ROOT_TREE_NODE_LIST);
        // Index 0 cannot fail here because the empty case returned earlier.
        treeView.focusNode(ROOT_TREE_NODE_LIST.get(0));
        treeView.setRootVisible(true);
        this.getPageCache().put("TREE_NODE_MAP", SerializationUtils.toJsonString(TREE_NODE_MAP));
    }


    private void showNodeView() {
        // The old form's registration is dropped. The newly shown form registers itself again if
        // it loads saved parameters.
        getPageCache().remove(PARAM_PAGEID);
        String waitFormId=this.getPageCache().get("waitFormId");
        String waitNodeId=this.getPageCache().get("waitNodeId");
        if(waitFormId==null || waitNodeId==null) {
            this.getView().setVisible(Boolean.FALSE, new String[] { CONTENT_PANEL });
            return;
        }
        this.getView().setVisible(Boolean.TRUE, new String[] { CONTENT_PANEL });
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(waitFormId);
        // The shown form reads this id in beforeBindData as the config row to load.
        showParameter.setCustomParam("id", waitNodeId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(CONTENT_PANEL);
        this.getView().showForm(showParameter);
        // Recorded only after a form opens, so a cancelled switch can refocus this node.
        this.getPageCache().put("lastNodeId",waitNodeId);
    }


}
