/*
 * Writes the cadastral data of one Immobile into a worksheet as a two-column list, with a
 * localized label in the first column and the property's value in the second. print builds the
 * rows through getData and completeStrings and hands them to Util.appendDataToSheet along with
 * strings[1]. Label keys come from a static array that is decoded once when the class is loaded.
 */
package quabefen.report;

import quabefen.model.Immobile;
import quabefen.view.utils.Labels;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PrintDatiCatastali {

	/**
	 * Slot 0 is the constructor's exception message, slot 1 goes to Util.appendDataToSheet, and
	 * slots 2 to 10 are the label keys of the nine rows in completeStrings; a slot is null if its
	 * decryptCipher or decryptDes call fails.
	 */
	private static String[] strings = new String[11];
	static {
		strings[0] = decryptDes("", "");
		strings[1] = decryptCipher("", "");
		strings[2] = decryptCipher("", "");
		strings[3] = decryptCipher("", "");
		strings[4] = xorDecode("", "");
		strings[5] = xorDecode("", "");
		strings[6] = decryptDes("", "");
		strings[7] = decryptDes("", "");
		strings[8] = xorDecode("", "");
		strings[9] = decryptDes("", "");
		strings[10] = decryptDes("", "");
	}

	/**
	 * Hashes the key and uses the digest as the secret key, then Base64-decodes and decrypts the
	 * text, returning it as UTF-8; any exception is printed and null is returned.
	 */
	private static String decryptCipher(String text, String key) {
		String ALGORITHM = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("");
			byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, ALGORITHM);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)));
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String decryptDes(String text, String key) {
		String ALGORITHM = "DES";
		try {
			MessageDigest digest = MessageDigest.getInstance("");
			byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
			// Arrays.copyOf keeps the first eight digest bytes, the key length DES needs.
			keyBytes = Arrays.copyOf(keyBytes, 8);
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, ALGORITHM);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)));
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * After Base64 decoding, each character is XORed with the key character at index i modulo the
	 * key length, so a key of length 3 is reused from character 3 onward.
	 */
	private static String xorDecode(String encodedString, String key) {
		encodedString = new String(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		StringBuilder decodedString = new StringBuilder();
		char[] keyArray = key.toCharArray();

		int i = 0;
		for (char encodedChar : encodedString.toCharArray()) {
			decodedString.append((char) (encodedChar ^ keyArray[i % keyArray.length]));
			i++;
		}

		return String.valueOf(decodedString);
	}

	/**
	 * The class holds only static methods; creating an instance throws with the message in
	 * strings[0].
	 */
	private PrintDatiCatastali() {
		throw new IllegalStateException(strings[0]);
	}

	public static void print(XSSFWorkbook wb, XSSFSheet ws, Labels labels, Immobile immobile) {
		Util.appendDataToSheet(wb, ws, getData(labels, immobile), strings[1]);
	}

	/**
	 * Unlike a table with a header row, the result has no header: each row is a label and value
	 * pair, column 0 being 0 and column 1 being 1.
	 */
	public static List<Object[]> getData(Labels labels, Immobile immobile) {
		// imposto la variabili necessarie
		List<Object[]> data = new ArrayList<Object[]>();
		int curr = 0;

		int c01 = curr++; // colonna con le etichette
		int c2 = curr++; // colonna due con i dati
		completeStrings(c01, c2, immobile, data, labels);
		return data;
	}

	/**
	 * Appends exactly nine rows in a fixed order, from section down to cadastral income, each
	 * taking the label of the next slot of strings, from strings[2] to strings[10], and the
	 * matching getter of immobile.
	 */
	private static void completeStrings(int c01, int c2, Immobile immobile, List<Object[]> data, Labels labels) {
		int totCol = 2;
		Object[] row_t0 = new Object[totCol];
		row_t0[c01] = labels.getLabel(strings[2]); // sezione
		row_t0[c2] = immobile.getSezione(); // sezione
		data.add(row_t0);

		Object[] row_t1 = new Object[totCol];
		row_t1[c01] = labels.getLabel(strings[3]); // foglio
		row_t1[c2] = immobile.getFoglio(); // foglio
		data.add(row_t1);

		Object[] row_t2 = new Object[totCol];
		row_t2[c01] = labels.getLabel(strings[4]); // mappale
		row_t2[c2] = immobile.getMappale(); // mappale
		data.add(row_t2);

		Object[] row_t3 = new Object[totCol];
		row_t3[c01] = labels.getLabel(strings[5]); // subalterno
		row_t3[c2] = immobile.getSub(); // subalterno
		data.add(row_t3);

		Object[] row_t4 = new Object[totCol];
		row_t4[c01] = labels.getLabel(strings[6]); // zona
		row_t4[c2] = immobile.getZona(); // zona
		data.add(row_t4);

		Object[] row_t5 = new Object[totCol];
		row_t5[c01] = labels.getLabel(strings[7]); // categoria
		row_t5[c2] = immobile.getCategoria(); // categoria
		data.add(row_t5);

		Object[] row_t6 = new Object[totCol];
		row_t6[c01] = labels.getLabel(strings[8]); // classe
		row_t6[c2] = immobile.getClasse(); // classe
		data.add(row_t6);

		Object[] row_t7 = new Object[totCol];
		row_t7[c01] = labels.getLabel(strings[9]); // consistenza
		row_t7[c2] = immobile.getConsistenza(); // consistenza
		data.add(row_t7);

		Object[] row_t8 = new Object[totCol];
		row_t8[c01] = labels.getLabel(strings[10]); // rendita
		row_t8[c2] = immobile.getRendita(); // rendita
		data.add(row_t8);
	}

}
