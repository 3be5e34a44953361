/*
 * Serves a field-picking dialog: afterBindData builds the tv_fields tree from a JSON root node
 * passed in the treenodes custom parameter, and in multi-select mode it pre-checks the nodes
 * listed in the nodeids parameter. Clicks and checks on the tree write the current choice into the
 * page cache under nodeids: a single node id for a click, or a JSON list of selected nodes for a
 * check, so the last event wins. On OK that cached string goes back to the parent, empty when
 * nothing was chosen, and the dialog closes.
 */
package kd.swc.hsbs.formplugin.web.formula.item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.SWCJSONUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class ItemDefineFieldTreePlugin extends AbstractFormPlugin implements TreeNodeClickListener, TreeNodeCheckListener  {
    private static final Log log = LogFactory.getLog(ItemDefineFieldTreePlugin.class);

    @Override
    public void initialize() {
        super.initialize();
        // 定义点击监听
        addClickListeners("btnok", "btncancel");
        // 获取树控件
        TreeView tv = this.getView().getControl("tv_fields");
        tv.addTreeNodeClickListener(this);
        tv.addTreeNodeCheckListener(this);
        // Multi-selection is off unless the ismulti parameter says true or 1; fillTreeNodes turns
        // it on again for the multi case after loading the nodes.
        if(!this.isMultiSelected()) {
            tv.setMulti(false);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control) evt.getSource();
        // 判断是否触发了“确认”按钮
        if ("btnok".equalsIgnoreCase(ctlSource.getKey())) {
            // Holds whatever the last click, check or initial load wrote; in multi mode with no
            // user action this is still the comma-separated list from the nodeids parameter.
            String currNodeId = this.getPageCache().get("nodeids");
            if (StringUtils.isNotBlank(currNodeId)) {
                this.getView().returnDataToParent(currNodeId);
            } else {
                this.getView().returnDataToParent("");
            }
        }
        // Runs for both registered buttons, so cancel closes without returning any data to the
        // parent.
        this.getView().close();
    }

    /**
     * 绑定数据后，填充节点树
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String json = (String) this.getView().getFormShowParameter().getCustomParam("treenodes");
        if (StringUtils.isNotBlank(json)) {
            fillTreeNodes(json);
        }
    }

    @Override
    public void treeNodeCheck(TreeNodeCheckEvent e) {
        String cacheNodes = "";
        TreeView treeView = (TreeView) e.getSource();
        // Takes the whole selected set from the tree state rather than the single node in the
        // event, so the cache reflects every checked node; a serialization failure is only logged
        // and leaves an empty string in the cache.
        List<Map<String, Object>> checkedNodeMap = (List<Map<String, Object>>)treeView.getTreeState().getSelectedNodes();
        if (checkedNodeMap != null) {
            try {
                cacheNodes = SWCJSONUtils.toString(checkedNodeMap);
            } catch (IOException ex) {
                log.error(ex);
            }
        }
        this.getPageCache().put("nodeids", cacheNodes);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String nodeId = (String) evt.getNodeId();
        // An empty node id keeps the previous cache value instead of clearing it.
        if (StringUtils.isEmpty(nodeId)) {
            return;
        }
        this.getPageCache().put("nodeids", nodeId);

    }

    private void fillTreeNodes(String strJson) {
        TreeNode rootNode = SerializationUtils.fromJsonString(strJson, TreeNode.class);
        // 填充树控件
        TreeView tree = this.getView().getControl("tv_fields");
        tree.addNode(rootNode);
        if (this.isMultiSelected()) {
            tree.setMulti(true);
            String cacheNodeIds = (String) this.getView().getFormShowParameter().getCustomParam("nodeids");
            if(SWCStringUtils.isNotEmpty(cacheNodeIds)) {
                this.getPageCache().put("nodeids",cacheNodeIds);
                // For example, nodeids "a,b" where only a exists in the tree checks just a, while
                // the cache still keeps "a,b" until the user changes the selection.
                String[] arr = SWCStringUtils.split(cacheNodeIds, ",");
                List<TreeNode> selectedNodes = new ArrayList<>();
                for (String nodeId : arr) {
                    TreeNode node = rootNode.getTreeNode(nodeId, 5);
                    if (node != null) {
                        selectedNodes.add(node);
                    }
                }
                if (selectedNodes.size() > 0) {
                    tree.checkNodes(selectedNodes);
                }
            }
        }
    }

    private boolean isMultiSelected() {
        String isMulti = (String) this.getView().getFormShowParameter().getCustomParam("ismulti");
        if (SWCStringUtils.isEmpty(isMulti)) {
            return false;
        }
        // The match ignores case, so "TRUE" and "1" enable multi-select; any other text, such as
        // "yes", does not.
        return isMulti.equalsIgnoreCase("true") || isMulti.equalsIgnoreCase("1");
    }
}
