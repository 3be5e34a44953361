/*
 * Builds a category tree for a tree list and filters the list by the clicked node. initializeTree
 * sets a fixed root with id "100000" and then calls loadChildNode, which reads all categories from
 * StruTagCatServiceHelper and adds them to both the tree model and the tree view. refreshNode,
 * buildTreeListFilter and treeNodeClick each look up the clicked node below the root, searching up
 * to CHILDREN_LEVEL deep. The list is then filtered to the leaf ids under that node, and a node id
 * is cached when the node has no children.
 */
package kd.swc.hsbs.formplugin.web.treelist;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCTreeListUtils;
import kd.swc.hsbs.service.StruTagCatServiceHelper;

public class StruCatTreeListPlugin extends StandardTreeListPlugin implements SearchEnterListener, TreeNodeClickListener {

	/**
	 * Search depth passed to getTreeNode; loadChildNode only builds levels 1 to 3 under the root,
	 * so 10 leaves room.
	 */
	private static final int CHILDREN_LEVEL = 10;

	/**
	 * 初始化树
	 */
	@Override
	public void initializeTree(EventObject e) {
		//根节点
		TreeNode root = new TreeNode("", "100000",
				ResManager.loadKDString("薪酬构成标签", "StruCatTreeListPlugin_0", "swc-hsbs-formplugin"));
		getTreeModel().setRoot(root);
		// 默认选中根节点
		getTreeModel().setCurrentNodeId(root.getId());
		// 设置其他子节点
		loadChildNode();
	}

	@Override
	public void refreshNode(RefreshNodeEvent e) {
		super.refreshNode(e);
		TreeNode root = getTreeModel().getRoot();
		String nodeId = (String) e.getNodeId();
		// 获取当前点击的节点，并且由于只在当前点击节点下进行查找，故深度可以设置大一点
		TreeNode currNode = root.getTreeNode(nodeId, CHILDREN_LEVEL);
		// Returns the children already built by loadChildNode instead of loading them again.
		e.setChildNodes(currNode.getChildren());
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		TreeView treeView = getView().getControl("treeview");
		treeView.expand("100000");// 展开时停留的位置
	}

	@Override
	public void buildTreeListFilter(BuildTreeListFilterEvent e) {
		// 从根节点开始查找当前点击的节点
		TreeNode root = getTreeModel().getRoot();
		String currNodeId = (String) e.getNodeId();
		// 获取当前点击的节点，并且由于只在当前点击节点下进行查找，故深度可以设置大一点
		TreeNode currNode = root.getTreeNode(currNodeId, CHILDREN_LEVEL);
		List<String> childIds = SWCTreeListUtils.getLeafNodes(currNode);
		// For example, clicking a level-1 node whose level-3 leaves are "11" and "12" restricts
		// the list to struinscategory.id in ("11", "12").
		QFilter filter = new QFilter("struinscategory.id", "in", childIds);
		e.addQFilter(filter);
		// Cancels the event after adding the leaf-id filter.
		e.setCancel(true);
	}

	/**
	 * 树节点点击触发事件
	 * @param evt
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		TreeNode root = getTreeModel().getRoot();
		String nodeId = (String) evt.getNodeId();
		TreeNode currNode = root.getTreeNode(nodeId, CHILDREN_LEVEL);
		// 判断子节点是否为空，决定是否进行查询
		if (currNode.getChildren() == null) {
			getPageCache().put("pagecache", nodeId);
		}else{
			getPageCache().put("pagecache", null);
		}
	}


	private void loadChildNode() {
		TreeView treeView = getView().getControl("treeview");
		ITreeModel treeModel = getTreeModel();

		List<DynamicObject> objects = StruTagCatServiceHelper.getAllData();
		// Runs one pass per level, in the order 1, 2, 3, so every parent node is added before its
		// children; rows with any other categorylevel are never added.
		for (int i = 1; i < 4; i++) {
			for (DynamicObject obj : objects) {
				if (i == obj.getInt("categorylevel")) {
					TreeNode node;
					String parentId = "";
					// Level-1 rows hang from the fixed root id "100000"; deeper rows use their own
					// "parent" value as the parent id.
					if (i == 1) {
						node = new TreeNode("100000", obj.getString("id"), obj.getString("name"));
						parentId = "100000";
					} else {
						parentId = obj.getString("parent");
						node = new TreeNode(obj.getString("parent"), obj.getString("id"), obj.getString("name"));
					}
					treeModel.addNode(parentId, node);
					treeView.addNode(node);
				}
			}
		}
	}
}
