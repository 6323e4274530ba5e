/*
 * Holds one name and value string pair in public fields set by the constructor.
 */
package quabelia.city.passenger.utils;

/**
 * Simple name/value pair
 */
public class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String _name, String _value) {
        name = _name;
        value = _value;
    }
}
