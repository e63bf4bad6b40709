package lib.vr.player.motion;

/**
 * Told of the phone's motion by a VR player that follows it.
 */
public interface MotionCallback {
}
