package lkds.alib;

import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

// IDEA по блокам из 8 байт (ECB) через IDEAEngine BouncyCastle; ключ один на процесс
public class CIdea {
    private static byte[] s_Key = new byte[16];

    public static synchronized void Key(byte[] Key) { s_Key = Key.clone(); }
    public static void Encrypt(byte[] Buf, byte[] Res, int Len) { Run(true, Buf, Res, Len); }
    public static void Decrypt(byte[] Buf, byte[] Res, int Len) { Run(false, Buf, Res, Len); }

    // Len - число блоков по 8 байт
    private static synchronized void Run(boolean enc, byte[] Buf, byte[] Res, int Len) {
        IDEAEngine e = new IDEAEngine();
        e.init(enc, new KeyParameter(s_Key));
        for (int i = 0; i < Len; i++)
            e.processBlock(Buf, i * 8, Res, i * 8);
    }
}
