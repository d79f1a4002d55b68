/*
 * Counts recording time and blinks the microphone icon. Each run adds 1000 ms to elapsed[0], flags
 * recording active and posts toggleFade to the UI thread, which fades the icon out when it is
 * fully opaque and in otherwise.
 */
package com.galroren.rebu;

import java.util.TimerTask;

class BlinkTimerTask extends TimerTask {

    /**
     * One-element array shared with the creator, so each added second is visible outside this
     * task.
     */
    final long[] elapsed;
    final SocialChatActivity chatActivity;

    BlinkTimerTask(SocialChatActivity activity, long[] elapsed) {
        chatActivity = activity;
        this.elapsed = elapsed;
    }

    // Fades in and out
    private void toggleFade() {
        if (chatActivity.micRecordingIcon.getAlpha() == 1) {
            chatActivity.micRecordingIcon.animate().withLayer().alpha(0f).setStartDelay(0L).setDuration(500L).withEndAction(this::resetAlpha).start();
        } else {
            chatActivity.micRecordingIcon.animate().withLayer().alpha(1f).setStartDelay(0L).setDuration(500L).start();
        }

        // Once recordingTimer is null, the icon is forced back to full opacity.
        if (chatActivity.recordingTimer == null) {
            chatActivity.micRecordingIcon.setAlpha(1f);
        }
    }

    private void resetAlpha() {
        if (chatActivity.recordingTimer == null) {
            chatActivity.micRecordingIcon.setAlpha(1f);
        }
    }

    @Override
    public void run() {
        // count one more second and blink the icon on the UI thread
        elapsed[0] += 1000;
        chatActivity.isRecordingActive = true;

        chatActivity.runOnUiThread(this::toggleFade);
    }
}
