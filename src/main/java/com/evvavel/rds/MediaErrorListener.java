/*
 * On a MediaPlayer error, asks MainActivity to release the player under the stored id, and passes
 * the failing player too.
 */
package com.evvavel.rds;

import android.media.MediaPlayer;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {

    public final MainActivity activity;
    public final int playerId;

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        MainActivity.releaseMediaPlayerById(this.activity, this.playerId, mediaPlayer);
        // Returning true tells MediaPlayer the error was handled, so its OnCompletionListener is
        // not called for this error.
        return true;
    }

    public MediaErrorListener(MainActivity mainActivity, int playerId) {
        this.activity = mainActivity;
        this.playerId = playerId;
    }
}
