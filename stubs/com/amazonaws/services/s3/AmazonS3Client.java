// Stand-in for the AWS SDK's AmazonS3Client (AWS is not served): buckets are folders under a
// local root, objects are files in them.
package com.amazonaws.services.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AmazonS3Client {
    /** The folder that holds the buckets. */
    public static File root = new File(System.getProperty("java.io.tmpdir"), "s3-standin-" + ProcessHandle.current().pid());

    public AmazonS3Client(BasicAWSCredentials credentials) {
    }

    public AmazonS3Client(BasicAWSCredentials credentials, Region region) {
    }

    /** The stored object's file (it may not exist). */
    public static File objectFile(String bucketName, String key) {
        return new File(new File(root, bucketName), key);
    }

    public void putObject(String bucketName, String key, File file) {
        File target = objectFile(bucketName, key);
        target.getParentFile().mkdirs();
        try {
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
