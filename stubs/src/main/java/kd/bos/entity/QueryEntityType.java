/** Stand-in for the host platform's QueryEntityType: a query structure over a main entity and its joined entities. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;

public class QueryEntityType extends MainEntityType {
    private String entityName;
    private final List<JoinEntity> joinEntitys = new ArrayList<>();
    private final List<QuerySelectField> selectFields = new ArrayList<>();

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }

    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }
}
