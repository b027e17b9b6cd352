/*
 * Turns one Immobile into rows of a label and a value and hands them, with the entry STRINGS[1],
 * to Util.appendDataToSheet for the given workbook and sheet. print only chains getData into that
 * call. Every label key comes from the STRINGS table, which the static initializer fills at first
 * use of the class by running each entry through one of three decoding helpers, with INTS
 * supplying its size and indices.
 */
package quabefen.report;

import quabefen.model.Immobile;
import quabefen.view.utils.Labels;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PrintImmobile {

	/**
	 * Throwing here keeps the class from being instantiated even through reflection, so only its
	 * static methods are used.
	 */
	private PrintImmobile() {
		throw new IllegalStateException(STRINGS[0]);
	}

	/**
	 * Returns a new list of ten two-element rows in a fixed order, each pairing a translated label
	 * with the matching field of immobile, stored as returned without formatting.
	 */
	public static List<Object[]> getData(Labels labels, Immobile immobile) {
		List<Object[]> data = new ArrayList<>();

	    data.add(new Object[] {
				labels.getLabel(STRINGS[2]),
				immobile.getDescrizione() 
		});

	    data.add(new Object[] {
				labels.getLabel(STRINGS[3]),
				immobile.getIndirizzo() 
		});

		data.add(new Object[] {
				labels.getLabel(STRINGS[4]),
				immobile.getCitta() 
		});

		data.add(new Object[] {
				labels.getLabel(STRINGS[5]),
				immobile.getCap() 
		});

	    data.add(new Object[] {
				labels.getLabel(STRINGS[6]),
				immobile.getDataAcquisto() 
		});

	    data.add(new Object[] {
				labels.getLabel(STRINGS[7]),
				immobile.getQuotaProprieta() 
		});

	    data.add(new Object[] {
				labels.getLabel(STRINGS[8]),
				immobile.getNote() 
		});

	    data.add(new Object[] {
				labels.getLabel(STRINGS[9]),
				immobile.getRepertorio() 
		});
	    
	    data.add(new Object[] {
				labels.getLabel(STRINGS[10]),
				immobile.getRaccolta() 
		});
	    
	    // Unlike the earlier share row, which shows the raw value, this one appends the share
	    // value to a key prefix, so each share value is shown through its own label.
	    data.add(new Object[] {
				labels.getLabel(STRINGS[11]),
				labels.getLabel(STRINGS[12]+immobile.getQuotaProprieta()) 
		});

		return data;
	}

	public static void print(XSSFWorkbook wb, XSSFSheet sheet, Labels labels, Immobile immobile) {
		Util.appendDataToSheet(wb, sheet, getData(labels, immobile), STRINGS[1]);
	}

	/**
	 * Hashes the UTF-8 password, uses the whole digest as the key, decrypts the Base64-decoded
	 * ciphertext and reads the result as UTF-8; any exception is printed and null is returned.
	 */
	private static String decryptWithDigestKey(final String ciphertext, final String password) {
		try {
			final Key key = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
  	}

	private static String decryptDesWithDigestKey(final String ciphertext, final String password) {
		try {
			// A DES key is 8 bytes, so the digest is cut to its first eight.
			final Key key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
  	}

	/**
	 * After Base64 decoding, each char is XORed with the key char at its position modulo the key
	 * length; with a three-char key, chars 0, 1, 2, 3 use key chars 0, 1, 2, 0.
	 */
	private static String xorDecode(String ss, String keyString) {
		ss = new String(Base64.getDecoder().decode(ss.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
        char[] key = keyString.toCharArray();
        int keyCnt = INTS[0];
        for (char c : ss.toCharArray()) {
            sb.append((char) (c ^ key[keyCnt++ % key.length]));
        }
        return sb.toString();
	}

	private static int[] INTS;
	private static String[] STRINGS;

	static {
		initInts();
		initStrings();
	}

	private static void initInts() {
		INTS = new int[14];
		INTS[0] = 0;
		INTS[1] = 1;
		INTS[2] = 2;
		INTS[3] = 3;
		INTS[4] = 4;
		INTS[5] = 5;
		INTS[6] = 6;
		INTS[7] = 7;
		INTS[8] = 8;
		INTS[9] = 9;
		INTS[10] = 10;
		INTS[11] = 11;
		INTS[12] = 12;
		INTS[13] = 13;

	}

	// Decodes the encoded string constants used by this class.
	private static void initStrings() {
		// Thirteen slots, indices 0 to 12, each written once below.
		STRINGS = new String[INTS[13]];
		STRINGS[INTS[0]] = decryptWithDigestKey("", "");
		STRINGS[INTS[1]] = decryptDesWithDigestKey("", "");
		STRINGS[INTS[2]] = decryptDesWithDigestKey("", "");
		STRINGS[INTS[3]] = decryptWithDigestKey("", "");
		STRINGS[INTS[4]] = decryptWithDigestKey("", "");
		STRINGS[INTS[5]] = decryptWithDigestKey("", "");
		STRINGS[INTS[6]] = decryptDesWithDigestKey("", "");
		STRINGS[INTS[7]] = xorDecode("", "");
		STRINGS[INTS[8]] = xorDecode("", "");
		STRINGS[INTS[9]] = xorDecode("", "");
		STRINGS[INTS[10]] = decryptWithDigestKey("", "");
		STRINGS[INTS[11]] = decryptDesWithDigestKey("", "");
		STRINGS[INTS[12]] = decryptDesWithDigestKey("", "");

	}
}
