/*
 * Shows one row per installment option from an in-memory list and, on a tap, broadcasts the chosen
 * option inside this app. Rows are filled in onBindViewHolder from InstallmentPrice values: the
 * first row shows only the total and hides its per-installment price, while row p is labelled (p +
 * 1)x. The click handler reads the texts already bound on the row and sends them with the 1-based
 * option number, so the broadcast carries exactly what the row displays.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galroren.rebu.R;

import app.data.InstallmentPrice;
import app.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class InstallmentsAdapter extends RecyclerView.Adapter<InstallmentsAdapter.InstallmentViewHolder> {

    /**
     * Filled only through addInstallment and clearInstallments, and neither notifies the
     * RecyclerView, so new or removed rows appear only after the caller signals the change.
     */
    private List<InstallmentPrice> installments = new ArrayList<>();

    Context context;

    public InstallmentsAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public InstallmentsAdapter.InstallmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.installment_layout, parent, false);
        return new InstallmentsAdapter.InstallmentViewHolder(view);
    }

    public static class InstallmentViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout mainFrame;
        public TextView instAmountView;
        public TextView instRealView;
        public TextView instCentsView;
        public TextView totalRealView;
        public TextView totalCentsView;
        public ImageView arrowView;

        public InstallmentViewHolder(@NonNull View itemView) {
            super(itemView);

            mainFrame = itemView.findViewById(R.id.flMain);
            instAmountView = itemView.findViewById(R.id.tvInstAmnt);
            instRealView = itemView.findViewById(R.id.tvInstReal);
            instCentsView = itemView.findViewById(R.id.tvInstCents);
            totalRealView = itemView.findViewById(R.id.tvTotalReal);
            totalCentsView = itemView.findViewById(R.id.tvTotalCents);
            arrowView = itemView.findViewById(R.id.ivArrow);
        }
    }

    public void addInstallment(InstallmentPrice inst) {
        installments.add(inst);
    }
    public void clearInstallments() {
        installments.clear();
    }

    /**
     * Packs the displayed texts into the broadcast, so it depends on onBindViewHolder having set
     * them first; position here is the 1-based count passed in, not the adapter index.
     */
    private void sendInstallmentSelection(int position, InstallmentViewHolder holder, View view) {
        Intent intent = new Intent("com.galroren.rebu.action.INSTALLMENTS_SELECT");
        intent.setAction("com.galroren.rebu.action.INSTALLMENTS_SELECT");
        intent.putExtra("amnt", position);
        intent.putExtra("instamnt", holder.instAmountView.getText().toString());
        intent.putExtra("instreal", holder.instRealView.getText().toString());
        intent.putExtra("instcents", holder.instCentsView.getText().toString());
        intent.putExtra("fullpricereal", holder.totalRealView.getText().toString());
        intent.putExtra("fullpricecents", holder.totalCentsView.getText().toString());

        // Setting the package restricts delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent);
    }

    @Override
    public void onBindViewHolder(@NonNull InstallmentViewHolder holder, int position) {
        // Row 0 needs only the total, so the per-installment views are hidden; every other row
        // sets them back to VISIBLE because a recycled holder may come from row 0.
        if(position == 0) {
            holder.instAmountView.setText("À vista");

            holder.instRealView.setVisibility(View.GONE);
            holder.instCentsView.setVisibility(View.GONE);

        } else {
            holder.instAmountView.setText(String.valueOf(position + 1) + "x");

            holder.instRealView.setVisibility(View.VISIBLE);
            holder.instCentsView.setVisibility(View.VISIBLE);

            DebugLog.log("getInstReal", "position = " + (position + 1) + " | getInstReal = " + installments.get(position).getInstReal() + " | getInstCents = " + installments.get(position).getInstCents());

            holder.instRealView.setText("R$ " + installments.get(position).getInstReal());

            // Cents text gets a comma separator and is padded to two digits: ".5" becomes ",5",
            // which is two characters long and gains a "0" to read ",50"; ".0" becomes ",00"
            // through the first check.
            String instCents = installments.get(position).getInstCents().replace(".", ",");

            if(instCents.equals(",0")) {
                instCents = ",00";
            }
            if(instCents.length() == 2) {
                instCents += "0";
            }

            holder.instCentsView.setText(instCents);

        }

        DebugLog.log("TOTALLLL", "getTotalReal: " + installments.get(position).getTotalReal());

        holder.totalRealView.setText("R$ " + installments.get(position).getTotalReal());

        // Same separator swap and padding as the installment cents, applied to the total on every
        // row including row 0.
        String totalCents = installments.get(position).getTotalCents().replace(".", ",");

        if(totalCents.equals(",0")) {
            totalCents = ",00";
        }
        if(totalCents.length() == 2) {
            totalCents += "0";
        }

        holder.totalCentsView.setText(totalCents);

        // Turns the 0-based index into the number of installments, e.g. position 2 is the "3x" row
        // and sends 3, while position 0 sends 1.
        int newPos = position +1;

        holder.mainFrame.setOnClickListener(view -> {
            sendInstallmentSelection(newPos, holder, view);
        });
    }

    @Override
    public int getItemCount() {
        return installments.size();
    }
}
