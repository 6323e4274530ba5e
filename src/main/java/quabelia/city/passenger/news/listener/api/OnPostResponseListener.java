/*
 * POST outcome callbacks: success message, error message, or already-handled failure.
 */
package quabelia.city.passenger.news.listener.api;

public interface OnPostResponseListener {
    void onSuccess(String message);
    void onError(String errorMessage);
    void onErrorHandled(String error);
}
