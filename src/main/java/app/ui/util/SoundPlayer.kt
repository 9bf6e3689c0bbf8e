/*
 * Plays one short sound effect at a time through a SoundPool. Load must run before play, because
 * play dereferences the pool and the id map with !!.
 */
package app.ui.util

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

class SoundPlayer {
    private var soundPool: SoundPool? = null
    private var soundIds: HashMap<Int, Int>? = null
    private var currentResId = -1

    fun load(context: Context?, res: Int) {
        this.currentResId = res
        val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // Releases the previous pool, so only the most recently loaded resource can be played.
        soundPool?.release()
        soundPool = SoundPool.Builder().setAudioAttributes(audioAttributes).build()
        soundIds = HashMap(1)
        // SoundPool loads asynchronously, so a play right after this may produce no sound.
        soundIds!![currentResId] = soundPool!!.load(context, currentResId, 1)
    }

    fun play(res: Int) {
        if (soundIds!!.containsKey(res)) {
            val soundId = soundIds!![res]
            if (soundId != null) {
                // Plays at full volume on both channels, with priority 1, no looping and normal
                // speed.
                soundPool!!.play(soundId, 1f, 1f, 1, 0, 1f)
            }
        }
    }

}
