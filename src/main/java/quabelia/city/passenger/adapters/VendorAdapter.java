/*
 * Binds vendor entries into rows that show a formatted date, a status, and labelled lines for the
 * person, the mobile number and the store. Each holder fills its own views through setData, using
 * the vendor at the bound position.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.models.Vendor;
import quabelia.city.passenger.utils.TimeUtils;

import com.sydanex.user.R;

import java.util.ArrayList;

public class VendorAdapter extends RecyclerView.Adapter<VendorAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Vendor> vends;


    public VendorAdapter(ArrayList<Vendor> vends) {
        this.vends=vends;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is kept from the parent and is also used to inflate the row layout.
        context=parent.getContext();
        View itemView= LayoutInflater.from(context).inflate(R.layout.list_item_vendor,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Vendor vend=vends.get(position);
        holder.setData(vend);
    }

    @Override
    public int getItemCount() {
        return vends.size();
    }

    /**
     * This holder is an inner class and has a private constructor, which the enclosing adapter can
     * still call.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        /**
         * These fields are looked up once per holder and reused each time the holder is bound.
         */
        private TextView textDate,textStatus,textTitle,textDesc,textType;
        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textDate=itemView.findViewById(R.id.textDate);
            textStatus=itemView.findViewById(R.id.textStatus);
            textTitle=itemView.findViewById(R.id.textTitle);
            textDesc=itemView.findViewById(R.id.textDesc);
            textType=itemView.findViewById(R.id.textType);
        }

        private void setData(Vendor vend){
            // Only the first part of the formatted date is shown; when the formatter returns null,
            // textDate keeps whatever text it already had.
            String[] date= TimeUtils.getFormattedDate(vend.getDate());
            if (date!=null) textDate.setText(date[0]);
            //set status
            textStatus.setText(vend.getStatus());
            //set title
            textTitle.setText("Person: "+vend.getName());

            //set desc
            textDesc.setText("Mobile: "+vend.getMobile());

            //set type
            textType.setText("Store: "+vend.getStoreName());

        }
    }
}
