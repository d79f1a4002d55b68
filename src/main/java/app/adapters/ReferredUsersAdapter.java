/*
 * Lists referral records as cards. Each card shows a name, a status badge inflated into
 * statusFrame, a description and, for the states that carry money, an amount. onBindViewHolder
 * first resets the card's alpha, the expiry view and the plan block, then a switch on the record's
 * status picks the badge layout, colours and texts. Records arrive through addItem and clear,
 * which do not notify the adapter.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galroren.rebu.R;

import app.data.PurchaseRecord;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.log.DebugLog;

public class ReferredUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    List<PurchaseRecord> items = new ArrayList<>();
    Context context;

    public static class ReferredUserViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView statusDescView;
        private TextView expireView;
        private TextView planView;
        private FrameLayout statusFrame;
        private LinearLayout planLayout;
        private CardView card;
        /**
         * Visibility of the plan block as inflated, kept so each bind can restore it before a
         * status case decides whether to show it.
         */
        private int planInitialVisibility;
        public ReferredUserViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            statusDescView = itemView.findViewById(R.id.tvRefStatusDesc);
            statusFrame = itemView.findViewById(R.id.flStatus);
            card = itemView.findViewById(R.id.cvMain);
            expireView = itemView.findViewById(R.id.tvRefExpireIn);
            planLayout = itemView.findViewById(R.id.llPlan);
            planView = itemView.findViewById(R.id.tvPlan);
            planInitialVisibility = planLayout.getVisibility();
        }
    }

    public ReferredUsersAdapter(Context context){
        this.context = context;
    }

    /**
     * Appends without notifying the adapter; the caller must refresh the list itself.
     */
    public void addItem(PurchaseRecord record){
        this.items.add(record);
    }

    public void clear(){
        this.items.clear();
    }
    @Override
    public int getItemCount() {
        return  this.items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the referred_user layout, whatever view type is passed in.
        View infoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.referred_user, parent, false);
        return new ReferredUserViewHolder(infoView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates a ReferredUserViewHolder.
        ReferredUserViewHolder vh = (ReferredUserViewHolder) holder;
        // These resets undo what an earlier bind may have set, since several states below dim the
        // card or hide the expiry and plan views.
        vh.card.setAlpha(1f);
        vh.expireView.setVisibility(View.VISIBLE);
        vh.planLayout.setVisibility(vh.planInitialVisibility);
        // Without has_name, the name field is shown after the "Usuário #" label.
        if (this.items.get(position).isHas_name()){
            vh.nameView.setText(this.items.get(position).getName());
        }else{
            vh.nameView.setText("Usuário #"+this.items.get(position).getName());
        }
        // The status must not be null, because a switch on a null string throws a
        // NullPointerException.
        String status = this.items.get(position).getStatus();
        View statusHolder = null;
        switch (status){
            case "installed":{

                // time until the referral expires, shown in the largest fitting unit
                long tte = this.items.get(position).getTte();
                String unit;
                long timeToExpire;
                // The remaining milliseconds are shown in the largest whole unit that fits, using
                // integer division. For example, 90,000,000 ms is 25 hours, which reaches the
                // one-day mark and shows "1 dias", while 3,000,000 ms shows "50 minutos" and
                // anything under a minute shows "0 minutos".
                if (tte >= (1000*60*60*24)){
                    timeToExpire = tte/(1000*60*60*24);
                    unit = " dias";
                } else
                if (tte >= (1000*60*60)){
                    timeToExpire = tte/(1000*60*60);
                    unit = " horas";
                } else{
                    timeToExpire = tte/(1000*60);
                    unit = " minutos";
                }
                vh.expireView.setText("Expira em "+timeToExpire+unit);
                // Only installed, expired, expired2 and the default case set a white background,
                // and refunded and cancelled set light red; approved, available and paid leave the
                // colour unchanged.
                vh.card.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
                statusHolder = LayoutInflater.from( this.context).inflate(R.layout.ref_installed, vh.statusFrame,false);
                vh.statusDescView.setText("Instalou o rebU através do seu link de indicação.");
                break;
            }case "approved":{
                vh.expireView.setVisibility(View.INVISIBLE);
                statusHolder = LayoutInflater.from( this.context).inflate(R.layout.ref_approved, vh.statusFrame,false);
                // The delay is read from remote config as a string and inserted into the sentence
                // as it is.
                String delay = FirebaseRemoteConfig.getInstance().getString("referral_payment_delay_br");
                DebugLog.log("UASDHUIKASUIDHUIA", "plano: "+this.items.get(position).getBuy_type());
                String plan_name;
                // Buy types 1 to 4 map to plan labels; any other value shows "-".
                switch (this.items.get(position).getBuy_type()){
                    case 1:{
                        plan_name = "1 mês";
                        break;
                    }
                    case 2:{
                        plan_name = "6 meses";
                        break;
                    }
                    case 3:{
                        plan_name = "12 meses";
                        break;
                    }
                    case 4:{
                        plan_name = "Vitalício";
                        break;
                    }
                    default:{
                        plan_name = "-";
                        break;
                    }
                }
                vh.statusDescView.setText("Adquiriu o plano Premium "+plan_name+". Caso ele não cancele ou peça o reembolso o dinheiro estará disponível após "+delay+" dias.");
                // The "##" pattern prints no decimals and rounds half-even, so 49.9 shows as "R$
                // 50" and 28.5 as "R$ 28".
                DecimalFormat outputFormat2 = new DecimalFormat("##");
                vh.planView.setText("R$ " +outputFormat2.format(this.items.get(position).getValue() ));
                vh.planLayout.setVisibility(View.VISIBLE);
                break;
            }case "available":{
                vh.expireView.setVisibility(View.INVISIBLE);
                statusHolder = LayoutInflater.from( this.context).inflate(R.layout.ref_available, vh.statusFrame,false);
                vh.statusDescView.setText("O valor do bônus está disponível para transferência. Pressione em 'Disponível' para transferir.");
                DecimalFormat outputFormat2 = new DecimalFormat("##");
                vh.planView.setText("R$ " +outputFormat2.format(this.items.get(position).getValue() ));
                vh.planLayout.setVisibility(View.VISIBLE);
                break;
            }case "paid":{
            // Paid records are dimmed to 70% opacity and keep their amount visible.
            vh.card.setAlpha(0.7f);
            vh.expireView.setVisibility(View.INVISIBLE);
            statusHolder = LayoutInflater.from( this.context).inflate(R.layout.ref_paid, vh.statusFrame,false);
            vh.statusDescView.setText("O valor deste bônus já foi transferido.");
            DecimalFormat outputFormat2 = new DecimalFormat("##");
            vh.planView.setText("R$ " +outputFormat2.format(this.items.get(position).getValue() ));
            vh.planLayout.setVisibility(View.VISIBLE);
            break;
        }case "refunded":{
            vh.expireView.setVisibility(View.INVISIBLE);
            // Refunded and cancelled share the same badge and light red card and differ only in
            // their text.
            vh.card.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.ligh_red));
            statusHolder = LayoutInflater.from( this.context).inflate(R.layout.ref_refund_or_cancelled, vh.statusFrame,false);
            vh.statusDescView.setText("O pagamento foi recusado ou o usuário pediu reembolso.");
            DecimalFormat outputFormat2 = new DecimalFormat("##");
            vh.planView.setText("R$ " +outputFormat2.format(this.items.get(position).getValue() ));
            vh.planLayout.setVisibility(View.VISIBLE);
            break;
        }case "expired":{
            // expired and expired2 share the same badge and look, and differ only in their
            // description text.
            vh.card.setAlpha(0.7f);
            vh.expireView.setVisibility(View.INVISIBLE);
            vh.card.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
            statusHolder = LayoutInflater.from( this.context).inflate(R.layout.ref_expired, vh.statusFrame,false);
            vh.statusDescView.setText("O período para que o usuário iniciasse uma compra expirou.");
            break;
        }case "expired2":{
            vh.card.setAlpha(0.7f);
            vh.expireView.setVisibility(View.INVISIBLE);
            vh.card.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
            statusHolder = LayoutInflater.from( this.context).inflate(R.layout.ref_expired, vh.statusFrame,false);
            vh.statusDescView.setText("O prazo para resgatar o bônus expirou.");
            break;
        }
            case "cancelled":{
                vh.expireView.setVisibility(View.INVISIBLE);
                vh.card.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.ligh_red));
                statusHolder = LayoutInflater.from( this.context).inflate(R.layout.ref_refund_or_cancelled, vh.statusFrame,false);
                vh.statusDescView.setText("A compra foi cancelada por algum motivo.");
                DecimalFormat outputFormat2 = new DecimalFormat("##");
                vh.planView.setText("R$ " +outputFormat2.format(this.items.get(position).getValue() ));
                vh.planLayout.setVisibility(View.VISIBLE);
                break;
            }
            // An unknown status gets the installed badge on a white card but sets no description
            // or expiry text, so those views keep their current text.
            default:{
                vh.card.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
                statusHolder = LayoutInflater.from( this.context).inflate(R.layout.ref_installed, vh.statusFrame,false);

                break;
            }
        }
        // Old badges are removed before the new one is added, so the frame holds exactly one. The
        // badges are inflated without attaching, which makes this addView the only attach.
        vh.statusFrame.removeAllViews();
        vh.statusFrame.addView(statusHolder);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is reused only for
        // the same position.
        return  position;
    }
}
