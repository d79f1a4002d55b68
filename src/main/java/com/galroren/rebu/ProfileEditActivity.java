/*
 * Lets a user edit their profile name, phone, car brand and photo, posts the changes to a server,
 * and hands the result back to the calling screen. onPostResume fills the form once from the
 * launching intent's extras. After that, the text watchers and the spinner listener record pending
 * edits in name, phone, brand and photoUrl, and they dim the save button when nothing differs from
 * the starting values. A picked photo passes through a permission check, a file picker,
 * compression and an S3 upload in PhotoUploadTask, and the uploaded object's URL becomes photoUrl.
 * The save button builds a JSON body, encrypts it and posts it with OkHttp on a background task;
 * on a matching reply it writes the values to shared preferences and finishes with RESULT_OK.
 */
package com.galroren.rebu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.auth.api.credentials.Credential;
import com.mikhaellopez.circularimageview.CircularImageView;

import dk.nodes.filepicker.uriHelper.FilePickerUriHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

import app.log.CarBrand;
import app.log.DebugLog;
import app.log.MakerSpinnerAdapter;

/**
 * Edit-profile screen. Views are bound in onCreate, but the starting data only arrives in
 * onPostResume, so any listener that fires before then sees the field defaults below rather than
 * the intent's values.
 */
public class ProfileEditActivity extends AppCompatActivity {
    LinearLayout llContainer;
    CircularImageView profilePhoto;
    EditText nameEdit;
    EditText phoneEdit;
    EditText emailEdit;
    TextView emailFixed;
    Spinner brandSpinner;
    ImageView editPic, accTypeIcon;
    CardView btnEdit, confirmationWarn;
    ProgressBar progressBar;
    TextView sendLabel;
    /**
     * Brands offered in the spinner, built by loadCarBrands. Spinner positions index into this
     * list, and onPostResume picks the starting selection by matching names against it.
     */
    private ArrayList<CarBrand> carBrands;
    private MakerSpinnerAdapter brandAdapter;
    boolean unusedFlag = false;

    /**
     * Request codes that route results back here: photoPickRequest for the file picker in
     * onActivityResult, and permissionRequest for the storage permission prompt in
     * onRequestPermissionsResult.
     */
    private final int photoPickRequest = 1176, permissionRequest = 1415;
    RelativeLayout loadingLayout;
    /**
     * Set by PhotoUploadTask after compression. photoKey is the S3 object key, and it is later
     * appended to the public path to form photoUrl.
     */
    String fileName = StringDecoder.decode(-716792936345166L), photoKey = StringDecoder.decode(-716797231312462L);
    /**
     * When true, the next back press is swallowed and the flag cleared, so exactly one press is
     * ignored. Set when the phone-hint picker is cancelled.
     */
    boolean suppressBack = false;
    /**
     * Pending edits. Each holds its initial decoded constant until a watcher or listener stores a
     * changed value, and the save handler compares them against constants to decide whether to
     * fall back to the original value.
     */
    String name = StringDecoder.decode(-716801526279758L),
            phone = StringDecoder.decode(-716805821247054L),
            brand = StringDecoder.decode(-716810116214350L), photoUrl = StringDecoder.decode(-716814411181646L);
    /**
     * Result of the last phone-format check in the phone watcher. It is only updated for one app
     * variant, and the save handler only consults it for that same variant.
     */
    boolean validPhone = false;
    /**
     * True from the start of a save request until its onPostExecute finishes, so repeated taps on
     * the save button are ignored.
     */
    boolean saving = false;
    /**
     * Starting values from the launching intent. They are overwritten in onPostResume, and the
     * watchers compare against them to tell whether anything changed.
     */
    String originalName = StringDecoder.decode(-716818706148942L), originalEmail = StringDecoder.decode(-716823001116238L), originalPhone = StringDecoder.decode(-716827296083534L);
    /**
     * Account kind from the intent extra. It picks the icon in onPostResume (1, 2 or 3) and is
     * sent as-is in the save request. It stays -1 when the extra is absent.
     */
    int accountType = -1;
    /**
     * loadedPhotoUrl is set by the Glide listener after an upload: to photoUrl when the image
     * loads back, and to a constant when loading fails.
     */
    String originalBrand = StringDecoder.decode(-716831591050830L), originalPhotoUrl = StringDecoder.decode(-716835886018126L), loadedPhotoUrl = StringDecoder.decode(-716840180985422L);
    /**
     * Guards the one-time form setup in onPostResume, because that callback runs again after every
     * return to this screen, for example from the photo picker.
     */
    boolean initialized = false;
    /**
     * Set from an intent extra so the phone field gets focus and the keyboard on the first resume,
     * then cleared once used.
     */
    boolean focusPhone = false;

    /**
     * Fills carBrands with display names passed through MainActivity.styleText, each with its logo
     * drawable. The list depends on MasterApplication.variant: the branches add 26, 40 and 36
     * entries, and the fallback adds 26. Spinner selection compares the styled name's toString(),
     * so a stored brand only matches when it was saved in that same styled form.
     */
    private void loadCarBrands() {

        carBrands = new ArrayList<>();

        // The brand list depends on the app variant
        String variant = MasterApplication.variant;
        // Each branch compares the variant with a decoded name. The first match wins, and any
        // unmatched variant falls to the final branch.
        if (variant.equals(StringDecoder.decode(-718579642740302L))) {
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718618297445966L)), R.drawable.z_audi));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718639772282446L)), R.drawable.z_bmw));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718656952151630L)), R.drawable.z_chery));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718682721955406L)), R.drawable.z_chevrolet));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718725671628366L)), R.drawable.z_chrysler));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718764326334030L)), R.drawable.z_citroen));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718798686072398L)), R.drawable.z_fiat));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718820160908878L)), R.drawable.z_ford));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718841635745358L)), R.drawable.z_honda));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718867405549134L)), R.drawable.z_hyundai));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718901765287502L)), R.drawable.z_jacmotors));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718949009927758L)), R.drawable.z_jeep));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718970484764238L)), R.drawable.z_kia));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-718987664633422L)), R.drawable.z_lexus));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719013434437198L)), R.drawable.z_lifan));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719039204240974L)), R.drawable.z_mazda));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719064974044750L)), R.drawable.z_mercedesbenz));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719125103586894L)), R.drawable.z_mitsubishi));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719172348227150L)), R.drawable.z_nissan));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719202412998222L)), R.drawable.z_peugeot));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719236772736590L)), R.drawable.z_renault));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719271132474958L)), R.drawable.z_subaru));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719301197246030L)), R.drawable.z_suzuki));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719331262017102L)), R.drawable.z_toyota));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719361326788174L)), R.drawable.z_volkswagen));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719408571428430L)), R.drawable.z_volvo));
        } else if (variant.equals(StringDecoder.decode(-718592527642190L))) {
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719434341232206L)), R.drawable.z_acura));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719460111035982L)), R.drawable.z_alfaromeo));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719507355676238L)), R.drawable.z_audi));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719528830512718L)), R.drawable.z_bentley));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719563190251086L)), R.drawable.z_bmw));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719580370120270L)), R.drawable.z_buick));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719606139924046L)), R.drawable.z_byd));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719623319793230L)), R.drawable.z_cadillac));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719661974498894L)), R.drawable.z_chevrolet));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719704924171854L)), R.drawable.z_chrysler));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719743578877518L)), R.drawable.z_dodge));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719769348681294L)), R.drawable.z_ford));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719790823517774L)), R.drawable.z_genesis));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719825183256142L)), R.drawable.z_gmc));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719842363125326L)), R.drawable.z_honda));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719868132929102L)), R.drawable.z_hyundai));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719902492667470L)), R.drawable.z_infiniti));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719941147373134L)), R.drawable.z_jaguar));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719971212144206L)), R.drawable.z_jeep));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-719992686980686L)), R.drawable.z_kia));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720009866849870L)), R.drawable.z_lamborghini));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720061406457422L)), R.drawable.z_landrover));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720108651097678L)), R.drawable.z_lexus));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720134420901454L)), R.drawable.z_lifan));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720160190705230L)), R.drawable.z_lincoln));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720194550443598L)), R.drawable.z_maserati));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720233205149262L)), R.drawable.z_mazda));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720258974953038L)), R.drawable.z_mercedesbenz));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720319104495182L)), R.drawable.z_mini));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720340579331662L)), R.drawable.z_mitsubishi));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720387823971918L)), R.drawable.z_nissan));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720417888742990L)), R.drawable.z_pontiac));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720452248481358L)), R.drawable.z_porsche));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720486608219726L)), R.drawable.z_ram));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720503788088910L)), R.drawable.z_rollsroyce));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720555327696462L)), R.drawable.z_subaru));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720585392467534L)), R.drawable.z_tesla));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720611162271310L)), R.drawable.z_toyota));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720641227042382L)), R.drawable.z_volkswagen));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720688471682638L)), R.drawable.z_volvo));
        } else if (variant.equals(StringDecoder.decode(-718605412544078L))) {
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720714241486414L)), R.drawable.z_abarth));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720744306257486L)), R.drawable.z_alfaromeo));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720791550897742L)), R.drawable.z_astonmartin));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720847385472590L)), R.drawable.z_audi));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720868860309070L)), R.drawable.z_bentley));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720903220047438L)), R.drawable.z_bmw));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720920399916622L)), R.drawable.z_citroen));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720954759654990L)), R.drawable.z_dacia));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720980529458766L)), R.drawable.z_ds));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-720993414360654L)), R.drawable.z_fiat));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721014889197134L)), R.drawable.z_ford));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721036364033614L)), R.drawable.z_honda));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721062133837390L)), R.drawable.z_hyundai));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721096493575758L)), R.drawable.z_jaguar));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721126558346830L)), R.drawable.z_jeep));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721148033183310L)), R.drawable.z_kia));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721165213052494L)), R.drawable.z_landrover));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721212457692750L)), R.drawable.z_lexus));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721238227496526L)), R.drawable.z_lifan));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721263997300302L)), R.drawable.z_lotus));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721289767104078L)), R.drawable.z_mazda));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721315536907854L)), R.drawable.z_mercedesbenz));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721375666449998L)), R.drawable.z_mini));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721397141286478L)), R.drawable.z_mitsubishi));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721444385926734L)), R.drawable.z_nissan));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721474450697806L)), R.drawable.z_opel));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721495925534286L)), R.drawable.z_peugeot));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721530285272654L)), R.drawable.z_renault));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721564645011022L)), R.drawable.z_seat));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721586119847502L)), R.drawable.z_skoda));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721611889651278L)), R.drawable.z_smart));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721637659455054L)), R.drawable.z_suzuki));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721667724226126L)), R.drawable.z_tesla));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721693494029902L)), R.drawable.z_toyota));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721723558800974L)), R.drawable.z_volkswagen));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721770803441230L)), R.drawable.z_volvo));
        } else {
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721796573245006L)), R.drawable.z_audi));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721818048081486L)), R.drawable.z_bmw));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721835227950670L)), R.drawable.z_chery));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721860997754446L)), R.drawable.z_chevrolet));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721903947427406L)), R.drawable.z_chrysler));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721942602133070L)), R.drawable.z_citroen));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721976961871438L)), R.drawable.z_fiat));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-721998436707918L)), R.drawable.z_ford));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722019911544398L)), R.drawable.z_honda));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722045681348174L)), R.drawable.z_hyundai));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722080041086542L)), R.drawable.z_jacmotors));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722127285726798L)), R.drawable.z_jeep));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722148760563278L)), R.drawable.z_kia));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722165940432462L)), R.drawable.z_lexus));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722191710236238L)), R.drawable.z_lifan));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722217480040014L)), R.drawable.z_mazda));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722243249843790L)), R.drawable.z_mercedesbenz));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722303379385934L)), R.drawable.z_mitsubishi));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722350624026190L)), R.drawable.z_nissan));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722380688797262L)), R.drawable.z_peugeot));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722415048535630L)), R.drawable.z_renault));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722449408273998L)), R.drawable.z_subaru));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722479473045070L)), R.drawable.z_suzuki));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722509537816142L)), R.drawable.z_toyota));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722539602587214L)), R.drawable.z_volkswagen));
            carBrands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-722586847227470L)), R.drawable.z_volvo));
        }

    }

    /**
     * Shows the soft keyboard for the phone field. It is posted 200 ms after requestFocus, once
     * the hint picker has returned; showSoftInput can fail if called before the view holds focus.
     * Used when the hint request returns result code 1001.
     */
    private void showPhoneKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode(-723411480948302L));
        if (imm != null) imm.showSoftInput(phoneEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Same keyboard request as above, posted from onPostResume when the intent asked for the phone
     * field to be focused.
     */
    private void showPhoneKeyboardOnResume() {
        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode(-722612617031246L));
        if (imm != null) imm.showSoftInput(phoneEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Same keyboard request, posted after the phone-hint picker was cancelled, so the user can
     * type the number by hand.
     */
    private void showPhoneKeyboardAfterCancel() {
        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode(-723355646373454L));
        if (imm != null) imm.showSoftInput(phoneEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * On focus gain, for one variant and only while the phone field's text equals a decoded
     * constant, asks AppHelper to open the phone-number hint picker under request code 1572. The
     * pick comes back through onActivityResult. A toast tells the user to choose their number.
     */
    private void onPhoneFocusChanged(View v, boolean hasFocus) {
        if (hasFocus && phoneEdit.getText().toString().equals(StringDecoder.decode(-723338466504270L)) && MasterApplication.variant.equals(StringDecoder.decode(-723342761471566L))) {
            AppHelper.getInstance().requestPhoneHint(1572, ProfileEditActivity.this);
            Toast.makeText(ProfileEditActivity.this, getString(R.string.select_your_num), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the file picker if the needed permissions are granted; otherwise it requests them, and
     * onRequestPermissionsResult opens the picker after a grant. From API 30 a single permission
     * replaces the three-item set. The picker gets a title extra and a boolean extra, and its
     * result arrives under photoPickRequest.
     */
    private void pickPhoto(View v) {
        String[] permissions = new String[]{StringDecoder.decode(-722668451606094L), StringDecoder.decode(-722844545265230L), StringDecoder.decode(-723024933891662L)};
        if (Build.VERSION.SDK_INT >= 30)
            permissions = new String[]{StringDecoder.decode(-723136603041358L)};
        if (AppHelper.getInstance().hasPermissions(ProfileEditActivity.this, permissions)) {
            Intent intent = new Intent(ProfileEditActivity.this, FilePickerActivity.class);
            intent.putExtra(StringDecoder.decode(-723248272191054L), getString(R.string.Select_photo));
            intent.putExtra(StringDecoder.decode(-723304106765902L), true);
            startActivityForResult(intent, photoPickRequest);
        } else {
            ActivityCompat.requestPermissions(ProfileEditActivity.this, permissions, permissionRequest);
        }
    }

    /**
     * Handles two kinds of result: a picked photo file, which starts an upload, and the phone-hint
     * picker under request code 1572, which exists only for one variant.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than an OK photo pick drops to the else branch, including a cancelled
        // photo pick. That branch then does nothing unless the request code is 1572.
        if (requestCode == photoPickRequest && resultCode == RESULT_OK) {
            // Each step can yield nothing: no result intent, a picker result that
            // FilePickerUriHelper cannot resolve to a file, or a failed Uri. In each case the
            // photo stays unchanged.
            if (data == null) return;
            File f = FilePickerUriHelper.getFile(this, data);
            if (f == null) return;
            Uri uri = Uri.fromFile(f);
            if (uri == null) return;
            // Upload runs on AsyncTask; PhotoUploadTask shows a progress dialog and sets photoUrl
            // when done.
            new PhotoUploadTask(uri).execute();
        } else {
            // The phone-hint branches apply only to this variant; for every other variant the
            // method returns here.
            if (!MasterApplication.variant.equals(StringDecoder.decode(-716844475952718L))) return;
            // A picked hint carries a Credential whose id is the chosen phone number.
            if (resultCode == Activity.RESULT_OK && requestCode == 1572) {
                if (data != null) {
                    DebugLog.log(StringDecoder.decode(-716857360854606L), StringDecoder.decode(-716938965233230L));
                    try {
                        // A missing credential extra makes getId throw a NullPointerException. The
                        // catch below takes it, and the phone field stays unchanged.
                        Credential credential = data.getParcelableExtra(StringDecoder.decode(-716981914906190L));
                        String selectedPhone = credential.getId();
                        DebugLog.log(StringDecoder.decode(-717179483401806L),
                                StringDecoder.decode(-717261087780430L) + selectedPhone);

                        // setText fires the phone TextWatcher, which recomputes validPhone and
                        // updates the phone field.
                        String cleanedPhone = selectedPhone.replace(StringDecoder.decode(-717299742486094L), StringDecoder.decode(-717316922355278L))
                                .replace(StringDecoder.decode(-717321217322574L), StringDecoder.decode(-717342692159054L));
                        phoneEdit.setText(cleanedPhone);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == 1001 && requestCode == 1572) {
                // Result code 1001 from the hint request moves focus to the phone field and shows
                // the keyboard after a short delay.
                phoneEdit.requestFocus();
                phoneEdit.postDelayed(this::showPhoneKeyboard, 200);
            } else if (resultCode == RESULT_CANCELED && requestCode == 1572) {
                // After the user cancels the hint picker, the next back press is ignored. This
                // keeps that press from leaving the screen while the keyboard opens for manual
                // entry.
                this.suppressBack = true;
                phoneEdit.requestFocus();
                phoneEdit.postDelayed(ProfileEditActivity.this::showPhoneKeyboardAfterCancel, 200);
            }
        }
    }

    /**
     * Counts characters for which Character.isDigit is true, so separators and letters are
     * skipped. Example: "(11) 91234-5678" gives 11. An empty string gives 0, and a null string
     * throws.
     */
    public int countDigits(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Consumes a single back press while suppressBack is set, then restores normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (suppressBack) {
            suppressBack = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds the views, builds the brand spinner and attaches every listener. No field values are
     * filled here; onPostResume does that once the activity has resumed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        llContainer = findViewById(R.id.ll20);
        profilePhoto = findViewById(R.id.profile_Photo);
        nameEdit = findViewById(R.id.etName);
        emailEdit = findViewById(R.id.etEmail);
        emailFixed = findViewById(R.id.tvEmailFixed);
        phoneEdit = findViewById(R.id.etPhone);
        // setAutofillHints exists only from API 26, so older devices skip the hints. The phone
        // hint is added for one variant only.
        if (Build.VERSION.SDK_INT >= 26) {
            nameEdit.setAutofillHints(StringDecoder.decode(-717346987126350L));
            if (MasterApplication.variant.equals(StringDecoder.decode(-717368461962830L)))
                phoneEdit.setAutofillHints(StringDecoder.decode(-717381346864718L));
        }
        editPic = findViewById(R.id.editPic);
        btnEdit = findViewById(R.id.btnEdit);
        progressBar = findViewById(R.id.pbEditProfile);
        sendLabel = findViewById(R.id.tvEnviar);
        confirmationWarn = findViewById(R.id.confirmation_warn);
        loadingLayout = findViewById(R.id.loadingLayout);
        accTypeIcon = findViewById(R.id.ivAccType);

        // The list must exist before the adapter is built, because MakerSpinnerAdapter takes the
        // list instance.
        loadCarBrands();
        brandSpinner = findViewById(R.id.spinner_montadora);
        brandAdapter = new MakerSpinnerAdapter(this, carBrands);
        brandSpinner.setAdapter(brandAdapter);
        // Fires for the spinner's first selection after layout and again when onPostResume calls
        // setSelection, as well as for user choices. So brand may already be set before the user
        // touches anything.
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The adapter's items are CarBrand objects; the comparison uses the styled name's
                // string form.
                CarBrand carBrand = (CarBrand) parent.getItemAtPosition(position);
                String carBrandName = carBrand.getName().toString();
                // The save button is dimmed when the name, the photo and the selected brand all
                // match their starting values, and brand then returns to its starting value.
                if (nameEdit.getText().toString().equals(originalName) && photoUrl.equals(StringDecoder.decode(-2372371295822L)) && carBrandName.equals(originalBrand)) {
                    // Dimmed state: brand returns to its initial constant, so the save handler
                    // falls back to originalBrand.
                    btnEdit.setAlpha(0.25f);
                    brand = StringDecoder.decode(-716810116214350L);
                } else {
                    btnEdit.setAlpha(1f);
                    // Any difference in the name, the photo or the chosen brand keeps the button
                    // bright. The chosen brand is stored even when only the name or photo changed.
                    brand = carBrandName;
                    DebugLog.log(StringDecoder.decode(-2376666263118L),
                            StringDecoder.decode(-2428205870670L));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Focus events drive the phone-hint request in onPhoneFocusChanged.
        phoneEdit.setOnFocusChangeListener(this::onPhoneFocusChanged);


        // Tracks the name field. Only afterTextChanged acts; the other two callbacks are required
        // by TextWatcher.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Dims the button when the name matches originalName and both photoUrl and brand
                // still equal their constants. name then resets to its initial constant, so saving
                // uses originalName.
                if (editable.toString().equals(originalName) && photoUrl.equals(StringDecoder.decode(-363093789584974L)) && brand.equals(StringDecoder.decode(-363098084552270L))) {
                    btnEdit.setAlpha(0.25f);
                    name = StringDecoder.decode(-716801526279758L);
                } else {
                    btnEdit.setAlpha(1f);
                    // Any other case stores the typed name as pending, even when only another
                    // field made the form differ.
                    name = editable.toString();
                }
            }
        });
        // Tracks the phone field. onTextChanged checks the format for one variant, and
        // afterTextChanged records the pending value and the button state.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The format rule holds for this variant only; for others validPhone is never set
                // here, and the save handler does not read it for them.
                if (MasterApplication.variant.equals(StringDecoder.decode(-222875992272462L))) {
                    // Both branches apply the same rule: 11 or more digits is valid, or exactly 9
                    // digits when the first character is '9' (char code 57). Examples: "(11)
                    // 91234-5678" has 11 digits and passes; "912345678" has 9 digits starting with
                    // '9' and passes; "812345678" fails. The 9-digit case checks the first
                    // character, not the first digit, so "(9..." fails.
                    if (start > 0) {
                        DebugLog.log(StringDecoder.decode(-222888877174350L),
                                StringDecoder.decode(-222957596651086L) + countDigits(s.toString()));
                        if (countDigits(s.toString()) >= 11)
                            validPhone = true;
                        else if (countDigits(s.toString()) == 9 && s.charAt(0) == 57)
                            validPhone = true;
                        else validPhone = false;
                    } else if (start == 0) {
                        if (countDigits(s.toString()) >= 11)
                            validPhone = true;
                        else if (countDigits(s.toString()) == 9 && s.charAt(0) == 57)
                            validPhone = true;
                        else
                            validPhone = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the phone equals originalPhone and the photo and brand are unchanged, the
                // button dims but phone keeps whatever it last held. Unlike the name watcher, this
                // one does not reset it.
                if (editable.toString().equals(originalPhone) && photoUrl.equals(StringDecoder.decode(-223009136258638L)) && brand.equals(StringDecoder.decode(-223013431225934L)))
                    btnEdit.setAlpha(0.25f);
                else {
                    btnEdit.setAlpha(1f);
                    phone = editable.toString();
                }
            }

        });

        // The pencil icon starts the permission check and the file picker.
        editPic.setOnClickListener(this::pickPhoto);

        // Save handler. It validates, settles each field to its edit or its original, skips the
        // request when nothing changed, then posts on a background task.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second save while a request is in flight, whether the spinner is
                // showing or the saving flag is set.
                if (progressBar.getVisibility() == View.VISIBLE || ProfileEditActivity.this.saving)
                    return;

                // For this variant a non-blank phone must have passed the format rule; otherwise a
                // toast explains and nothing is sent.
                if (MasterApplication.variant.equals(StringDecoder.decode(-549521140035150L))) {
                    if (!phoneEdit.getText().toString().equals(StringDecoder.decode(-549534024937038L)) && !validPhone) {
                        String invalid_numphone = getString(R.string.invalid_numphone);
                        Toast.makeText(ProfileEditActivity.this, MainActivity.styleText(MainActivity.textStyle, invalid_numphone), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Each value falls back to its original when the pending field still equals a
                // constant. editedPhone always uses the live field text instead.
                String editedNamePart = name.equals(StringDecoder.decode(-549538319904334L)) ? originalName : name;
                String editedPhone = phoneEdit.getText().toString();
                DebugLog.log(StringDecoder.decode(-549542614871630L), StringDecoder.decode(-549581269577294L) + editedPhone);
                String editedBrand = brand.equals(StringDecoder.decode(-549598449446478L)) ? originalBrand : brand;
                String editedPhoto = photoUrl.equals(StringDecoder.decode(-549602744413774L)) ? originalPhotoUrl : photoUrl;
                // Shared preferences may not exist yet on MasterApplication, so they are opened
                // here before the read below.
                if (MasterApplication.prefs == null)
                    MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-549607039381070L), Context.MODE_PRIVATE);
                // Nothing was changed: skip the request
                if (name.equals(StringDecoder.decode(-549701528661582L)) && brand.equals(StringDecoder.decode(-549705823628878L)) && photoUrl.equals(StringDecoder.decode(-549710118596174L)) && phone.equals(StringDecoder.decode(-549714413563470L)))
                    if (MasterApplication.prefs.getString(StringDecoder.decode(-549718708530766L), StringDecoder.decode(-549886212255310L))
                            .equals(StringDecoder.decode(-549890507222606L))) {
                        // Returns without a request only when all four pending fields equal their
                        // constants and a stored preference value equals a constant; otherwise the
                        // request goes out even if the values match the originals.
                        return;
                    }

                // Posts the profile off the UI thread. The flags and response set in
                // doInBackground are read in onPostExecute on the UI thread.
                new AsyncTask<Void, Void, Void>() {
                    // Holds the raw or decrypted server reply. If the request never runs or fails,
                    // it keeps this starting value, and onPostExecute then shows a failure
                    // message.
                    String response = StringDecoder.decode(-947978140986958L);
                    // badPhotoUrl picks the photo error message on failure. usedStoredName records
                    // that the phone came from preferences, which changes what is saved on
                    // success.
                    boolean badPhotoUrl = false, usedStoredName = false;

                    @Override
                    protected void onPreExecute() {
                        // Marks the save as running, swaps the button label for the progress bar
                        // and clears focus from the name field.
                        ProfileEditActivity.this.saving = true;
                        progressBar.setVisibility(View.VISIBLE);
                        sendLabel.setVisibility(View.GONE);
                        nameEdit.clearFocus();
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... param) {

                        // The endpoint comes from Base64 URL-safe decoding of the string returned
                        // by MainActivity.sEditProfile().
                        String apiUrl = new String(Base64.decode(MainActivity.sEditProfile(), Base64.URL_SAFE));

                        JSONObject postparams = null;

                        try {
                            postparams = new JSONObject();
                            // Fields go into the body in a fixed order; missing values pass
                            // through as stored by JSONObject.
                            postparams.put(StringDecoder.decode(-947982435954254L), accountType);
                            postparams.put(StringDecoder.decode(-948003910790734L), editedNamePart);

                            // Eleven replace calls strip characters from the typed phone, and trim
                            // removes edge whitespace, so only the cleaned form is sent.
                            String cleanedPhone = editedPhone
                                    .replace(StringDecoder.decode(-948025385627214L), StringDecoder.decode(-948033975561806L))
                                    .replace(StringDecoder.decode(-948038270529102L), StringDecoder.decode(-948046860463694L))
                                    .replace(StringDecoder.decode(-948051155430990L), StringDecoder.decode(-948059745365582L))
                                    .replace(StringDecoder.decode(-948064040332878L), StringDecoder.decode(-948072630267470L))
                                    .replace(StringDecoder.decode(-948076925234766L), StringDecoder.decode(-948085515169358L))
                                    .replace(StringDecoder.decode(-948089810136654L), StringDecoder.decode(-948098400071246L))
                                    .replace(StringDecoder.decode(-948102695038542L), StringDecoder.decode(-948111284973134L))
                                    .replace(StringDecoder.decode(-948115579940430L), StringDecoder.decode(-948124169875022L))
                                    .replace(StringDecoder.decode(-948128464842318L), StringDecoder.decode(-948137054776910L))
                                    .replace(StringDecoder.decode(-948141349744206L), StringDecoder.decode(-948149939678798L))
                                    .replace(StringDecoder.decode(-948154234646094L), StringDecoder.decode(-948162824580686L))
                                    .trim();
                            // If the cleaned phone differs from a constant it is sent. Otherwise
                            // the stored phone from preferences is cleaned the same way and sent
                            // in its place.
                            if (!cleanedPhone.equals(StringDecoder.decode(-948167119547982L))) {
                                DebugLog.log(StringDecoder.decode(-948171414515278L), StringDecoder.decode(-948210069220942L) + cleanedPhone);
                                postparams.put(StringDecoder.decode(-948278788697678L), cleanedPhone);
                            } else {
                                String storedPhone = MasterApplication.prefs
                                        .getString(StringDecoder.decode(-948304558501454L), StringDecoder.decode(-948472062225998L))
                                        .replace(StringDecoder.decode(-948476357193294L), StringDecoder.decode(-948484947127886L))
                                        .replace(StringDecoder.decode(-948489242095182L), StringDecoder.decode(-948497832029774L))
                                        .replace(StringDecoder.decode(-948502126997070L), StringDecoder.decode(-948510716931662L))
                                        .replace(StringDecoder.decode(-948515011898958L), StringDecoder.decode(-948523601833550L))
                                        .replace(StringDecoder.decode(-948527896800846L), StringDecoder.decode(-948536486735438L))
                                        .replace(StringDecoder.decode(-948540781702734L), StringDecoder.decode(-948549371637326L))
                                        .replace(StringDecoder.decode(-948553666604622L), StringDecoder.decode(-948562256539214L))
                                        .replace(StringDecoder.decode(-948566551506510L), StringDecoder.decode(-948575141441102L))
                                        .replace(StringDecoder.decode(-948579436408398L), StringDecoder.decode(-948588026342990L))
                                        .replace(StringDecoder.decode(-948592321310286L), StringDecoder.decode(-948600911244878L))
                                        .replace(StringDecoder.decode(-948605206212174L), StringDecoder.decode(-948613796146766L))
                                        .trim();
                                // Set only on the fallback path. On success the saved preference
                                // then gets a constant instead of the typed phone.
                                usedStoredName = true;
                                DebugLog.log(StringDecoder.decode(-948618091114062L), StringDecoder.decode(-948656745819726L) + storedPhone);
                                postparams.put(StringDecoder.decode(-948729760263758L), storedPhone);
                            }

                            // Email is sent unchanged from originalEmail; this screen shows it
                            // read-only in emailFixed.
                            postparams.put(StringDecoder.decode(-948755530067534L), originalEmail);
                            postparams.put(StringDecoder.decode(-948781299871310L), editedBrand);
                            // The photo URL is sent form-encoded with URLEncoder. Any exception
                            // here switches to the raw-URL check in the catch block.
                            try {
                                StringDecoder.decode(-948798479740494L);
                                // Debug output of the URL raw, encoded once and twice, and decoded
                                // once and twice. URLDecoder throws IllegalArgumentException on a
                                // malformed % sequence, and that also lands in the catch below.
                                DebugLog.log(StringDecoder.decode(-948802774707790L), StringDecoder.decode(-948862904249934L) + editedPhoto);
                                DebugLog.log(StringDecoder.decode(-948948803595854L), StringDecoder.decode(-949008933137998L) + URLEncoder.encode(editedPhoto, StandardCharsets.UTF_8.toString()));
                                DebugLog.log(StringDecoder.decode(-949094832483918L), StringDecoder.decode(-949154962026062L) + URLEncoder.encode(URLEncoder.encode(editedPhoto, StandardCharsets.UTF_8.toString()), StandardCharsets.UTF_8.toString()));
                                DebugLog.log(StringDecoder.decode(-949240861371982L), StringDecoder.decode(-949300990914126L) + URLDecoder.decode(editedPhoto, StandardCharsets.UTF_8.toString()));
                                DebugLog.log(StringDecoder.decode(-949386890260046L), StringDecoder.decode(-949447019802190L) + URLDecoder.decode(URLDecoder.decode(editedPhoto, StandardCharsets.UTF_8.toString()), StandardCharsets.UTF_8.toString()));
                                StringDecoder.decode(-949532919148110L);
                                // UTF-8 form encoding turns a space into '+' and '/' into %2F.
                                // Example: "a b/c.jpg" becomes "a+b%2Fc.jpg". This encoded value
                                // is what goes into the JSON.
                                String encodedPhoto = URLEncoder.encode(editedPhoto, StandardCharsets.UTF_8.toString());
                                postparams.put(StringDecoder.decode(-949537214115406L), encodedPhoto);
                                DebugLog.log(StringDecoder.decode(-949562983919182L), StringDecoder.decode(-949623113461326L) + encodedPhoto);
                            } catch (Exception e) {
                                // After an encoding failure, the raw URL is sent only if it
                                // contains none of five decoded substrings.
                                if (!(editedPhoto.contains(StringDecoder.decode(-949683243003470L))
                                        || editedPhoto.contains(StringDecoder.decode(-949691832938062L))
                                        || editedPhoto.contains(StringDecoder.decode(-949700422872654L))
                                        || editedPhoto.contains(StringDecoder.decode(-949709012807246L))
                                        || editedPhoto.contains(StringDecoder.decode(-949717602741838L))))
                                    postparams.put(StringDecoder.decode(-949726192676430L), editedPhoto);
                                else {
                                    // Returning here skips the network call entirely, so response
                                    // keeps its starting value and onPostExecute can show the
                                    // photo-specific failure.
                                    badPhotoUrl = true;
                                    return null;
                                }
                            }
                            DebugLog.log(StringDecoder.decode(-949751962480206L), StringDecoder.decode(-949790617185870L) + MasterApplication.storedName);
                            // Checked again because this runs on a background thread, so
                            // preferences may still be unopened.
                            if (MasterApplication.prefs == null)
                                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-949863631629902L), Context.MODE_PRIVATE);
                            // Two values from preferences, each with a decoded default, follow the
                            // profile fields.
                            postparams.put(StringDecoder.decode(-949958120910414L),
                                    MasterApplication.prefs.getString(StringDecoder.decode(-949975300779598L),
                                            StringDecoder.decode(-950125624634958L)));
                            postparams.put(StringDecoder.decode(-950129919602254L),
                                    MasterApplication.prefs.getString(StringDecoder.decode(-950211523980878L),
                                            StringDecoder.decode(-950370437770830L)));
                            // Adds device and app state from MasterApplication, plus the send time
                            // in milliseconds since the epoch from System.currentTimeMillis.
                            postparams.put(StringDecoder.decode(-950374732738126L), MasterApplication.flagD1);
                            postparams.put(StringDecoder.decode(-950409092476494L), MasterApplication.flagF1);
                            postparams.put(StringDecoder.decode(-950464927051342L), MasterApplication.deviceId);
                            postparams.put(StringDecoder.decode(-950512171691598L), System.currentTimeMillis());
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                        // Logs the plain JSON before encryption.
                        DebugLog.log(StringDecoder.decode(-950555121364558L), StringDecoder.decode(-950615250906702L) + postparams.toString());

                        // Restricts the connection to TLS 1.2 with three AES-128-GCM suites. A
                        // server that offers none of them fails the handshake, and that
                        // IOException is caught below.
                        ConnectionSpec spec = new ConnectionSpec
                                .Builder(ConnectionSpec.MODERN_TLS)
                                .tlsVersions(TlsVersion.TLS_1_2)
                                .cipherSuites(
                                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                                .build();

                        // One client per save: 15 s to connect, 12 s per read, and no automatic
                        // retry when the connection fails, so a failed save is never sent twice by
                        // OkHttp.
                        OkHttpClient client = new OkHttpClient.Builder()
                                .connectionSpecs(Collections.singletonList(spec))
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .readTimeout(12, TimeUnit.SECONDS)
                                .retryOnConnectionFailure(false)
                                .build();

                        MediaType postParamsMT = MediaType.parse(StringDecoder.decode(-950666790514254L));
                        // The body is a decoded prefix followed by the JSON text encrypted by
                        // AppHelper, not the JSON itself.
                        RequestBody requestBody = RequestBody.create(StringDecoder.decode(-950881538879054L) + AppHelper.getInstance().encryptPayload(postparams.toString()), postParamsMT);
                        // When AppHelper reports a proxy in use, the task returns before sending;
                        // response keeps its starting value and the user sees the
                        // connection-failure toast.
                        if (AppHelper.getInstance().isProxyEnabled(getApplicationContext()))
                            return null;
                        // Headers carry the app version code, the variant, a decoded prefix joined
                        // with the value from MainActivity.sLavaRapido(), and a token built by
                        // AppHelper.
                        Request request = new Request.Builder()
                                .addHeader(StringDecoder.decode(-950907308682830L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                                .addHeader(StringDecoder.decode(-950958848290382L), MasterApplication.variant)
                                .url(apiUrl)
                                .addHeader(StringDecoder.decode(-950993208028750L), StringDecoder.decode(-951053337570894L) + MainActivity.sLavaRapido())
                                .addHeader(StringDecoder.decode(-951083402341966L), AppHelper.getInstance().buildEncryptedToken(ProfileEditActivity.this.getApplicationContext()))
                                .post(requestBody).build();

                        try {

                            // A blocking execute is allowed here because doInBackground runs off
                            // the main thread.
                            okhttp3.Response response = client.newCall(request).execute();

                            ResponseBody responseBody = response.body();

                            this.response = responseBody.string();
                            // Replies other than one decoded constant are decrypted with AppHelper
                            // before onPostExecute compares them.
                            if (!this.response.equals(StringDecoder.decode(-951100582211150L))) {
                                this.response = AppHelper.getInstance().decryptString(this.response);
                            }
                        } catch (IOException e) {
                            // A timeout or network error leaves response at its starting value.
                            e.printStackTrace();
                        }

                        return null;
                    }


                    @Override
                    protected void onPostExecute(Void param) {

                        // Restores the label whatever the outcome, so the button is usable again.
                        progressBar.setVisibility(View.GONE);
                        sendLabel.setVisibility(View.VISIBLE);

                        // A null or constant reply means no usable answer. The message depends on
                        // whether the photo URL was refused before sending.
                        if (response == null || response.equals(StringDecoder.decode(-951104877178446L))) {
                            if (badPhotoUrl) {
                                Toast.makeText(ProfileEditActivity.this, getString(R.string.photo_URL_fail), Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(ProfileEditActivity.this, getString(R.string.fail_check_your_connection), Toast.LENGTH_LONG).show();
                        } else if (response.equals(StringDecoder.decode(-951109172145742L))) {
                            // A reply equal to this constant counts as success; any other text
                            // falls to the last branch and is shown to the user.
                            if (MasterApplication.prefs == null)
                                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-951117762080334L), Context.MODE_PRIVATE);

                            // Saves the final values locally. apply writes asynchronously, so the
                            // values are in memory before finish. With usedStoredName, a constant
                            // is stored instead of the typed phone.
                            MasterApplication.prefs.edit()
                                    .putString(StringDecoder.decode(-951212251360846L), editedBrand)
                                    .putString(StringDecoder.decode(-951371165150798L), editedPhoto)
                                    .putString(StringDecoder.decode(-951521489006158L), editedNamePart)
                                    .putString(StringDecoder.decode(-951684697763406L), usedStoredName ? StringDecoder.decode(-951852201487950L) : editedPhone)
                                    .apply();

                            // MasterApplication.encryptedUserSecret receives the saved name unless
                            // it is null or equals either of two constants.
                            if (editedNamePart != null && !editedNamePart.equals(StringDecoder.decode(-951856496455246L)) && !editedNamePart.equals(StringDecoder.decode(-951860791422542L)))
                                MasterApplication.encryptedUserSecret = editedNamePart;

                            // MasterApplication.storedName becomes the photo URL when it contains
                            // a decoded substring; otherwise it is set to a constant.
                            if (editedPhoto.contains(StringDecoder.decode(-951895151160910L)))
                                MasterApplication.storedName = editedPhoto;
                            else
                                MasterApplication.storedName = StringDecoder.decode(-952002525343310L);
                            DebugLog.log(StringDecoder.decode(-952354712661582L), StringDecoder.decode(-952393367367246L) + editedPhoto);

                            DebugLog.log(StringDecoder.decode(-952453496909390L), StringDecoder.decode(-952492151615054L) + MasterApplication.storedName);

                            // The caller gets the final values as extras plus a boolean flag, read
                            // through its own onActivityResult.
                            Intent i = new Intent(ProfileEditActivity.this, ProfileActivity.class);
                            i.putExtra(StringDecoder.decode(-952535101288014L), true);
                            i.putExtra(StringDecoder.decode(-952573755993678L), editedNamePart);
                            i.putExtra(StringDecoder.decode(-952595230830158L), editedPhone);
                            i.putExtra(StringDecoder.decode(-952621000633934L), editedBrand);
                            i.putExtra(StringDecoder.decode(-952638180503118L), editedPhoto);
                            setResult(Activity.RESULT_OK, i);
                            ProfileEditActivity.this.finish();
                        } else {
                            // Any other reply is logged and shown after the failure text, so the
                            // server's message reaches the user.
                            DebugLog.log(StringDecoder.decode(-952663950306894L), StringDecoder.decode(-952724079849038L) + response);
                            Toast.makeText(ProfileEditActivity.this, getString(R.string.Failure) + StringDecoder.decode(-952754144620110L) + response, Toast.LENGTH_LONG).show();
                        }

                        super.onPostExecute(param);
                        // Cleared last, so a tap during onPostExecute still cannot start a second
                        // save.
                        ProfileEditActivity.this.saving = false;
                    }
                }.execute();
            }
        });

    }

    /**
     * Fills the form from the intent once, then handles the one-time phone focus request. Running
     * here instead of onCreate means views already exist and listeners are attached, so setText
     * and setSelection fire them.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!initialized) {
            initialized = true;
            Intent i = getIntent();
            // Only the presence of the extra matters; its value is not read.
            if (i.hasExtra(StringDecoder.decode(-718077131566670L)))
                focusPhone = true;
            // The container is hidden and disabled unless the variant matches or the phone field
            // was asked to take focus.
            if (!MasterApplication.variant.equals(StringDecoder.decode(-718132966141518L)) && !focusPhone) {
                llContainer.setVisibility(View.GONE);
                llContainer.setEnabled(false);
                llContainer.setFocusable(false);
            }
            // Reads the starting values from extras. A missing extra yields null from
            // getStringExtra, except for the phone, which keeps a decoded default.
            originalName = i.getStringExtra(StringDecoder.decode(-718145851043406L));
            originalEmail = i.getStringExtra(StringDecoder.decode(-718167325879886L));
            originalPhone = StringDecoder.decode(-718193095683662L);
            if (i.hasExtra(StringDecoder.decode(-718197390650958L))) {
                originalPhone = i.getStringExtra(StringDecoder.decode(-718223160454734L));
            }

            DebugLog.log(StringDecoder.decode(-718248930258510L), StringDecoder.decode(-718309059800654L) + originalEmail);
            accountType = i.getIntExtra(StringDecoder.decode(-718326239669838L), -1);
            originalBrand = i.getStringExtra(StringDecoder.decode(-718364894375502L));
            originalPhotoUrl = i.getStringExtra(StringDecoder.decode(-718382074244686L));
            // Fires the name watcher. The name equals originalName, so name resets to its constant
            // only if photoUrl and brand also equal theirs.
            nameEdit.setText(originalName);
            DebugLog.log(StringDecoder.decode(-718407844048462L), StringDecoder.decode(-718489448427086L) + originalPhone);
            // setText fires the phone watcher with start 0 and count equal to the new length, so
            // the original number is validated at once.
            phoneEdit.setText(originalPhone);
            // Email is shown as read-only text; the email extra also went to originalEmail above.
            emailFixed.setText(i.getStringExtra(StringDecoder.decode(-718523808165454L)));

            // Account types 1, 2 and 3 get their own icons; any other value leaves the layout's
            // default image.
            switch (accountType) {
                case 1:
                    accTypeIcon.setImageDrawable(getDrawable(R.drawable.google_logo));
                    break;

                case 2:
                    accTypeIcon.setImageDrawable(getDrawable(R.drawable.ic_facebook_logo));
                    break;

                case 3:
                    accTypeIcon.setImageDrawable(getDrawable(R.drawable.ic_mail));
                    break;
            }
            // Selects the first brand whose styled name equals originalBrand. With no match the
            // spinner stays where it was, which also fires onItemSelected.
            for (int c = 0; c <= carBrands.size() - 1; c++) {
                if (originalBrand.equals(carBrands.get(c).getName().toString())) {
                    brandSpinner.setSelection(c);
                    break;
                }
            }
            // Dimmed after the watchers and spinner fired during setup, because they may have
            // brightened the button.
            btnEdit.setAlpha(0.25f);
            // Glide loads the photo extra itself, not originalPhotoUrl, whenever originalPhotoUrl
            // differs from a constant; otherwise a placeholder icon is shown.
            if (!originalPhotoUrl.equals(StringDecoder.decode(-718549577969230L)))
                Glide.with(ProfileEditActivity.this).load(i.getStringExtra(StringDecoder.decode(-718553872936526L))).into(profilePhoto);
            else
                profilePhoto.setImageDrawable(getDrawable(R.drawable.ic_person_320dp));
        }
        // Handled on the first resume only, because the flag is cleared immediately.
        if (focusPhone) {
            focusPhone = false;
            phoneEdit.requestFocus();
            phoneEdit.postDelayed(this::showPhoneKeyboardOnResume, 200);
        }
    }

    /**
     * Checks again for the same permission set instead of reading grantResults. If it is now held,
     * the picker opens; if denied, nothing happens and the user must tap again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequest) {
            String[] permissions2 = new String[]{StringDecoder.decode(-717518785818190L), StringDecoder.decode(-717694879477326L), StringDecoder.decode(-717875268103758L)};
            if (Build.VERSION.SDK_INT >= 30)
                permissions2 = new String[]{StringDecoder.decode(-717407116668494L)};
            if (AppHelper.getInstance().hasPermissions(ProfileEditActivity.this, permissions2)) {
                Intent intent = new Intent(ProfileEditActivity.this, FilePickerActivity.class);
                intent.putExtra(StringDecoder.decode(-717986937253454L), getString(R.string.Select_photo));
                intent.putExtra(StringDecoder.decode(-718042771828302L), true);
                startActivityForResult(intent, photoPickRequest);
            }
        }

    }

    /**
     * Uploads a picked image in stages. doInBackground compresses it. onPostExecute then, on the
     * UI thread, builds the S3 client and starts a nested task for the upload. Last, Glide loads
     * the new URL back into the view to show it and brighten the save button.
     */
    class PhotoUploadTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        File photoFile;
        final Uri uri;
        String uploadResult;

        /**
         * The file comes from the Uri's path, which works because the Uri was built with
         * Uri.fromFile in onActivityResult.
         */
        PhotoUploadTask(Uri uri) {
            super();
            this.uri = uri;
            photoFile = new File(uri.getPath());
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate, non-cancellable dialog. It closes on certain upload progress events,
            // after the upload finishes, or when compression fails.
            progressDialog = ProgressDialog.show(ProfileEditActivity.this, StringDecoder.decode(-338698375343694L),
                    MainActivity.styleText(MainActivity.textStyle, ProfileEditActivity.this.getString(R.string.Sending_Wait)), true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // compressSmallImage returns a path to the compressed file, or null or a constant on
            // failure; onPostExecute checks for both.
            uploadResult = AppHelper.getInstance().compressSmallImage(ProfileEditActivity.this, uri.getPath(), photoFile.getName());
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

            // Only a real path continues to the upload; otherwise the dialog closes and an
            // encoding error toast shows.
            if (uploadResult != null && !uploadResult.equals(StringDecoder.decode(-338702670310990L))) {
                // S3 credentials: the first part comes from Base64 URL-safe decoding of
                // MainActivity.sAAK(), the second from AppHelper.getServiceUrl(). The bucket name
                // is decoded the same way.
                String key = new String(Base64.decode(MainActivity.sAAK(), Base64.URL_SAFE));
                String acKey = AppHelper.getInstance().getServiceUrl();
                String bucket = new String(Base64.decode(MainActivity.sPhotoBuc(), Base64.URL_SAFE));
                AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(key, acKey));
                fileName = photoFile.getName();
                // The object key is the value from randomHex(3), a constant separator and the
                // original file name, while the compressed file supplies the bytes.
                photoKey = AppHelper.getInstance().randomHex(3) + StringDecoder.decode(-338706965278286L) + photoFile.getName();
                File s3File = new File(uploadResult);
                S3Uploader uploader = new S3Uploader(ProfileEditActivity.this, s3Client, bucket, photoKey, s3File);
                try {
                    // Progress events are forwarded with the source Uri so onUploadProgress can
                    // close the dialog and log.
                    uploader.setProgressListener((progressEvent, l, i) -> onUploadProgress(uri, progressEvent, l, i));

                    // onPostExecute runs on the UI thread, so the blocking upload moves into a
                    // nested task. Its onPostExecute comes back to the UI thread for Glide and the
                    // toasts.
                    new AsyncTask<Void, Void, String>() {
                        boolean uploadFailed = false;

                        @Override
                        protected String doInBackground(Void... params) {
                            try {
                                // Only a RuntimeException marks failure; the upload call declares
                                // no checked exceptions here.
                                uploader.upload();
                            } catch (RuntimeException e) {
                                uploadFailed = true;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String error) {

                            if (!uploadFailed) {
                                // The public URL is the decoded S3 path plus photoKey. Setting
                                // photoUrl away from its constant makes the watchers and the save
                                // handler treat the photo as changed.
                                String pathS3 = new String(Base64.decode(MainActivity.sS3PhotosPath(), Base64.URL_SAFE));
                                photoUrl = pathS3 + photoKey;
                                DebugLog.log(StringDecoder.decode(-54972835769934L), StringDecoder.decode(-55002900541006L) + photoUrl);
                                try {
                                    // Loading the new URL both shows the photo and confirms it is
                                    // reachable. The button brightens only when the image is
                                    // ready.
                                    Glide.with(ProfileEditActivity.this).load(photoUrl).listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            Toast.makeText(ProfileEditActivity.this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.fail_sent_check_internet)), Toast.LENGTH_LONG).show();
                                            loadedPhotoUrl = StringDecoder.decode(-221647631625806L);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // Records the URL that actually loaded. Returning
                                            // false lets Glide still set the image into
                                            // profilePhoto.
                                            loadedPhotoUrl = photoUrl;
                                            btnEdit.setAlpha(1f);
                                            return false;
                                        }
                                    }).into(profilePhoto);
                                } catch (IllegalArgumentException ignored) {

                                }
                            } else {

                                Toast.makeText(ProfileEditActivity.this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.fail_sent_check_internet)), Toast.LENGTH_LONG).show();
                            }

                            // Closes the dialog after the upload on both paths; a progress event
                            // may already have closed it.
                            progressDialog.cancel();

                            super.onPostExecute(error);
                        }
                    }.execute();
                } catch (Exception e1) {
                    // Any exception setting up the listener or starting the task is printed, and
                    // the dialog stays open.
                    e1.printStackTrace();
                }

                super.onPostExecute(param);
            }
            else {
                // Compression gave no usable file, so no upload starts.
                progressDialog.cancel();
                Toast.makeText(ProfileEditActivity.this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.failed_encode_pic)), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Closes the progress dialog on event codes 0, 4, 8, 16, 32 and 2048, and also logs the
         * Uri for code 0. Every other code is ignored, so the dialog stays up until one of these
         * codes arrives or the upload task ends.
         */
        private void onUploadProgress(Uri uri, ProgressEvent progressEvent, long l, int i) {
            switch (progressEvent.getEventCode()) {
                case 0:
                    DebugLog.log(StringDecoder.decode(-338715555212878L), StringDecoder.decode(-338788569656910L) + uri);
                    progressDialog.cancel();
                    break;
                case 4:
                case 8:
                    progressDialog.cancel();
                    break;
                case 16:
                case 32:
                case 2048:
                    progressDialog.cancel();
                    break;
            }
        }

    }

}
