/** Host platform stand-in (kd.bos): calls the client side of a form makes; the host keeps them and the entry selections. */
package kd.bos.form;

import kd.bos.entity.datamodel.EntryState;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);

    EntryState getEntryState(String entryKey);
}
