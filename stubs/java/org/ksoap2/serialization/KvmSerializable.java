// Stand-in for the KvmSerializable interface of the ksoap2 SOAP library (not served here).
// It holds only the members the project's request classes implement.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
