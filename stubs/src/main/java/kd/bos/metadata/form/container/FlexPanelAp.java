/** Host platform stand-in (kd.bos): the design-time description of a flex panel and the controls in it. */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    public List<ControlAp> getItems() {
        return items;
    }

    protected String getType() {
        return "flexpanel";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> m = super.createControl();
        List<Map<String, Object>> children = new ArrayList<>();
        for (ControlAp item : items) {
            children.add(item.createControl());
        }
        m.put("items", children);
        return m;
    }

    @Override
    public Control buildRuntimeControl() {
        Container c = new Container();
        c.setKey(getKey());
        c.setMetadata(createControl());
        for (ControlAp item : items) {
            c.getItems().add(item.buildRuntimeControl());
        }
        return c;
    }
}
