// Stand-in for the Facebook SDK 3.x GraphObject: the fields of a Graph object.
package com.facebook.model;

import org.json.JSONObject;

import java.util.Map;

public class GraphObject {

    private final Map<String, Object> fields;

    public GraphObject(Map<String, Object> fields) {
        this.fields = fields;
    }

    public Map<String, Object> asMap() {
        return fields;
    }

    public Object getProperty(String name) {
        return fields.get(name);
    }

    @Override
    public String toString() {
        return new JSONObject(fields).toString();
    }
}
