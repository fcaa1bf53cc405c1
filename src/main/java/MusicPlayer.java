/*
 * Plays a looping MIDI tune from the /title.mid resource through one static Player shared by every
 * caller. Nothing plays until the constructor has built the player, set it to loop endlessly and
 * prefetched it. The started flag makes repeated startPlayback calls do nothing until stopPlayback
 * clears it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    public static Player player;
    public static boolean started = false;


    public MusicPlayer() {
        try{
            player = Manager.createPlayer(getClass().getResourceAsStream("/title.mid"),"audio/midi");
            player.setLoopCount(-1);
            player.realize();
            player.prefetch();

      }catch(final Exception e) {System.out.println("sound!"+e);}
    }

   public static void startPlayback() {
     if (started) return;
         try {
         player.start();
         // started is set only after start succeeds, so a failed start can be tried again.
         started = true; }catch(final Exception e) {System.out.println("yadzooks 1");}
     }

   public static boolean isStopped() {
       // No player, or any state other than STARTED, such as prefetched or closed, counts as stopped.
       if(player == null || player.getState() != Player.STARTED)
         return true;
       else
         return false;
   }

   public static void stopPlayback() {
     try {
         player.stop();
         started = false;
     }catch(final Exception e) {
         System.out.println("yadzooks 2");
     }
   }

}
