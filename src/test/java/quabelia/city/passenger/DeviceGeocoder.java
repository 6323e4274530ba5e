/*
 * The device's geocoder, the host's part: a phone has one, Robolectric's own (ShadowGeocoder) answers
 * nothing. A Robolectric shadow of android.location.Geocoder, named in src/test/resources/robolectric.properties,
 * so the tests and the start command share it: each look-up by coordinates answers one Address at those
 * coordinates, its name, address line and postal code made from them, in the city of Quabelia.
 */
package quabelia.city.passenger;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (latitude < -90 || latitude > 90) throw new IllegalArgumentException("latitude == " + latitude);
        if (longitude < -180 || longitude > 180) throw new IllegalArgumentException("longitude == " + longitude);
        List<Address> found = new ArrayList<>();
        if (maxResults < 1) return found;
        // e.g. 22.6550, 88.3575: "22.6550 N 88.3575 E, Quabelia 765835" (PIN: 7, then the hundredths of
        // a degree of each, so places within about a kilometre share it)
        String name = String.format(Locale.US, "%.4f %s %.4f %s", Math.abs(latitude), latitude < 0 ? "S" : "N",
                Math.abs(longitude), longitude < 0 ? "W" : "E");
        String pin = String.format(Locale.US, "7%02d%03d", Math.floorMod((long) Math.floor(latitude * 100), 100),
                Math.floorMod((long) Math.floor(longitude * 100), 1000));
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setFeatureName(name);
        address.setLocality("Quabelia");
        address.setPostalCode(pin);
        address.setCountryName("India");
        address.setAddressLine(0, name + ", Quabelia " + pin);
        found.add(address);
        return found;
    }
}
