/** Host platform stand-in (kd.bos): the event a list fires before it builds its data provider. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeCreateListDataProviderArgs extends EventObject {
    private kd.bos.mvc.list.ListDataProvider listDataProvider = null;

    public BeforeCreateListDataProviderArgs(Object source) {
        super(source);
    }

    public kd.bos.mvc.list.ListDataProvider getListDataProvider() {
        return listDataProvider;
    }

    public void setListDataProvider(kd.bos.mvc.list.ListDataProvider listDataProvider) {
        this.listDataProvider = listDataProvider;
    }
}
