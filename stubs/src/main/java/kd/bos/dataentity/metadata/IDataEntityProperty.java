/** Stand-in for the host platform's IDataEntityProperty. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    String getAlias();

    Class<?> getPropertyType();

    IDataEntityType getParent();
}
