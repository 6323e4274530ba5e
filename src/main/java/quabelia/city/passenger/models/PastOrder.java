/*
 * Field names match the reply keys one for one, which is how Gson fills them without annotations.
 * Every field stays a String as sent. Only feedback_submited has a setter, so marking feedback as
 * given is the one change made on the device.
 */
package quabelia.city.passenger.models;

/**
 * A delivered or cancelled order, as delivered_complete sends it, with whether feedback was given
 * ("1") and the store (professional) the feedback goes to.
 */
public class PastOrder {

    private String sale_id;
    private String on_date;
    private String delivery_time_from;
    private String delivery_time_to;
    private String total_amount;
    private String status;
    private String delivery_charge;
    private String payment_method;
    private String total_items;
    private String store_name;
    /**
     * BookingHistoryFragment sets this locally after a feedback result and does not reload the
     * list.
     */
    private String feedback_submited;
    /**
     * Passed to FeedbackActivity as the "professionalId" extra.
     */
    private String professional_id;

    /**
     * Also serves as the order id passed to the details and feedback screens.
     */
    public String getSale_id() {
        return sale_id;
    }

    public String getOn_date() {
        return on_date;
    }

    public String getDelivery_time_from() {
        return delivery_time_from;
    }

    public String getDelivery_time_to() {
        return delivery_time_to;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getStatus() {
        return status;
    }

    public String getDelivery_charge() {
        return delivery_charge;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getTotal_items() {
        return total_items;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getFeedback_submited() {
        return feedback_submited;
    }

    public void setFeedback_submited(String feedback_submited) {
        this.feedback_submited = feedback_submited;
    }

    public String getProfessional_id() {
        return professional_id;
    }
}
