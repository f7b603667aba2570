// Stand-in for the Facebook SDK 3.x GraphUser: a user's Graph fields ("id", "first_name",
// "last_name", "email", "gender", ...).
package com.facebook.model;

import java.util.Map;

public class GraphUser extends GraphObject {

    public GraphUser(Map<String, Object> fields) {
        super(fields);
    }

    public String getId() {
        return (String) getProperty("id");
    }

    public String getFirstName() {
        return (String) getProperty("first_name");
    }

    public String getLastName() {
        return (String) getProperty("last_name");
    }
}
