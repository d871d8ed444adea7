/*
 * Pairs a code with a display name. toString returns the trimmed name, so anything that prints
 * these objects shows the name while getCode gives the code.
 */
package com.talretec.uplus.model;

import java.io.Serializable;

public class CitySpinnerBean implements Serializable {

    public CitySpinnerBean(String _code, String _name) {
        code = _code;
        name = _name;
    }
    public String getCode() {
        return code;
    }
    @Override
    public String toString() {
        // Throws NullPointerException when name is null, because trim is called on it directly.
        return name.trim().toString();
    }
    private static final long serialVersionUID = -8371721952403644279L;
    public String code;
    public String name;
}
