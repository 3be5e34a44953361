/** Host platform stand-in (kd.bos): a search box and its listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> listeners = new ArrayList<>();
    private String searchKey;

    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /** The user enters a text. */
    public void search(String text) {
        SearchEnterEvent e = new SearchEnterEvent(this, text);
        for (SearchEnterListener l : new ArrayList<>(listeners)) {
            l.search(e);
        }
    }
}
