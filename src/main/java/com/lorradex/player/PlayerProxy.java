/*
 * Carries Player calls across a Function-based boundary, in the same way as MediaSourceProxy. A
 * proxy built on a local Player decodes SparseArray messages in apply: key 0 holds one of 38
 * command numbers, keys 1 to 3 hold arguments, and getter results go back as boxed values. A proxy
 * built on a remote Function encodes each Player method into such a message and unboxes the reply.
 * Callback-style arguments are wrapped on the way out and wrapped again on arrival. A Profile goes
 * through ObjectBridge, a listener through RemotePlayerListenerStub, and a Reporter through
 * MediaSourceProxy, so each side holds an object of its own interface type. The command numbers in
 * apply and in the sending methods must stay in step.
 */
package com.lorradex.player;

import android.graphics.SurfaceTexture;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(value = {0,1,1506,144,})
@ATSKeep()
public class PlayerProxy implements Player,Function{

    // Set only by the Function constructor; every Player method in this class sends through it.
    public volatile Function remote;
    // Set only by the Player constructor; apply calls it for each decoded command.
    public volatile Player player;

    public PlayerProxy(Player player){
        this.player = player;
    }

    public PlayerProxy(Function remote){
        this.remote = remote;
    }

    @Override
    public  Object apply(Object arg){
        SparseArray args = (SparseArray) arg;
        // Unboxes the command number at key 0. Numbers outside 1 to 38 fall to default and return
        // null.
        int  ci = (int) args.get(0);
        Object result;
        switch(ci){
            case 1:
                // The sender puts a wrapper in slot 1 and this side casts it to Function. Wrapping
                // it again gives the local player a Profile. A null stays null.
                var source = args.get(1);
                // A null source is passed on as null, so the local player can clear its source.
                if(source!=null){
                    source = new ObjectBridge((Function) source);
                }
                player.setSource((Profile) source);
                result = null;
                break;
            case 2:
                var looping = args.get(1);
                player.setLooping((boolean) looping);
                result = null;
                break;
            case 3:
                var seekPosition = args.get(1);
                player.seekTo((int) seekPosition);
                result = null;
                break;
            case 4:
                var playWhenReady = args.get(1);
                var position = args.get(2);
                var resume = args.get(3);
                // Each slot must hold the matching boxed type. setPlayWhenReady stores a Long at
                // key 2, which the (long) cast requires.
                player.setPlayWhenReady((boolean) playWhenReady,(long) position,(boolean) resume);
                result = null;
                break;
            case 5:
                player.prepare();
                result = null;
                break;
            case 6:
                player.start();
                result = null;
                break;
            case 7:
                player.pause();
                result = null;
                break;
            case 8:
                player.stop();
                result = null;
                break;
            case 9:
                player.release();
                result = null;
                break;
            case 10:
                player.reset();
                result = null;
                break;
            case 11:
                var duration = args.get(1);
                player.setDuration((long) duration);
                result = null;
                break;
            case 12:
                // Primitive results are autoboxed here. The sending getters unbox them with casts
                // of the same type, so a getter's return type must match on both sides.
                result = player.isPlaying();
                break;
            case 13:
                var mute = args.get(1);
                player.setMuted((boolean) mute);
                result = null;
                break;
            case 14:
                var holder = args.get(1);
                player.setDisplay((SurfaceHolder) holder);
                result = null;
                break;
            case 15:
                result = player.getDisplay();
                break;
            case 16:
                var texture = args.get(1);
                player.setSurfaceTexture((SurfaceTexture) texture);
                result = null;
                break;
            case 17:
                result = player.getSurfaceTexture();
                break;
            case 18:
                result = player.isReady();
                break;
            case 19:
                result = player.isLive();
                break;
            case 20:
                result = player.isBuffering();
                break;
            case 21:
                result = player.getVideoWidth();
                break;
            case 22:
                result = player.getVideoHeight();
                break;
            case 23:
                result = player.isSeekable();
                break;
            case 24:
                result = player.isFinished();
                break;
            case 25:
                result = player.isPaused();
                break;
            case 26:
                result = player.getCurrentPosition();
                break;
            case 27:
                result = player.getBufferedPercent();
                break;
            case 28:
                result = player.getBufferedPosition();
                break;
            case 29:
                result = player.getDurationMs();
                break;
            case 30:
                var volumeMuted = args.get(1);
                player.setVolumeMuted((boolean) volumeMuted);
                result = null;
                break;
            case 31:
                result = player.hasAudio();
                break;
            case 32:
                var listener = args.get(1);
                if(listener!=null){
                    // The sender wrapped its listener in a RemotePlayerListenerStub. This side
                    // casts that to Function and wraps it in a second stub, which gives the local
                    // player a PlayerListener.
                    listener = new RemotePlayerListenerStub((Function)listener);
                }
                player.setListener((Player.PlayerListener)listener);
                result = null;
                break;
            case 33:
                var removedListener = args.get(1);
                if(removedListener!=null){
                    // Removal builds a new stub, not the instance created for setListener. Whether
                    // the player finds the listener therefore depends on how the stub and the
                    // player compare listeners.
                    removedListener = new RemotePlayerListenerStub((Function)removedListener);
                }
                player.removeListener((Player.PlayerListener)removedListener);
                result = null;
                break;
            case 34:
                var level = args.get(1);
                player.setSpeedLevel((int) level);
                result = null;
                break;
            case 35:
                result = player.getSpeedLevel();
                break;
            case 36:
                var volume = args.get(1);
                // Expects a boxed Float, which setVolume stores from its float parameter.
                player.setVolume((float) volume);
                result = null;
                break;
            case 37:
                result = player.getTitle();
                break;
            case 38:
                var renderer = args.get(1);
                if(renderer!=null){
                    // This is the round trip for setRenderer. The sender wraps its Reporter in a
                    // source-side MediaSourceProxy. This side wraps that in a remote-side
                    // MediaSourceProxy. Calls the local player makes on the renderer then travel
                    // back through MediaSourceProxy.apply to the original Reporter.
                    renderer = new MediaSourceProxy((Function)renderer);
                }
                player.setRenderer((Reporter)renderer);
                result = null;
                break;
            default:
                result = null;
        }
        return result;
    }

    @Override
    public int hashCode () {
        // Hashes as the wrapped remote or player, so a proxy shares its target's hash.
        if (remote != null) return remote.hashCode();
        if (player != null) return player.hashCode();
        return super.hashCode();
    }

    @Override
    public boolean equals (Object b1) {
        if (b1==null) return false;
        // Delegates to the argument's equals against the wrapped target. Two proxies around the
        // same target therefore compare equal.
        if (remote != null) return b1.equals(remote);
        if (player != null) return b1.equals(player);
        return super.equals(b1);
    }

    @Override
    public void removeListener(Player.PlayerListener param){
        var args = new SparseArray();
        args.put(0,33);
        // Wraps the listener so the far side can call it back through the stub; null is sent
        // unwrapped.
        if(param!=null){param = (Player.PlayerListener)new RemotePlayerListenerStub(param);}
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public void stop(){
        var args = new SparseArray();
        args.put(0,8);
        remote.apply(args);
    }

    @Override
    public void setSpeedLevel(int param){
        var args = new SparseArray();
        args.put(0,34);
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public void pause(){
        var args = new SparseArray();
        args.put(0,7);
        remote.apply(args);
    }

    @Override
    public void setRenderer(Reporter param){
        var args = new SparseArray();
        args.put(0,38);
        // The source-side MediaSourceProxy around the Reporter is what case 38 on the receiving
        // side treats as a Function.
        if(param!=null){param = (Reporter)new MediaSourceProxy(param);}
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public void prepare(){
        var args = new SparseArray();
        args.put(0,5);
        remote.apply(args);
    }

    @Override
    public void release(){
        var args = new SparseArray();
        args.put(0,9);
        remote.apply(args);
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture param){
        var args = new SparseArray();
        args.put(0,16);
        // The SurfaceTexture goes into the message as it is, without a wrapper, unlike the
        // listener, renderer and Profile.
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public void setLooping(boolean param){
        var args = new SparseArray();
        args.put(0,2);
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public String getTitle(){
        var args = new SparseArray();
        args.put(0,37);
        // A null reply passes the String cast and is returned as null.
        var result = (String) remote.apply(args);
        return result;
    }

    @Override
    public boolean isPaused(){
        var args = new SparseArray();
        args.put(0,25);
        var b_result = remote.apply(args);
        // A null reply becomes false. A non-null reply must be a Boolean for the cast to succeed.
        var result = b_result != null?(boolean)b_result : false;
        return result;
    }

    @Override
    public void setListener(Player.PlayerListener param){
        var args = new SparseArray();
        args.put(0,32);
        if(param!=null){param = (Player.PlayerListener)new RemotePlayerListenerStub(param);}
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public long getCurrentPosition(){
        var args = new SparseArray();
        args.put(0,26);
        var b_result = remote.apply(args);
        // The receiving side boxes getCurrentPosition as a Long. A null reply gives 0; a reply of
        // 5000 gives 5000.
        var result = b_result != null?(long)b_result : 0;
        return result;
    }

    @Override
    public int getBufferedPercent(){
        var args = new SparseArray();
        args.put(0,27);
        var b_result = remote.apply(args);
        // A null reply gives 0; the non-null reply must be an Integer.
        var result = b_result != null?(int)b_result : 0;
        return result;
    }

    @Override
    public long getDurationMs(){
        var args = new SparseArray();
        args.put(0,29);
        var b_result = remote.apply(args);
        var result = b_result != null?(long)b_result : 0;
        return result;
    }

    @Override
    public void setVolumeMuted(boolean param){
        var args = new SparseArray();
        args.put(0,30);
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public void reset(){
        var args = new SparseArray();
        args.put(0,10);
        remote.apply(args);
    }

    @Override
    public void setMuted(boolean param){
        var args = new SparseArray();
        args.put(0,13);
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public int getVideoHeight(){
        var args = new SparseArray();
        args.put(0,22);
        var b_result = remote.apply(args);
        var result = b_result != null?(int)b_result : 0;
        return result;
    }

    @Override
    public boolean isBuffering(){
        var args = new SparseArray();
        args.put(0,20);
        var b_result = remote.apply(args);
        var result = b_result != null?(boolean)b_result : false;
        return result;
    }

    @Override
    public void seekTo(int param){
        var args = new SparseArray();
        args.put(0,3);
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady,long position,boolean resume){
        var args = new SparseArray();
        args.put(0,4);
        args.put(1,playWhenReady);
        // Autoboxed to Long to match the (long) cast in case 4.
        args.put(2,position);
        args.put(3,resume);
        remote.apply(args);
    }

    @Override
    public void setSource(Profile param){
        var args = new SparseArray();
        args.put(0,1);
        // Wrapped in ObjectBridge so case 1 on the receiving side can cast it to Function; null is
        // sent unwrapped.
        if(param!=null){param = (Profile)new ObjectBridge(param);}
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public boolean isLive(){
        var args = new SparseArray();
        args.put(0,19);
        var b_result = remote.apply(args);
        var result = b_result != null?(boolean)b_result : false;
        return result;
    }

    @Override
    public void setVolume(float param){
        var args = new SparseArray();
        args.put(0,36);
        args.put(1,param);
        // Autoboxed to Float to match the (float) cast in case 36.
        remote.apply(args);
    }

    @Override
    public boolean isPlaying(){
        var args = new SparseArray();
        args.put(0,12);
        var b_result = remote.apply(args);
        var result = b_result != null?(boolean)b_result : false;
        return result;
    }

    @Override
    public int getVideoWidth(){
        var args = new SparseArray();
        args.put(0,21);
        var b_result = remote.apply(args);
        var result = b_result != null?(int)b_result : 0;
        return result;
    }

    @Override
    public void setDisplay(SurfaceHolder param){
        var args = new SparseArray();
        args.put(0,14);
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public boolean hasAudio(){
        var args = new SparseArray();
        args.put(0,31);
        var b_result = remote.apply(args);
        var result = b_result != null?(boolean)b_result : false;
        return result;
    }

    @Override
    public void setDuration(long param){
        var args = new SparseArray();
        args.put(0,11);
        args.put(1,param);
        remote.apply(args);
    }

    @Override
    public SurfaceHolder getDisplay(){
        var args = new SparseArray();
        args.put(0,15);
        // Returns whatever SurfaceHolder case 15 boxed, or null if the player had none.
        var result = (SurfaceHolder) remote.apply(args);
        return result;
    }

    @Override
    public boolean isSeekable(){
        var args = new SparseArray();
        args.put(0,23);
        var b_result = remote.apply(args);
        var result = b_result != null?(boolean)b_result : false;
        return result;
    }

    @Override
    public boolean isFinished(){
        var args = new SparseArray();
        args.put(0,24);
        var b_result = remote.apply(args);
        var result = b_result != null?(boolean)b_result : false;
        return result;
    }

    @Override
    public SurfaceTexture getSurfaceTexture(){
        var args = new SparseArray();
        args.put(0,17);
        var result = (SurfaceTexture) remote.apply(args);
        // A null reply passes the cast and is returned as null.
        return result;
    }

    @Override
    public boolean isReady(){
        var args = new SparseArray();
        args.put(0,18);
        var b_result = remote.apply(args);
        var result = b_result != null?(boolean)b_result : false;
        return result;
    }

    @Override
    public long getBufferedPosition(){
        var args = new SparseArray();
        args.put(0,28);
        var b_result = remote.apply(args);
        var result = b_result != null?(long)b_result : 0;
        return result;
    }

    @Override
    public void start(){
        var args = new SparseArray();
        args.put(0,6);
        remote.apply(args);
    }

    @Override
    public int getSpeedLevel(){
        var args = new SparseArray();
        args.put(0,35);
        var b_result = remote.apply(args);
        // A null reply gives speed level 0, the same value as a real level 0.
        var result = b_result != null?(int)b_result : 0;
        return result;
    }
}
