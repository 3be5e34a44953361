/*
 * Holds one data element of an API description: its entity, its description and, in document
 * order, its fields as XmlUtils.parse fills them.
 */
package kd.swc.hsbs.common.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An entity of an API description with its fields.
 */
public class ApiData implements Serializable {
    private String entity;
    private String description;
    /**
     * Starts as an empty list so the parser can append fields directly; the setter replaces the
     * list outright.
     */
    private List<ApiDataEntity> dataEntityList = new ArrayList<>();

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ApiDataEntity> getDataEntityList() {
        return dataEntityList;
    }

    public void setDataEntityList(List<ApiDataEntity> dataEntityList) {
        this.dataEntityList = dataEntityList;
    }
}
