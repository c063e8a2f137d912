// Stand-in for the PropertyInfo class of the ksoap2 SOAP library (not served here).
// The project only names it as a parameter type of KvmSerializable.getPropertyInfo and calls
// none of its members.
package org.ksoap2.serialization;

public class PropertyInfo {
}
