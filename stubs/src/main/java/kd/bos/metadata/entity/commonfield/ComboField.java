/** Host platform stand-in (kd.bos): the design-time description of a combo field. */
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class ComboField {
    private List<ComboItem> items = new ArrayList<>();
    private String key;
    private String id;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<ComboItem> getItems() {
        return items;
    }
}
