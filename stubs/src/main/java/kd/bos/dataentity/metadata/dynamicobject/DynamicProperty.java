/**
 * Stand-in for the host platform's DynamicProperty: a field of an entity, described in its metadata
 * file by a kind (text, combo, mulcombo, boolean, integer, long, decimal, date, multilang, basedata,
 * mulbasedata, entry, subentry), the entity it refers to, its display name and its default.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty, Serializable {
    private String name;
    private String kind = "text";
    private LocaleString displayName;
    private String alias;
    private String refEntity;
    private Object defaultValue;
    private IDataEntityType parent;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, String kind) {
        this.name = name;
        this.kind = kind;
        this.alias = "f" + name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKind() {
        return kind;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public void setRefEntity(String refEntity) {
        this.refEntity = refEntity;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public Class<?> getPropertyType() {
        switch (kind) {
            case "boolean":
                return Boolean.class;
            case "integer":
                return Integer.class;
            case "long":
                return Long.class;
            case "decimal":
                return BigDecimal.class;
            case "date":
                return Date.class;
            case "multilang":
                return ILocaleString.class;
            case "basedata":
            case "mulbasedata":
            case "entry":
            case "subentry":
                return DynamicObject.class;
            default:
                return String.class;
        }
    }

    public Object getValue(DynamicObject obj) {
        return obj.get(name);
    }

    public void setValue(DynamicObject obj, Object value) {
        obj.set(name, value);
    }
}
