/*
 * Holds a cloud, app and entity name plus a growing list of field names, and renders the app,
 * entity and fields as one colon-separated line.
 */
package kd.swc.hsbs.formplugin.web.tools;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

public class LineStruct {

    private String cloudName;

    private String appName;

    private String entityName;

    private List<String> fieldNameList;

    public LineStruct(String cloudName, String appName, String entityName) {
        this.appName = appName;
        this.cloudName = cloudName;
        this.entityName = entityName;
    }

    public void addFieldName(String fieldName) {
        // The list is created lazily on the first add; toString before any add joins an empty list.
        fieldNameList = Optional.ofNullable(fieldNameList).orElseGet(() -> Lists.newArrayList());
        fieldNameList.add(fieldName);
    }

    public String getCloudName() {
        return cloudName;
    }

    @Override
    public String toString() {
        // For app hr, entity emp and fields a and b this gives hr:emp:a,b; the cloud name is left
        // out, and with no fields the line ends in a colon.
        return appName + ":" + entityName + ":" + Joiner.on(",").join(Optional.ofNullable(fieldNameList).orElseGet(() -> Lists.newArrayList()));
    }

    public String getEntityName() {
        return entityName;
    }

}
