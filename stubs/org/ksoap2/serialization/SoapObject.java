// Stand-in for ksoap2-android (not served by Maven Central), written from its callers
// (SoapWebService, HttpTransportSE). A named element with ordered name/value properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public String getNamespace() { return namespace; }

    public String getName() { return name; }

    public int getPropertyCount() { return values.size(); }

    public String getPropertyName(int index) { return names.get(index); }

    public Object getProperty(int index) { return values.get(index); }

    public String getPropertyAsString(int index) {
        Object v = values.get(index);
        return v == null ? null : v.toString();
    }

    @Override
    public String toString() {
        // Prints the name and the property names only, e.g. login[user, pwd]; ksoap2 prints
        // name{user=...; pwd=...; } with the values.
        return name + names;
    }
}
