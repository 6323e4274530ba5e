/*
 * Gson model for a reply that holds a boolean flag under the key responce and a list of SlotDay
 * entries under the key days.
 */
package quabelia.city.passenger.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SlotDaysResponse {
    @Expose
    private boolean responce;
    @SerializedName("days")
    @Expose
    private List<SlotDay> slotDays;

    public boolean getResponce() {
        return responce;
    }

    public void setResponce(boolean responce) {
        this.responce = responce;
    }

    /**
     * Returns null when the days key is absent, so callers should check before iterating.
     */
    public List<SlotDay> getSlotDays() {
        return slotDays;
    }

    public void setSlotDays(List<SlotDay> slotDays) {
        this.slotDays = slotDays;
    }

}
