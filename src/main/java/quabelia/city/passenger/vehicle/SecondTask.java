/*
 * Callback contract with a single parameterless void method, usable as a lambda target.
 */
package quabelia.city.passenger.vehicle;

public interface SecondTask {
    void doSecondTask();
}
