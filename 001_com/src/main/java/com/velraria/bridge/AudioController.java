/*
 * Plays audio named by page calls from a remote URL, the app's bundled www assets or the app's
 * external files directory, and reports duration and playback position back to the page as
 * JavaScript calls. One MediaPlayer is reused across calls, and the state field, which play,
 * pause, stop, onPrepared and onCompletion move, decides whether play resumes it or resets it and
 * loads again. Remote sources prepare asynchronously and are finished in onPrepared, which
 * re-enters play to start the once-a-second progress timer, while local sources prepare
 * synchronously inside play. stopRecording and release tear down the recorder and player.
 */
package com.velraria.bridge;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.webkit.WebView;

import com.braratra.host.HybridActivity;
import com.lansabex.sdk.core.common.JsException;
import com.lansabex.sdk.core.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static int STATE_IDLE = 0;
    private static int STATE_LOADING = 1;
    public static int STATE_PLAYING = 2;
    private static int STATE_PAUSED = 3;
    private static int STATE_STOPPED = 4;

    private WebView webView = null;
    private Context context = null;

    private MediaPlayer mediaPlayer = null;
    private MediaRecorder mediaRecorder = null;
    /**
     * Stays empty when the platform gives no external files directory, and in that case
     * stopRecording throws.
     */
    private String tmpRecordingPath = "";

    /**
     * Name given to the last play that loaded a source; it is spliced into status scripts as given
     * and is also the file name that stopRecording gives the recording.
     */
    private String currentName = "";

    private int state = STATE_IDLE;
    /**
     * Cleared again by every onPrepared; while it is false, onPrepared starts playback as soon as
     * the source is ready.
     */
    private boolean skipAutoStart = false;

    private long duration = -1;
    public CountDownTimer progressTimer = null;

    private String recordingDir = "";
    private String audioDir = "";

    public AudioController(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;

        // Each directory falls back to the external files root when its audio subfolder cannot be
        // created, and stays empty if no external files directory is returned.
        File cacheDir = this.context.getExternalFilesDir(null);
        if (cacheDir != null) {
            this.recordingDir = cacheDir.getPath() + "/audio";
            File recordingDir = new File(this.recordingDir);
            if (!recordingDir.exists()) {
                boolean result = recordingDir.mkdirs();
                if (!result) {
                    this.recordingDir = cacheDir.getPath();
                }
            }
            this.tmpRecordingPath = this.recordingDir + "/tmprecording.mp3";
        }

        File sandboxDir = this.context.getExternalFilesDir(null);
        if (sandboxDir != null) {
            this.audioDir = sandboxDir.getPath() + "/audio";
            File audioDir = new File(this.audioDir);
            if (!audioDir.exists()) {
                boolean result = audioDir.mkdirs();
                if (!result) {
                    this.audioDir = sandboxDir.getPath();
                }
            }
        }
    }

    private final void setState(int state) {
        if (this.state != state) {
            this.state = state;
        }
    }

    private final boolean isRemoteUrl(String url) {
        if (url.contains("http://") || url.contains("https://")) {
            return true;
        }
        return false;
    }

    /**
     * Moves the fixed temporary recording file into recordingDir under the given name.
     */
    private final void renameRecording(String newName) {
        File f = new File(this.tmpRecordingPath);
        File n = new File(this.recordingDir, newName);
        f.renameTo(n);
    }

    /**
     * Stops the player before releasing it so the progress timer is cancelled, and logs recording
     * failures instead of propagating them so teardown goes on to clear the references.
     */
    public void release() {
        if (this.mediaPlayer != null) {
            this.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        if (this.mediaRecorder != null) {
            try {
                this.stopRecording();
            } catch (JsException e) {
                Logger.logError(e);
            } catch (Exception e) {
                Logger.logError(e);
            }
            this.mediaRecorder.release();
            this.mediaRecorder = null;
        }

        this.webView = null;
        this.context = null;
    }

    public void play(String strName) throws JsException, IOException {
        String uriName;

        if (this.mediaRecorder != null) {
            this.mediaRecorder = null;
        }

        // An existing player that is not stopped is only resumed from PAUSED; a PLAYING player is
        // left alone, and a LOADING one is started by onPrepared. A stopped or absent player is
        // reset or created and loaded again.
        if ((this.mediaPlayer != null) && (this.state != STATE_STOPPED)) {
            if (this.state == STATE_PAUSED) {
                this.mediaPlayer.start();
                this.setState(STATE_PLAYING);
            }
        } else {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
            } else {
                this.mediaPlayer = new MediaPlayer();
            }

            this.currentName = strName;

            if (this.isRemoteUrl(strName)) {
                uriName = strName.substring(1, strName.length() - 1);
                this.mediaPlayer.setDataSource(uriName);
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.setState(STATE_LOADING);

                this.mediaPlayer.setOnPreparedListener(this);
                this.mediaPlayer.prepareAsync();
            } else {
                if (strName.contains("notsandbox://")) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == true) {
                        if (this.recordingDir.equalsIgnoreCase("") == false) {
                            String fileName = strName.substring(14, strName.length() - 1);
                            File baseDir = new File(this.recordingDir).getCanonicalFile();
                            File audioFile = new File(baseDir, fileName).getCanonicalFile();
                            // Comparing canonical paths rejects any name that resolves outside
                            // recordingDir, such as ../other.mp3, with error -10001.
                            if (!audioFile.getPath().startsWith(baseDir.getPath() + File.separator)) {
                                Logger.debug("file name is incorrect");
                                throw new JsException(-10001);
                            }
                            FileInputStream fs = new FileInputStream(audioFile);
                            this.mediaPlayer.setDataSource(fs.getFD());
                        } else {
                            throw new JsException(-10300);
                        }
                    } else {
                        throw new JsException(-10300);
                    }
                } else if (strName.contains("sandbox://")) {
                    String path = "www/" + strName.substring(11, strName.length() - 1);
                    AssetFileDescriptor afd = context.getAssets().openFd(path);
                    this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } else {
                    Logger.debug("file name is incorrect");
                    throw new JsException(-10001);
                }

                this.setState(STATE_LOADING);

                this.mediaPlayer.setOnPreparedListener(this);
                // prepare blocks until the local source is ready, so the duration that the timer
                // below reads is available when it returns.
                this.mediaPlayer.prepare();

            }

        }

        // Captured for the timer callbacks; like currentName, it is spliced into the script
        // unquoted and keeps its wrapper characters.
        final String url = strName;
        // A remote source's duration is known only once it is prepared: onPrepared plays it on
        // then, which builds the timer.
        if ((this.state == STATE_LOADING) && this.isRemoteUrl(strName)) {
            return;
        }
        this.progressTimer = null;
        // The timer runs for the track's duration in milliseconds and ticks every 1000 ms. Each
        // tick reports the position in whole seconds (2500 ms is sent as 2) and cancels the timer
        // once the state is STOPPED or PAUSED.
        this.progressTimer = new CountDownTimer(this.mediaPlayer.getDuration(), 1000) {
            @Override
            public void onTick(long millisecond) {

                if ((AudioController.this.getState() == AudioController.getStoppedState()) || (AudioController.this.getState() == AudioController.getPausedState())) {
                    AudioController.this.progressTimer.cancel();
                } else if (AudioController.this.mediaPlayer != null) {
                    ((HybridActivity.HybridWebView)(AudioController.this.webView)).postLoadUrl("javascript:MDHDevice.MediaMgr._onStatus(" + url + ", " + Logger.toJsArgument("currentTime") + ", " + Logger.toJsArgument(Integer.toString(AudioController.this.mediaPlayer.getCurrentPosition() / 1000)) + ")");
                }
            }

            @Override
            public void onFinish() {
                ((HybridActivity.HybridWebView)(AudioController.this.webView)).postLoadUrl("javascript:MDHDevice.MediaMgr._onStatus(" + url + ", " + Logger.toJsArgument("currentTime") + ", " + Logger.toJsArgument(Integer.toString(AudioController.this.mediaPlayer.getCurrentPosition() / 1000)) + ")");
            }
        };

        this.progressTimer.start();

    }

    /**
     * Only a playing player is paused; the timer is cancelled here and rebuilt by the next play,
     * which resumes from PAUSED.
     */
    public void pause() {
        if (this.state == STATE_PLAYING) {
            this.mediaPlayer.pause();
            this.progressTimer.cancel();
            this.setState(STATE_PAUSED);
        }

    }

    /**
     * STOPPED makes the next play reset the player and load its source again instead of resuming.
     */
    public void stop() {
        if ((this.state == STATE_PLAYING) || (this.state == STATE_PAUSED)) {
            this.mediaPlayer.stop();
            this.progressTimer.cancel();
            this.setState(STATE_STOPPED);
        }
    }

    /**
     * The recorder shares the state field with the player, so it is stopped only when state is
     * STATE_PLAYING; either way the temporary file is renamed to currentName and the recorder is
     * released.
     */
    public void stopRecording() throws JsException {
        if ((this.tmpRecordingPath.equalsIgnoreCase("")) || (this.recordingDir.equalsIgnoreCase(""))) {
            throw new JsException(-10300);
        }

        if (this.mediaRecorder != null) {
            if (this.state == STATE_PLAYING) {
                this.mediaRecorder.stop();
                this.setState(STATE_STOPPED);
            }

            this.renameRecording(this.currentName);

            this.mediaRecorder.release();
            this.mediaRecorder = null;
        }
    }

    public int getState() {
        return this.state;
    }

    /**
     * These static accessors let code outside an instance read its state, player and view.
     */
    public static int getStateOf(AudioController a) {
        return a.getState();
    }

    public static int getStoppedState() {
        return STATE_STOPPED;
    }

    public static int getPausedState() {
        return STATE_PAUSED;
    }

    public static MediaPlayer getPlayer(AudioController a) {
        return a.mediaPlayer;
    }

    public static WebView getWebView(AudioController a) {
        return a.webView;
    }

    /**
     * STOPPED lets the progress timer cancel itself on its next tick and makes the next play
     * reload the source.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        this.setState(STATE_STOPPED);
    }

    /**
     * Releases and drops the player so that the next play creates a new one.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.mediaPlayer.stop();
        this.mediaPlayer.release();
        this.mediaPlayer = null;
        return false;
    }

    /**
     * Also reports the duration in whole seconds, so 185000 ms is sent as 185. For a remote source
     * that has just started, calling play again finds a player in state PLAYING, skips loading,
     * and only builds and starts the progress timer.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        this.mediaPlayer.setOnCompletionListener(this);

        if (this.skipAutoStart == false) {
            this.mediaPlayer.start();
            this.setState(STATE_PLAYING);
        }

        this.duration = this.mediaPlayer.getDuration();
        this.skipAutoStart = false;

        ((HybridActivity.HybridWebView)(this.webView)).postLoadUrl("javascript:MDHDevice.MediaMgr._onStatus(" + this.currentName + ", " + Logger.toJsArgument("duration") + ", " + Logger.toJsArgument(Integer.toString(this.mediaPlayer.getDuration() / 1000)) + ")");

        if ((this.state == STATE_PLAYING) && this.isRemoteUrl(this.currentName)) {
            try {
                this.play(this.currentName);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

}
