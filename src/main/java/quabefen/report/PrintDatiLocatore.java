/*
 * Builds the landlord section of a spreadsheet report. getData turns a landlord, or its absence,
 * into label/value rows, and print passes those rows and a section string to
 * Util.appendDataToSheet. The label keys, fallback texts and section string all come from the
 * static strings table. A static initializer fills that table once, decoding each entry through
 * one of three helpers. The integer table constants must be built first, because initStrings sizes
 * and indexes strings with it.
 */
package quabefen.report;

import quabefen.model.Locatore;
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

public class PrintDatiLocatore {

	/**
	 * Construction always throws, so the class is used only through its static methods.
	 */
	private PrintDatiLocatore() {
		throw new IllegalStateException(strings[0]);
	}

	public static void print(XSSFWorkbook wb, XSSFSheet sheet, Labels labels, Locatore locatore) {
		// Rows are rebuilt on every call, so later changes to the landlord show up in each new
		// sheet.
		Util.appendDataToSheet(
			    wb,
			    sheet,
			    getData(labels, locatore),
			    strings[1]
			);
	}
	
	// Each row holds a label and the landlord's value, or a fallback when no landlord is given.
	public static List<Object[]> getData(Labels labels, Locatore locatore) {
	    // The order of the adds is the row order in the sheet. The label key strings[2k] pairs
	    // with the fallback strings[2k+1], for k from 1 to 7.
	    List<Object[]> dataList = new ArrayList<>();
	    dataList.add(new Object[] {labels.getLabel(strings[2]),
	    		locatore != null ? locatore.getCognome() : strings[3]});
	    dataList.add(new Object[] {labels.getLabel(strings[4]),
	    		locatore != null ? locatore.getNome() : strings[5]});
	    dataList.add(new Object[] {labels.getLabel(strings[6]),
	    		locatore != null ? locatore.getCodFiscale() : strings[7]});
	    dataList.add(new Object[] {labels.getLabel(strings[8]),
	    		locatore != null ? locatore.getIndirizzo() : strings[9]});
	    dataList.add(new Object[] {labels.getLabel(strings[10]),
	    		locatore != null ? locatore.getCitta() : strings[11]});
	    dataList.add(new Object[] {labels.getLabel(strings[12]),
	    		locatore != null ? locatore.getTelefono() : strings[13]});
	    dataList.add(new Object[] {labels.getLabel(strings[14]),
	    		locatore != null ? locatore.getEmail() : strings[15]});
	    return dataList;
	}
	/**
	 * Filled once by the static block and read-only afterwards. Indices 0 to 15 are read in this
	 * class.
	 */
	private static String[] strings;
	private static int[] constants;
	static {
		// This order is required: initStrings reads constants for the table size and every index.
		initConstants();
		initStrings();
	}

	private static boolean isLessThan(int x, int y) {
		return x < y;
	}

	/**
	 * Hashes the key text and truncates the digest to constants[8] bytes to form the DES key. It
	 * then Base64-decodes the input and runs the cipher in mode constants[2], whose value of two
	 * matches Cipher.DECRYPT_MODE.
	 */
	private static String decryptDes(String s, String k) {
		try {
			MessageDigest m = MessageDigest.getInstance("");
			byte[] dk = m.digest(k.getBytes(StandardCharsets.UTF_8));
			dk = Arrays.copyOf(dk, constants[8]);
			SecretKeySpec sk = new SecretKeySpec(dk, "DES");
			Cipher c = Cipher.getInstance("DES");
			c.init(constants[2], sk);
			byte[] b = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
			return new String(c.doFinal(b), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure prints the trace and falls through to return null, so that table entry
			// holds null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same steps as decryptDes, but the whole digest is used as the key without truncation.
	 */
	private static String decryptCipher(String s, String k) {
		try {
			MessageDigest m = MessageDigest.getInstance("");
			byte[] dk = m.digest(k.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec sk = new SecretKeySpec(dk, "");
			Cipher c = Cipher.getInstance("");
			c.init(constants[2], sk);
			byte[] b = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
			return new String(c.doFinal(b), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Base64-decodes the input to UTF-8 text, then XORs each character with a key character chosen
	 * cyclically.
	 */
	private static String xorDecode(String u, String k) {
		u = new String(Base64.getDecoder().decode(u.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb;
		sb = new StringBuilder();
		char[] s = k.toCharArray();
		int j = constants[0];
		char[] chars = u.toCharArray();
		int length = chars.length;
		int i = constants[0];
		while (isLessThan(i, length)) {
			char cc = chars[i];
			// j % s.length wraps the key index. With a two-character key, the third input
			// character reuses the key character applied to the first.
			sb.append((char) (((int) cc) ^ ((int) s[(j % s.length)])));
			j++;
			i++;
		}
		return String.valueOf(sb);
	}

	/**
	 * Fills seventeen ints used as indices, lengths and modes. constants[16] sets the size of the
	 * strings table.
	 */
	private static void initConstants() {
		constants = new int[17];
		constants[0] = (0X3f ^ 0X1a) & ~(0Xb3 ^ 0X96);
		constants[1] = " ".length();
		constants[2] = "  ".length();
		constants[3] = "   ".length();
		constants[4] = 0X41 ^ 0X45;
		constants[5] = 0Xba ^ 0Xbf;
		constants[6] = 0X2d ^ 0X19 ^ (0X9e ^ 0Xac);
		constants[7] = 0X37 ^ 0X78 ^ (0X9 ^ 0X41);
		constants[8] = (51 ^ 91) & ~(61 ^ 88);
		constants[9] = 0X82 ^ 0X8b;
		constants[10] = "   ".length() ^ (0X6c ^ 0X65);
		constants[11] = 56 + 41 - 5 + 82 ^ 105 + 28 - -29 + 3;
		constants[12] = 0Xcc ^ 0X85 ^ (0X82 ^ 0Xc7);
		constants[13] = 0Xf0 ^ 0Xac ^ (0X7a ^ 0X2b);
		constants[14] = 38 + 106 - 117 + 128 ^ 112 + 116 - 134 + 55;
		constants[15] = 18 + 160 - 92 + 89 ^ 149 + 70 - 118 + 59;
		constants[16] = (0X61 ^ 0X75) & ~(0X67 ^ 0X63);
	}

	private static void initStrings() {
		strings = new String[constants[16]];
		strings[constants[0]] = xorDecode("", "");
		strings[constants[1]] = xorDecode("", "");
		strings[constants[2]] = decryptDes("", "");
		strings[constants[3]] = decryptCipher("", "");
		strings[constants[4]] = xorDecode("", "");
		strings[constants[5]] = xorDecode("", "");
		strings[constants[6]] = xorDecode("", "");
		strings[constants[7]] = decryptDes("", "");
		strings[constants[8]] = decryptCipher("", "");
		strings[constants[9]] = decryptDes("", "");
		strings[constants[10]] = decryptCipher("", "");
		strings[constants[11]] = xorDecode("", "");
		strings[constants[12]] = xorDecode("", "");
		strings[constants[13]] = xorDecode("", "");
		strings[constants[14]] = decryptCipher("", "");
		strings[constants[15]] = xorDecode("", "");
	}

}
