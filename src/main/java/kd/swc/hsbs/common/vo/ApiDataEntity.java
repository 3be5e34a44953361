/*
 * Holds one field element of an API description; each property is the same-named attribute as
 * XmlUtils.parse read it, kept as a plain string with no conversion or validation.
 */
package kd.swc.hsbs.common.vo;

import java.io.Serializable;

/**
 * A field of an API entity: its name, query field, display name, related entity and type.
 */
public class ApiDataEntity implements Serializable {
    private String name;
    private String queryField;
    private String queryFieldName;
    private String queryFieldRelEntity;
    /**
     * Like the others, the type arrives exactly as written in the XML, and as an empty string when
     * the attribute is missing.
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQueryField() {
        return queryField;
    }

    public void setQueryField(String queryField) {
        this.queryField = queryField;
    }

    public String getQueryFieldName() {
        return queryFieldName;
    }

    public void setQueryFieldName(String queryFieldName) {
        this.queryFieldName = queryFieldName;
    }

    public String getQueryFieldRelEntity() {
        return queryFieldRelEntity;
    }

    public void setQueryFieldRelEntity(String queryFieldRelEntity) {
        this.queryFieldRelEntity = queryFieldRelEntity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
