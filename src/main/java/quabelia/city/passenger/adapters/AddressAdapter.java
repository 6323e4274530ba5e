/*
 * Lists saved delivery addresses, each row with a radio button to choose it and edit and delete
 * actions. The choice is kept in three places that must stay in step: each Address's ischeckd
 * flag, the static lastChecked and lastCheckedPos pair, and the adapter's copy of the chosen row's
 * fields. getAddress, getZipCode, getlocation_id and isChecked all read that copy. Each time the
 * choice changes, a "Grocery_delivery_charge" broadcast carries the row's delivery charge, or "00"
 * when the choice is cleared. Binding selects row 0 whenever no row is checked. Deleting a row
 * posts its location_id to the server and, on success, removes the row and repairs the choice.
 */
package quabelia.city.passenger.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.acts.address.ManageAddressActivity;
import quabelia.city.passenger.acts.address.UpdateAddressActivity;
import quabelia.city.passenger.acts.checkout.DeliveryDetailsActivity;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Address;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {
    private static String TAG = AddressAdapter.class.getSimpleName();

    private List<Address> addresses;
    /**
     * These fields hold the chosen row's data and are filled by a radio click or by the default
     * selection in onBindViewHolder. Until then they are null, and Java string concatenation turns
     * them into the text "null" in getAddress.
     */
    private String fullAddr;
    private String houseNo;
    private String name, phone, addressType;
    /**
     * This is set in onCreateViewHolder before each MyViewHolder is built, which matters because
     * the holder's constructor reads it.
     */
    private Context context;
    private String pinCode;
    private String charges;
    private boolean ischecked = false;
    /**
     * It starts as "" and goes back to "" when the chosen row is deleted.
     */
    private String location_id = "";
    /**
     * These are static, so every AddressAdapter instance in the process shares the same
     * last-checked button and position.
     */
    private static RadioButton lastChecked = null;
    private static int lastCheckedPos = 0;

    public String getZipCode() {
        return pinCode;
    }

    public AddressAdapter(List<Address> addresses) {
        this.addresses = addresses;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView btnEdit, btnDlt, textLandmark, textAddressType, textAddress, tv_name, tv_phone, tv_charges;
        private ImageView imgAddrType;
        private LinearLayout layoutLandmark;
        private RadioButton radioSelect;

        public MyViewHolder(View view) {
            super(view);

            btnEdit = view.findViewById(R.id.btnEdit);
            btnDlt = view.findViewById(R.id.btnDlt);
            textLandmark = view.findViewById(R.id.textLandmark);
            textAddressType = view.findViewById(R.id.textAddressType);
            textAddress = view.findViewById(R.id.textAddress);
            tv_name = view.findViewById(R.id.tv_adres_username);
            tv_phone = view.findViewById(R.id.tv_adres_phone);
            tv_charges = view.findViewById(R.id.tv_adres_charge);
            imgAddrType = view.findViewById(R.id.imgAddrType);
            layoutLandmark = view.findViewById(R.id.layoutLandmark);
            radioSelect = view.findViewById(R.id.radioSelect);
            // Classes are compared by simple name. On that screen rows can't be chosen by tapping,
            // but onBindViewHolder still selects row 0 by default and sends the broadcast.
            if (context.getClass().getSimpleName().equals(ManageAddressActivity.class.getSimpleName())) {
                radioSelect.setVisibility(View.GONE);
            }
            radioSelect.setOnClickListener(view1 -> {
                RadioButton cb = (RadioButton) view1;
                // The position is read at click time, so it is the row's current index after
                // earlier removals.
                int clickedPos = getAdapterPosition();
                location_id = addresses.get(clickedPos).getLocation_id();
                fullAddr = addresses.get(clickedPos).getAddress();
                houseNo = addresses.get(clickedPos).getHouse_no();
                name = addresses.get(clickedPos).getReceiver_name();
                phone = addresses.get(clickedPos).getReceiver_mobile();
                addressType = addresses.get(clickedPos).getSocity_name();
                pinCode = addresses.get(clickedPos).getPincode();
                charges = addresses.get(clickedPos).getDelivery_charge();
                // With a single address the lastChecked bookkeeping is skipped, and only the flag
                // and the broadcast below change.
                if (addresses.size() > 1) {
                    if (cb.isChecked()) {
                        if (lastChecked != null) {
                            // The row tapped again stays checked.
                            if (lastChecked != cb) lastChecked.setChecked(false);
                            addresses.get(lastCheckedPos).setIscheckd(false);
                        }
                        lastChecked = cb;
                        lastCheckedPos = clickedPos;
                    } else
                        lastChecked = null;
                }
                addresses.get(clickedPos).setIscheckd(cb.isChecked());
                if (cb.isChecked()) {
                    ischecked = true;
                    Intent updates = new Intent("Grocery_delivery_charge");
                    updates.putExtra("type", "update");
                    updates.putExtra("charge", charges);
                    context.sendBroadcast(updates);
                } else {
                    ischecked = false;
                    Intent updates = new Intent("Grocery_delivery_charge");
                    updates.putExtra("type", "update");
                    // A charge of "00" tells the receiver that no address is chosen.
                    updates.putExtra("charge", "00");
                    context.sendBroadcast(updates);
                }

            });

        }
    }


    /**
     * Example: name "A", phone "1", address "Main St", pin "100" gives "A,\nPh. 1\nMain St, 100".
     * With house number "7" it gives "A,\nPh. 1,\n7, Main St, 100", which also adds a comma after
     * the phone.
     */
    public String getAddress() {
        String address = name + ",\nPh. " + phone + "\n" + fullAddr + ", " + pinCode;
        if (houseNo != null && !houseNo.isEmpty())
            address = name + ",\nPh. " + phone + ",\n" + houseNo + ", " + fullAddr + ", " + pinCode;
        Log.d(TAG, "getAddress: selectedAddress = " + address);

        return address;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_address, parent, false);
        context = parent.getContext();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Address address = addresses.get(position);

        // The name is lowercased and trimmed before matching. Any other value sets no image, so
        // the icon left by the recycled holder stays.
        String addrType = address.getSocity_name().toLowerCase().trim();
        Log.d(TAG, "onBindViewHolder: addrType = " + addrType);
        switch (addrType) {
            case "home":
                holder.imgAddrType.setImageResource(R.drawable.ic_addr_home_24dp);
                break;
            case "office":
                holder.imgAddrType.setImageResource(R.drawable.ic_addr_office_24dp);
                break;
            case "others":
                holder.imgAddrType.setImageResource(R.drawable.ic_addr_others_24dp);
                break;
        }

        String strAddress = address.getAddress();
        String houseNo = address.getHouse_no();
        if (houseNo != null && !houseNo.isEmpty())
            strAddress = houseNo + ", " + address.getAddress();
        holder.textAddress.setText(strAddress);

        if (address.getLandmark() != null && !address.getLandmark().isEmpty()) {
            holder.textLandmark.setText(address.getLandmark());
            holder.layoutLandmark.setVisibility(View.VISIBLE);
        } else
            holder.layoutLandmark.setVisibility(View.GONE);
        holder.textAddressType.setText(address.getSocity_name());
        holder.tv_phone.setText(address.getReceiver_mobile());
        holder.tv_name.setText(address.getReceiver_name());
        // The charge is shown with the currency string appended, for example "40" followed by the
        // currency text.
        holder.tv_charges.setText(address.getDelivery_charge() + context.getResources().getString(R.string.currency));
        holder.radioSelect.setChecked(address.getIscheckd());
        holder.radioSelect.setTag(position);
        // Select the first item by default, unless a row is already chosen
        boolean anyChecked = false;
        // Every bind scans the whole list, so the cost per bind grows with the number of
        // addresses.
        for (Address a : addresses) anyChecked |= a.getIscheckd();
        // This does the same work as a click, including the broadcast. Setting row 0's flag stops
        // later binds from repeating it. After the chosen row is deleted, the next bind of row 0
        // selects it again.
        if (position == 0 && !anyChecked) {
            holder.radioSelect.setChecked(true);
            address.setIscheckd(true);
            lastChecked = holder.radioSelect;
            lastCheckedPos = 0;
            location_id = address.getLocation_id();
            fullAddr = address.getAddress();
            // this. is needed because the local houseNo declared above hides the field.
            this.houseNo = address.getHouse_no();
            name = address.getReceiver_name();
            phone = address.getReceiver_mobile();
            addressType = address.getSocity_name();
            pinCode = address.getPincode();
            charges = address.getDelivery_charge();
            ischecked = true;
            Intent updates = new Intent("Grocery_delivery_charge");
            updates.putExtra("type", "update");
            updates.putExtra("charge", charges);
            context.sendBroadcast(updates);
        }

        holder.btnEdit.setOnClickListener(v -> {
            Intent intent = new Intent(context, UpdateAddressActivity.class);
            intent.putExtra("data", new Gson().toJson(address));
            // From the delivery details screen, the edit opens for a result with request code 2,
            // so the outcome returns to that activity's onActivityResult. Other screens start it
            // normally.
            if (context.getClass().getSimpleName().equals(DeliveryDetailsActivity.class.getSimpleName()))
                ((Activity) context).startActivityForResult(intent, 2);
            else
                context.startActivity(intent);

            Transitions.startActivity(context);
        });

        holder.btnDlt.setOnClickListener(v -> new AlertDialog.Builder(context)
                .setMessage("Do you want to delete this address?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    // When offline, the dialog simply closes and nothing is deleted.
                    if (ConnectivityReceiver.isConnected()) {
                        // The position passed here is the one captured when the row was bound.
                        makeDeleteAddressRequest(address.getLocation_id(), position);
                    }
                }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show());
    }

    @Override
    public int getItemCount() {
        return addresses.size();

    }

    public String getlocation_id() {
        return location_id;
    }

    public boolean isChecked() {
        return ischecked;
    }

    /**
     * The request is a POST sent on the app-wide AppController queue under this tag. Success is
     * read from the boolean key "responce".
     */
    private void makeDeleteAddressRequest(String location_id, final int position) {
        String tag_json_obj = "json_delete_address_req";
        Map<String, String> params = new HashMap<>();
        params.put("location_id", location_id);

        final RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.DELETE_ADDRESS_URL, params,
                response -> {
                    Log.d(TAG, response.toString());
                    try {
                        // If "responce" is missing, getBoolean throws, the stack trace is printed,
                        // and the list stays unchanged.
                        boolean status = response.getBoolean("responce");
                        if (status) {
                            String msg = response.getString("message");
                            Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                            // A deleted choice leaves none; a row above the choice moves it up.
                            if (addresses.remove(position).getIscheckd()) {
                                lastChecked = null;
                                ischecked = false;
                                this.location_id = "";
                            } else if (lastCheckedPos > position) lastCheckedPos--;
                            notifyItemRemoved(position);
                            // The rows from the removed position downward are rebound, so the
                            // positions their delete listeners captured are renewed.
                            notifyItemRangeChanged(position, addresses.size());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> Alerts.handleVolleyError(error, "makeDeleteAddressRequest", context, true));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
