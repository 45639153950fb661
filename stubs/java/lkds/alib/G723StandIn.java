// Stand-in for the G.723.1 codec of the native library "alib" (libalib.so), which is not in the tree
// and which no served package provides; CCodec hands on to it. It is not G.723.1, only a plain
// scheme with the same frame: 960 samples (120 ms at 8 kHz) become 96 bytes, every 10th sample
// mu-law coded (G.711); decoding puts the kept samples back and joins them with straight lines.
package lkds.alib;

final class G723StandIn
{
	static final int SAMPLES = 960, BYTES = 96, STEP = SAMPLES / BYTES;

	private G723StandIn() {}

	/** Nothing to reset: each frame is coded on its own. */
	static void Init() {}

	/** pcm[0..959] into code[0..95]. */
	static void Code(short[] pcm, byte[] code)
	{
		for (int i = 0; i < BYTES; i++)
			code[i] = MuLaw(pcm[i * STEP]);
	}

	/** code[0..95] into pcm[0..959]. */
	static void Decode(short[] pcm, byte[] code)
	{
		for (int i = 0; i < BYTES; i++) {
			int a = Linear(code[i]), b = i + 1 < BYTES ? Linear(code[i + 1]) : a;
			for (int j = 0; j < STEP; j++)
				pcm[i * STEP + j] = (short) (a + (b - a) * j / STEP);
		}
	}

	/** G.711 mu-law of a 16-bit sample. */
	static byte MuLaw(int s)
	{
		int sign = s < 0 ? 0x80 : 0;
		if (s < 0) s = -s;
		if (s > 32635) s = 32635;
		s += 0x84;
		int exp = 7;
		for (int m = 0x4000; (s & m) == 0 && exp > 0; m >>= 1) exp--;
		return (byte) ~(sign | exp << 4 | (s >> (exp + 3)) & 0x0F);
	}

	/** The 16-bit sample of a mu-law byte. */
	static int Linear(byte b)
	{
		int u = ~b & 0xFF;
		int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
		return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}
}
