/*
 * Builds a 16-byte key by XOR-ing the windows-1251 bytes of given strings onto a default key, and
 * also provides random-int and MD5-hex helpers. Set folds the first string in from the front and
 * the second from the back, each capped at 16 characters. Set2 folds all bytes of three
 * concatenated strings in from the front, in 16-byte rounds, and a fourth string in from the back.
 * Key() returns the internal buffer itself.
 */
package lkds.alib;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Formatter;

public class CIdeaKey {
	final private int lKey = 16;
	private byte m_Buf[] = new byte[lKey];

	public CIdeaKey() {for(int i=0;i<m_Buf.length;i++)m_Buf[i] = 0;}

	/** Генерация ключа */
	public CIdeaKey(String s, String s1,String s2,String s3, byte Default[]){
		Set2(s, s1, s2, s3, Default);
	}

	/** Генерация ключа */
	public CIdeaKey(String s, String s1, byte Default[]){
		Set(s, s1, Default);
	}

	/** Инициализация ключом по умолчанию*/
	public CIdeaKey(byte Default[]) {
		// Default must hold at least 16 bytes.
		for(int i=0;i<m_Buf.length;i++)m_Buf[i] = Default[i];
	}

	/** Генерация ключа */
	@SuppressWarnings("CharsetObjectCanBeUsed")
	void Set(String ga, String gb, byte Default[]) {
		Charset encode = Charset.forName("windows-1251");
		byte Buf1[] = encode.encode(ga).array();
		byte Buf2[] = encode.encode(gb).array();
		
		for(int i=0;i<m_Buf.length;i++)m_Buf[i] = Default[i];

		// Because l is at most 16, nb is 0 or 1: a string of 16 or more characters makes one full
		// pass, and a shorter one uses only the remainder loop.
		int l = 	lKey < ga.length()? lKey:ga.length();
		int nb = 	l/lKey;
		int nr = 	l - nb*lKey; 
		int ico=0;
		for(int ie=0;ie<nb;ie++)
			for(int i=0;i<lKey;i++){
				m_Buf[i] ^= Buf1[ico];
				ico++;
		}
		int i = 0;
		while (nr > 0){
			m_Buf[i] ^= Buf1[ico];
			ico++;
			i++;
			nr--;
		}
		if (lKey < gb.length()) l = lKey;else l = gb.length();
		nb = l/lKey;
		nr = l - nb*lKey; 
		// gb goes in reversed from the key's end; for a 3-character gb, its byte 2 is XOR-ed into
		// key[15], byte 1 into key[14] and byte 0 into key[13].
		ico=l;
		for(int ie=0;ie<nb;ie++)
			for(i=m_Buf.length-1; i>=0; i--){
				ico--;
				m_Buf[i] ^= Buf2[ico];
		}
		i = m_Buf.length - 1;
		while (nr > 0){
			ico--;
			m_Buf[i] ^= Buf2[ico];
			i--;
			nr--;
		}
	}

	/** Генерация ключа */
	@SuppressWarnings("CharsetObjectCanBeUsed")
	void Set2(String ga, String gb,String Date,String gc, byte Default[]) {
		Charset encode = Charset.forName("windows-1251");
		byte Buf1[] = encode.encode(ga+gb+Date).array();
		byte Buf2[] = encode.encode(gc).array();
		
		for(int i=0;i<m_Buf.length;i++)m_Buf[i] = Default[i];

		// Byte k of the concatenation lands on key[k % 16], so input longer than 16 bytes wraps
		// round and is XOR-ed in again.
		int nb = 	Buf1.length/lKey;
		int nr = 	Buf1.length - nb*lKey; 
		int ico=0;
		for(int ie=0;ie<nb;ie++)
			for(int i=0;i<lKey;i++){
				m_Buf[i] ^= Buf1[ico];
				ico++;
		}
		int i = 0;
		while (nr > 0){
			m_Buf[i] ^= Buf1[ico];
			ico++;
			i++;
			nr--;
		}
		int l = lKey < gc.length()? lKey:gc.length();
		nb = l/lKey;
		nr = l - nb*lKey; 
		ico=l;
		for(int ie=0;ie<nb;ie++)
			for(i=m_Buf.length-1; i>=0; i--){
				ico--;
				m_Buf[i] ^= Buf2[ico];
		}
		i = m_Buf.length - 1;
		while (nr > 0){
			ico--;
			m_Buf[i] ^= Buf2[ico];
			i--;
			nr--;
		}
	}

	public byte[] Key(){return m_Buf;}
	
	public static int rand() {
		SecureRandom f =  new SecureRandom();
		// Keeps the low 32 bits of a random long.
		return (int) f.nextLong();
	}
	
	public static String ToMD5(String s){
		MessageDigest md;
		byte digest[];
		try {
			md = MessageDigest.getInstance("MD5");
			Charset cyr = Charset.forName("windows-1251");
		    ByteBuffer X =  cyr.encode(s);
		    digest = md.digest(X.array());
		} catch (NoSuchAlgorithmException e) {
			return "00000000000000000000000000000000";
		}
		StringBuilder sb = new StringBuilder(digest.length * 2);
		Formatter formatter = new Formatter(sb);
		// Writes two uppercase hex digits per byte, giving 32 characters for an MD5 digest.
		for (byte b : digest)formatter.format("%02X", b);
		return sb.toString();
	}
}
