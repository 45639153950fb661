package lkds.alib;

public class CCodec {
    static {
        // Runs once, when the class is first used, before any native method.
        System.loadLibrary("alib");
    }
    static public native void InitG723();
    static public native void CoderG723(short[] pcm, byte[] code);
    static public native void DecodG723(short[] pcm, byte[] code);

}
