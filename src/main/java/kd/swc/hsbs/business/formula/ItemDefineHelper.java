package kd.swc.hsbs.business.formula;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.tree.TreeNode;

/**
 * 项目定义工具
 */
public class ItemDefineHelper {

    /**
     * 查询结构的字段树：根节点下按实体分组，字段节点的id为查询结构的字段；
     * 导入字段时（isRelation为false）不含分录中已有的字段，选择关联字段时（isRelation为true）列出全部字段。
     * 没有可选字段时返回null。
     */
    public static TreeNode getTreeNodes(DynamicObjectCollection rows, DynamicObject queryObj, boolean isRelation) {
        String queryNumber = queryObj.getString("number");
        QueryEntityType queryType = (QueryEntityType) EntityMetadataCache.getDataEntityType(queryNumber);
        String mainEntity = queryType.getEntityName();
        Set<String> existing = new HashSet<>();
        if (!isRelation && rows != null) {
            for (DynamicObject row : rows) {
                existing.add(row.getString("field"));
            }
        }
        Map<String, String> entityNames = new LinkedHashMap<>();
        entityNames.put(mainEntity, displayName(mainEntity, mainEntity));
        for (JoinEntity join : queryType.getJoinEntitys()) {
            entityNames.put(join.getAlias(), join.getDisplayName());
        }
        TreeNode root = new TreeNode(null, queryNumber, queryType.getDisplayName().toString());
        Map<String, TreeNode> entityNodes = new LinkedHashMap<>();
        for (QuerySelectField selectField : queryType.getSelectFields()) {
            String fullName = selectField.getAlias();
            String[] parts = fullName.split("\\.");
            if (parts.length < 2 || fullName.toLowerCase().contains("billhead")) {
                continue;
            }
            String alias = parts[0].equals(mainEntity) ? fullName.substring(mainEntity.length() + 1) : fullName;
            if (existing.contains(alias)) {
                continue;
            }
            TreeNode entityNode = entityNodes.get(parts[0]);
            if (entityNode == null) {
                String name = entityNames.containsKey(parts[0]) ? entityNames.get(parts[0]) : parts[0];
                entityNode = new TreeNode(root.getId(), parts[0], name);
                entityNodes.put(parts[0], entityNode);
            }
            entityNode.addChild(new TreeNode(parts[0], fullName, fieldName(queryType, parts)));
        }
        if (entityNodes.isEmpty()) {
            return null;
        }
        root.setChildren(new ArrayList<>(entityNodes.values()));
        return root;
    }

    private static String displayName(String entity, String fallback) {
        MainEntityType type = EntityMetadataCache.find(entity);
        return type == null || type.getDisplayName() == null ? fallback : type.getDisplayName().toString();
    }

    /** 字段名称：沿字段路径的显示名称，以“.”连接 */
    private static String fieldName(QueryEntityType queryType, String[] parts) {
        String entity = parts[0];
        for (JoinEntity join : queryType.getJoinEntitys()) {
            if (join.getAlias().equals(parts[0])) {
                entity = join.getEntityName();
            }
        }
        MainEntityType type = EntityMetadataCache.find(entity);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            DynamicProperty p = type == null ? null : type.findProperty(parts[i]);
            names.add(p == null || p.getDisplayName() == null ? parts[i] : p.getDisplayName().toString());
            type = p == null ? null : EntityMetadataCache.find(p.getRefEntity());
        }
        return String.join(".", names);
    }

    /**
     * 字段的唯一标识：项目定义编码与字段
     */
    public static String getUniquecode(String field, String number) {
        return number + "." + field;
    }
}
