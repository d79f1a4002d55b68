/*
 * Shows a post-purchase screen that plays a chained entrance animation and, before the user
 * leaves, can check a remote server for a stored backup. onCreate binds the views and the OK
 * button. onResume starts the animation chain once, and only its last step sets readyToClose,
 * which onBackPressed needs before it closes the screen. The back key and the OK button first read
 * a stored preference flag and, while backupChecked is false, hide the frame layout and call
 * checkBackup instead of closing. checkBackup runs an AsyncTask that builds five file names from
 * preferences, probes each one over the network through backupLength, and then, on the main
 * thread, turns the result into preference updates, a dialog, a finish or a jump to
 * ConfBackupActivity. MasterApplication.prefs is a shared static that each entry point creates if
 * it is still null.
 */
package com.galroren.rebu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import app.data2.AppHelper;

import strings.StringDecoder;

import app.log.DebugLog;

/**
 * Activity whose three flags are read and written only on the main thread, from UI callbacks,
 * Handler runnables created in onResume, and the AsyncTask's onPostExecute.
 */
public class BuyedActivity extends AppCompatActivity {

    /**
     * Set true only when the last step of the onResume animation chain begins. Until then
     * onBackPressed ignores the back key, unless the key starts a backup check instead.
     */
    boolean readyToClose = false;
    /**
     * Guards onResume so the animation chain is scheduled once per activity instance, not again
     * each time the activity comes back to the foreground.
     */
    boolean animationStarted = false;

    /**
     * Set in onPostExecute whatever the result, including a failed connection. Until a check has
     * completed, each back or OK press with the preference flag on calls checkBackup again.
     */
    boolean backupChecked = false;

    /**
     * Views looked up in onCreate and then shown, scaled, moved and rotated by the onResume
     * animation chain.
     */
    ImageView r,c,b,s1,s2,s3,s4,s5;
    TextView yourePremiumText;

    /**
     * m receives the slide-in animation that starts the chain; ok carries the click listener set
     * in onCreate.
     */
    CardView m,ok;

    /**
     * Does nothing unless the stored boolean flag read below is true. Otherwise it starts a
     * one-shot AsyncTask that shows a progress dialog, probes five backup files and acts on the
     * outcome.
     */
    public void checkBackup()
    {
        // MasterApplication.prefs is static and may still be null here, so it is created from this
        // activity with MODE_PRIVATE before any read.
        if(MasterApplication.prefs==null)
            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-611445978508878L), Context.MODE_PRIVATE);

        if(MasterApplication.prefs.getBoolean(StringDecoder.decode(-611540467789390L),false)){

            // The anonymous task keeps its dialog, result and five file names as fields.
            // onPreExecute fills them on the main thread, doInBackground reads the names on a
            // worker thread, and onPostExecute reads result back on the main thread.
            new AsyncTask<Void, Void, Void>() {
                ProgressDialog pd;
                // Encodes the outcome: -1 for a connection failure, 0 when no file has content,
                // and 1 when at least one does. It starts at -1, the same value the IOException
                // branch writes.
                int result = -1;
                String filename1,filename2,filename3,filename4,filename5;
                @Override
                protected void onPreExecute() {
                    // The four-argument ProgressDialog.show makes an indeterminate dialog, which
                    // stays up until onPostExecute cancels it.
                    pd = ProgressDialog.show(BuyedActivity.this, StringDecoder.decode(-608130263756366L), MainActivity.styleText(MainActivity.textStyle,getString(R.string.checking_backup_)), true);
                    DebugLog.log(StringDecoder.decode(-608134558723662L), StringDecoder.decode(-608211868134990L));
                    // The stored int defaults to -1 when absent, so in that case every file name
                    // begins with the text "-1".
                    int filenamegender = MasterApplication.prefs.getInt(StringDecoder.decode(-608306357415502L),-1);
                    StringDecoder.decode(-608439501401678L);
                    String filenamer2 = MasterApplication.prefs.getString(StringDecoder.decode(-608443796368974L), StringDecoder.decode(-608611300093518L));
                    // nombres de los cinco archivos de backup, codificados en Base64
                    String filename1r = filenamegender + StringDecoder.decode(-608615595060814L) + filenamer2;
                    String filename2r = filenamegender + StringDecoder.decode(-608680019570254L) + filenamer2;
                    String filename3r = filenamegender + StringDecoder.decode(-608753034014286L) + filenamer2;
                    String filename4r = filenamegender + StringDecoder.decode(-608838933360206L) + filenamer2;
                    String filename5r = filenamegender + StringDecoder.decode(-608916242771534L) + filenamer2;
                    // With DEFAULT flags the encoded text ends in a line break, so each encoding
                    // goes through normalizeSpaces below before its suffix is added.
                    String filename1hex = Base64.encodeToString(filename1r.getBytes(), Base64.DEFAULT).toString();
                    String filename2hex = Base64.encodeToString(filename2r.getBytes(), Base64.DEFAULT).toString();
                    String filename3hex = Base64.encodeToString(filename3r.getBytes(), Base64.DEFAULT).toString();
                    String filename4hex = Base64.encodeToString(filename4r.getBytes(), Base64.DEFAULT).toString();
                    String filename5hex = Base64.encodeToString(filename5r.getBytes(), Base64.DEFAULT).toString();
                    // Each final name is the normalized encoding plus its own decoded suffix.
                    // doInBackground appends it unescaped to the base URL.
                    this.filename1 = AppHelper.getInstance().normalizeSpaces(filename1hex)+StringDecoder.decode(-609002142117454L);
                    this.filename2 = AppHelper.getInstance().normalizeSpaces(filename2hex)+StringDecoder.decode(-609027911921230L);
                    this.filename3 = AppHelper.getInstance().normalizeSpaces(filename3hex)+StringDecoder.decode(-609053681725006L);
                    this.filename4 = AppHelper.getInstance().normalizeSpaces(filename4hex)+StringDecoder.decode(-609079451528782L);
                    this.filename5 = AppHelper.getInstance().normalizeSpaces(filename5hex)+StringDecoder.decode(-609105221332558L);
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    DebugLog.log(StringDecoder.decode(-609130991136334L), StringDecoder.decode(-609208300547662L));
                    try {
                        // The base is decoded from MainActivity.sBAKBucket() with flag 8, which is
                        // Base64.URL_SAFE, and the file name is concatenated to it. The same base
                        // is decoded again for each of the five URLs.
                        URL url1 = new URL(new String(android.util.Base64.decode(MainActivity.sBAKBucket(), 8)) + filename1);
                        URL url2 = new URL(new String(android.util.Base64.decode(MainActivity.sBAKBucket(), 8)) + filename2);
                        URL url3 = new URL(new String(android.util.Base64.decode(MainActivity.sBAKBucket(), 8)) + filename3);
                        URL url4 = new URL(new String(android.util.Base64.decode(MainActivity.sBAKBucket(), 8)) + filename4);
                        URL url5 = new URL(new String(android.util.Base64.decode(MainActivity.sBAKBucket(), 8)) + filename5);
                        // All five connections are opened and connected before any response is
                        // read. backupLength then reads them one at a time, in file order.
                        URLConnection urlConnection1 = url1.openConnection();
                        URLConnection urlConnection2 = url2.openConnection();
                        URLConnection urlConnection3 = url3.openConnection();
                        URLConnection urlConnection4 = url4.openConnection();
                        URLConnection urlConnection5 = url5.openConnection();
                        urlConnection1.connect();
                        urlConnection2.connect();
                        urlConnection3.connect();
                        urlConnection4.connect();
                        urlConnection5.connect();
                        // backupLength returns 0 for a 4xx reply and throws for any other non-2xx
                        // code. Otherwise it returns the content length, which is -1 when the
                        // length is unknown.
                        int fileLength1 = backupLength(urlConnection1);
                        int fileLength2 = backupLength(urlConnection2);
                        int fileLength3 = backupLength(urlConnection3);
                        int fileLength4 = backupLength(urlConnection4);
                        int fileLength5 = backupLength(urlConnection5);
                        // In the test below, a length of 2 bytes or less counts as no content,
                        // including 0 from a 4xx reply and -1 from an unknown length. For example,
                        // lengths 0, -1, 2, 0, 1 give result 0, while a single length of 3 or more
                        // gives 1.
                        DebugLog.log(StringDecoder.decode(-609311379762766L), StringDecoder.decode(-609388689174094L) + fileLength1);
                        DebugLog.log(StringDecoder.decode(-609448818716238L), StringDecoder.decode(-609526128127566L) + fileLength2);
                        DebugLog.log(StringDecoder.decode(-609590552637006L), StringDecoder.decode(-609667862048334L) + fileLength3);
                        DebugLog.log(StringDecoder.decode(-609727991590478L), StringDecoder.decode(-609805301001806L) + fileLength4);
                        DebugLog.log(StringDecoder.decode(-609882610413134L), StringDecoder.decode(-609959919824462L) + fileLength5);

                        // ningún archivo con contenido: no hay backup
                        if(fileLength1<=2&&fileLength2<=2&&fileLength3<=2&&fileLength4<=2&&fileLength5<=2)
                            result = 0;
                        else
                            result = 1;
                    } catch (IOException e) {
                        // Also reached through the IOException that backupLength throws for a
                        // status code that is neither 2xx nor 4xx, such as 500.
                        result = -1;
                        e.printStackTrace();
                    }
                    DebugLog.log(StringDecoder.decode(-610037229235790L), StringDecoder.decode(-610114538647118L) + result);
                    // The task returns nothing; the outcome reaches onPostExecute through the
                    // result field.
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Set before the result is examined, so in every branch later back or OK
                    // presses skip the check and take the normal close path.
                    backupChecked = true;
                    // cancel can throw IllegalArgumentException when the dialog's window is no
                    // longer attached to the activity. The exception is swallowed so the result is
                    // still handled.
                    try{
                        pd.cancel();
                    }catch (IllegalArgumentException e){

                    }
                    DebugLog.log(StringDecoder.decode(-610213322894926L), StringDecoder.decode(-610290632306254L));

                    // prefs is re-created if null, as at every other entry point, before the
                    // writes below.
                    if(MasterApplication.prefs==null)
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-610410891390542L), Context.MODE_PRIVATE);

                    switch (result){
                        // On failure, two stored flags are written (true, then false) and a
                        // warning is shown. Only its OK button finishes the activity, so
                        // cancelling the dialog with back or an outside touch leaves the screen
                        // open, with backupChecked already true.
                        case-1:
                            //error al conectar
                            MasterApplication.prefs.edit()
                                    .putBoolean(StringDecoder.decode(-610505380671054L),true)
                                    .putBoolean(StringDecoder.decode(-610659999493710L),false)
                                    .apply();

                            // isFinishing keeps the code from showing a dialog for an activity
                            // that is already closing, whose window the dialog could not attach
                            // to.
                            if(!isFinishing())
                            new AlertDialog.Builder(BuyedActivity.this)
                                    .setTitle(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.WARN)))
                                    .setMessage(MainActivity.styleText(MainActivity.textStyle,getString(R.string.backup_not_possible)))
                                    .setIcon(R.drawable.ic_warning_black_24dp)
                                    .setCancelable(true)
                                    .setNeutralButton(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.OK)), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            DebugLog.log(StringDecoder.decode(-700248722320974L), StringDecoder.decode(-700326031732302L));
                                            finish();
                                        }
                                    }).create().show();

                            //imposible conectar
                            //mostrar dialogo indicando que no se pudo chequear el backup
                            //cerrar la actividad
                            break;
                        // No backup: the stored flag is cleared so later instances skip the check,
                        // refreshState runs, and the activity closes without a dialog.
                        case 0:
                            MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-610801733414478L),false).apply();
                            AppHelper.getInstance().refreshState();
                            //no hay backup
                            //cerrar la actividad
                            finish();
                            DebugLog.log(StringDecoder.decode(-610956352237134L), StringDecoder.decode(-611033661648462L));
                            break;
                        // A backup exists: the same two flags are written as in the failure case.
                        // Which dialog appears depends on whether either premium or subscription
                        // status is active.
                        case 1:
                            //el backup existe
                            MasterApplication.prefs.edit()
                                    .putBoolean(StringDecoder.decode(-611072316354126L),true)
                                    .putBoolean(StringDecoder.decode(-611226935176782L),false)
                                    .apply();
                            //mostrar dialogo con opciones para restaurar o cancelar
                            if(MasterApplication.premiumActive||MasterApplication.subscriptionActive)
                            {
                                // For active users, both Ignore and Restore close the activity
                                // through the handlers below. Cancelling this dialog leaves the
                                // activity open.
                                AlertDialog alertDialog = new AlertDialog.Builder(BuyedActivity.this)
                                        .setTitle(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.WARN)))
                                        .setMessage(MainActivity.styleText(MainActivity.textStyle,getString(R.string.backup_found)))
                                        .setIcon(R.drawable.ic_warning_black_24dp)
                                        .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.IGNORE)), (dialog, which) -> onIgnoreClicked(dialog, which))
                                        .setCancelable(true)
                                        .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.RESTORE_BACKUP)), (dialog, which) -> onRestoreClicked(dialog, which))
                                        .create();

                                if(!isFinishing())
                                    alertDialog.show();
                            }else{
                                //mostrar aviso y cerrar la actividad
                                if(!isFinishing())
                                new AlertDialog.Builder(BuyedActivity.this)
                                        .setTitle(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.WARN)))
                                        .setMessage(MainActivity.styleText(MainActivity.textStyle,getString(R.string.backup_found_free)))
                                        .setIcon(R.drawable.ic_warning_black_24dp)
                                        .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.CLOSE)), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .setCancelable(true).create().show();
                            }
                            break;
                    }

                    super.onPostExecute(aVoid);
                }

                // Closes the screen without restoring. The stored flags written in case 1 stay as
                // they are.
                private void onIgnoreClicked(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }

                // Starts ConfBackupActivity with one decoded string extra, then dismisses the
                // dialog and finishes this activity so it does not stay under the restore screen.
                private void onRestoreClicked(DialogInterface dialog, int which) {
                    Intent cbIntent = new Intent(BuyedActivity.this, ConfBackupActivity.class);
                    cbIntent.putExtra(StringDecoder.decode(-611368669097550L), StringDecoder.decode(-611407323803214L));
                    startActivity(cbIntent);

                    dialog.dismiss();
                    finish();
                }
            }.execute();
        }
    }
    // The size of a stored backup: 0 when the server has none (a 4xx answer); any other error
    // answer throws, as a failed connection does.
    static int backupLength(URLConnection connection) throws IOException {
        // A non-HTTP connection has no status code and is treated as 200. For example, 404 gives
        // 404 / 100 = 4 and returns 0; 503 gives 5 and throws; 206 gives 2 and falls through to
        // the length.
        int code = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : 200;
        if(code / 100 == 4)
            return 0;
        if(code / 100 != 2)
            throw new IOException();
        // getContentLength is -1 both when the length is unknown and when it exceeds
        // Integer.MAX_VALUE. Callers treat both cases as no content.
        return connection.getContentLength();
    }
    @Override
    public void onBackPressed() {
        if(MasterApplication.prefs==null)
            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-611707971513934L), Context.MODE_PRIVATE);
        if(!backupChecked){
            if(MasterApplication.prefs.getBoolean(StringDecoder.decode(-611802460794446L),false))
            {
                // Alpha 0 hides the frame layout at once, while the check and its dialogs run.
                FrameLayout frameLayout = findViewById(R.id.asd);
                frameLayout.setAlpha(0);

                checkBackup();
                return;
            }

        }
        // Without readyToClose the press is dropped entirely, so back does nothing during the
        // first steps of the entrance animation.
        if(readyToClose) {
            FrameLayout frameLayout = findViewById(R.id.asd);
            frameLayout.setAlpha(0);

            super.onBackPressed();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyed);
        // Replaces the default window transition with the app's own enter and exit animations.
        overridePendingTransition(R.anim.just_show, R.anim.just_exit);

        m = findViewById(R.id.subs_mainLayout);
        r = findViewById(R.id.rebu);
        c = findViewById(R.id.crown);
        yourePremiumText = findViewById(R.id.yourepremium);
        b = findViewById(R.id.back);
        ok = findViewById(R.id.buttonOk);
        s1 = findViewById(R.id.s1);
        s2 = findViewById(R.id.s2);
        s3 = findViewById(R.id.s3);
        s4 = findViewById(R.id.s4);
        s5 = findViewById(R.id.s5);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(MasterApplication.prefs==null)
                    MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-1093826640424526L), Context.MODE_PRIVATE);
                if(!backupChecked){
                    if(MasterApplication.prefs.getBoolean(StringDecoder.decode(-1093921129705038L),false))
                    {
                        FrameLayout frameLayout = findViewById(R.id.asd);
                        frameLayout.setAlpha(0);

                        checkBackup();
                        return;
                    }

                }
                FrameLayout frameLayout = findViewById(R.id.asd);
                frameLayout.setAlpha(0);
                // finish only schedules the close, so the code below still runs and may start
                // MainActivity using this activity as its context.
                BuyedActivity.this.finish();
                // MainActivity is opened only when MasterService is running,
                // MasterApplication.isDisabled is true, and hasPermissions does not report the two
                // listed permissions as granted. Otherwise the handler just ends.
                if(AppHelper.getInstance().isServiceRunning(MasterService.class,BuyedActivity.this))
                {
                    if (MasterApplication.isDisabled) {
                        String[] perms = {
                                StringDecoder.decode(-1094088633429582L),
                                StringDecoder.decode(-1094200302579278L)
                        };
                        if(AppHelper.getInstance().hasPermissions(BuyedActivity.this, perms))
                            return;
                        Intent dialog = new Intent(BuyedActivity.this, MainActivity.class);
                        dialog.setAction(StringDecoder.decode(-1094337741532750L));
                        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BuyedActivity.this.startActivity(dialog);

                    }

                }
            }

            ;
        });

    }
    @Override
    public void onResume(){

        super.onResume();

        if(!animationStarted) {
            animationStarted = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Step one: m slides in from the bottom and is made visible when the animation
                    // starts. The rest of the chain begins only when this slide ends.
                    Animation animation = AnimationUtils.loadAnimation(BuyedActivity.this, R.anim.enter_from_bottom_ovshoot);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            m.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Step two: b fades to 60% opacity over 300 ms after a 50 ms delay.
                            // Each later step runs from the previous step's end action, so the
                            // steps never overlap.
                            b.animate()
                                    .withLayer()
                                    .alpha(0.6f)
                                    .setDuration(300)
                                    .setStartDelay(50)
                                    .setInterpolator(new FastOutSlowInInterpolator())
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Step three: r starts at scale 0, shifted 30 px right
                                            // and turned 75 degrees. It then grows, slides back
                                            // and untwists over 650 ms with a strong overshoot
                                            // (tension 3).
                                            r.setScaleX(0);
                                            r.setScaleY(0);
                                            r.setTranslationX(30);
                                            r.setRotation(75);
                                            r.setVisibility(View.VISIBLE);
                                            r.animate()
                                                    .withLayer()
                                                    .scaleY(1)
                                                    .scaleX(1)
                                                    .translationX(0)
                                                    .setInterpolator(new OvershootInterpolator(3f))
                                                    .rotation(0)
                                                    .setStartDelay(1)
                                                    .setDuration(650)
                                                    .withEndAction(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Step four: the text pops in the same way, from
                                                            // scale 0 and 25 degrees, over 650 ms after a 50 ms
                                                            // delay.
                                                            yourePremiumText.setScaleX(0);
                                                            yourePremiumText.setScaleY(0);
                                                            yourePremiumText.setRotation(25);
                                                            yourePremiumText.setVisibility(View.VISIBLE);
                                                            yourePremiumText.animate()
                                                                    .withLayer()
                                                                    .setDuration(650)
                                                                    .setStartDelay(50)
                                                                    .rotation(0)
                                                                    .scaleX(1)
                                                                    .scaleY(1)
                                                                    .setInterpolator(new OvershootInterpolator(3f))
                                                                    .withEndAction(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // The five small views are made visible at scale 0,
                                                                            // so they take part in layout but cannot be seen
                                                                            // until the final step scales them up.
                                                                            s1.setScaleX(0);
                                                                            s1.setScaleY(0);
                                                                            s1.setVisibility(View.VISIBLE);

                                                                            s2.setScaleX(0);
                                                                            s2.setScaleY(0);
                                                                            s2.setVisibility(View.VISIBLE);

                                                                            s3.setScaleX(0);
                                                                            s3.setScaleY(0);
                                                                            s3.setVisibility(View.VISIBLE);

                                                                            s4.setScaleX(0);
                                                                            s4.setScaleY(0);
                                                                            s4.setVisibility(View.VISIBLE);

                                                                            s5.setScaleX(0);
                                                                            s5.setScaleY(0);
                                                                            s5.setVisibility(View.VISIBLE);

                                                                            // Step five runs 150 ms later, so the small views
                                                                            // stay unseen for that time.
                                                                            new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {

                                                                                        // c is looked up in onCreate. If it is null, the
                                                                                        // chain stops here and readyToClose stays false, so
                                                                                        // back presses that do not start a backup check are
                                                                                        // ignored.
                                                                                        if(c==null)
                                                                                        {
                                                                                            return;
                                                                                        }
                                                                                        // From here the back key can close the activity,
                                                                                        // even though the animations below are still
                                                                                        // running.
                                                                                        readyToClose=true;
                                                                                        // One interpolator instance is shared by the five
                                                                                        // small-view animations below.
                                                                                        Interpolator interpolator = new LinearOutSlowInInterpolator();


                                                                                        // c starts 500 px above its place and falls back
                                                                                        // into position over 1350 ms with a bounce.
                                                                                        c.setTranslationY(-500);

                                                                                        c.setVisibility(View.VISIBLE);

                                                                                        c.animate()
                                                                                                .withLayer()
                                                                                                .translationY(0)
                                                                                                .setInterpolator(new BounceInterpolator())
                                                                                                .setStartDelay(0)
                                                                                                .setDuration(1350).start();

                                                                                        // Each small view waits 760 ms, partway through c's
                                                                                        // 1350 ms fall, then takes 360 ms to scale to full
                                                                                        // size and move to its own (x, y) offset in px:
                                                                                        // (-159, -50), (141, -50), (-9, -149), (-87, -109)
                                                                                        // and (77, -109). All five finish at 760 + 360 =
                                                                                        // 1120 ms, before the fall ends.
                                                                                        s1.animate()
                                                                                                .withLayer()
                                                                                                .translationY(-50)
                                                                                                .scaleY(1)
                                                                                                .scaleX(1)
                                                                                                .translationX(-159)
                                                                                                .setInterpolator(interpolator)
                                                                                                .setStartDelay(760)
                                                                                                .setDuration(360).start();

                                                                                        s2.animate()
                                                                                                .withLayer()
                                                                                                .translationY(-50)
                                                                                                .scaleY(1)
                                                                                                .scaleX(1)
                                                                                                .translationX(141)
                                                                                                .setInterpolator(interpolator)
                                                                                                .setStartDelay(760)
                                                                                                .setDuration(360).start();
                                                                                        s3.animate()
                                                                                                .withLayer()
                                                                                                .translationY(-149)
                                                                                                .scaleY(1)
                                                                                                .scaleX(1)
                                                                                                .translationX(-9)
                                                                                                .setInterpolator(interpolator)
                                                                                                .setStartDelay(760)
                                                                                                .setDuration(360).start();
                                                                                        s4.animate()
                                                                                                .withLayer()
                                                                                                .translationY(-109)
                                                                                                .scaleY(1)
                                                                                                .scaleX(1)
                                                                                                .translationX(-87)
                                                                                                .setInterpolator(interpolator)
                                                                                                .setStartDelay(760)
                                                                                                .setDuration(360).start();
                                                                                        s5.animate()
                                                                                                .withLayer()
                                                                                                .translationY(-109)
                                                                                                .scaleY(1)
                                                                                                .scaleX(1)
                                                                                                .translationX(77)
                                                                                                .setInterpolator(interpolator)
                                                                                                .setStartDelay(760)
                                                                                                .setDuration(360).start();
                                                                            }
                                                                        }, 150);
                                                                        }
                                                                    }).start();

                                                        }
                                                    }).start();

                                        }
                                    }).start();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Starting the slide on m sets off the whole chain; every later step follows
                    // from this listener.
                    m.startAnimation(animation);
                }
            }, 10);
        }
    }
}
