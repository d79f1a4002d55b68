package com.galroren.rebu;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import app.data2.AppHelper;

import app.log.DebugLog;

import strings.StringDecoder;

/**
 * Scheduled job that backs up five local files. Each file has its own check, keyed 1 to 5, and the
 * job reports finished once all five checks are done.
 */
public class BackupSchedule extends JobService {
    public static final String jobTag = StringDecoder.decode(-49234759462478l);

    /**
     * Set when a check needs no upload, when its sizes already match, or when its upload returns.
     * The number matches the syncIndex passed to uploadBackup.
     */
    boolean sync1Done = false;
    boolean sync2Done = false;
    boolean sync3Done = false;
    boolean sync4Done = false;
    boolean sync5Done = false;

    /**
     * Set only in uploadBackup, and only when the S3 upload threw. It is always set before the
     * matching done flag.
     */
    boolean sync1Failed = false;
    boolean sync2Failed = false;
    boolean sync3Failed = false;
    boolean sync4Failed = false;
    boolean sync5Failed = false;

    /**
     * Starts five independent AsyncTasks. Each either marks its own check done at once or hands
     * the file to uploadBackup, which marks it done later.
     */
    private void runBackupChecks(final JobParameters params) {

        // FIRST SYNC CHECK*****************************************************************************************************

        if (MasterApplication.prefs == null)
            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-48470255283790l), Context.MODE_PRIVATE);

        AsyncTask<Void, Void, Void> runCheck1 = new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... params) {
                DebugLog.log(StringDecoder.decode(-570154162925134l), StringDecoder.decode(-570231472336462l));

                File file1 = new File(getFilesDir() + StringDecoder.decode(-570278716976718l));
                // A missing file, or one of 0, 1 or 2 bytes, counts as nothing to back up. Only
                // files of 3 bytes or more are compared with the remote copy.
                if (!file1.exists() || file1.length() <= 2) {
                    // Nothing to back up, this check is done
                    sync1Done = true;
                } else {

                    if (MasterApplication.prefs == null)
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-570347436453454l), Context.MODE_PRIVATE);
                    // -1 when no id has been stored. It still goes into the key, as the text "-1".
                    int remoteId = MasterApplication.prefs.getInt(StringDecoder.decode(-570441925733966l), -1);
                    String remoteProd = MasterApplication.prefs.getString(StringDecoder.decode(-570575069720142l), StringDecoder.decode(-570742573444686l));
                    String task1 = StringDecoder.decode(-570837062725198l);

                    // The remote key is built in the same order as in uploadBackup: id, then a
                    // name, then a stored string. For example, id 42 starts the plain text with
                    // "42".
                    String remoteTransform1 = remoteId + task1 + remoteProd;
                    // Base64.DEFAULT wraps lines and ends with a newline, so the result goes
                    // through normalizeSpaces before it becomes part of a key.
                    String encoded1 = Base64.encodeToString(remoteTransform1.getBytes(), Base64.DEFAULT).toString();
                    String bakFileKey1 = AppHelper.getInstance().normalizeSpaces(encoded1) + StringDecoder.decode(-570901487234638l);

                    URL url2 = null;
                    try {
                        // Flag 8 is Base64.URL_SAFE. The stored base URL must have been encoded
                        // with the same alphabet.
                        url2 = new URL(new String(Base64.decode(MainActivity.sBAKBucket(), 8)) + bakFileKey1);
                        URLConnection urlConnection = url2.openConnection();
                        urlConnection.connect();
                        // Upload again when the remote copy differs in size from the local file
                        if (urlConnection.getContentLength() != new File(getFilesDir() + StringDecoder.decode(-570927257038414l)).length()) {

                            // The done flag is not set here. uploadBackup sets it after the upload
                            // finishes, using the index passed as the last argument.
                            uploadBackup(BackupSchedule.this, StringDecoder.decode(-570995976515150l), remoteId, 1);
                        }
                        else {
                            sync1Done = true;
                        }
                    }
                    catch (IOException all) {
                        all.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DebugLog.log(StringDecoder.decode(-571060401024590l), StringDecoder.decode(-571137710435918l));
                // Runs on the main thread. Only the callback that sees all five done flags set
                // calls jobFinished. False asks the scheduler not to reschedule.
                if(sync1Done && sync2Done && sync3Done && sync4Done && sync5Done){
                    DebugLog.log(StringDecoder.decode(-571236494683726l), StringDecoder.decode(-571313804095054l));
                    if(!sync1Failed && !sync2Failed && !sync3Failed && !sync4Failed && !sync5Failed){
                        jobFinished(params, false);
                    }
                    else{
                        jobFinished(params, false);
                    }
                }
                super.onPostExecute(aVoid);
            }

        };
        runCheck1.execute();

        // SECOND SYNC CHECK*****************************************************************************************************

        AsyncTask<Void, Void, Void> runCheck2 = new AsyncTask<Void, Void, Void>() {

            // Same steps as the first check, for the second file. The index 2 passed to
            // uploadBackup must stay in step with sync2Done.
            protected Void doInBackground(Void... params) {
                DebugLog.log(StringDecoder.decode(-231062199938638l), StringDecoder.decode(-231139509349966l));

                File file2 = new File(getFilesDir() + StringDecoder.decode(-231186753990222l));
                if (!file2.exists() || file2.length() <= 2 ) {
                    // Nothing to back up, this check is done
                    sync2Done = true;
                } else {

                    if (MasterApplication.prefs == null)
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-231264063401550l), Context.MODE_PRIVATE);
                    int remoteId2 = MasterApplication.prefs.getInt(StringDecoder.decode(-231358552682062l), -1);
                    String remoteProd2 = MasterApplication.prefs.getString(StringDecoder.decode(-231491696668238l), StringDecoder.decode(-231659200392782l));
                    String task2 = StringDecoder.decode(-231753689673294l);

                    String remoteTransform2 = remoteId2 + task2 + remoteProd2;
                    String encoded2 = Base64.encodeToString(remoteTransform2.getBytes(), Base64.DEFAULT).toString();
                    String bakFileKey2 = AppHelper.getInstance().normalizeSpaces(encoded2) + StringDecoder.decode(-231826704117326l);

                        URL url2 = null;
                        try {
                            url2 = new URL(new String(Base64.decode(MainActivity.sBAKBucket(), 8)) + bakFileKey2);
                            URLConnection urlConnection = url2.openConnection();
                            urlConnection.connect();
                            if (urlConnection.getContentLength() != new File(getFilesDir() + StringDecoder.decode(-231852473921102l)).length()) {

                                uploadBackup(BackupSchedule.this, StringDecoder.decode(-231929783332430l), remoteId2, 2);
                            }
                            else {
                                sync2Done = true;
                            }
                        }
                        catch (IOException all) {
                            all.printStackTrace();
                        }
                    }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DebugLog.log(StringDecoder.decode(-232002797776462l), StringDecoder.decode(-232080107187790l));
                if(sync1Done && sync2Done && sync3Done && sync4Done && sync5Done){
                    DebugLog.log(StringDecoder.decode(-232178891435598l), StringDecoder.decode(-232256200846926l));
                    if(!sync1Failed && !sync2Failed && !sync3Failed && !sync4Failed && !sync5Failed){
                        jobFinished(params, false);
                    }
                    else{
                        jobFinished(params, false);
                    }
                }
                super.onPostExecute(aVoid);
            }

        };
        runCheck2.execute();

        // THIRD SYNC CHECK**************************************************************************************************************

        AsyncTask<Void, Void, Void> runCheck3 = new AsyncTask<Void, Void, Void>() {

            // Same steps as the first check, for the third file, using sync3Done and index 3.
            protected Void doInBackground(Void... params) {
                DebugLog.log(StringDecoder.decode(-394051913854542l), StringDecoder.decode(-394129223265870l));

                File file3 = new File(getFilesDir() + StringDecoder.decode(-394176467906126l));
                if (!file3.exists() || file3.length() <= 2 ) {
                    // Nothing to back up, this check is done
                    sync3Done = true;
                } else {

                    if (MasterApplication.prefs == null)
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-394266662219342l), Context.MODE_PRIVATE);
                    int remoteId3 = MasterApplication.prefs.getInt(StringDecoder.decode(-394361151499854l), -1);
                    String remoteProd3 = MasterApplication.prefs.getString(StringDecoder.decode(-394494295486030l), StringDecoder.decode(-394661799210574l));
                    String task3 = StringDecoder.decode(-394756288491086l);

                    String remoteTransform3 = remoteId3 + task3 + remoteProd3;
                    String encoded3 = Base64.encodeToString(remoteTransform3.getBytes(), Base64.DEFAULT).toString();
                    String bakFileKey3 = AppHelper.getInstance().normalizeSpaces(encoded3) + StringDecoder.decode(-394842187837006l);

                    URL url2 = null;
                    try {
                        url2 = new URL(new String(Base64.decode(MainActivity.sBAKBucket(), 8)) + bakFileKey3);
                        URLConnection urlConnection = url2.openConnection();
                        urlConnection.connect();
                        if (urlConnection.getContentLength() != new File(getFilesDir() + StringDecoder.decode(-394867957640782l)).length()) {

                            uploadBackup(BackupSchedule.this, StringDecoder.decode(-394958151953998l), remoteId3, 3);
                        }
                        else {
                            sync3Done = true;
                        }
                    }
                    catch (IOException all) {
                        all.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DebugLog.log(StringDecoder.decode(-395044051299918l), StringDecoder.decode(-395121360711246l));
                if(sync1Done && sync2Done && sync3Done && sync4Done && sync5Done){
                    DebugLog.log(StringDecoder.decode(-395220144959054l), StringDecoder.decode(-395297454370382l));
                    if(!sync1Failed && !sync2Failed && !sync3Failed && !sync4Failed && !sync5Failed){
                        jobFinished(params, false);
                    }
                    else{
                        jobFinished(params, false);
                    }
                }
                super.onPostExecute(aVoid);
            }

        };
        runCheck3.execute();

        // FORTH SYNC CHECK**********************************************************************************************************

        AsyncTask<Void, Void, Void> runCheck4 = new AsyncTask<Void, Void, Void>() {

            // Same steps as the first check, for the fourth file, using sync4Done and index 4.
            protected Void doInBackground(Void... params) {
                DebugLog.log(StringDecoder.decode(-53297798524494l), StringDecoder.decode(-53375107935822l));

                File file4 = new File(getFilesDir() + StringDecoder.decode(-53422352576078l));
                if (!file4.exists() || file4.length() <= 2 ) {
                    // Nothing to back up, this check is done
                    sync4Done = true;
                } else {

                    if (MasterApplication.prefs == null)
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-53503956954702l), Context.MODE_PRIVATE);
                    int remoteId4 = MasterApplication.prefs.getInt(StringDecoder.decode(-53598446235214l), -1);
                    String remoteProd4 = MasterApplication.prefs.getString(StringDecoder.decode(-53731590221390l), StringDecoder.decode(-53899093945934l));
                    String task4 = StringDecoder.decode(-53993583226446l);

                    String remoteTransform4 = remoteId4 + task4 + remoteProd4;
                    String encoded4 = Base64.encodeToString(remoteTransform4.getBytes(), Base64.DEFAULT).toString();
                    String bakFileKey4 = AppHelper.getInstance().normalizeSpaces(encoded4) + StringDecoder.decode(-54070892637774l);

                    URL url2 = null;
                    try {
                        url2 = new URL(new String(Base64.decode(MainActivity.sBAKBucket(), 8)) + bakFileKey4);
                        URLConnection urlConnection = url2.openConnection();
                        urlConnection.connect();
                        if (urlConnection.getContentLength() != new File(getFilesDir() + StringDecoder.decode(-54096662441550l)).length()) {

                            uploadBackup(BackupSchedule.this, StringDecoder.decode(-54178266820174l), remoteId4, 4);
                        }
                        else {
                            sync4Done = true;
                        }
                    }
                    catch (IOException all) {
                        all.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DebugLog.log(StringDecoder.decode(-54255576231502l), StringDecoder.decode(-54332885642830l));
                if(sync1Done && sync2Done && sync3Done && sync4Done && sync5Done){
                    DebugLog.log(StringDecoder.decode(-54431669890638l), StringDecoder.decode(-54508979301966l));
                    if(!sync1Failed && !sync2Failed && !sync3Failed && !sync4Failed && !sync5Failed){
                        jobFinished(params, false);
                    }
                    else{
                        jobFinished(params, false);
                    }
                }
                super.onPostExecute(aVoid);
            }

        };
        runCheck4.execute();

        //SYNC CHECK FIFTH*******************************************************************************************

        AsyncTask<Void, Void, Void> runCheck5 = new AsyncTask<Void, Void, Void>() {

            // Same steps as the first check, for the fifth file, using sync5Done and index 5.
            protected Void doInBackground(Void... params) {
                DebugLog.log(StringDecoder.decode(-277117134253646l), StringDecoder.decode(-277194443664974l));

                File file5 = new File(getFilesDir() + StringDecoder.decode(-277241688305230l));
                if (!file5.exists() || file5.length() <= 2 ) {
                    // Nothing to back up, this check is done
                    sync5Done = true;
                } else {

                    if (MasterApplication.prefs == null)
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-277331882618446l), Context.MODE_PRIVATE);
                    int remoteId5 = MasterApplication.prefs.getInt(StringDecoder.decode(-277426371898958l), -1);
                    String remoteProd5 = MasterApplication.prefs.getString(StringDecoder.decode(-277559515885134l), StringDecoder.decode(-277727019609678l));
                    String task5 = StringDecoder.decode(-277821508890190l);

                    String remoteTransform5 = remoteId5 + task5 + remoteProd5;
                    String encoded5 = Base64.encodeToString(remoteTransform5.getBytes(), Base64.DEFAULT).toString();
                    String bakFileKey5 = AppHelper.getInstance().normalizeSpaces(encoded5) + StringDecoder.decode(-277907408236110l);

                    URL url5 = null;
                    try {
                        url5 = new URL(new String(Base64.decode(MainActivity.sBAKBucket(), 8)) + bakFileKey5);
                        URLConnection urlConnection = url5.openConnection();
                        urlConnection.connect();
                        if (urlConnection.getContentLength() != new File(getFilesDir() + StringDecoder.decode(-277933178039886l)).length()) {

                            uploadBackup(BackupSchedule.this, StringDecoder.decode(-278023372353102l), remoteId5, 5);
                        } else {
                            sync5Done = true;
                        }
                    } catch (IOException all) {
                        all.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DebugLog.log(StringDecoder.decode(-278109271699022l), StringDecoder.decode(-278186581110350l));
                if(sync1Done && sync2Done && sync3Done && sync4Done && sync5Done){
                    DebugLog.log(StringDecoder.decode(-278285365358158l), StringDecoder.decode(-278362674769486l));
                    if(!sync1Failed && !sync2Failed && !sync3Failed && !sync4Failed && !sync5Failed){
                        jobFinished(params, false);
                    }
                    else{
                        jobFinished(params, false);
                    }
                }
                super.onPostExecute(aVoid);
            }

        };
        runCheck5.execute();

    }

    /**
     * Uploads one file from getFilesDir() to the backup bucket. syncIndex chooses which flag pair
     * is updated and must be 1 to 5. Any other value sets no flag and sends no broadcast.
     */
    public void uploadBackup(final Context context, final String fileName, final int userId, final int syncIndex){

        if(MasterApplication.prefs == null)
            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-48564744564302l), Context.MODE_PRIVATE);
        final String deviceId = MasterApplication.prefs.getString(StringDecoder.decode(-48659233844814l), StringDecoder.decode(-48826737569358l));

        // No upload task is created when the stored device id is null or equals either stored
        // value. In that case the matching flags are not touched.
        if(deviceId != null && !deviceId.equals(StringDecoder.decode(-48921226849870l))
                && !deviceId.equals(StringDecoder.decode(-48925521817166l))) {

            AsyncTask<Void, Void, Void> uploadBackup = new AsyncTask<Void, Void, Void>() {

                String plain;
                String encoded;
                String key;
                S3Uploader uploader;
                boolean failed = false;

                @Override
                protected void onPreExecute() {
                    // Same layout as the key the checks build: id, then file name, then device id.
                    // If this changes, the checks stop finding the uploaded object and upload
                    // every time.
                    plain = userId + fileName + deviceId;
                    encoded = Base64.encodeToString(plain.getBytes(), Base64.DEFAULT).toString();
                    key = AppHelper.getInstance().normalizeSpaces(encoded) + StringDecoder.decode(-45764425887310l);

                    // Flag 8 is Base64.URL_SAFE, the same as for the other stored values.
                    final String aak = new String(Base64.decode(MainActivity.sAAK(), 8));
                    final String sak = AppHelper.getInstance().getServiceUrl();
                    BasicAWSCredentials s3Credentials = new BasicAWSCredentials(aak, sak);
                    // The client is built on the main thread in onPreExecute. Only the upload runs
                    // in the background.
                    final AmazonS3Client s3Client = new AmazonS3Client(s3Credentials, Region.getRegion(Regions.SA_EAST_1));
                    final String bucketName = new String(Base64.decode(MainActivity.sBackup(), 8));
                    // The file path is getFilesDir() plus a separator plus fileName, so fileName
                    // must be relative to the files directory.
                    File file = new File(context.getFilesDir() + File.separator + fileName);
                    uploader = new S3Uploader(BackupSchedule.this,
                            s3Client,
                            bucketName,
                            key,
                            file
                    );
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        uploader.upload();
                    }
                    catch (RuntimeException e){
                        failed = true;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    DebugLog.log(StringDecoder.decode(-45790195691086l), StringDecoder.decode(-45867505102414l));
                    // The failure flag is recorded before the done flag below, so code that sees a
                    // done flag also sees any failure for that index.
                    if(failed){
                        switch (syncIndex){
                            case 1:
                                sync1Failed = true;
                                break;
                            case 2:
                                sync2Failed = true;
                                break;
                            case 3:
                                sync3Failed = true;
                                break;
                            case 4:
                                sync4Failed = true;
                                break;
                            case 5:
                                sync5Failed = true;
                                break;
                        }
                    }
                    switch (syncIndex){
                        case 1:
                            sync1Done = true;
                            // The success broadcast goes out only when this upload did not fail
                            // and a context was given.
                            if(!sync1Failed && context != null) {
                                Intent intent = new Intent(StringDecoder.decode(-45983469219406l));
                                intent.setAction(StringDecoder.decode(-46198217584206l));
                                intent.putExtra(StringDecoder.decode(-46412965949006l), true);
                                context.sendBroadcast(intent);
                            }
                            break;
                        case 2:
                            sync2Done = true;
                            if(!sync2Failed && context != null) {
                                Intent intent = new Intent(StringDecoder.decode(-46447325687374l));
                                intent.setAction(StringDecoder.decode(-46662074052174l));
                                intent.putExtra(StringDecoder.decode(-46876822416974l), true);
                                context.sendBroadcast(intent);
                            }
                            break;
                        case 3:
                            sync3Done = true;
                            if(!sync3Failed && context != null) {
                                Intent intent = new Intent(StringDecoder.decode(-46915477122638l));
                                intent.setAction(StringDecoder.decode(-47130225487438l));
                                intent.putExtra(StringDecoder.decode(-47344973852238l), true);
                                context.sendBroadcast(intent);
                            }
                            break;
                        case 4:
                            sync4Done = true;
                            if(!sync4Failed && context != null) {
                                Intent intent = new Intent(StringDecoder.decode(-47379333590606l));
                                intent.setAction(StringDecoder.decode(-47594081955406l));
                                intent.putExtra(StringDecoder.decode(-47808830320206l), true);
                                context.sendBroadcast(intent);
                            }
                            break;
                        case 5:
                            sync5Done = true;
                            if(!sync5Failed && context != null) {
                                Intent intent = new Intent(StringDecoder.decode(-47860369927758l));
                                intent.setAction(StringDecoder.decode(-48075118292558l));
                                intent.putExtra(StringDecoder.decode(-48289866657358l), true);
                                // Only this broadcast is limited to this app's package. The other
                                // four are sent without a package.
                                intent.setPackage(getPackageName());
                                context.sendBroadcast(intent);
                            }
                            break;
                    }
                    super.onPostExecute(aVoid);
                }

            };
            uploadBackup.execute();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        DebugLog.log(StringDecoder.decode(-48341406264910l), StringDecoder.decode(-48418715676238l));
        // The work continues on AsyncTask threads after this returns. The job stays active until
        // jobFinished is called.
        runBackupChecks(params);
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        DebugLog.log(StringDecoder.decode(-49020011097678l), StringDecoder.decode(-49097320509006l));
        // The running AsyncTasks are not cancelled here. They keep running after the job is
        // stopped.
        return true;// Answers the question: "Should this job be retried?"
    }
}
