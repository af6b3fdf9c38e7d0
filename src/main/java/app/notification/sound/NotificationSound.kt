/*
 * Holds a sound's URL and its maximum play length, plus two helpers that drive a MediaPlayer
 * handed in by the caller. PreparePlayerSubscribe sets the player up for notification audio,
 * prepares it asynchronously and starts playback. Its Completable completes once playback has
 * started, or fails with a NotificationSoundException if the player reports an error.
 * DelayedStopTask is an Action that, when run, schedules a stop after maxDuration on the cpuThread
 * scheduler.
 */
package app.notification.sound

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import app.manifest.threading.cpuThread
import app.manifest.utils.Duration
import app.utils.subscribeWithLogError
import co.brimevio.plus.notification.NotificationSoundException
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.functions.Action
import java.util.concurrent.TimeUnit

/**
 * maxDuration is the longest time the sound may play, used by DelayedStopTask.
 */
internal class NotificationSound(
    val url: String,
    val maxDuration: Duration
) {
    class PreparePlayerSubscribe(
        private val sound: NotificationSound,
        private val mediaPlayer: MediaPlayer
    ) : CompletableOnSubscribe {
        override fun subscribe(emitter: CompletableEmitter) {
            mediaPlayer.apply {
                setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
                // Audio attributes exist only from API 21, so older devices rely on the stream
                // type alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                            .build())
                }
                setDataSource(sound.url)

                setOnPreparedListener {
                    // If the subscriber was disposed before preparation finished, the player is
                    // never started.
                    if (!emitter.isDisposed) {
                        mediaPlayer.start()
                        emitter.onComplete()
                    }
                }

                setOnErrorListener(PlayerErrorListener(emitter))
            }
            // Returns at once; the result arrives through the listeners set above, so they must be
            // in place before this call.
            mediaPlayer.prepareAsync()
        }

        class PlayerErrorListener(private val emitter: CompletableEmitter) : MediaPlayer.OnErrorListener {
            override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
                emitter.onError(NotificationSoundException(
                    "Preparing notification sound failed with error code $what:$extra"))
                // Returning true marks the error as handled, so MediaPlayer does not also call its
                // completion listener.
                return true
            }
        }
    }

    // Stops playback once the configured duration has elapsed
    class DelayedStopTask(
        private val sound: NotificationSound,
        private val mediaPlayer: MediaPlayer
    ) : Action {
        override fun run() {
            // Runs on its own timer, so a sound longer than maxDuration is cut off at maxDuration
            // milliseconds.
            Completable.timer(sound.maxDuration.toMillis(), TimeUnit.MILLISECONDS, cpuThread())
                .subscribeWithLogError("Notification") {
                    // The isPlaying check leaves a sound that already ended on its own alone.
                    if (mediaPlayer.isPlaying) mediaPlayer.stop()
                }
        }
    }
}
