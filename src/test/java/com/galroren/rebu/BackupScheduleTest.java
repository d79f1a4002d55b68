package com.galroren.rebu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.util.Base64;

import com.amazonaws.services.s3.AmazonS3Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.data2.AppHelper;
import backend.BackendServer;
import strings.StringDecoder;

/** The backup job: scheduled at the app's start; it uploads a changed file and skips one whose copy has its size. */
@RunWith(RobolectricTestRunner.class)
public class BackupScheduleTest {

    @Test
    public void uploadsTheChangedFileAndSkipsTheUnchangedOne() throws Exception {
        BackendServer.start();
        Context app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertEquals(BackupSchedule.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());

        // Check 1: its file, the file it compares and the file it uploads (three names behind the decoder).
        byte[] data1 = "{\"entries\":[1,2,3]}".getBytes();
        write(app.getFilesDir() + StringDecoder.decode(-570278716976718L), data1);
        write(app.getFilesDir() + StringDecoder.decode(-570927257038414L), data1);
        write(app.getFilesDir() + File.separator + StringDecoder.decode(-570995976515150L), data1);
        // Check 2: the bucket already holds a copy of the same size.
        byte[] data2 = "{\"cars\":[]}".getBytes();
        write(app.getFilesDir() + StringDecoder.decode(-231186753990222L), data2);
        write(app.getFilesDir() + StringDecoder.decode(-231852473921102L), data2);
        write(app.getFilesDir() + File.separator + StringDecoder.decode(-231929783332430L), data2);
        String bucket = new String(Base64.decode(MainActivity.sBackup(), Base64.URL_SAFE));
        String remoteProd2 = StringDecoder.decode(-231659200392782L);
        write(AmazonS3Client.objectFile(bucket, key("-1" + StringDecoder.decode(-231753689673294L) + remoteProd2, -231826704117326L)).getPath(), data2);

        BackupSchedule job = Robolectric.buildService(BackupSchedule.class).create().get();
        job.onStartJob(null);
        ServiceTestSupport.waitFor(() -> job.sync1Done && job.sync2Done && job.sync3Done && job.sync4Done && job.sync5Done);

        String deviceId = StringDecoder.decode(-48826737569358L);
        File uploaded1 = AmazonS3Client.objectFile(bucket, key("-1" + StringDecoder.decode(-570995976515150L) + deviceId, -45764425887310L));
        File uploaded2 = AmazonS3Client.objectFile(bucket, key("-1" + StringDecoder.decode(-231929783332430L) + deviceId, -45764425887310L));
        assertTrue(uploaded1.exists());
        assertArrayEquals(data1, Files.readAllBytes(uploaded1.toPath()));
        assertFalse(uploaded2.exists());
        assertFalse(job.sync1Failed);
        assertEquals(2, BackendServer.received.stream().filter(r -> r.path.startsWith("/bak/")).count());
    }

    private static String key(String plain, long suffix) {
        return AppHelper.getInstance().normalizeSpaces(Base64.encodeToString(plain.getBytes(), Base64.DEFAULT)) + StringDecoder.decode(suffix);
    }

    private static void write(String path, byte[] data) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }
}
