/*
 * Plays short bundled sounds through a SoundPool and tracks at most four stream ids, oldest first.
 * initSound must run before any play call, since playSound uses the pool it creates; releaseSound
 * stops the tracked streams and frees the pool. When four streams are already tracked, a new play
 * first stops the oldest one. While the config reports mute, a play request stops every tracked
 * stream instead of playing.
 */
package garroza.android.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

import garroza.android.config.Config;
import garroza.android.hello.R;

public class SoundController {
   
   private static int STREAMS = 4;
   
   private Context context;
   private Config config;
   private SoundPool player;
   private int pingpong, gululu;  // sound ids returned by SoundPool.load
   private ArrayList<Integer> playing = new ArrayList<Integer>();
   
   public SoundController(Context cont, Config conf) {
      context = cont;
      config = conf;
   }
   
   public void initSound() {
      player = new SoundPool(STREAMS, 
            AudioManager.STREAM_MUSIC, 100);
      pingpong = player.load(context, R.raw.pingpong, 1);
      gululu = player.load(context, R.raw.gululu, 1);
   }
   
   public void releaseSound() {
      if (player != null) {
         stop();
         player.release();
         // Nulled so that a second release call skips the block.
         player = null;
      }
   }
   
   private void stop() {
      // The size is read once because each pass removes the head, so the list is empty when the
      // loop ends.
      for (int i = 0, j = playing.size(); i < j; i++) {
         Integer stream = playing.remove(0);
         player.stop(stream);
      }
   }
   
   public void playPingpong() {
      playSound(pingpong);
   }
   
   public void playGululu() {
      playSound(gululu);
   }
   
   public void playSound(int sound) {
      playSound(sound, 0);
   }
   
   public void playSound(int sound, int loop) {
      if (config.isMute()) {
         stop();
      } else {
         // drop the oldest stream when all slots are in use
         if (playing.size() >= STREAMS) {
            Integer stream = playing.remove(0);
            player.stop(stream);
         }
         AudioManager am = (AudioManager)context
               .getSystemService(Context.AUDIO_SERVICE);
         int v = am.getStreamVolume(AudioManager.STREAM_MUSIC);
         playing.add(player.play(sound, v, v, 1, loop, 1.0f));
      }
   }
}
