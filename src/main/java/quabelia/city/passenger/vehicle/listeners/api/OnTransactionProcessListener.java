/*
 * Two-way outcome callback: onSuccess carries no data, while onFailure carries a message string.
 */
package quabelia.city.passenger.vehicle.listeners.api;

public interface OnTransactionProcessListener {
    void onSuccess();
    void onFailure(String message);
}
