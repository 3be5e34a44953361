/*
 * Builds a pick tree from a query entity's select fields and labels each field by its display-name
 * path. getTreeNodes collects the main entity and join aliases, groups each usable select field
 * under a node for its first path segment, and asks fieldName for the label by walking properties
 * through basedata types; getUniquecode forms the code formulas use for an item field.
 */
package kd.swc.hsbs.business.formula;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;

/**
 * 项目定义工具
 */
public class ItemDefineHelper {

    /**
     * 查询结构的字段树：根节点为查询结构，其下按实体（主实体、关联实体）分组，字段节点的id为查询结构的选择字段（如 entity.field）。
     * 导入字段时（isRelation为false）不含分录中已有的字段（主实体字段在分录中不带实体前缀）；
     * 选择关联字段、开始日期、结束日期时（isRelation为true）列出全部字段。没有可选字段时返回null。
     */
    public static TreeNode getTreeNodes(DynamicObjectCollection rows, DynamicObject queryObj, boolean isRelation) {
        String queryNumber = queryObj.getString("number");
        QueryEntityType queryType = (QueryEntityType) EntityMetadataCache.getDataEntityType(queryNumber);
        String mainEntity = queryType.getEntityName();
        Set<String> existing = new HashSet<>();
        // Rows are read only when importing; when picking a relation or date field every field
        // stays offered, even one already in the entry.
        if (!isRelation && rows != null) {
            for (DynamicObject row : rows) {
                existing.add(row.getString("field"));
            }
        }
        // 别名 -> 实体标识、显示名称
        Map<String, String[]> entities = new LinkedHashMap<>();
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(mainEntity);
        // The main entity is keyed by its own name because its select aliases start with that
        // name, while join fields start with the join alias.
        entities.put(mainEntity, new String[] {mainEntity, mainType.getDisplayName().toString()});
        for (JoinEntity join : queryType.getJoinEntitys()) {
            entities.put(join.getAlias(), new String[] {join.getEntityName(), join.getDisplayName()});
        }
        TreeNode root = new TreeNode(null, queryNumber, queryType.getDisplayName().toString(), true);
        Map<String, TreeNode> entityNodes = new LinkedHashMap<>();
        for (QuerySelectField selectField : queryType.getSelectFields()) {
            String fullName = selectField.getAlias();
            String[] parts = fullName.split("\\.");
            String[] entity = entities.get(parts[0]);
            if (parts.length < 2 || entity == null) {
                continue;
            }
            // Example: with main entity hsas_x, hsas_x.org becomes org, which matches how entry
            // rows store main entity fields, while j1.org keeps its prefix.
            String field = parts[0].equals(mainEntity) ? fullName.substring(mainEntity.length() + 1) : fullName;
            if (existing.contains(field)) {
                continue;
            }
            TreeNode entityNode = entityNodes.get(parts[0]);
            // Entity nodes are made on first use, so an entity whose fields are all imported gets
            // no node, and the LinkedHashMap keeps them in select field order.
            if (entityNode == null) {
                entityNode = new TreeNode(queryNumber, parts[0], entity[1]);
                entityNodes.put(parts[0], entityNode);
            }
            entityNode.addChild(new TreeNode(parts[0], fullName, fieldName(entity[0], parts)));
        }
        if (entityNodes.isEmpty()) {
            return null;
        }
        root.setChildren(new ArrayList<>(entityNodes.values()));
        return root;
    }

    /** 字段名称：沿字段路径（经基础资料）的显示名称，以“.”连接 */
    private static String fieldName(String entity, String[] parts) {
        IDataEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            // A basedata property moves the walk into its referenced type; any other property or
            // an unknown name ends it, and later segments keep their raw names, e.g. j1.org.name
            // gives org's display name, a dot, then name's display name within the org type.
            IDataEntityProperty p = type == null ? null : type.getProperties().get(parts[i]);
            names.add(p == null || p.getDisplayName() == null ? parts[i] : p.getDisplayName().toString());
            type = p instanceof BasedataProp ? ((BasedataProp) p).getComplexType() : null;
        }
        return String.join(".", names);
    }

    /**
     * 字段的唯一标识（公式中引用项目字段的编码）：项目定义编码.字段
     */
    public static String getUniquecode(String field, String number) {
        return number + "." + field;
    }
}
