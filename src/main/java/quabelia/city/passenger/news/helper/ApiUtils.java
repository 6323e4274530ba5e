/*
 * Rejects response bodies that are null, empty, literal null or an empty object.
 */
package quabelia.city.passenger.news.helper;

public class ApiUtils {

    public static boolean isValidResponse(String res) {
        return (res != null && !res.isEmpty() && !res.equalsIgnoreCase("null") && !res.equalsIgnoreCase("{}"));
    }

}
