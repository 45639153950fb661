package lkds.alib;

/**
 * Constant holder with no state or methods.
 */
public class CKeyRez {

	// начало ключей в перечне
	public static final int keyBEG = 0xFF00;// = 65280
}
