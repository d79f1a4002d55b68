/*
 * Collects a car ad from a form with up to six photos, uploads each picked photo and a thumbnail
 * to an S3 bucket, and posts the ad as an encrypted JSON payload to a server. Picking a photo goes
 * from the add button to a file picker, back through onActivityResult, then to a PhotoUploadTask
 * that uploads the file, crops it into a square bitmap and has Glide show the uploaded copy. Each
 * slot N keeps its state in parallel fields (picPathN, hasPhotoN, bitmapPhotoN, layPhotoFrameN,
 * carPhotoN, pbPhotoN), which PhotoUploadTask and PhotoLoadListener also write by request code.
 * Submitting checks the text fields, then publishAd builds the JSON, writes and uploads the
 * thumbnail and calls sendAdRequest, which finishes the activity when the server call ends.
 */
package com.galroren.rebu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;

import dk.nodes.filepicker.uriHelper.FilePickerUriHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import app.log.AddEarningFragment;
import app.log.DebugLog;
import app.log.DensityBuckets;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses deprecation warnings for the AsyncTask and startActivityForResult/onActivityResult
 * uses in this class.
 */
@SuppressWarnings("deprecation")
public class AddCarAdActivity extends AppCompatActivity {

    /**
     * Hidden by sendAdRequest while the ad request is in flight and shown again only when a
     * non-empty reply arrives.
     */
    public Button submitButton;
    private Spinner adTypeSpinner, periodSpinner;
    /**
     * Text inputs read by the submit handler; all but valueField must be non-empty before
     * publishAd is called.
     */
    private EditText titleField, odometerField, addressField, contactField, descrField, valueField;
    /**
     * Stays visible while a free slot is left; a pick into slot 6 sets it GONE and any removal
     * makes it visible again.
     */
    public ImageButton addPhotoButton;
    /**
     * Image views for the six slots; PhotoUploadTask loads the uploaded photo into them through
     * Glide, and tapping one opens that slot's remove dialog.
     */
    public ImageView carPhoto1,carPhoto2,carPhoto3,carPhoto4,carPhoto5,carPhoto6;
    /**
     * Container per slot, made visible as soon as a pick for that slot returns OK and set GONE
     * when the photo is removed.
     */
    public FrameLayout layPhotoFrame1,layPhotoFrame2,layPhotoFrame3,layPhotoFrame4,layPhotoFrame5,layPhotoFrame6;
    /**
     * Per-slot photo reference sent as pic1..pic6, where empty means no photo. onActivityResult
     * first stores the compressed file path, then PhotoUploadTask replaces it with the picked
     * file's name, which is also the S3 key.
     */
    public String picPath1="",picPath2="",picPath3="",picPath4="",picPath5="",picPath6="";
    /**
     * Per-slot progress bars; PhotoLoadListener sets the matching one GONE once Glide has loaded
     * the photo.
     */
    public ProgressBar pbPhoto1,pbPhoto2,pbPhoto3,pbPhoto4,pbPhoto5,pbPhoto6;

    /**
     * Marks a slot as taken; the add button picks the lowest slot whose flag is false, so removing
     * photo 3 makes the next pick fill slot 3 again.
     */
    public Boolean hasPhoto1=false,hasPhoto2=false,hasPhoto3=false,hasPhoto4=false,hasPhoto5=false,hasPhoto6=false;

    /**
     * In this class these flags are only ever assigned false, on removal and in onDestroy.
     */
    public Boolean clearedPhoto1=false,clearedPhoto2=false,clearedPhoto3=false,clearedPhoto4=false,clearedPhoto5=false,clearedPhoto6=false;

    /**
     * Access key for BasicAWSCredentials, decoded as URL-safe Base64 from a value MainActivity
     * supplies when the activity is constructed.
     */
    private final String s3AccessKey = new String(Base64.decode(MainActivity.sAAK(), Base64.URL_SAFE));
    /**
     * Secret passed to BasicAWSCredentials, taken from AppHelper.getServiceUrl().
     */
    private final String s3SecretKey = AppHelper.getInstance().getServiceUrl();

    /**
     * Target bucket for every upload, decoded the same way as the access key.
     */
    private final String s3BucketName = new String(Base64.decode(MainActivity.sBuc(), Base64.URL_SAFE));

    /**
     * Square crops set by PhotoUploadTask; publishAd compresses the first non-null one into the
     * thumbnail.
     */
    public Bitmap bitmapPhoto1=null,bitmapPhoto2=null,bitmapPhoto3=null,bitmapPhoto4=null,bitmapPhoto5=null,bitmapPhoto6=null;

    // Request codes for the file picker, one per photo slot
    private final int requestCodePhoto1 = 9971, requestCodePhoto2 = 9972, requestCodePhoto3 = 9973,
            requestCodePhoto4 = 9974, requestCodePhoto5 = 9975, requestCodePhoto6 = 9976;

    public AddCarAdActivity() {
    }

    /**
     * Uploads the file at photoPath to the bucket under the key randomNameForFile and blocks the
     * calling thread until S3Uploader returns. A null path does nothing; any exception from the
     * upload becomes a toast instead of propagating.
     */
    private void uploadPhoto(String photoPath, String randomNameForFile) {
        if(photoPath == null){
            return;
        }

        File file = new File(photoPath);
        // A fresh client is built for each upload from the same credentials.
        AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(this.s3AccessKey, this.s3SecretKey));
        S3Uploader s3Uploader = new S3Uploader(this, s3, this.s3BucketName, randomNameForFile, file);
        try {
            s3Uploader.upload();
        } catch (Exception exception) {
            // Posted through runOnUiThread because callers include PhotoUploadTask's background
            // thread, where a Toast cannot be shown directly.
            runOnUiThread(() -> showUploadError());
        }
    }

    /**
     * Package-level bridge that lets PhotoUploadTask reach the private uploadPhoto; it runs on
     * whatever thread calls it.
     */
    static void requestUpload(AddCarAdActivity activity, String photoPath, String randomNameForFile) {
        activity.uploadPhoto(photoPath, randomNameForFile);
    }

    private void showUploadError() {
        Toast.makeText(this, getString(R.string.fail_try_again), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the ad JSON from the form values and slot state, writes and uploads a thumbnail, then
     * hands the JSON to sendAdRequest. Called only after the submit handler's non-empty check has
     * passed.
     */
    public void publishAd(String selectedAdType, String carTitle, String carOdometer, String carAddress,
                          String carContact, String carDescription, String adValue) {
        JSONObject entryToBeAdded = null;
        try {
            entryToBeAdded = new JSONObject("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String randomNameForFile = AddEarningFragment.randomString(8);
        // With deviceId "abc" and random part "ABCDEFGH" the webtag is "abc-ABCDEFGH".
        String webtag = MasterApplication.deviceId + "-" + randomNameForFile;
        String useremail = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "default@email.com");
        // Thumbnail name, e.g. "abc_thumb_WXYZ" for deviceId "abc"; it serves as both the cache
        // file name and the S3 key.
        String randomNameForThumb = MasterApplication.deviceId + "_thumb_" + AppHelper.getInstance().randomString(4);
        // Unix time in seconds, sent as the date field.
        long now = System.currentTimeMillis() / 1000L;
        String username = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileName", "default");

        // The thumbnail is written into the app cache dir; try-with-resources closes the stream
        // whether or not a bitmap was written.
        try (FileOutputStream fileOutputStream = new FileOutputStream(getCacheDir() + File.separator + randomNameForThumb)) {
            // The thumbnail is made from the first photo that is set
            if (bitmapPhoto1!=null) {
                // JPEG quality 14 keeps the thumbnail small. If no slot has a bitmap, no branch
                // runs and the cache file is left empty, yet it is still uploaded and referenced
                // as thumb.
                bitmapPhoto1.compress(Bitmap.CompressFormat.JPEG, 14, fileOutputStream);
            } else if (bitmapPhoto2!=null) {
                bitmapPhoto2.compress(Bitmap.CompressFormat.JPEG, 14, fileOutputStream);
            } else if (bitmapPhoto3!=null) {
                bitmapPhoto3.compress(Bitmap.CompressFormat.JPEG, 14, fileOutputStream);
            } else if (bitmapPhoto4!=null) {
                bitmapPhoto4.compress(Bitmap.CompressFormat.JPEG, 14, fileOutputStream);
            } else if (bitmapPhoto5!=null) {
                bitmapPhoto5.compress(Bitmap.CompressFormat.JPEG, 14, fileOutputStream);
            } else if (bitmapPhoto6!=null) {
                bitmapPhoto6.compress(Bitmap.CompressFormat.JPEG, 14, fileOutputStream);
            }

            // If a put throws, the remaining keys are skipped but the partial object is still
            // sent.
            try {
                entryToBeAdded.put("webtag", webtag);
                entryToBeAdded.put("useremail", useremail);
                entryToBeAdded.put("DriverLat", String.valueOf(MasterApplication.maxSpeed));
                entryToBeAdded.put("DriverLon", String.valueOf(MasterApplication.totalDistance));
                entryToBeAdded.put("androidID", MasterApplication.deviceId);
                entryToBeAdded.put("type", selectedAdType);
                entryToBeAdded.put("title", carTitle);
                entryToBeAdded.put("odometer", carOdometer);
                entryToBeAdded.put("addr", carAddress);
                entryToBeAdded.put("contact", carContact);
                entryToBeAdded.put("descr", carDescription);
                // Unused slots send an empty string; filled slots send the file name once their
                // PhotoUploadTask has finished, or the compressed path before that.
                entryToBeAdded.put("pic1", picPath1);
                entryToBeAdded.put("pic2", picPath2);
                entryToBeAdded.put("pic3", picPath3);
                entryToBeAdded.put("pic4", picPath4);
                entryToBeAdded.put("pic5", picPath5);
                entryToBeAdded.put("pic6", picPath6);
                entryToBeAdded.put("thumb", randomNameForThumb);
                entryToBeAdded.put("date", now);
                entryToBeAdded.put("value", adValue);
                entryToBeAdded.put("username", username);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DebugLog.log("WTFWFWFWTFWTW","entryToBeAdded: "+entryToBeAdded.toString());
            DebugLog.log("WTFWFWFWTFWTW","thumb path: "+getCacheDir() + File.separator + randomNameForThumb);
            DebugLog.log("WTFWFWFWTFWTW","thumb name: "+randomNameForThumb);

            // Runs synchronously inside publishAd, so the thumbnail upload finishes or fails
            // before the ad is posted; a failure only shows a toast and the ad is still sent.
            this.uploadPhoto(getCacheDir() + File.separator + randomNameForThumb, randomNameForThumb);

            DebugLog.log("JSON", entryToBeAdded.toString());
            // The JSON text goes to sendAdRequest, which encrypts it on its background thread.
            sendAdRequest(entryToBeAdded.toString(), this);

        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    /**
     * Posts the ad JSON in an AsyncTask and finishes the activity afterwards, whatever the
     * outcome; the context is used only for the error toast.
     */
    public void sendAdRequest(final String str, final Context context) {
        // Endpoint URL, decoded as URL-safe Base64 into UTF-8 before the task starts.
        final String string = new String(Base64.decode(MainActivity.sSendAdJSON(), Base64.URL_SAFE),
                StandardCharsets.UTF_8);
        new AsyncTask<Void, Void, String>() {
            // Holds the decrypted server reply; doInBackground always returns null, so
            // onPostExecute reads this field instead. AsyncTask makes writes made in
            // doInBackground visible to onPostExecute.
            String responseBody;

            @Override
            protected String doInBackground(Void... voids) {
                // Limits connections to TLS 1.2 with three AES-128-GCM cipher suites and 20 second
                // connect and read timeouts; a server offering none of these suites fails the
                // handshake, which surfaces as an IOException below.
                OkHttpClient client = new
                        OkHttpClient.Builder()
                        .connectionSpecs (Collections.singletonList(
                                new ConnectionSpec.Builder (ConnectionSpec.MODERN_TLS)
                                        .tlsVersions(TlsVersion.TLS_1_2)
                                        .cipherSuites(
                                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                                        .build ()))
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true).build();
                DebugLog.log("NEWPHP","url2: "+string);
                DebugLog.log("NEWPHP","send2: "+str);
                // Form-style body "json=<encrypted payload>" with the media type from
                // DensityBuckets.
                RequestBody build = RequestBody.create("json=" +
                        AppHelper.getInstance().encryptPayload(str) , DensityBuckets.MEDIA_TYPE);

                // When AppHelper reports a proxy, nothing is sent; responseBody stays null, so
                // onPostExecute shows the error toast and finishes.
                if(AppHelper.getInstance().isProxyEnabled(getApplicationContext())){
                    return null;
                }
                // Headers carry the app version code, the country value from
                // MasterApplication.statusA, a token Authorization header and an encrypted Key
                // built by AppHelper.
                Request request = new Request.Builder().addHeader("app_version",
                        AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.statusA).url(string)
                        .addHeader("Authorization", "Token " + MainActivity.sLavaRapido()).addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext())).post(build).build();
                try {
                    // Synchronous call on the task's worker thread; a non-empty reply is
                    // decrypted, while an empty one stays "" and is treated as failure later.
                    this.responseBody = client.newCall(request).execute().body().string();

                    if(!this.responseBody.equals("")) {
                        this.responseBody = AppHelper.getInstance().decryptString(this.responseBody);
                    }

                } catch (IOException e) {
                    // A network error leaves responseBody null, which onPostExecute reports as an
                    // error.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                // Both branches finish the activity; only a non-empty reply counts as success, and
                // only then is the submit button shown again.
                if (responseBody == null || responseBody.equals("")) {
                    Toast.makeText(context, getString(R.string.Error), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    DebugLog.log("AD", this.responseBody);
                    if (submitButton != null) {
                        submitButton.setVisibility(View.VISIBLE);
                    }

                    Toast.makeText(AddCarAdActivity.this, getString(R.string.ad_created), Toast.LENGTH_LONG).show();
                    finish();
                }
                super.onPostExecute(s);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the request, so the button is hidden for the
                // whole time the request is in flight.
                if (submitButton != null) {
                    submitButton.setVisibility(View.INVISIBLE);
                }
                super.onPreExecute();
            }
        }.execute();
    }

    @SuppressLint("ResourceType")
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks change nothing.
        if (resultCode == RESULT_OK)
            if (requestCode >= requestCodePhoto1 && requestCode <= requestCodePhoto6) {

                switch(requestCode) {
                    case requestCodePhoto1:
                        hasPhoto1 = true;

                        // Only slot 1 hides its image view here; PhotoLoadListener makes it
                        // visible again once Glide has loaded the uploaded copy.
                        carPhoto1.setVisibility(View.INVISIBLE);
                        layPhotoFrame1.setVisibility(View.VISIBLE);
                        addPhotoButton.setVisibility(View.VISIBLE);
                        break;
                    case requestCodePhoto2:
                        hasPhoto2 = true;
                        layPhotoFrame2.setVisibility(View.VISIBLE);
                        addPhotoButton.setVisibility(View.VISIBLE);
                        break;
                    case requestCodePhoto3:
                        hasPhoto3 = true;
                        layPhotoFrame3.setVisibility(View.VISIBLE);
                        addPhotoButton.setVisibility(View.VISIBLE);
                        break;
                    case requestCodePhoto4:
                        hasPhoto4 = true;
                        layPhotoFrame4.setVisibility(View.VISIBLE);
                        addPhotoButton.setVisibility(View.VISIBLE);
                        break;
                    case requestCodePhoto5:
                        hasPhoto5 = true;
                        layPhotoFrame5.setVisibility(View.VISIBLE);
                        addPhotoButton.setVisibility(View.VISIBLE);
                        break;
                    case requestCodePhoto6:
                        hasPhoto6 = true;
                        layPhotoFrame6.setVisibility(View.VISIBLE);
                        // Slot 6 is the last one, so the add button is removed; a remove dialog
                        // brings it back.
                        addPhotoButton.setVisibility(View.GONE);
                        break;
                }

                // With no data the slot stays marked taken and its frame shown, but no file is
                // compressed or uploaded.
                if (data == null)
                    return;

                // FilePickerUriHelper resolves the picker result to a File; the Uri is only used
                // to get its path back.
                Uri uri = Uri.fromFile(FilePickerUriHelper.getFile(this, data));

                // compressSmallImage receives the picked path and its file name and returns the
                // path of the compressed copy, which is the file that gets uploaded.
                String sPhotoPath = AppHelper.getInstance().compressSmallImage(this, uri.getPath(), new File(uri.getPath()).getName());

                String randomNameForFile = sPhotoPath;
                try {

                    // The compressed path is stored now; PhotoUploadTask overwrites it with the
                    // picked file's name when it finishes.
                    switch(requestCode) {
                        case requestCodePhoto1:
                            picPath1 = randomNameForFile;
                            break;
                        case requestCodePhoto2:
                            picPath2 = randomNameForFile;
                            break;
                        case requestCodePhoto3:
                            picPath3 = randomNameForFile;
                            break;
                        case requestCodePhoto4:
                            picPath4 = randomNameForFile;
                            break;
                        case requestCodePhoto5:
                            picPath5 = randomNameForFile;
                            break;
                        case requestCodePhoto6:
                            picPath6 = randomNameForFile;
                            break;
                    }

                    DebugLog.log("WTFWFWFWTFWTW","WTF randomNameForFile: "+randomNameForFile);

                    // The task uploads the compressed file under the picked file's name, then
                    // decodes the picked file itself for the square crop.
                    PhotoUploadTask photoUploadTask = new PhotoUploadTask(this,randomNameForFile, new File(uri.getPath()),requestCode);

                    photoUploadTask.execute();

                } catch (Exception e) {
                    // Any failure while recording the path or starting the upload is only printed;
                    // the slot stays marked taken.
                    e.printStackTrace();
                }
            }
    }

    @SuppressLint("WrongConstant")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_car_ad);

        this.submitButton = this.findViewById(R.id.fabCriar);
        this.adTypeSpinner = this.findViewById(R.id.spAdType);
        this.valueField = this.findViewById(R.id.tvAdValue);
        this.periodSpinner = this.findViewById(R.id.spAdPeriod);
        this.titleField = this.findViewById(R.id.tvAdTitle);
        this.odometerField = this.findViewById(R.id.tvAdOdometer);
        this.addressField = this.findViewById(R.id.tvAdAddress);
        this.contactField = this.findViewById(R.id.tvAdContact);
        this.descrField = this.findViewById(R.id.tvAdDescr);
        this.addPhotoButton = this.findViewById(R.id.btAddPhoto);
        this.carPhoto1 = this.findViewById(R.id.carPhoto1);
        this.carPhoto2 = this.findViewById(R.id.carPhoto2);
        this.carPhoto3 = this.findViewById(R.id.carPhoto3);
        this.carPhoto4 = this.findViewById(R.id.carPhoto4);
        this.carPhoto5 = this.findViewById(R.id.carPhoto5);
        this.carPhoto6 = this.findViewById(R.id.carPhoto6);
        this.layPhotoFrame1 = this.findViewById(R.id.layPhoto1);
        this.layPhotoFrame2 = this.findViewById(R.id.layPhoto2);
        this.layPhotoFrame3 = this.findViewById(R.id.layPhoto3);
        this.layPhotoFrame4 = this.findViewById(R.id.layPhoto4);
        this.layPhotoFrame5 = this.findViewById(R.id.layPhoto5);
        this.layPhotoFrame6 = this.findViewById(R.id.layPhoto6);

        this.pbPhoto1 = findViewById(R.id.pbPhoto1);
        this.pbPhoto2 = findViewById(R.id.pbPhoto2);
        this.pbPhoto3 = findViewById(R.id.pbPhoto3);
        this.pbPhoto4 = findViewById(R.id.pbPhoto4);
        this.pbPhoto5 = findViewById(R.id.pbPhoto5);
        this.pbPhoto6 = findViewById(R.id.pbPhoto6);

        adTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The period spinner is only shown for ad types 0 and 2
                switch(i){
                    case 0:
                        periodSpinner.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        periodSpinner.setVisibility(View.GONE);

                        break;
                    case 2:
                        periodSpinner.setVisibility(View.VISIBLE);

                        break;
                    // Positions above 3 match no case and leave the period spinner unchanged.
                    case 3:
                        periodSpinner.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the selected item's text, so the ad type sent is the label shown, not its
                // position.
                String selectedAdType = adTypeSpinner.getSelectedItem().toString();

                String carTitle = titleField.getText().toString();
                String carOdometer = odometerField.getText().toString();
                String carAddress = addressField.getText().toString();
                String carContact = contactField.getText().toString();
                String carDescription = descrField.getText().toString();
                String valueString = valueField.getText().toString();
                String adValue;
                // The period is appended only while its spinner is visible: value "500" with
                // period item "P" gives "500 P"; otherwise the value text is sent alone, even if
                // empty.
                if(periodSpinner.getVisibility() == View.VISIBLE){
                    adValue = valueField.getText().toString()+" "+periodSpinner.getSelectedItem().toString();
                } else {
                    adValue = valueField.getText().toString();
                }

                // Value, ad type and photos are not checked; any empty required field shows a
                // toast and nothing is sent.
                if (carTitle.equals("") || carOdometer.equals("") ||
                        carAddress.equals("") ||
                        carContact.equals("") || carDescription.equals("")) {
                    Toast.makeText(AddCarAdActivity.this, getString(R.string.complete_necessary_data), Toast.LENGTH_LONG).show();
                } else {
                    publishAd(selectedAdType, carTitle, carOdometer, carAddress, carContact, carDescription,adValue);
                }
            }
        });

        this.addPhotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int permRequestCode = 2354;
                String[] permissionsToRequest;
                // Below API 30 storage read/write and camera are checked together; from 30 on only
                // the camera permission is checked.
                if (Build.VERSION.SDK_INT < 30) {
                    permissionsToRequest = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                } else {
                    permissionsToRequest = new String[]{"android.permission.CAMERA"};
                }

                // With the permissions granted the picker opens directly; otherwise they are
                // requested with code 2354 and no picker is opened on this tap.
                if(AppHelper.getInstance().hasPermissions(AddCarAdActivity.this, permissionsToRequest)) {

                    Intent intent = new Intent(AddCarAdActivity.this, FilePickerActivity.class);
                    intent.putExtra("CHOOSER_TEXT", AddCarAdActivity.this.getString(R.string.Select_photo));
                    intent.putExtra("image/*", true);

                    // Picks the request code of the lowest free slot; when slots 1 to 5 are taken
                    // it always uses slot 6, whose fill hides this button.
                    if(!hasPhoto1){
                        startActivityForResult(intent,requestCodePhoto1);
                    } else if(!hasPhoto2){
                        startActivityForResult(intent,requestCodePhoto2);
                    } else if(!hasPhoto3){
                        startActivityForResult(intent,requestCodePhoto3);
                    } else if(!hasPhoto4){
                        startActivityForResult(intent,requestCodePhoto4);
                    } else if(!hasPhoto5){
                        startActivityForResult(intent,requestCodePhoto5);
                    } else {
                        startActivityForResult(intent,requestCodePhoto6);
                    }

                } else {
                    ActivityCompat.requestPermissions(AddCarAdActivity.this, permissionsToRequest, permRequestCode);
                }
            }
        });

        this.carPhoto1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Confirms removal of photo 1; the other five photo views build the same dialog
                // for their own slots.
                new AlertDialog.Builder(AddCarAdActivity.this)
                        .setTitle(MainActivity.styleText(MainActivity.textStyle,getString(R.string.Remove_picc)))
                        .setCancelable(true)
                        .setPositiveButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.REMOVE)), new DialogInterface.OnClickListener() {
                            @SuppressLint("WrongConstant")
                            public void onClick(DialogInterface dialog, int which) {

                                // Resets every per-slot field so the next add-photo tap can reuse
                                // this slot; the object already in the bucket is not touched here.
                                picPath1 = "";
                                hasPhoto1 = false;
                                bitmapPhoto1 = null;
                                clearedPhoto1 = false;
                                layPhotoFrame1.setVisibility(View.GONE);
                                carPhoto1.setImageBitmap(null);
                                // Shown again in case a pick into slot 6 had hidden it.
                                addPhotoButton.setVisibility(View.VISIBLE);
                            }
                        }).setNeutralButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.Cancel)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses only while the activity is not finishing.
                        if (!AddCarAdActivity.this.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                }).create().show();
            }
        });

        this.carPhoto2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(AddCarAdActivity.this).setTitle(MainActivity.styleText(MainActivity.textStyle,getString(R.string.Remove_picc))).setCancelable(true).setPositiveButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.REMOVE)), new DialogInterface.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    public void onClick(DialogInterface dialog, int which) {
                        picPath2 = "";
                        hasPhoto2 = false;
                        bitmapPhoto2 = null;
                        clearedPhoto2 = false;
                        layPhotoFrame2.setVisibility(View.GONE);
                        carPhoto2.setImageBitmap(null);
                        addPhotoButton.setVisibility(View.VISIBLE);
                    }
                }).setNeutralButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.Cancel)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!AddCarAdActivity.this.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                }).create().show();
            }
        });

        this.carPhoto3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(AddCarAdActivity.this).setTitle(MainActivity.styleText(MainActivity.textStyle,getString(R.string.Remove_picc))).setCancelable(true).setPositiveButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.REMOVE)), new DialogInterface.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    public void onClick(DialogInterface dialog, int which) {
                        picPath3 = "";
                        hasPhoto3 = false;
                        bitmapPhoto3 = null;
                        clearedPhoto3 = false;
                        layPhotoFrame3.setVisibility(View.GONE);
                        carPhoto3.setImageBitmap(null);
                        addPhotoButton.setVisibility(View.VISIBLE);
                    }
                }).setNeutralButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.Cancel)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!AddCarAdActivity.this.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                }).create().show();
            }
        });

        this.carPhoto4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(AddCarAdActivity.this).setTitle(MainActivity.styleText(MainActivity.textStyle,getString(R.string.Remove_picc))).setCancelable(true).setPositiveButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.REMOVE)), new DialogInterface.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    public void onClick(DialogInterface dialog, int which) {
                        picPath4 = "";
                        hasPhoto4 = false;
                        bitmapPhoto4 = null;
                        clearedPhoto4 = false;
                        layPhotoFrame4.setVisibility(View.GONE);
                        carPhoto4.setImageBitmap(null);
                        addPhotoButton.setVisibility(View.VISIBLE);
                    }
                }).setNeutralButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.Cancel)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!AddCarAdActivity.this.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                }).create().show();
            }
        });

        this.carPhoto5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(AddCarAdActivity.this).setTitle(MainActivity.styleText(MainActivity.textStyle,getString(R.string.Remove_picc))).setCancelable(true).setPositiveButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.REMOVE)), new DialogInterface.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    public void onClick(DialogInterface dialog, int which) {
                        picPath5 = "";
                        hasPhoto5 = false;
                        bitmapPhoto5 = null;
                        clearedPhoto5 = false;
                        layPhotoFrame5.setVisibility(View.GONE);
                        carPhoto5.setImageBitmap(null);
                        addPhotoButton.setVisibility(View.VISIBLE);
                    }
                }).setNeutralButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.Cancel)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        this.carPhoto6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(AddCarAdActivity.this).setTitle(MainActivity.styleText(MainActivity.textStyle,getString(R.string.Remove_picc))).setCancelable(true).setPositiveButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.REMOVE)), new DialogInterface.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    public void onClick(DialogInterface dialog, int which) {
                        picPath6 = "";
                        hasPhoto6 = false;
                        bitmapPhoto6 = null;
                        clearedPhoto6 = false;
                        layPhotoFrame6.setVisibility(View.GONE);
                        carPhoto6.setImageBitmap(null);
                        addPhotoButton.setVisibility(View.VISIBLE);
                    }
                }).setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        // Set last, so it becomes true only after the listeners are wired; onDestroy resets it.
        MainActivity.addCarAdOpen = true;
    }

    /**
     * Clears the open flag and resets per-slot paths and flags; bitmaps are not reset here.
     */
    protected void onDestroy() {
        MainActivity.addCarAdOpen = false;
        this.picPath1 = "";
        this.picPath2 = "";
        this.picPath3 = "";
        this.picPath4 = "";
        this.picPath5 = "";
        this.picPath6 = "";
        this.hasPhoto1 = false;
        this.hasPhoto2 = false;
        this.hasPhoto3 = false;
        this.hasPhoto4 = false;
        this.hasPhoto5 = false;
        this.hasPhoto6 = false;
        this.clearedPhoto1 = false;
        this.clearedPhoto2 = false;
        this.clearedPhoto3 = false;
        this.clearedPhoto4 = false;
        this.clearedPhoto5 = false;
        this.clearedPhoto6 = false;
        super.onDestroy();
    }

}
