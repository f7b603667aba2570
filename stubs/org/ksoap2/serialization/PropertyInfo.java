// Stand-in for the ksoap2 SOAP client: the expected type handed to a Marshal (unused here).
package org.ksoap2.serialization;

/**
 * Empty in this stub; ksoap2's PropertyInfo carries a property's name, namespace, type and value.
 */
public class PropertyInfo {
}
