package quabelia.city.passenger.models;

/**
 * An address type (a society of get_society: Home, Office, Others) as the address screens' spinner
 * shows it.
 */
public class AddressType {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    // the spinner's ArrayAdapter shows this
    @Override
    public String toString() {
        return name;
    }
}
