package lkds.alib;

/** G.723.1 of the native library "alib", which is not in the tree: G723StandIn (stubs/) does its part. */
public class CCodec {
    static public void InitG723() { G723StandIn.Init(); }
    static public void CoderG723(short[] pcm, byte[] code) { G723StandIn.Code(pcm, code); }
    static public void DecodG723(short[] pcm, byte[] code) { G723StandIn.Decode(pcm, code); }

}
