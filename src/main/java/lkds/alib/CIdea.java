package lkds.alib;

public class CIdea {
    static {System.loadLibrary("alib");}

    public static native void Key(byte[] Key);
    public static native void Encrypt(byte[] Buf, byte[] Res, int Len);
    public static native void Decrypt(byte[] Buf, byte[] Res, int Len);
}
