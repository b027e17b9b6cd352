/*
 * Builds a table from a list of LocazionePagamenti, a header row of seven labels followed by one
 * row per payment, and passes it with STRINGS[1] to Util.appendDataToSheet. print only chains
 * getData into that call. Header texts and label-key prefixes come from STRINGS, filled once by
 * the static initializer through three decoding helpers, with INTS giving the array size and the
 * slot each decoded value goes to.
 */
package quabefen.report;

import quabefen.model.LocazionePagamenti;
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

public class PrintLocazionePagamenti {

	private PrintLocazionePagamenti() {
		throw new IllegalStateException(STRINGS[0]);
	}

	/**
	 * An empty list yields only the header row; a null list makes the loop throw
	 * NullPointerException.
	 */
	public static List<Object[]> getData(Labels labels, List<LocazionePagamenti> listaPagamenti) {
		List<Object[]> data = new ArrayList<>();

		data.add(new Object[] {
				labels.getLabel(STRINGS[2]), 
				labels.getLabel(STRINGS[3]),
				labels.getLabel(STRINGS[4]), 
				labels.getLabel(STRINGS[5]), 
				labels.getLabel(STRINGS[6]), 
				labels.getLabel(STRINGS[7]), 
				labels.getLabel(STRINGS[8]) 
		});

		for(LocazionePagamenti pagamento : listaPagamenti) {
			     // Columns follow the header order, so header column n labels payment column n.
			     data.add(new Object[] {
			    		 pagamento.getPagamentoData(), 
			    		 pagamento.getPagamentoAnno(),
			    		 labels.getLabel(STRINGS[9] + pagamento.getPagamentoMese()), 
			    		 pagamento.getPagamentoImporto(),
			    		 labels.getLabel(STRINGS[10] + pagamento.getPagamentoModalita()), 
			    		 pagamento.getNumRicevuta(),
			    		 pagamento.getNote() 
			     });
		}

		return data;
	}

	public static void print(XSSFWorkbook wb, XSSFSheet sheet, Labels labels, List<LocazionePagamenti> listaPagamenti) {
		List<Object[]> data = getData(labels, listaPagamenti);
		Util.appendDataToSheet(wb, sheet, data, STRINGS[1]);
	}

	/**
	 * After Base64 decoding, each char is XORed with the key char at its position modulo the key
	 * length, cycling through the key.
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

	/**
	 * Hashes the UTF-8 password into the key, decrypts the Base64-decoded text as UTF-8; any
	 * exception is printed and null returned.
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
			// DES needs an 8-byte key, so the digest is truncated.
			final Key key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
  	}

	private static int[] INTS;
	private static String[] STRINGS;

	static {
		initInts();
		initStrings();
	}

	private static void initInts() {
		INTS = new int[12];
		INTS[0] = 0;
		INTS[1] = 1;
		// Not an identity map: INTS[2] is 7 and INTS[3] to INTS[7] are 2 to 6, so STRINGS[INTS[2]]
		// below writes slot 7 and STRINGS[INTS[3]] writes slot 2.
		INTS[2] = 7;
		INTS[3] = 2;
		INTS[4] = 3;
		INTS[5] = 4;
		INTS[6] = 5;
		INTS[7] = 6;
		INTS[8] = 8;
		INTS[9] = 9;
		INTS[10] = 10;
		INTS[11] = 11;

	}

	// Decodes the encoded string constants used by this class.
	private static void initStrings() {
		// Eleven slots, indices 0 to 10; with the shifted INTS each slot is written exactly once.
		STRINGS = new String[INTS[11]];
		STRINGS[INTS[0]] = decryptWithDigestKey("", "");
		STRINGS[INTS[1]] = xorDecode("", "");
		STRINGS[INTS[3]] = decryptWithDigestKey("", "");
		STRINGS[INTS[4]] = decryptWithDigestKey("", "");
		STRINGS[INTS[5]] = xorDecode("", "");
		STRINGS[INTS[6]] = decryptWithDigestKey("", "");
		STRINGS[INTS[7]] = decryptDesWithDigestKey("", "");
		STRINGS[INTS[2]] = decryptWithDigestKey("", "");
		STRINGS[INTS[8]] = decryptWithDigestKey("", "");
		STRINGS[INTS[9]] = decryptDesWithDigestKey("", "");
		STRINGS[INTS[10]] = xorDecode("", "");

	}
}
