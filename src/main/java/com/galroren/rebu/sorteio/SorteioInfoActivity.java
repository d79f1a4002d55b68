/*
 * Shows a dialog-like screen about the draw. An overlay fades in and a card scales in with
 * overshoot. Two terms texts open external pages in a browser. The OK button and Back both play
 * the reverse animation and finish only when it ends. entranceDone keeps the entrance from
 * replaying on later resumes.
 */
package com.galroren.rebu.sorteio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.galroren.rebu.R;

import app.data2.AppHelper;

public class SorteioInfoActivity extends AppCompatActivity {

    TextView terms1Text;
    TextView terms2Text;
    FrameLayout overlayLayout;
    CardView mainCard;
    CardView okButton;
    /**
     * Set on the first onPostResume so that returning from the browser does not replay the
     * entrance.
     */
    boolean entranceDone = false;


    /**
     * Logs an analytics event before opening the page. If no app handles ACTION_VIEW, a toast is
     * shown instead of a crash.
     */
    private void openCertificate(View view){
        AppHelper.getInstance().logAnalyticsEvent("sorteio_certificado_click", this);
        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/certificado-secap/")));
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, "Não foi possível abrir http://app-site.example/certificado-secap/", Toast.LENGTH_LONG).show();
        }
    }

    private void openRegulation(View view){
        AppHelper.getInstance().logAnalyticsEvent("sorteio_regulamento_click", this);
        try{
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/regulamento-secap/")));
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, "Não foi possível abrir http://app-site.example/regulamento-secap/", Toast.LENGTH_LONG).show();
        }
    }

   /**
    * Scales the card to full size over 300 ms; the overshoot interpolator makes it grow past full
    * size briefly before settling.
    */
   private void animateCardIn(){
       mainCard.animate().withLayer().scaleX(1f).scaleY(1f).setDuration(300L).setInterpolator(new OvershootInterpolator()).start();
   }

    /**
     * super is not called. The activity finishes only from the end action, after the card has
     * collapsed and faded.
     */
    @Override
    public void onBackPressed() {
        overlayLayout.animate().withLayer().alpha(0f).start();
        mainCard.animate().withLayer().scaleY(0f).scaleX(0f).alpha(0f).withEndAction(this::finish).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorteio_info);
        terms1Text = findViewById(R.id.tvSorteioTerms1);
        terms2Text = findViewById(R.id.tvSorteioTerms2);

        terms1Text.setOnClickListener(this::openCertificate);
        terms2Text.setOnClickListener(this::openRegulation);

        overlayLayout = findViewById(R.id.asd);
        mainCard = findViewById(R.id.subs_mainLayout);
        okButton = findViewById(R.id.buttonOk);

        // Plays the same exit animation as Back, finishing only once the card animation ends.
        okButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                overlayLayout.animate().withLayer().alpha(0f).start();
                mainCard.animate().withLayer().scaleY(0f).scaleX(0f).alpha(0f).withEndAction(this::finishScreen).start();
            }

            private void finishScreen(){
                finish();
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(!entranceDone) {
            entranceDone = true;
            // The card animation is chained to the end of the 250 ms overlay fade, so the two play
            // one after the other.
            overlayLayout.animate().withLayer().alpha(1.0f).setDuration(250L).withEndAction(this::animateCardIn).start();
        }
    }
}
