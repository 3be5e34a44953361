package host;

import java.util.List;

import org.junit.Before;

import kd.bos.mvc.base.BaseView;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;

/** Drives the forms through FormHost on data each test makes (JSON, single quotes allowed). */
public abstract class HostTestCase {
    protected FormHost host;

    @Before
    public void resetHost() {
        // Store and output are cleared before each test so data and messages never carry over.
        Store.clear();
        BaseView.OUTPUT.clear();
        TaxCalServiceHelper.setTaxCalCacheMap();
        host = new FormHost();
    }

    protected void data(String json) {
        Store.load(json);
        // Called again after loading so it runs against this test's data, not the empty store.
        TaxCalServiceHelper.setTaxCalCacheMap();
    }

    /** Runs FormHost commands and gives what the user saw. */
    protected List<String> run(String... lines) {
        try {
            for (String line : lines) {
                host.run(line);
            }
        } catch (Exception e) {
            // Checked exceptions from host commands are wrapped, so tests need no throws clause.
            throw new IllegalStateException(e);
        }
        return host.output();
    }

    protected BaseView view() {
        return host.current();
    }

    protected Object value(String key) {
        return view().getModel().getValue(key);
    }
}
