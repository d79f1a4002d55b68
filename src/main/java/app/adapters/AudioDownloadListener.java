/*
 * Runs after a Firebase Storage file download succeeds. It copies the downloaded audio to a local
 * path, then starts playback through SocialChatAdapter.playAudio. If either step throws, it puts
 * the row's controls back into their idle state.
 */
package app.adapters;

import android.os.Environment;
import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.galroren.rebu.SocialChatActivity;

import java.io.File;

/**
 * Each field is fixed when the listener is built, so the callback always acts on the holder and
 * position it was created for.
 */
class AudioDownloadListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot> {

  final SocialChatAdapter adapter;
  final String fileName;
  final File sourceFile;
  final File playFile;
  final SocialChatAdapter.AudioViewHolder holder;
  final int position;
  final File outputFile;

  AudioDownloadListener(SocialChatAdapter adapter, String fileName, File sourceFile,
                        File playFile, SocialChatAdapter.AudioViewHolder holder, int position,
                        File outputFile) {
    this.adapter = adapter;
    this.fileName = fileName;
    this.sourceFile = sourceFile;
    this.playFile = playFile;
    this.holder = holder;
    this.position = position;
    this.outputFile = outputFile;
  }

  @Override
  public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
    // On older releases the copy goes straight under external storage, named by fileName.
    String finalPath = Environment.getExternalStorageDirectory()
        .getAbsolutePath() + File.separator + fileName;
    // From Android 11 (API 30) on, the copy goes to a REBU_AUDIO folder under the app's cache
    // directory instead.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
      finalPath = adapter.context.getCacheDir().getAbsolutePath() + File.separator + "REBU_AUDIO" +
          File.separator + fileName;
    }

    File audioLocalTemp = new File(finalPath);

    // The copy runs before playback, so a failed copy skips playback and falls through to the
    // catch.
    try {

      // Copy the source audio file to the local audio path
      SocialChatActivity.copyFile(sourceFile, audioLocalTemp);

      // Start audio playback
      SocialChatAdapter.playAudio(adapter, playFile, holder, position,
          adapter.messages.get(position).getPos(), SocialChatAdapter.AudioViewHolder.getLoadingBar(holder),
          SocialChatAdapter.AudioViewHolder.getPlaybackButton(holder), outputFile, sourceFile);

    } catch (Exception e) {
      // Hides the loading bar and shows the play button again so the user can retry.
      SocialChatAdapter.AudioViewHolder.getLoadingBar(holder).setVisibility(View.GONE);
      SocialChatAdapter.AudioViewHolder.getPlaybackButton(holder).setVisibility(View.VISIBLE);
      e.printStackTrace();
    }
  }
}
