/*
 * Collects vehicle details and a phone number for a quote request, posts them to a remote service,
 * and reveals the screen one section at a time. The first onPostResume plays an entrance animation
 * whose end actions chain into animateHeaderIn and then setupCarrossel, which fills a five-card
 * ViewPager2 and starts a Timer-driven auto-scroll. The user either types a seven-box plate, which
 * callLookupPlate sends once isPlateReady passes, or picks brand, model, year and version in
 * cascading spinners; each choice clears the later fields and fetches the next list. Both paths
 * end in showWhatsappInput, whose phone hint result arrives in onActivityResult, and submitQuote
 * then sends the collected fields, guarded by the sending flag. Each of the five request methods
 * runs in an AsyncTask that builds an encrypted form body, posts it with OkHttp and decrypts the
 * reply before onPostExecute updates the views.
 */
package com.galroren.rebu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.auth.api.credentials.Credential;

import app.data.DisplayMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;
import app.log.CarBrand;

import app.adapters.BenefitsAdapter;
import app.log.MakerSpinnerAdapter;

/**
 * Screen state lives in instance fields that the listeners, the AsyncTask callbacks and the timer
 * task all read and write. The strings montadora, modelo, ano and versao also act as "already
 * chosen" markers, so reselecting the same spinner entry does not start a second request.
 */
public class AmaspCotacaoActivity extends AppCompatActivity
{
    /**
     * The three header views below are animated once, from onPostResume and animateHeaderIn. Their
     * starting alpha comes from the layout; the code only ever moves them to alpha 1.
     */
    FrameLayout backgroundFrame;
    ImageView logoImage;
    TextView headerText;

    /**
     * Overlay shown while submitQuote is running. It is hidden again on failure and set to
     * INVISIBLE on success, so the success dialog appears over a screen whose form llAll stays
     * gone.
     */
    FrameLayout pbSending;

    /**
     * Submit card. Its visibility is driven by the digit count in the etWhatsApp TextWatcher, and
     * a click on it goes through onSubmitClick to submitQuote.
     */
    CardView cvDone;

    /**
     * svAll is the scroll container for the whole form. flDone marks the bottom edge that
     * scrollToDone and the phone watcher scroll to, so the submit card ends up in view.
     */
    ScrollView svAll;
    FrameLayout flDone;

    /**
     * Set by the first onPostResume so that the entrance animation, and through its end actions
     * setupCarrossel, run once per instance. Running setupCarrossel a second time would append
     * five more cards to l_quadros and start a second scroll chain.
     */
    boolean animationShown;

    /**
     * Page count at which the auto-scroll wraps back to page 0. It equals the five cards that
     * setupCarrossel adds, so adding or removing a card means changing this value as well.
     */
    final int NUM_PAGES = 5;

    ViewPager2 vp2Reviews;
    BenefitsAdapter pagerAdapter;
    /**
     * Handed to BenefitsAdapter when the adapter is built and filled only afterwards, which is why
     * setupCarrossel calls notifyDataSetChanged once the cards are in.
     */
    List<DisplayMessage> l_quadros = new ArrayList<>();

    /**
     * Milliseconds until the next AutoScrollTask runs, written and read by that task on the Timer
     * thread. The starting 3900 is never used for scheduling, because the first run overwrites it
     * with 4400 before it schedules anything.
     */
    private volatile long delay = 3900L;
    /**
     * Runs the scroll ticks on its own thread. Each task schedules exactly one successor, so a
     * single call to startCarrossel keeps one task pending at a time until onDestroy cancels the
     * timer.
     */
    private Timer carrosselTimer = new Timer();
    /**
     * userTouching is true from a touch-down until that touch is released. userInteracting is set
     * on touch-down and cleared only by the next tick, so even a quick tap delays the auto-advance
     * by one full tick.
     */
    private boolean userTouching = false;
    private boolean userInteracting = false;

    LinearLayout llAll;

    /**
     * Seven plate boxes, filled one character at a time. Focus moves forward when text is inserted
     * and moves back when delete is pressed in an empty box.
     */
    EditText tvLetter1, tvLetter2, tvLetter3, tvLetter4, tvLetter5, tvLetter6, tvLetter7;
    /**
     * Each progress bar stands in for its section while the matching request runs: model list,
     * year list, plate lookup and version list.
     */
    ProgressBar pbLoadingAno, pbLoadingModelo, pbLoadingPlaca, pbLoadingVersao;

    /**
     * Sections revealed in order as data arrives. A new choice further up hides every section
     * below it again.
     */
    LinearLayout llPlaca, llSelectCarro, llModelos, llAno, llVersao, llWhatsapp;

    /**
     * Values collected for the quote. placa and veiculo come from the plate lookup; the other four
     * come from the spinners. An empty string means "not chosen", which is also the value the
     * failure handlers reset them to, and submitQuote leaves empty ones out of the request.
     */
    String placa = "", veiculo = "", montadora = "", modelo = "", ano = "", versao = "";

    TextView tvVhicle, tvSearchingCar, tvFoundCar, tvInsertPlate, tvNoPlaca;

    /**
     * spinnerMontadora holds the fixed brand list; the other three get a fresh ArrayAdapter each
     * time their fetch succeeds.
     */
    Spinner spinnerModelos, spinnerMontadora, spinnerAno, spinnerVersao;

    /**
     * True from submitQuote's onPreExecute until its onPostExecute. submitQuote returns at once
     * while it is set, so repeated taps on cvDone send only one request.
     */
    boolean sending = false;

    EditText etWhatsApp;

    /**
     * Length of each plate box after its last change, recorded in that box's afterTextChanged. The
     * backspace handlers read these to tell an empty box apart from one that still has a character
     * to delete.
     */
    int size = 0;
    int size2 = 0;
    int size3 = 0;
    int size4 = 0;
    int size5 = 0;
    int size6 = 0;
    int size7 = 0;

    /**
     * Brand list built by populateList. Index 0 is the "Selecionar" placeholder that the
     * model-fetch failure path returns to with setSelection(0).
     */
    private ArrayList<CarBrand> mMontadoras;
    private MakerSpinnerAdapter mAdapter;

    /**
     * keyboardWasOpen becomes true on the first touch of a plate box or of tvInsertPlate and is
     * never cleared, so the reset in resetPlateInsertion runs once. getPhoneNumberDialogWasOpen
     * makes onBackPressed swallow one back press after the phone hint is cancelled.
     * autoScrollStarted lets the first AutoScrollTask run only arm the chain.
     */
    boolean autoScrollStarted, keyboardWasOpen, getPhoneNumberDialogWasOpen;
    {
        autoScrollStarted = false;
        keyboardWasOpen = false;
        getPhoneNumberDialogWasOpen = false;
    }

    /**
     * Clears all seven boxes and restores their opacity, then focuses the first box and forces the
     * soft keyboard open. Clearing fires each box's TextWatcher with count 0, which is not greater
     * than before, so no lookup or focus jump starts, and afterTextChanged sets the size fields
     * back to 0.
     */
    private void resetPlateInsertion ()
    {
        tvLetter1.setText("");
        tvLetter2.setText("");
        tvLetter3.setText("");
        tvLetter4.setText("");
        tvLetter5.setText("");
        tvLetter6.setText("");
        tvLetter7.setText("");
        tvLetter1.setAlpha(1.0f);
        tvLetter2.setAlpha(1.0f);
        tvLetter3.setAlpha(1.0f);
        tvLetter4.setAlpha(1.0f);
        tvLetter5.setAlpha(1.0f);
        tvLetter6.setAlpha(1.0f);
        tvLetter7.setAlpha(1.0f);
        // Focus moves to box 1 before the keyboard is toggled, so input goes to the start of the
        // plate whichever box was touched.
        tvLetter1.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Each run either advances the pager one page or, if the user touched it since the last tick,
     * skips the advance; then it schedules a new instance after delay. A new object is needed
     * because a TimerTask can be scheduled only once.
     */
    private class AutoScrollTask extends TimerTask
    {
        /**
         * Called through runOnUiThread because run executes on the Timer thread, while
         * setCurrentItem changes views.
         */
        private void showQuadro(int quadro)
        {
            vp2Reviews.setCurrentItem(quadro);
        }

        @Override
        public void run()
        {
            // False only on the very first call, which startCarrossel makes directly on the UI
            // thread. That call changes no page.
            if (autoScrollStarted)
            {
                // A touch since the last tick skips this advance. Clearing userInteracting means
                // the pager moves again on the following tick, unless the finger is still down and
                // userTouching is still true.
                if (userTouching || userInteracting) {
                    userInteracting = false;
                }
                else
                {
                    // Wraps after the last page. With NUM_PAGES 5, current item 4 gives 5, which
                    // is not below 5, so next is 0; current item 2 gives next 3.
                    int next = (vp2Reviews.getCurrentItem() + 1) < NUM_PAGES ? vp2Reviews.getCurrentItem() + 1 : 0;
                    // The delay picked for the page about to be shown is how long it stays before
                    // the next advance. Pages 0 to 2 stay 4400 ms, page 3 stays 4200 ms and page 4
                    // stays 3900 ms; for example, moving to page 3 schedules the next tick 4200 ms
                    // later.
                    if (next == 0)
                    {
                        delay = 4400L;
                    }
                    else if (next == 1)
                    {
                        delay = 4400L;
                    }
                    else if (next == 2)
                    {
                        delay = 4400L;
                    }
                    else if (next == 3)
                    {
                        delay = 4200L;
                    }
                    else if (next == 4)
                    {
                        delay = 3900L;
                    }

                    if (next == 5)
                    {
                        delay = 5000L;
                    }
                    // next is effectively final, so the lambda can capture it; the page change is
                    // posted to the UI thread and this method goes on to schedule without waiting
                    // for it.
                    runOnUiThread(() -> showQuadro(next));
                }
            } else
            {
                // Arms the chain: the first real advance happens 4400 ms after setupCarrossel
                // finishes.
                autoScrollStarted = true;
                delay = 4400L;
            }
            // Scheduled relative to now with the delay just chosen. The time spent posting the
            // page change does not count against it.
            // Once onDestroy has cancelled the timer, scheduling throws and the chain ends here.
            try
            {
                carrosselTimer.schedule(new AutoScrollTask(), delay);
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once, from the end action of animateHeaderIn. It binds the pager, adds five cards,
     * staggers the entrance of the pager and the three plate views, then starts auto-scroll;
     * vp2Reviews stays null until this runs.
     */
    private void setupCarrossel()
    {
        vp2Reviews = findViewById(R.id.vp2Reviews);

        // The adapter receives l_quadros before any card is added and sees the cards only after
        // notifyDataSetChanged further down.
        pagerAdapter = new BenefitsAdapter(l_quadros, vp2Reviews, AmaspCotacaoActivity.this);

        vp2Reviews.setAdapter(pagerAdapter);


        // Listens on the pager's first child view to record touch state only. Returning false
        // leaves the event unconsumed, so the pager still handles the swipe.
        vp2Reviews.getChildAt(0).setOnTouchListener((v, event) ->
        {
            int action = event.getAction();

            switch (action)
            {
                // Sets both flags. userInteracting outlives the release so that the tick after a
                // short tap is still skipped.
                case MotionEvent.ACTION_DOWN:
                {
                    userTouching = true;
                    userInteracting = true;
                    break;
                }

                // Each of these events ends the touch. Only userTouching is cleared;
                // userInteracting is left for the next tick to clear.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                {
                    userTouching = false;
                    break;
                }
            }
            return false;
        });

        // Cards are added in display order, so each one's position is the page index that
        // AutoScrollTask uses to pick its delay. card3 is set to loop, card4 and card5 are set not
        // to loop, and card1 and card2 leave the loop setting as DisplayMessage provides it.
        DisplayMessage card1 = new DisplayMessage();
        card1.setAssetName("amasp_1.json");
        card1.setMsg("Proteção contra Roubo, Furto, Colisão e Incêndio");
        l_quadros.add(card1);

        DisplayMessage card2 = new DisplayMessage();
        card2.setAssetName("amasp_100p.json");
        card2.setMsg("Perda total?\nCobrimos 100% da Tabela FIPE");
        l_quadros.add(card2);

        DisplayMessage card3 = new DisplayMessage();
        card3.setAssetName("amasp_damage.json");
        card3.setMsg("Danos à terceiros de até R$ 30 mil");
        card3.setLoop(true);
        l_quadros.add(card3);

        DisplayMessage card4 = new DisplayMessage();
        card4.setAssetName("amasp_nocheck.json");
        card4.setMsg("Sem consulta ao SPC/SERASA");
        card4.setLoop(false);
        l_quadros.add(card4);

        DisplayMessage card5 = new DisplayMessage();
        card5.setAssetName("amasp_satellite.json");
        card5.setMsg("Guincho, Rastreador e Monitoramento 24h");
        card5.setLoop(false);
        l_quadros.add(card5);

        // Needed because the cards were added after the adapter was built with this same list.
        pagerAdapter.notifyDataSetChanged();

        // Each view starts 100 px lower and rises back while fading in over 450 ms. Start delays
        // of 0, 80, 160 and 240 ms for the pager, tvInsertPlate, llPlaca and tvNoPlaca stagger
        // them, so the last one settles 690 ms after the first starts.
        vp2Reviews.setTranslationY(100f);

        vp2Reviews.animate()
                .withLayer()
                .setStartDelay(0L)
                .setDuration(450L)
                .translationY(0f)
                .alpha(1f)
                .start();

        tvInsertPlate.setTranslationY(100f);
        tvInsertPlate.animate()
                .withLayer()
                .setStartDelay(80L)
                .setDuration(450L)
                .alpha(1f)
                .translationY(0f)
                .start();

        llPlaca.setTranslationY(100f);
        llPlaca.animate()
                .withLayer()
                .setStartDelay(160L)
                .setDuration(450L)
                .alpha(1f)
                .translationY(0f)
                .start();

        tvNoPlaca.setTranslationY(100f);
        tvNoPlaca.animate()
                .withLayer()
                .setStartDelay(240L)
                .setDuration(450L)
                .alpha(1f)
                .translationY(0f)
                .start();

        // Scrolling starts after the entrance animations are queued; with the first run only
        // arming, the first page change comes 4400 ms later.
        startCarrossel();
    }

    /**
     * Builds the brand list shown by MakerSpinnerAdapter, with each name passed through
     * MainActivity.styleText. The brand listener compares getName().toString() with the plain text
     * "Selecionar", so the placeholder must stay at index 0 and keep that text once styled.
     */
    private void populateList()
    {
        mMontadoras = new ArrayList<>();
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Selecionar"), R.drawable.ic_blank));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Audi"), R.drawable.z_audi));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "BMW"), R.drawable.z_bmw));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Chery"), R.drawable.z_chery));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Chevrolet"), R.drawable.z_chevrolet));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Chrysler"), R.drawable.z_chrysler));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Citroën"), R.drawable.z_citroen));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Fiat"), R.drawable.z_fiat));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Ford"), R.drawable.z_ford));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Honda"), R.drawable.z_honda));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Hyundai"), R.drawable.z_hyundai));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Jac Motors"), R.drawable.z_jacmotors));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "JEEP"), R.drawable.z_jeep));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "KIA"), R.drawable.z_kia));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Lexus"), R.drawable.z_lexus));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Lifan"), R.drawable.z_lifan));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Mazda"), R.drawable.z_mazda));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Mercedes-Benz"), R.drawable.z_mercedesbenz));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Mitsubishi"), R.drawable.z_mitsubishi));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Nissan"), R.drawable.z_nissan));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Peugeot"), R.drawable.z_peugeot));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Renault"), R.drawable.z_renault));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Subaru"), R.drawable.z_subaru));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Suzuki"), R.drawable.z_suzuki));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Toyota"), R.drawable.z_toyota));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Volkswagen"), R.drawable.z_volkswagen));
        mMontadoras.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Volvo"), R.drawable.z_volvo));
    }

    /**
     * Binds the views, builds the brand adapter and installs every listener. The spinner cascade,
     * plate boxes and phone field all work through these listeners; the carousel is set up later
     * from onPostResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amasp_cotacao);

        svAll = findViewById(R.id.svAll);
        flDone = findViewById(R.id.flDone);

        backgroundFrame = findViewById(R.id.flBackground);
        headerText = findViewById(R.id.textView86);
        logoImage = findViewById(R.id.ivAmasp);

        pbLoadingModelo = findViewById(R.id.pbLoadingModelos);
        llModelos = findViewById(R.id.llModelo);

        pbLoadingAno = findViewById(R.id.pbLoadingAnos);
        llAno = findViewById(R.id.llAno);

        pbLoadingVersao = findViewById(R.id.pbLoadingVersoes);
        llVersao = findViewById(R.id.llVersao);

        spinnerModelos = findViewById(R.id.spinner_modelos_amasp);
        spinnerAno = findViewById(R.id.spinner_ano_amasp);
        spinnerVersao = findViewById(R.id.spinner_versao_amasp);

        tvLetter1 = findViewById(R.id.tvLetter1);
        tvLetter2 = findViewById(R.id.tvLetter2);
        tvLetter3 = findViewById(R.id.tvLetter3);
        tvLetter4 = findViewById(R.id.tvLetter4);
        tvLetter5 = findViewById(R.id.tvLetter5);
        tvLetter6 = findViewById(R.id.tvLetter6);
        tvLetter7 = findViewById(R.id.tvLetter7);

        pbLoadingPlaca = findViewById(R.id.pbLoadingPlaca);
        tvSearchingCar = findViewById(R.id.tvSearchingVeiculo);
        tvFoundCar = findViewById(R.id.tvFoundCarro);

        llWhatsapp = findViewById(R.id.llWhatsapp);
        etWhatsApp = findViewById(R.id.etWhatsApp);

        tvVhicle = findViewById(R.id.tvVhicle);

        cvDone = findViewById(R.id.cvDone);

        llSelectCarro = findViewById(R.id.llSelectCarro);
        tvInsertPlate = findViewById(R.id.tvInsertPlate);
        llPlaca = findViewById(R.id.llPlaca);
        tvNoPlaca = findViewById(R.id.tvNoPlaca);

        pbSending = findViewById(R.id.pbSendingCotacao);
        llAll = findViewById(R.id.llAll);

        // Must run before the adapter below is built, because MakerSpinnerAdapter receives
        // mMontadoras at construction.
        populateList();

        spinnerMontadora = findViewById(R.id.spinner_carros_amasp);
        mAdapter = new MakerSpinnerAdapter(AmaspCotacaoActivity.this,mMontadoras);
        spinnerMontadora.setAdapter(mAdapter);

        // A new brand clears modelo, ano and versao, hides the sections below, and fetches that
        // brand's models. Picking the placeholder, or the brand already held in montadora, changes
        // nothing and starts no request.
        spinnerMontadora.setOnItemSelectedListener
            (
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        String lastSelectedItem = ((CarBrand)parent.getItemAtPosition(position)).getName().toString();

                        if (!lastSelectedItem.equals("Selecionar"))
                        {
                            // Reselecting the current brand is ignored. The model-fetch failure
                            // path clears montadora, so choosing the same brand again after a
                            // failure retries the fetch.
                            if (!lastSelectedItem.equals(montadora))
                            {
                                montadora = lastSelectedItem;
                                modelo = "";
                                ano = "";
                                versao = "";

                                // Downstream sections are hidden at once so that lists from the
                                // previous brand are not shown while the new models load.
                                if (llModelos.getVisibility() == View.VISIBLE)
                                {
                                    llModelos.setVisibility(View.GONE);
                                }

                                if (llAno.getVisibility() == View.VISIBLE)
                                {
                                    llAno.setVisibility(View.GONE);
                                }

                                if (llVersao.getVisibility() == View.VISIBLE)
                                {
                                    llVersao.setVisibility(View.GONE);
                                }

                                if (llWhatsapp.getVisibility() == View.VISIBLE)
                                {
                                    llWhatsapp.setVisibility(View.GONE);
                                }

                                callFetchModels(lastSelectedItem);
                            }
                        }


                        DebugLog.log("DASDASDSADSAD", "selected mont: " + lastSelectedItem);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {

                    }
                }
            );


        // Same pattern one level down: a new model clears ano and versao, hides the year, version
        // and phone sections, and fetches the years; montadora is kept.
        spinnerModelos.setOnItemSelectedListener
        (
            new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
                {
                    String item = parent.getItemAtPosition(position).toString();

                    if (!item.equals("Selecionar"))
                    {
                        if (!item.equals(modelo))
                        {
                            modelo = item;
                            ano = "";
                            versao = "";

                            if (llAno.getVisibility() == View.VISIBLE)
                            {
                                llAno.setVisibility(View.GONE);
                            }

                            if (llVersao.getVisibility() == View.VISIBLE)
                            {
                                llVersao.setVisibility(View.GONE);
                            }

                            if (llWhatsapp.getVisibility() == View.VISIBLE)
                            {
                                llWhatsapp.setVisibility(View.GONE);
                            }

                            // Passes the model name. callFetchYears reads the brand from the
                            // montadora field at the moment the request is built.
                            callFetchYears(item);
                        }
                    }

                    DebugLog.log("DASDASDSADSAD", "selected mont: " + item);
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent)
                {
                }
            }
        );

        // A new year clears versao, hides the version and phone sections, and fetches the versions
        // for montadora, modelo and this year.
        spinnerAno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                String item = parent.getItemAtPosition(position).toString();

                if (!item.equals("Selecionar"))
                {
                    if (!item.equals(ano))
                    {
                        ano = item;
                        versao = "";

                        if (llVersao.getVisibility() == View.VISIBLE)
                        {
                            llVersao.setVisibility(View.GONE);
                        }

                        if (llWhatsapp.getVisibility() == View.VISIBLE)
                        {
                            llWhatsapp.setVisibility(View.GONE);
                        }

                        // The year travels as the parameter named ano; callFetchVersions reads
                        // montadora and modelo from the fields.
                        callFetchVersions(item);
                    }
                }

                DebugLog.log("DASDASDSADSAD", "selected mont: " + item);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {
            }
        });

        // Last step of the manual path. Instead of fetching, it stores versao and opens the phone
        // section 300 ms later, unless that section is already visible, in which case only versao
        // changes.
        spinnerVersao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                String item = parent.getItemAtPosition(position).toString();

                if (!item.equals("Selecionar"))
                {
                    if (!item.equals(versao))
                    {
                        versao = item;

                        if (llWhatsapp.getVisibility() != View.VISIBLE)
                        {
                            // A Handler built with no arguments posts to the looper of the thread
                            // that creates it, here the main thread, so showWhatsappInput touches
                            // views there.
                            Handler h = new Handler();
                            h.postDelayed(() ->
                            {
                                showWhatsappInput();
                            }, 300l);
                        }
                    }
                }

                DebugLog.log("DASDASDSADSAD", "selected mont: " + item);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {
            }
        });

        // Switches to the manual path by hiding the plate prompt, the boxes and this link, and
        // showing the spinner section llSelectCarro. placa and veiculo keep whatever a successful
        // lookup left in them, or stay empty.
        tvNoPlaca.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tvNoPlaca.setVisibility(View.GONE);
                llPlaca.setVisibility(View.GONE);
                tvInsertPlate.setVisibility(View.GONE);
                llSelectCarro.setVisibility(View.VISIBLE);
            }
        });

        cvDone.setOnClickListener(v -> onSubmitClick(v));

        // Shows or hides cvDone by how many digits the phone text holds. INVISIBLE keeps the
        // card's space in the layout, so the form does not shift as the card toggles.
        etWhatsApp.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            // Scrolls so that the bottom of flDone, and with it the submit card, is on screen.
            private void scrollAndShowClose()
            {
                svAll.smoothScrollTo(0, flDone.getBottom());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                DebugLog.log("DASDASDASDSADDD", "s: " + s.toString() + " | start: " + start + " | before: " + before + " | count: " + count);

                // An edit after the first character, as when typing. Using the digits of the whole
                // text: "(11) 98765-4321" has 11 digits and shows the card; "98765-4321" has 9
                // digits and starts with '9', so it shows the card; "8765-4321" has 8 digits and
                // hides it.
                if (start > 0)
                {
                    DebugLog.log("DASDASDASDSADDD", "numcount = " + countDigits(s.toString()));

                    if (countDigits(s.toString()) >= 11)
                    {
                        cvDone.setVisibility(View.VISIBLE);
                        // Posted so the scroll runs after cvDone has been laid out as visible and
                        // flDone's bottom is current.
                        svAll.post(() ->
                        {
                            scrollAndShowClose();
                        });
                    }
                    else
                    {
                        if (countDigits(s.toString()) == 9)
                        {
                            if (s.charAt(0) == '9')
                            {
                                cvDone.setVisibility(View.VISIBLE);
                                svAll.post(() ->
                                {
                                    scrollAndShowClose();
                                });
                            }
                            else
                            {
                                cvDone.setVisibility(View.INVISIBLE);
                            }
                        }
                        else
                        {
                            cvDone.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                else if (start == 0)
                {
                    if (count >= 11)
                    {
                        if (countDigits(s.toString()) >= 11)
                        {
                            cvDone.setVisibility(View.VISIBLE);
                            svAll.post(() ->
                            {
                                scrollAndShowClose();
                            });
                        }
                        else
                        {
                            if (countDigits(s.toString()) == 9)
                            {
                                if (s.charAt(0) == '9')
                                {
                                    cvDone.setVisibility(View.VISIBLE);
                                    svAll.post(() ->
                                    {
                                        scrollAndShowClose();
                                    });
                                }
                                else
                                {
                                    cvDone.setVisibility(View.INVISIBLE);
                                }
                            }
                            else
                            {
                                cvDone.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Same first-time reset as touching any plate box, through onInsertPlateClick.
        tvInsertPlate.setOnClickListener(v -> onInsertPlateClick(v));

        // The first touch on any box is consumed and resets the plate input; later touches pass
        // through to normal EditText handling.
        tvLetter1.setOnTouchListener((v, event) -> onLetter1Touch(v, event));

        tvLetter2.setOnTouchListener((v, event) -> onLetter2Touch(v, event));

        tvLetter3.setOnTouchListener((v, event) -> onLetter3Touch(v, event));

        tvLetter4.setOnTouchListener((v, event) -> onLetter4Touch(v, event));

        tvLetter5.setOnTouchListener((v, event) -> onLetter5Touch(v, event));

        tvLetter6.setOnTouchListener((v, event) -> onLetter6Touch(v, event));

        tvLetter7.setOnTouchListener((v, event) -> onLetter7Touch(v, event));

        // Moves focus to the next box after each insertion and starts the lookup once all seven
        // are filled. Boxes 2 to 6 repeat this with their own successor; box 7 has none.
        tvLetter1.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // count > before means the text grew, for example before 0 and count 1 when a
                // character is typed. Deletions and the clearing in resetPlateInsertion (count 0)
                // are ignored. The completeness check runs first, so filling the last empty box
                // starts the lookup from whichever box that is.
                if (count > before)
                {
                    if (isPlateReady())
                    {
                        // The keyboard is hidden before the request, because callLookupPlate's
                        // onPreExecute hides the boxes that hold focus.
                        AppHelper.getInstance().hideKeyboard(AmaspCotacaoActivity.this, tvLetter1);

                        callLookupPlate();
                    }
                    else
                    {
                        tvLetter2.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Recorded after every change, so the backspace handler for the next box can tell
                // whether this box is empty.
                size = s.toString().length();
            }
        });

        tvLetter2.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (count > before)
                {
                    if (isPlateReady())
                    {
                        AppHelper.getInstance().hideKeyboard(AmaspCotacaoActivity.this, tvLetter2);

                        callLookupPlate();
                    }
                    else
                    {
                        // The plate is still incomplete, so input continues in box 3; boxes 3 to 6
                        // below pass focus to their own next box in the same way.
                        tvLetter3.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                size2 = s.toString().length();
            }
        });

        tvLetter3.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (count > before)
                {
                    if (isPlateReady())
                    {
                        AppHelper.getInstance().hideKeyboard(AmaspCotacaoActivity.this, tvLetter3);

                        callLookupPlate();
                    }
                    else
                    {
                        tvLetter4.requestFocus();

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                size3 = s.toString().length();
            }
        });

        tvLetter4.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (count > before)
                {
                    if (isPlateReady())
                    {
                        AppHelper.getInstance().hideKeyboard(AmaspCotacaoActivity.this, tvLetter4);

                        callLookupPlate();
                    }
                    else
                    {
                        tvLetter5.requestFocus();

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                size4 = s.toString().length();
            }
        });

        tvLetter5.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (count > before)
                {
                    if (isPlateReady())
                    {
                        AppHelper.getInstance().hideKeyboard(AmaspCotacaoActivity.this, tvLetter5);

                        callLookupPlate();
                    }
                    else
                    {
                        tvLetter6.requestFocus();

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                size5 = s.toString().length();
            }
        });

        tvLetter6.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (count > before)
                {
                    if (isPlateReady())
                    {
                        AppHelper.getInstance().hideKeyboard(AmaspCotacaoActivity.this, tvLetter6);

                        callLookupPlate();
                    }
                    else
                    {
                        tvLetter7.requestFocus();

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                size6 = s.toString().length();
            }
        });

        // Box 7 has no successor: with the plate incomplete, focus stays here until another box is
        // filled, and that box's watcher starts the lookup.
        tvLetter7.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (count > before)
                {
                    if (isPlateReady())
                    {
                        AppHelper.getInstance().hideKeyboard(AmaspCotacaoActivity.this, tvLetter7);

                        callLookupPlate();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                size7 = s.toString().length();
            }
        });

        // Boxes 2 to 7 move focus back on delete; box 1 has no predecessor and gets no key
        // listener.
        tvLetter2.setOnKeyListener((v, keyCode, event) -> onBackspaceFromLetter2(v, keyCode, event));

        tvLetter3.setOnKeyListener((v, keyCode, event) -> onBackspaceFromLetter3(v, keyCode, event));

        tvLetter4.setOnKeyListener((v, keyCode, event) -> onBackspaceFromLetter4(v, keyCode, event));

        tvLetter5.setOnKeyListener((v, keyCode, event) -> onBackspaceFromLetter5(v, keyCode, event));

        tvLetter6.setOnKeyListener((v, keyCode, event) -> onBackspaceFromLetter6(v, keyCode, event));

        tvLetter7.setOnKeyListener((v, keyCode, event) -> onBackspaceFromLetter7(v, keyCode, event));

        // Each focus handler puts the cursor after the existing text, so typing appends and delete
        // removes that character.
        tvLetter1.setOnFocusChangeListener((v, hasFocus) -> onLetter1Focus(v, hasFocus));

        tvLetter2.setOnFocusChangeListener((v, hasFocus) -> onLetter2Focus(v, hasFocus));

        tvLetter3.setOnFocusChangeListener((v, hasFocus) -> onLetter3Focus(v, hasFocus));

        tvLetter4.setOnFocusChangeListener((v, hasFocus) -> onLetter4Focus(v, hasFocus));

        tvLetter5.setOnFocusChangeListener((v, hasFocus) -> onLetter5Focus(v, hasFocus));

        tvLetter6.setOnFocusChangeListener((v, hasFocus) -> onLetter6Focus(v, hasFocus));

        tvLetter7.setOnFocusChangeListener((v, hasFocus) -> onLetter7Focus(v, hasFocus));
    }

    /**
     * Callback chamado após a activity se recuperar de
     * sair do foreground e estar pronta pra uso novamente (incluindo usuário
     * usando o botão "voltar").
     */
    @Override
    protected void onPostResume()
    {
        // Runs after every resume, including a return from the phone hint screen. The
        // animationShown guard keeps the entrance sequence to one run.
        super.onPostResume();

        if (!animationShown)
        {
            animationShown = true;

            // The background fades in over 500 ms after 32 ms. Logo and header are both pushed
            // down 150 px first, but only the logo moves here; the header waits for the logo to
            // finish.
            backgroundFrame.animate()
                    .withLayer()
                    .alpha(1f)
                    .setStartDelay(32L)
                    .setDuration(500L)
                    .start();

            logoImage.setTranslationY(150f);
            headerText.setTranslationY(150f);

            // End actions chain the steps: the logo ends about 582 ms in, animateHeaderIn then
            // runs 550 ms, and its end action calls setupCarrossel about 1132 ms after resume.
            logoImage.animate()
                    .withLayer()
                    .translationY(0f)
                    .alpha(1f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setStartDelay(32L)
                    .setDuration(550L)
                    .withEndAction(() -> animateHeaderIn())
                    .start();
        }
    }

    /**
     * Counts every character for which Character.isDigit is true and skips the others, so "(11)
     * 98765-4321" gives 11. An empty string gives 0.
     */
    public int countDigits(String str)
    {
        int count = 0;
        for (int i = 0; i < str.length(); i++)
        {
            if (Character.isDigit(str.charAt(i)))
                count++;
        }
        return count;
    }

    /**
     * Delete in an empty box 2 (size2 0) moves focus to box 1. The result is false so the key
     * still goes to the view: with a character present, the first press empties the box and the
     * second press moves back.
     */
    private boolean onBackspaceFromLetter2(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_DEL && size2 == 0)
        {
            tvLetter1.requestFocus();
        }
        return false;
    }

    /**
     * Same rule one box along: an empty box 3 passes focus back to box 2.
     */
    private boolean onBackspaceFromLetter3(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_DEL && size3 == 0)
        {
            tvLetter2.requestFocus();
        }
        return false;
    }

    /**
     * An empty box 4 passes focus back to box 3 when delete is pressed.
     */
    private boolean onBackspaceFromLetter4(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_DEL && size4 == 0)
        {
            tvLetter3.requestFocus();
        }
        return false;
    }

    /**
     * An empty box 5 passes focus back to box 4 when delete is pressed.
     */
    private boolean onBackspaceFromLetter5(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_DEL && size5 == 0)
        {
            tvLetter4.requestFocus();

        }
        return false;
    }

    /**
     * An empty box 6 passes focus back to box 5 when delete is pressed.
     */
    private boolean onBackspaceFromLetter6(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_DEL && size6 == 0)
        {
            tvLetter5.requestFocus();
        }
        return false;
    }

    /**
     * An empty box 7 passes focus back to box 6 when delete is pressed.
     */
    private boolean onBackspaceFromLetter7(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_DEL && size7 == 0)
        {
            tvLetter6.requestFocus();
        }
        return false;
    }

    /**
     * Only gaining focus moves the cursor to the end; losing focus changes nothing. The other six
     * focus handlers do the same for their own box.
     */
    private void onLetter1Focus(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            tvLetter1.setSelection(tvLetter1.getText().length());
        }
    }

    private void onLetter2Focus(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            tvLetter2.setSelection(tvLetter2.getText().length());
        }
    }

    private void onLetter3Focus(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            tvLetter3.setSelection(tvLetter3.getText().length());
        }
    }

    private void onLetter4Focus(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            tvLetter4.setSelection(tvLetter4.getText().length());
        }
    }

    private void onLetter5Focus(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            tvLetter5.setSelection(tvLetter5.getText().length());
        }
    }

    /**
     * Returns true on the first touch, so the box itself never handles that event;
     * resetPlateInsertion then focuses box 1 whatever box was touched. Because keyboardWasOpen is
     * never cleared, every later touch returns false and is handled normally.
     */
    private boolean onLetter1Touch(View v, MotionEvent event)
    {
        if (!keyboardWasOpen)
        {
            keyboardWasOpen = true;
            resetPlateInsertion();
            return true;
        }
        else
        {
            return false;
        }
    }

    private void onLetter6Focus(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            tvLetter6.setSelection(tvLetter6.getText().length());
        }
    }

    private void onLetter7Focus(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            tvLetter7.setSelection(tvLetter7.getText().length());
        }
    }

    /**
     * Same first-touch rule as box 1: whichever box is touched first, input restarts at box 1 with
     * all boxes cleared.
     */
    private boolean onLetter2Touch(View v, MotionEvent event)
    {
        if (!keyboardWasOpen)
        {
            keyboardWasOpen = true;
            resetPlateInsertion();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same first-touch rule; box 3 receives the touch but focus goes to box 1.
     */
    private boolean onLetter3Touch(View v, MotionEvent event)
    {
        if (!keyboardWasOpen)
        {
            keyboardWasOpen = true;
            resetPlateInsertion();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same first-touch rule, applied to box 4.
     */
    private boolean onLetter4Touch(View v, MotionEvent event)
    {
        if (!keyboardWasOpen)
        {
            keyboardWasOpen = true;
            resetPlateInsertion();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same first-touch rule, applied to box 5.
     */
    private boolean onLetter5Touch(View v, MotionEvent event)
    {
        if (!keyboardWasOpen)
        {
            keyboardWasOpen = true;
            resetPlateInsertion();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same first-touch rule, applied to box 6.
     */
    private boolean onLetter6Touch(View v, MotionEvent event)
    {
        if (!keyboardWasOpen)
        {
            keyboardWasOpen = true;
            resetPlateInsertion();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same first-touch rule, applied to box 7.
     */
    private boolean onLetter7Touch(View v, MotionEvent event)
    {
        if (!keyboardWasOpen)
        {
            keyboardWasOpen = true;
            resetPlateInsertion();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Raises the header from the 150 px offset set in onPostResume over 550 ms. Its end action
     * calls setupCarrossel, so the carousel and plate views appear only after the header has
     * landed.
     */
    private void animateHeaderIn()
    {
        headerText.animate()
                .translationY(0f)
                .alpha(1f)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(550L)
                .withEndAction(() -> setupCarrossel())
                .start();
    }

    /**
     * Concatenates the arrays in argument order, reading each element with optString so that
     * non-string values become text; for example ["2019","2020"] and ["2021"] give
     * {"2019","2020","2021"}. Here it is called with one array, turning a reply into spinner
     * items.
     */
    public static String[] joinJsonArrays(JSONArray... arrays)
    {
        ArrayList<String> merged = new ArrayList<>();

        for (JSONArray array : arrays)
        {
            for (int i = 0, l = array.length(); i < l; i++)
            {
                merged.add(array.optString(i));
            }
        }
        return merged.toArray(new String[]{});
    }

    /**
     * True when each of the seven boxes holds text and their concatenation is not "ABC1234". The
     * comparison is case-sensitive, so "abc1234" passes.
     */
    private boolean isPlateReady()
    {
        StringBuilder builder = new StringBuilder();

        builder.append(tvLetter1.getText().toString());
        builder.append(tvLetter2.getText().toString());
        builder.append(tvLetter3.getText().toString());
        builder.append(tvLetter4.getText().toString());
        builder.append(tvLetter5.getText().toString());
        builder.append(tvLetter6.getText().toString());
        builder.append(tvLetter7.getText().toString());

        String codeResult = builder.toString();

        // every letter filled and not the sample plate ABC1234
        return (!tvLetter1.getText().toString().equals("") &&
                !tvLetter2.getText().toString().equals("") &&
                !tvLetter3.getText().toString().equals("") &&
                !tvLetter4.getText().toString().equals("") &&
                !tvLetter5.getText().toString().equals("") &&
                !tvLetter6.getText().toString().equals("") &&
                !tvLetter7.getText().toString().equals("") &&
                !codeResult.equals("ABC1234"));
    }

    /**
     * Calls run directly on the UI thread. With autoScrollStarted false, this changes no page and
     * only schedules the first timed task.
     */
    private void startCarrossel()
    {
        new AutoScrollTask().run();
    }

    /**
     * Fetches the years for a model with tipo "modelo". The brand goes as held in montadora and
     * the model in lower case; the reply fills spinnerAno. onPreExecute swaps the year section for
     * its progress bar.
     */
    private void callFetchYears(String p_modelo)
    {
        new AsyncTask<Void, Void, Void>()
        {
            String resposta = "";

            @Override
            protected void onPreExecute()
            {
                pbLoadingAno.setVisibility(View.VISIBLE);
                llAno.setVisibility(View.GONE);

                super.onPreExecute();
            }

            /* async task executa em segundo plano, não sobrecarregando a thread da ui. */
            @Override
            protected Void doInBackground(Void... params)
            {
                // MasterApplication.prefs is filled here, under the package name, when it is still
                // null, before the AppHelper calls that follow.
                if (MasterApplication.prefs == null)
                {
                    MasterApplication.prefs = AmaspCotacaoActivity.this.getSharedPreferences(
                            "com.galroren.rebu", Context.MODE_PRIVATE);
                }

                // The return value is unused here. In callLookupPlate and submitQuote the same
                // call supplies the email that is sent.
                AppHelper.getInstance().getStoredValue();

                String android_id = AppHelper.getInstance().getAndroidId(AmaspCotacaoActivity.this);

                JSONObject data = null;
                // The endpoint is decoded from the Base64 text that MainActivity.amaspDadosCarro()
                // returns. The model, year and version fetches share this endpoint and differ only
                // in tipo and the fields sent.
                String base64_url = new String(Base64.decode(MainActivity.amaspDadosCarro(), 8));

                try
                {
                    data = new JSONObject();
                    data.put("android_id", android_id);
                    data.put("tipo", "modelo");
                    data.put("carro", montadora);
                    data.put("modelo", p_modelo.toLowerCase());

                }
                catch (JSONException err)
                {
                    err.printStackTrace();
                }

                DebugLog.log("DASDASDSADSAD", "data send: " + data.toString());

                // Limits the connection to TLS 1.2 with three AES-128-GCM suites. If the server
                // cannot agree on one of them, execute throws an IOException, resposta stays ""
                // and onPostExecute shows the failure toast.
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                // A new client per request, with 20-second connect and read timeouts and retry on
                // connection failure enabled.
                OkHttpClient httpClient = new OkHttpClient.Builder().
                        connectionSpecs(Collections.singletonList(spec)).
                        connectTimeout(20, TimeUnit.SECONDS).
                        readTimeout(20, TimeUnit.SECONDS).
                        retryOnConnectionFailure(true).build();

                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");

                DebugLog.log("NEWPHP", "url7: " + base64_url);
                DebugLog.log("NEWPHP", "send7: " + data);

                // The body is one form field, json, whose value is the encryptPayload result for
                // the JSON text.
                RequestBody body = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(data.toString()), mediaType);

                // When isProxyEnabled is true, the task ends before any request is sent; resposta
                // stays "" and onPostExecute shows the failure toast.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext()))
                {
                    return null;
                }

                // Headers carry the app version code, MasterApplication.statusA as country, "Token
                // " plus MainActivity.sLavaRapido() as Authorization, and a Key from
                // buildEncryptedToken.
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.statusA)
                        .url(base64_url)
                        .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                        .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(body)
                        .build();

                try
                {
                    // A blocking call is used because doInBackground runs off the main thread.
                    Response response = httpClient.newCall(request).execute();

                    resposta = response.body().string();

                    // An empty body is returned without decrypting, which onPostExecute treats as
                    // a failure.
                    if (resposta.equals(""))
                    {
                        return null;
                    }

                    resposta = AppHelper.getInstance().decryptString(resposta);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                DebugLog.log("NEWPHP", "resp 7: " + resposta);

                // Three failure cases share one reset: an empty reply, a reply that contains
                // "forbidden" or "error" in any case, and a null one. Each shows the toast, hides
                // the progress bar and year section, clears modelo and returns spinnerModelos to
                // index 0, so the same model can be chosen again.
                if (resposta != null)
                {
                    if (resposta.equals(""))
                    {
                        Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                        llAll.setVisibility(View.VISIBLE);
                        pbLoadingAno.setVisibility(View.GONE);
                        llAno.setVisibility(View.GONE);
                        modelo = "";
                        spinnerModelos.setSelection(0);
                    }
                    else if ((resposta.toLowerCase().contains("forbidden")) || (resposta.toLowerCase(Locale.ROOT).contains("error")))
                    {
                        Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                        llAll.setVisibility(View.VISIBLE);
                        pbLoadingAno.setVisibility(View.GONE);
                        llAno.setVisibility(View.GONE);
                        modelo = "";
                        spinnerModelos.setSelection(0);
                    }
                    else
                    {
                        try
                        {
                            // A reply that is not a JSON array throws here; the exception is
                            // logged and no other view changes, so pbLoadingAno stays visible and
                            // llAno stays hidden.
                            JSONArray list_montadoras = new JSONArray(resposta);
                            String[] arr = joinJsonArrays(list_montadoras);

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AmaspCotacaoActivity.this, android.R.layout.simple_spinner_item, arr);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            spinnerAno.setAdapter(adapter);

                            pbLoadingAno.setVisibility(View.GONE);
                            llAno.setVisibility(View.VISIBLE);
                            spinnerAno.setVisibility(View.VISIBLE);

                            //Scroll to the spinner.
                            llAll.post(() -> svAll.smoothScrollTo(0, llAno.getBottom()));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                    llAll.setVisibility(View.VISIBLE);
                    pbLoadingAno.setVisibility(View.GONE);
                    llAno.setVisibility(View.GONE);
                    modelo = "";
                    spinnerModelos.setSelection(0);
                }

                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Fetches a brand's models with tipo "carro" and the brand in lower case, for example
     * "Mercedes-Benz" is sent as "mercedes-benz". The reply fills spinnerModelos; failures send
     * the brand spinner back to its placeholder.
     */
    private void callFetchModels(String item)
    {
        new AsyncTask<Void, Void, Void>()
        {
            String resposta = "";

            @Override
            protected void onPreExecute()
            {
                pbLoadingModelo.setVisibility(View.VISIBLE);
                llModelos.setVisibility(View.GONE);

                super.onPreExecute();
            }

            /* async task executa em segundo plano, não sobrecarregando a thread da ui. */
            @Override
            protected Void doInBackground(Void... params)
            {
                if (MasterApplication.prefs == null)
                {
                    MasterApplication.prefs = AmaspCotacaoActivity.this.getSharedPreferences(
                            "com.galroren.rebu", Context.MODE_PRIVATE);
                }

                AppHelper.getInstance().getStoredValue();

                String android_id = AppHelper.getInstance().getAndroidId(AmaspCotacaoActivity.this);

                JSONObject data = null;
                String base64_url = new String(Base64.decode(MainActivity.amaspDadosCarro(), 8));

                try
                {
                    data = new JSONObject();
                    data.put("android_id", android_id);
                    data.put("tipo", "carro");
                    data.put("carro", item.toLowerCase());

                }
                catch (JSONException err)
                {
                    err.printStackTrace();
                }

                DebugLog.log("DASDASDSADSAD", "data send: " + data.toString());

                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                OkHttpClient httpClient = new OkHttpClient.Builder().
                        connectionSpecs(Collections.singletonList(spec)).
                        connectTimeout(20, TimeUnit.SECONDS).
                        readTimeout(20, TimeUnit.SECONDS).
                        retryOnConnectionFailure(true).build();


                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");

                DebugLog.log("NEWPHP", "url8: " + base64_url);
                DebugLog.log("NEWPHP", "send8: " + data);

                RequestBody body = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(data.toString()), mediaType);

                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext()))
                {
                    return null;
                }

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.statusA)
                        .url(base64_url)
                        .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                        .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(body)
                        .build();

                try
                {
                    Response response = httpClient.newCall(request).execute();

                    resposta = response.body().string();

                    if (resposta.equals(""))
                    {
                        return null;
                    }

                    resposta = AppHelper.getInstance().decryptString(resposta);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                DebugLog.log("NEWPHP", "resp8: " + resposta);

                if (resposta != null)
                {
                    if (resposta.equals(""))
                    {
                        Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                        pbLoadingModelo.setVisibility(View.GONE);
                        llModelos.setVisibility(View.GONE);
                        // Back to the placeholder at index 0 of mMontadoras. montadora is cleared
                        // so the same brand can be selected again.
                        montadora = "";
                        spinnerMontadora.setSelection(0);
                    }
                    else if ((resposta.toLowerCase().contains("forbidden")) || (resposta.toLowerCase(Locale.ROOT).contains("error")))
                    {
                        Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                        pbLoadingModelo.setVisibility(View.GONE);
                        llModelos.setVisibility(View.GONE);
                        montadora = "";
                        spinnerMontadora.setSelection(0);
                    }
                    else
                    {
                        try
                        {
                            // Parsed the same way as the year list; a reply that is not an array
                            // leaves the model progress bar showing.
                            JSONArray list_montadoras = new JSONArray(resposta);
                            String[] arr = joinJsonArrays(list_montadoras);

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AmaspCotacaoActivity.this, android.R.layout.simple_spinner_item, arr);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            spinnerModelos.setAdapter(adapter);

                            pbLoadingModelo.setVisibility(View.GONE);
                            llModelos.setVisibility(View.VISIBLE);
                            spinnerModelos.setVisibility(View.VISIBLE);

                            //Scroll to the spinner.
                            llAll.post(() -> svAll.smoothScrollTo(0, llModelos.getBottom()));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                    pbLoadingModelo.setVisibility(View.GONE);
                    llModelos.setVisibility(View.GONE);
                    montadora = "";
                    spinnerMontadora.setSelection(0);
                }

                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * codeResult is built on the UI thread before the task starts and is captured as an
     * effectively final local, so later edits to the boxes do not change the plate being sent.
     */
    private void callLookupPlate()
    {
        StringBuilder builder = new StringBuilder();

        builder.append(tvLetter1.getText().toString());
        builder.append(tvLetter2.getText().toString());
        builder.append(tvLetter3.getText().toString());
        builder.append(tvLetter4.getText().toString());
        builder.append(tvLetter5.getText().toString());
        builder.append(tvLetter6.getText().toString());
        builder.append(tvLetter7.getText().toString());

        String codeResult = builder.toString();

        new AsyncTask<Void, Void, Void>()
        {
            String resposta = "";

            @Override
            protected void onPreExecute()
            {
                // The plate prompt and boxes are swapped for a "searching" state; every failure
                // branch below restores them, keeping the typed text.
                pbLoadingPlaca.setVisibility(View.VISIBLE);
                tvSearchingCar.setVisibility(View.VISIBLE);
                llPlaca.setVisibility(View.GONE);
                tvNoPlaca.setVisibility(View.GONE);
                tvInsertPlate.setVisibility(View.GONE);

                super.onPreExecute();
            }

            /* async task executa em segundo plano, não sobrecarregando a thread da ui. */
            @Override
            protected Void doInBackground(Void... params)
            {
                if (MasterApplication.prefs == null)
                {
                    MasterApplication.prefs = AmaspCotacaoActivity.this.getSharedPreferences(
                            "com.galroren.rebu", Context.MODE_PRIVATE);
                }

                String email = AppHelper.getInstance().getStoredValue();

                String android_id = AppHelper.getInstance().getAndroidId(AmaspCotacaoActivity.this);

                JSONObject data = null;
                // Plate lookups use the endpoint decoded from MainActivity.amaspPlaca(); the lat
                // and lon keys below carry MasterApplication.maxSpeed and
                // MasterApplication.totalDistance.
                String base64_url = new String(Base64.decode(MainActivity.amaspPlaca(), 8));

                try
                {
                    data = new JSONObject();
                    data.put("email", email);
                    data.put("android_id", android_id);
                    data.put("lat", MasterApplication.maxSpeed);
                    data.put("lon", MasterApplication.totalDistance);
                    data.put("placa", codeResult);

                }
                catch (JSONException err)
                {
                    err.printStackTrace();
                }

                DebugLog.log("DASDASDSADSAD", "data send: " + data.toString());

                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                OkHttpClient httpClient = new OkHttpClient.Builder().
                        connectionSpecs(Collections.singletonList(spec)).
                        connectTimeout(20, TimeUnit.SECONDS).
                        readTimeout(20, TimeUnit.SECONDS).
                        retryOnConnectionFailure(true).build();

                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");

                DebugLog.log("NEWPHP", "url10: " + base64_url);
                DebugLog.log("NEWPHP", "send10: " + data);

                RequestBody body = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(data.toString()), mediaType);

                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext()))
                {
                    return null;
                }

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.statusA)
                        .url(base64_url)
                        .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                        .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(body)
                        .build();

                try
                {
                    Response response = httpClient.newCall(request).execute();

                    resposta = response.body().string();

                    if (resposta.equals(""))
                    {
                        return null;
                    }

                    resposta = AppHelper.getInstance().decryptString(resposta);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                // Failure cases (empty, containing "forbidden" or "error", or null) bring the
                // plate input back. Because keyboardWasOpen is already true, touching a box then
                // does not clear it.
                if (resposta != null)
                {
                    if (resposta.equals(""))
                    {
                        Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                        pbLoadingPlaca.setVisibility(View.GONE);
                        tvSearchingCar.setVisibility(View.GONE);
                        llPlaca.setVisibility(View.VISIBLE);
                        tvNoPlaca.setVisibility(View.VISIBLE);
                        tvInsertPlate.setVisibility(View.VISIBLE);
                    }
                    else if ((resposta.toLowerCase().contains("forbidden")) || (resposta.toLowerCase().contains("error")))
                    {
                        Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                        pbLoadingPlaca.setVisibility(View.GONE);
                        tvSearchingCar.setVisibility(View.GONE);
                        llPlaca.setVisibility(View.VISIBLE);
                        tvNoPlaca.setVisibility(View.VISIBLE);
                        tvInsertPlate.setVisibility(View.VISIBLE);
                    }
                    // a successful lookup is prefixed with "föund:", followed by the vehicle name if known
                    else if (resposta.contains("föund:"))
                    {
                        // Strips the marker: a reply of just the marker leaves only_model empty
                        // and the plate itself is shown; a reply with text after the marker shows
                        // that text as the vehicle.
                        String only_model = resposta.replace("föund:", "");

                        //From here and down, success!

                        placa = codeResult;
                        // veiculo keeps the whole reply, marker included, and submitQuote sends it
                        // as nome.
                        veiculo = resposta;
                        tvSearchingCar.setVisibility(View.GONE);
                        pbLoadingPlaca.setVisibility(View.GONE);

                        if (!only_model.equals(""))
                        {
                            tvFoundCar.setText(only_model);
                            tvFoundCar.setTextSize(24f);
                            tvFoundCar.setVisibility(View.VISIBLE);
                            tvVhicle.setText("Veículo:");
                            tvVhicle.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // Splits after the third character, so "ABC1D23" is shown as "ABC
                            // 1D23" in the plate font at 60sp. isPlateReady ensured seven
                            // non-empty boxes, so the string has at least three characters.
                            tvFoundCar.setText(codeResult.substring(0,3) + " " + codeResult.substring(3));
                            Typeface newFont = ResourcesCompat.getFont(AmaspCotacaoActivity.this, R.font.placa);// my custom font
                            tvFoundCar.setTypeface(newFont);
                            tvFoundCar.setTextSize(60f);
                            tvFoundCar.setLetterSpacing(0.2f);
                            tvFoundCar.setVisibility(View.VISIBLE);
                            tvVhicle.setText("Placa:");
                            tvVhicle.setVisibility(View.VISIBLE);
                        }

                        // The phone section opens 200 ms later when only the plate is shown, or
                        // 1300 ms later when a vehicle name is shown.
                        Handler h = new Handler();
                        h.postDelayed(() ->
                        {
                            showWhatsappInput();
                        }, only_model.equals("") ? 200l : 1300l);
                    }
                    else
                    {
                        Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                        pbLoadingPlaca.setVisibility(View.GONE);
                        tvSearchingCar.setVisibility(View.GONE);
                        llPlaca.setVisibility(View.VISIBLE);
                        tvNoPlaca.setVisibility(View.VISIBLE);
                        tvInsertPlate.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                    pbLoadingPlaca.setVisibility(View.GONE);
                    tvSearchingCar.setVisibility(View.GONE);
                    llPlaca.setVisibility(View.VISIBLE);
                    tvNoPlaca.setVisibility(View.VISIBLE);
                    tvInsertPlate.setVisibility(View.VISIBLE);
                }

                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Shared end point of both paths. It reveals the phone section, scrolls after layout, shows a
     * prompt and requests a phone-number hint with request code 1850, which onActivityResult
     * handles.
     */
    private void showWhatsappInput()
    {
        llWhatsapp.setVisibility(View.VISIBLE);

        svAll.post(() ->
        {
            scrollToWhatsapp();
        });

        Toast.makeText(AmaspCotacaoActivity.this, "Selecione seu WhatsApp", Toast.LENGTH_LONG).show();
        AppHelper.getInstance().requestPhoneHint(1850, AmaspCotacaoActivity.this);
    }

    /**
     * Called through svAll.post so that llWhatsapp has its laid-out bottom edge after becoming
     * visible.
     */
    private void scrollToWhatsapp()
    {
        svAll.smoothScrollTo(0, llWhatsapp.getBottom());
    }

    /**
     * The parameter ano shadows the field of the same name, so doInBackground sends the year
     * passed in. onPostExecute reaches the field through AmaspCotacaoActivity.this.ano when it has
     * to clear it.
     */
    private void callFetchVersions(String ano)
    {
        new AsyncTask<Void, Void, Void>()
        {
            String resposta = "";

            // Scrolls until the version section's bottom is on screen; it is posted from
            // onPostExecute as a method reference.
            private void scrollToPassaporte()
            {
                svAll.smoothScrollTo(0, llVersao.getBottom());
            }

            @Override
            protected void onPreExecute()
            {
                pbLoadingVersao.setVisibility(View.VISIBLE);
                llVersao.setVisibility(View.GONE);

                super.onPreExecute();
            }

            /* async task executa em segundo plano, não sobrecarregando a thread da ui. */
            @Override
            protected Void doInBackground(Void... params)
            {
                if (MasterApplication.prefs == null)
                {
                    MasterApplication.prefs = AmaspCotacaoActivity.this.getSharedPreferences(
                            "com.galroren.rebu", Context.MODE_PRIVATE);
                }

                AppHelper.getInstance().getStoredValue();

                String android_id = AppHelper.getInstance().getAndroidId(AmaspCotacaoActivity.this);

                JSONObject data = null;
                String base64_url = new String(Base64.decode(MainActivity.amaspDadosCarro(), 8));

                try
                {
                    data = new JSONObject();
                    data.put("android_id", android_id);
                    data.put("tipo", "ano");
                    data.put("carro", montadora);
                    data.put("modelo", modelo);
                    // montadora and modelo are read from the fields here on the background thread,
                    // and the year is lower-cased like the other request values.
                    data.put("ano", ano.toLowerCase());

                }
                catch (JSONException err)
                {
                    err.printStackTrace();
                }

                DebugLog.log("DASDASDSADSAD", "data send: " + data.toString());

                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                OkHttpClient httpClient = new OkHttpClient.Builder().
                        connectionSpecs(Collections.singletonList(spec)).
                        connectTimeout(20, TimeUnit.SECONDS).
                        readTimeout(20, TimeUnit.SECONDS).
                        retryOnConnectionFailure(true).build();

                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");
                RequestBody body = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(data.toString()), mediaType);

                // Same proxy check as the other tasks; here the request logs are written only
                // after it passes.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext()))
                {
                    return null;
                }

                DebugLog.log("NEWPHP", "url6: " + base64_url);
                DebugLog.log("NEWPHP", "send6: " + data);

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.statusA)
                        .url(base64_url)
                        .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                        .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(body)
                        .build();

                try
                {
                    Response response = httpClient.newCall(request).execute();

                    resposta = response.body().string();

                    if (resposta.equals(""))
                    {
                        return null;
                    }

                    resposta = AppHelper.getInstance().decryptString(resposta);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                // Failures clear the year field and return spinnerAno to index 0, so picking the
                // same year retries the version fetch.
                if (resposta != null)
                {
                    if (resposta.equals(""))
                    {
                        Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                        llAll.setVisibility(View.VISIBLE);
                        pbLoadingVersao.setVisibility(View.GONE);
                        llVersao.setVisibility(View.GONE);
                        AmaspCotacaoActivity.this.ano = "";
                        spinnerAno.setSelection(0);
                    }
                    else if ((resposta.toLowerCase().contains("forbidden")) || (resposta.toLowerCase(Locale.ROOT).contains("error")))
                    {
                        Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                        llAll.setVisibility(View.VISIBLE);
                        pbLoadingVersao.setVisibility(View.GONE);
                        llVersao.setVisibility(View.GONE);
                        AmaspCotacaoActivity.this.ano = "";
                        spinnerAno.setSelection(0);
                    }
                    else
                    {
                        try
                        {
                            // As with the other lists, a reply that is not an array leaves
                            // pbLoadingVersao showing and llVersao hidden.
                            JSONArray list_montadoras = new JSONArray(resposta);
                            String[] arr = joinJsonArrays(list_montadoras);

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AmaspCotacaoActivity.this, android.R.layout.simple_spinner_item, arr);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            spinnerVersao.setAdapter(adapter);

                            pbLoadingVersao.setVisibility(View.GONE);
                            llVersao.setVisibility(View.VISIBLE);
                            spinnerVersao.setVisibility(View.VISIBLE);

                            //Scroll to the spinner.
                            llAll.post(this::scrollToPassaporte);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                    llAll.setVisibility(View.VISIBLE);
                    pbLoadingVersao.setVisibility(View.GONE);
                    llVersao.setVisibility(View.GONE);
                    AmaspCotacaoActivity.this.ano = "";
                    spinnerAno.setSelection(0);
                }

                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Performs the one-time reset, as the first touch on a box does; once keyboardWasOpen is true,
     * a click does nothing.
     */
    private void onInsertPlateClick(View v)
    {
        if (!keyboardWasOpen)
        {
            keyboardWasOpen = true;
            resetPlateInsertion();
        }
    }

    private void onSubmitClick(View v)
    {
        submitQuote();
    }

    /**
     * Sends the quote with the current field values plus the phone text. On success it shows a
     * dialog that closes the activity; on failure it restores the form for another try.
     */
    private void submitQuote()
    {
        // Returns at once while a send is running.
        if (sending)
        {
            return;
        }

        // The phone text is read on the UI thread before the task starts, so the background code
        // never touches the EditText.
        EditText et = etWhatsApp;
        String whatsappFinal = et.getText().toString();

        new AsyncTask<Void, Void, Void>()
        {
            String resposta = "";

            @Override
            protected void onPreExecute()
            {
                // onPreExecute runs on the UI thread before execute returns, so sending is already
                // true before a second tap can reach the guard.
                sending = true;

                AppHelper.getInstance().hideKeyboard(AmaspCotacaoActivity.this, etWhatsApp);

                llAll.setVisibility(View.GONE);
                pbSending.setVisibility(View.VISIBLE);

                super.onPreExecute();
            }

            /* async task executa em segundo plano, não sobrecarregando a thread da ui. */
            @Override
            protected Void doInBackground(Void... params)
            {
                if (MasterApplication.prefs == null)
                {
                    MasterApplication.prefs = AmaspCotacaoActivity.this.getSharedPreferences(
                            "com.galroren.rebu", Context.MODE_PRIVATE);
                }

                String email = AppHelper.getInstance().getStoredValue();

                String android_id = AppHelper.getInstance().getAndroidId(AmaspCotacaoActivity.this);

                JSONObject data = null;
                // Quotes go to the endpoint decoded from MainActivity.amaspCotar().
                String base64_url = new String(Base64.decode(MainActivity.amaspCotar(), 8));

                try
                {
                    data = new JSONObject();
                    data.put("email", email);
                    data.put("android_id", android_id);
                    data.put("lat", MasterApplication.maxSpeed);
                    data.put("lon", MasterApplication.totalDistance);

                    // Optional keys are left out rather than sent empty, so the plate path sends
                    // placa and nome while the manual path sends carro, modelo, ano and versao.
                    // placa is upper-cased; the phone text is sent as typed.
                    if (!placa.equals(""))
                    {
                        data.put("placa", placa.toUpperCase());
                    }

                    if (!veiculo.equals(""))
                    {
                        data.put("nome", veiculo);
                    }

                    if (!montadora.equals(""))
                    {
                        data.put("carro", montadora);
                    }

                    if (!modelo.equals(""))
                    {
                        data.put("modelo", modelo);
                    }

                    if (!ano.equals(""))
                    {
                        data.put("ano", ano);
                    }

                    if (!versao.equals(""))
                    {
                        data.put("versao", versao);
                    }

                    data.put("whatsapp", whatsappFinal);
                }
                catch (JSONException err)
                {
                    err.printStackTrace();
                }

                DebugLog.log("NEWPHP", "url9: " + base64_url);
                DebugLog.log("NEWPHP", "send9: " + data);

                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                OkHttpClient httpClient = new OkHttpClient.Builder().
                        connectionSpecs(Collections.singletonList(spec)).
                        connectTimeout(20, TimeUnit.SECONDS).
                        readTimeout(20, TimeUnit.SECONDS).
                        retryOnConnectionFailure(true).build();

                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");

                RequestBody body = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(data.toString()), mediaType);

                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext()))
                {
                    return null;
                }

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.statusA)
                        .url(base64_url)
                        .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                        .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(body)
                        .build();

                try
                {
                    Response response = httpClient.newCall(request).execute();

                    resposta = response.body().string();

                    if (resposta.equals(""))
                    {
                        return null;
                    }

                    resposta = AppHelper.getInstance().decryptString(resposta);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            // Closes the activity when the success dialog's OK is pressed, unless it is already
            // finishing.
            private void onOkClicked(DialogInterface dialog, int which)
            {
                if (!isFinishing())
                {
                    finish();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                // Cleared first, so after a failure the restored form can be submitted again.
                sending = false;

                DebugLog.log("NEWPHP", "resp9: " + resposta);

                if (resposta != null)
                {
                    if (resposta.equals(""))
                    {
                        Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                        llAll.setVisibility(View.VISIBLE);
                        pbSending.setVisibility(View.GONE);
                    }
                    else if ((resposta.toLowerCase().contains("forbidden")) || (resposta.toLowerCase().contains("error")))
                    {
                        Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                        llAll.setVisibility(View.VISIBLE);
                        pbSending.setVisibility(View.GONE);
                    }
                    else if (resposta.contains("done"))
                    {
                        pbSending.setVisibility(View.INVISIBLE);

                        Dialog dialog = new AlertDialog.Builder(AmaspCotacaoActivity.this)
                            .setIcon(getDrawable(R.drawable.amasp_protege))
                            .setTitle(MainActivity.styleText(MainActivity.textStyle, "Pedido enviado com sucesso!"))
                            .setMessage("Recebemos seu pedido de cotação, aguarde que um dos nossos corretores irá entrar em contato com você.")
                            .setCancelable(false)
                            .setPositiveButton
                                (
                                    MainActivity.styleText(MainActivity.textStyle, AmaspCotacaoActivity.this.getString(R.string.OK)), (dialog1, which) -> onOkClicked(dialog1, which)
                                )
                            .create();

                        // The dialog is skipped if the activity is already finishing by the time
                        // the reply arrives.
                        if (!AmaspCotacaoActivity.this.isFinishing())
                        {
                            dialog.show();
                        }
                    }
                    else
                    {
                        Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                        llAll.setVisibility(View.VISIBLE);
                        pbSending.setVisibility(View.GONE);
                    }
                }
                else
                {
                    Toast.makeText(AmaspCotacaoActivity.this, "Falha na conexão", Toast.LENGTH_SHORT).show();
                    llAll.setVisibility(View.VISIBLE);
                    pbSending.setVisibility(View.GONE);
                }

                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Handles the result of the phone hint requested with code 1850. There are three outcomes: a
     * chosen number fills etWhatsApp; result code 1001 opens manual entry; cancelling opens manual
     * entry and arms the back-press flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        DebugLog.log("DASDASDASDSADDD", "requestCode: " + requestCode + " | resultCode: " + resultCode);

        // 1850 is the request code of the phone number hint
        if (resultCode == Activity.RESULT_OK &&
            requestCode == 1850 &&
            data != null)
        {
            Credential credential = null;

            try
            {
                // The number is read from the Credential extra and "+55" is removed, so
                // "+5511987654321" becomes "11987654321". setText then fires the phone watcher
                // with start 0 and count 11, which shows cvDone.
                credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");

                String number = credential.getId();
                String replaced1 = number.replace("+55", "");
                String replaced2 = replaced1.replace("+55 ", "");
                etWhatsApp.setText(replaced2);

                // Focus is cleared and the keyboard closed before the scroll is posted, so the
                // submit card is what the user sees.
                etWhatsApp.clearFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

                try
                {
                    inputMethodManager.hideSoftInputFromWindow(etWhatsApp.getWindowToken(), 0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                svAll.post(() ->
                {
                    scrollToDone();
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (resultCode == 1001 &&
                 requestCode == 1850)
        {
            etWhatsApp.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null)
            {
                imm.showSoftInput(etWhatsApp, InputMethodManager.SHOW_IMPLICIT);
            }

            etWhatsApp.setSelection(etWhatsApp.getText().length());
        }
        else if (resultCode == Activity.RESULT_CANCELED &&
                 requestCode == 1850)
        {
            // Only this branch sets the flag, so the first back press after cancelling the hint is
            // swallowed by onBackPressed.
            getPhoneNumberDialogWasOpen = true;

            etWhatsApp.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null)
            {
                imm.showSoftInput(etWhatsApp, InputMethodManager.SHOW_IMPLICIT);
            }

            etWhatsApp.setSelection(etWhatsApp.getText().length());
        }
    }

    /**
     * Scrolls until flDone's bottom is visible; called through svAll.post after a hint fills the
     * phone field.
     */
    private void scrollToDone()
    {
        svAll.smoothScrollTo(0, flDone.getBottom());

    }

    /**
     * With the flag set, one back press only clears it and the screen stays open; the next back
     * press goes to the default handling.
     */
    @Override
    public void onBackPressed()
    {
        if (getPhoneNumberDialogWasOpen)
        {
            getPhoneNumberDialogWasOpen = false;
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling discards the pending scroll task and ends the timer's thread before the
        // activity is torn down.
        carrosselTimer.cancel();
        super.onDestroy();
    }
}
