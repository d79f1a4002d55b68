/*
 * Does one photo slot's work after a pick: the S3 upload on a background thread, then on the main
 * thread a square crop of the picked file, storage of the crop and file name in the activity's
 * slot fields, and a Glide load of the uploaded copy into the slot's view. PhotoLoadListener
 * finishes the slot's UI when that load ends.
 */
package com.galroren.rebu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import app.log.DebugLog;

class PhotoUploadTask extends AsyncTask<Void, Void, Void> {

    final AddCarAdActivity activity;
    /**
     * Path of the compressed copy, which is the file uploaded; imageFile is the picked original,
     * whose name becomes the S3 key.
     */
    final String imagePath;
    final File imageFile;
    final int requestCode;

    PhotoUploadTask(AddCarAdActivity activity, String imagePath, File imageFile,int requestCode) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.imageFile = imageFile;
        this.requestCode = requestCode;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        DebugLog.log("WTFWFWFWTFWTW","1");

        // Blocks this worker thread until the upload ends; a failure is shown by uploadPhoto and
        // onPostExecute still runs.
        AddCarAdActivity.requestUpload(activity, imagePath, imageFile.getName());

        DebugLog.log("WTFWFWFWTFWTW","2: "+imagePath);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        DebugLog.log("WTFWFWFWTFWTW","uploadToS3: "+imageFile.getName());

        ImageView imageView = null;
        // URL of the uploaded object: a decoded prefix followed by the same file name used as the
        // key.
        String photoUrl = new String(Base64.decode(MainActivity.sAdPubl(), Base64.URL_SAFE)) + imageFile.getName();

        BitmapFactory.Options bmpFactoryOpt = new BitmapFactory.Options();
        bmpFactoryOpt.inJustDecodeBounds = false;

        // Decodes the picked original at full size, not the compressed copy.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmpFactoryOpt);
        Bitmap bitmap1 = null;

        // Crop to a centered square
        if(bitmap == null){
            // The file could not be decoded, so there is nothing to crop
        } else if(bitmap.getWidth() >= bitmap.getHeight()){
            // Landscape or square: a 4000x3000 image gives x = 2000 - 1500 = 500, y = 0 and a
            // 3000x3000 square.
            bitmap1 = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth()/2 - bitmap.getHeight()/2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );
        } else {
            // Portrait: a 3000x4000 image gives x = 0, y = 500 and a 3000x3000 square.
            bitmap1 = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight()/2 - bitmap.getWidth()/2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );
        }

        DebugLog.log("WTFWFWFWTFWTW",(bitmap1 == null)?"bitmap1 NULL":"bitmap1 OK");

        // Stores the crop and overwrites the slot's path with the file name, so publishAd sends
        // the key rather than the local path; a null crop leaves that slot out of the thumbnail
        // choice.
        switch(requestCode) {
            case 9971:
                imageView = activity.findViewById(R.id.carPhoto1);
                activity.bitmapPhoto1 = bitmap1;
                activity.picPath1 = imageFile.getName();

                break;
            case 9972:
                imageView = activity.findViewById(R.id.carPhoto2);
                activity.bitmapPhoto2 = bitmap1;
                activity.picPath2 = imageFile.getName();
                break;
            case 9973:
                imageView = activity.findViewById(R.id.carPhoto3);
                activity.bitmapPhoto3 = bitmap1;
                activity.picPath3 = imageFile.getName();
                break;
            case 9974:
                imageView = activity.findViewById(R.id.carPhoto4);
                activity.bitmapPhoto4 = bitmap1;
                activity.picPath4 = imageFile.getName();
                break;
            case 9975:
                imageView = activity.findViewById(R.id.carPhoto5);
                activity.bitmapPhoto5 = bitmap1;
                activity.picPath5 = imageFile.getName();
                break;
            case 9976:
                imageView = activity.findViewById(R.id.carPhoto6);
                activity.bitmapPhoto6 = bitmap1;
                activity.picPath6 = imageFile.getName();
                break;
            // An unknown code only picks slot 1's view for display and stores nothing.
            default:
                imageView = activity.findViewById(R.id.carPhoto1);
                break;
        }

        // Loads from the URL even if the upload failed; a failed load then shows
        // PhotoLoadListener's toast.
        Glide.with(activity).load(photoUrl).listener(new PhotoLoadListener(this,imageView)).into(imageView);

        super.onPostExecute(aVoid);
    }
}
