/*
 * Plays a podcast audio stream in a started Android service, driven by the extras of each start
 * intent. onStartCommand reads the url, titles and a cancel flag through getExtras. A cancel
 * request or a null intent tears the player down and stops the service; any other start registers
 * the service with AudioPlayerManager and builds a new MediaPlayer. The player's prepared,
 * completion and seek callbacks go to that manager, which drives playback back through an
 * AudioPlayerServiceControls object. All of these paths share mPlayer, which stopServicePlayer
 * releases.
 */
package talrivo.podcast.com.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.library.shared.sharedsdk.callbacks.AudioPlayerServiceControls;
import com.library.shared.sharedsdk.managers.AudioPlayerManager;
import com.library.shared.sharedsdk.managers.SharedPreferencesManager;
import com.library.shared.sharedsdk.utils.Utils;

import java.io.IOException;

import talrivo.podcast.com.R;

public class AudioPlayerService extends Service {

    /**
     * Null until createAudioPlayer runs and set back to null by stopServicePlayer, whose null
     * check relies on this.
     */
    private MediaPlayer mPlayer;
    //------------------------------------------------------------------------------------------------------------------------------
    //managers
    //------------------------------------------------------------------------------------------------------------------------------
    private SharedPreferencesManager prefsManager;
    //------------------------------------------------------------------------------------------------------------------------------
    //utils
    //------------------------------------------------------------------------------------------------------------------------------
    Utils utils;
    //------------------------------------------------------------------------------------------------------------------------------
    //flags
    //------------------------------------------------------------------------------------------------------------------------------
    private boolean cancelForegroundNotification = false;
    //------------------------------------------------------------------------------------------------------------------------------
    //vars
    //------------------------------------------------------------------------------------------------------------------------------
    private String audioUrl;
    private String podcastTitle;
    private String podcastSubTitle;
    private int foregroundNotificationId;
    private int audioStartTimeMillis;

    @Override
    public void onCreate() {
        super.onCreate();
        utils = new Utils(this);
        // Read once per service instance, so the id stays the same across every later start
        // command.
        foregroundNotificationId = utils.getForegroundNotificationId();
        prefsManager = new SharedPreferencesManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service: clients control it with start intents
        // and extras, not binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must run before the branch, because it sets the cancel flag that the branch tests, fresh
        // for each command.
        getExtras(intent);
        if(cancelForegroundNotification){
            Log.d(getClass().getName(), "cancelForegroundNotification == true");
            Log.d("startservice","stopForeground called");
            stopServicePlayer();
            // The notification is removed before stopSelf; stopSelf then leads to onDestroy, whose
            // second stopServicePlayer call does nothing because mPlayer is already null.
            stopForeground(true);
            stopSelf();
        } else {
            // The manager learns of the service before createAudioPlayer hands it the new player
            // and controls.
            AudioPlayerManager.getInstance().onServiceStarted(this);
            createAudioPlayer();
        }
        // START_STICKY can restart the service with a null intent after the process is killed;
        // getExtras then has no audio url and treats it as a cancel request.
        return START_STICKY;
    }

    private void getExtras(Intent intent){
        if(intent == null){
            Log.d("getExtras", "extras were null in AudioPlayerService");
            cancelForegroundNotification = true;
        } else {
            // Bundle.getBoolean gives false when the key is absent, so an intent without the flag
            // counts as a play request.
            cancelForegroundNotification = intent.getExtras().getBoolean(getString(R.string.EXTRA_CANCEL_FOREGROUND_NOTIFICATION));
            audioUrl = intent.getExtras().getString(getString(R.string.EXTRA_AUDIO_URL));
            podcastTitle = intent.getExtras().getString(getString(R.string.EXTRA_TITLE_TEXT));
            podcastSubTitle = intent.getExtras().getString(getString(R.string.EXTRA_SUBTITLE_TEXT));
        }
    }


    private void createAudioPlayer(){

        // Create a new MediaPlayer for the audio url and attach its listeners; it is prepared
        // once they are set, so onPrepared reaches the manager
        mPlayer = new MediaPlayer();

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("onPrepared", "prepared");
                // getDuration is in milliseconds and is only meaningful once the player is
                // prepared, which is why it is read here.
                AudioPlayerManager.getInstance().onPrepared(mp.getDuration());
            }
        });


        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("mPlayer", "onCompletion");
                AudioPlayerManager.getInstance().onCompletion();
            }
        });

        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Log.d("mPlayer", "SeekComplete");
                AudioPlayerManager.getInstance().onSeekComplete();
            }
        });


        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("mPlayer", "OnError WHAT: " + what + " EXTRA: " + extra);
                // Returning false marks the error as unhandled, so MediaPlayer then calls the
                // completion listener and the manager receives onCompletion.
                return false;
            }
        });

        //controls the manager uses to drive this service's player
        AudioPlayerServiceControls controls = new AudioPlayerServiceControls() {
            @Override
            public void startPlayer(int millis) {
                // Playback starts before the jump, so startPlayer(30000) begins playing and then
                // moves to 30 seconds; the seek-complete listener then notifies the manager.
                mPlayer.start();
                mPlayer.seekTo(millis);
            }

            @Override
            public void stopPlayer() {
                stopServicePlayer();
            }

            @Override
            public void pausePlayer() {
                mPlayer.pause();
            }

            @Override
            public void seekPlayer(int millis) {
                mPlayer.seekTo(millis);
            }
        };

        // Both the raw player and the controls are handed over, so the manager can query the
        // player as well as command it.
        AudioPlayerManager.getInstance().setAudioPlayerServiceControls(mPlayer, controls);

        try {
            mPlayer.setDataSource(getApplicationContext(), Uri.parse(audioUrl));
            // prepareAsync returns at once and onPrepared fires later; if setDataSource throws,
            // the error is only logged and the manager never receives onPrepared.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Log.d("mPlayer", "setDataSource failed: " + e);
        }
    }

    private void stopServicePlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            // Release frees the player's native resources; clearing the field keeps a later call
            // from stopping or releasing the same object again.
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Ensures the player is released however the service ends, not only through a cancel
        // intent.
        stopServicePlayer();
        super.onDestroy();
    }


}
