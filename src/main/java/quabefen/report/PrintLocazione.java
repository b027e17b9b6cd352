/*
 * Turns a list of Locazione records into rows of cells for a spreadsheet sheet. print picks one of
 * two layouts by list size: getDataHorizontal makes a header row of 16 labels followed by one
 * 16-cell row per record, and getDataVertical makes 16 label/value pairs from the first record
 * only. Each header label is fetched from Labels by a key string built by one of three private
 * string helpers, which also build the fallback values and the layout type string handed to
 * Util.appendDataToSheet.
 */
package quabefen.report;

import quabefen.model.Locazione;
import quabefen.view.utils.Labels;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PrintLocazione {
	
	/**
	 * Hashes arg2 with MessageDigest, uses the digest bytes as the secret key, and decrypts the
	 * Base64-decoded arg1 as UTF-8 text. Any exception, such as an unknown algorithm or bad
	 * padding, is printed and turned into a null return, so callers can get null keys or values.
	 */
	private static String decrypt(String arg1, String arg2) {
		try {
			javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(MessageDigest.getInstance("").digest(arg2.getBytes(StandardCharsets.UTF_8)), "");
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("");
	        c.init(javax.crypto.Cipher.DECRYPT_MODE, key);
	        return new String(c.doFinal(Base64.getDecoder().decode(arg1.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String decrypt2(String arg1, String arg2) {
		try {
			// Differs from decrypt only in the key: the digest is cut to its first 8 bytes, the
			// key length DES takes. Failures are likewise printed and returned as null.
			javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(arg2.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES");
			c.init(javax.crypto.Cipher.DECRYPT_MODE, key);
			return new String(c.doFinal(Base64.getDecoder().decode(arg1.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Base64-decodes the input, then XORs it with the repeated key characters
	private static String decrypt3(String arg1, String key) {
		// Decoded bytes are read as UTF-8 before the XOR, so the XOR works on chars, not raw
		// bytes. No exception is caught here, so invalid Base64 throws IllegalArgumentException to
		// the caller.
		arg1 = new String(Base64.getDecoder().decode(arg1.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int j = 0;
	
		for(char c : arg1.toCharArray()) {
	        // The key repeats through j modulo its length. For example, with a 3-char key, input
	        // index 4 uses keyChars[1].
	        sb.append((char) (c ^ keyChars[j % keyChars.length]));
	        j++;
	    }
	
	    return String.valueOf(sb);
	}

	/**
	 * An empty list yields only the header row. For 3 records the result is 4 rows of 16 cells.
	 * Every row must keep the header's column order.
	 */
	public static List<Object[]> getDataHorizontal(Labels labels, List<Locazione> lista) {
		List<Object[]> header = new ArrayList<Object[]>();
		
		// i is post-incremented, so the writes fill slots 0 to 15 in order. Adding a column means
		// enlarging this array and the per-record array and adding a matching header entry.
		Object[] obj = new Object[16];
		int i = 0;
		obj[i++] = labels.getLabel(decrypt3("", ""));
		obj[i++] = labels.getLabel(decrypt3("", ""));
		obj[i++] = labels.getLabel(decrypt3("", ""));
		obj[i++] = labels.getLabel(decrypt("", ""));
		obj[i++] = labels.getLabel(decrypt2("", ""));
		obj[i++] = labels.getLabel(decrypt("", ""));
		obj[i++] = labels.getLabel(decrypt("", ""));
		obj[i++] = labels.getLabel(decrypt2("", ""));
		obj[i++] = labels.getLabel(decrypt("", ""));
		obj[i++] = labels.getLabel(decrypt3("", ""));
		obj[i++] = labels.getLabel(decrypt("", ""));
		obj[i++] = labels.getLabel(decrypt("", ""));
		obj[i++] = labels.getLabel(decrypt3("", ""));
		obj[i++] = labels.getLabel(decrypt("", ""));
		obj[i++] = labels.getLabel(decrypt2("", ""));
		obj[i++] = labels.getLabel(decrypt("", ""));
		header.add(obj);
		
		for (Locazione record : lista) {
			obj = new Object[16];
			i = 0;
			obj[i++] = record.getNominativoConduttore();
			obj[i++] = record.getTelefono();
			obj[i++] = record.getMail();
			// The contract type is shown by looking up a label whose key is a fixed prefix plus
			// the type code, so the code is translated rather than printed raw. A null type
			// appends the text "null".
			obj[i++] = labels.getLabel(decrypt3("", "") + record.getContrattoTipo());
			obj[i++] = record.getCaparraVersata();
			obj[i++] = record.getCaparraVersataData();
			obj[i++] = record.getRegimeFiscale();
			obj[i++] = record.getDataInizio();
			obj[i++] = record.getDataFine();
			obj[i++] = record.getCedolareSeccaPerc();
			obj[i++] = record.getContrattoData();
			obj[i++] = record.getContrattoDataReg();
			obj[i++] = record.getContrattoDataRegRin();
			obj[i++] = record.getCanoneAnnuo();
			obj[i++] = record.getCanoneMensile();
			obj[i++] = record.getNote();
			header.add(obj);		
		}
		return header;
	}

	/**
	 * Uses only the first record in the list and returns 16 two-cell rows, each holding a label
	 * and its value, in the same field order as the horizontal layout.
	 */
	public static List<Object[]> getDataVertical(Labels labels, List<Locazione> lista) {
		Locazione record = null;
		// With an empty list, record stays null and each value cell gets its own helper-built
		// fallback instead of a field.
		if (!lista.isEmpty()) {
			record = lista.get(0);
		}
		List<Object[]> header = new ArrayList<Object[]>();
		Object[] obj;
		int i;
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt("", ""));
		obj[i++] = record != null ? record.getNominativoConduttore() : decrypt3("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt("", ""));
		obj[i++] = record != null ? record.getTelefono() : decrypt2("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt3("", ""));
		obj[i++] = record != null ? record.getMail() : decrypt3("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt("", ""));
		// The value goes through the same prefix-plus-code label lookup as the horizontal contract
		// type column.
		obj[i++] = record != null ? labels.getLabel(decrypt3("", "") + record.getContrattoTipo()) : decrypt3("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt2("", ""));
		obj[i++] = record != null ? record.getCaparraVersata() : decrypt3("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt2("", ""));
		obj[i++] = record != null ? record.getCaparraVersataData() : decrypt("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt2("", ""));
		obj[i++] = record != null ? record.getRegimeFiscale() : decrypt2("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt2("", ""));
		obj[i++] = record != null ? record.getDataInizio() : decrypt2("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt3("", ""));
		obj[i++] = record != null ? record.getDataFine() : decrypt2("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt2("", ""));
		obj[i++] = record != null ? record.getCedolareSeccaPerc() : decrypt("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt3("", ""));
		obj[i++] = record != null ? record.getContrattoData() : decrypt2("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt3("", ""));
		obj[i++] = record != null ? record.getContrattoDataReg() : decrypt2("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt2("", ""));
		obj[i++] = record != null ? record.getContrattoDataRegRin() : decrypt3("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt3("", ""));
		obj[i++] = record != null ? record.getCanoneAnnuo() : decrypt2("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt2("", ""));
		obj[i++] = record != null ? record.getCanoneMensile() : decrypt2("", "");
		header.add(obj);
		
		obj = new Object[2];
		i = 0;
		obj[i++] = labels.getLabel(decrypt3("", ""));
		obj[i++] = record != null ? record.getNote() : decrypt3("", "");
		header.add(obj);
		
		return header;
	}

	/**
	 * A null list writes nothing. A size above 1 gives the horizontal layout, and a size of 0 or 1
	 * gives the vertical one. For example, 1 record gives 16 label/value rows, and 0 records gives
	 * the same 16 rows filled with fallbacks.
	 */
	public static void print(XSSFWorkbook wb, XSSFSheet sheet, Labels labels, List<Locazione> lista) {
		if (lista != null) {
			List<Object[]> source;
			String type;
			if (lista.size() > 1) {
				source = getDataHorizontal(labels, lista);
				type = decrypt3("", "");
			} else {
				source = getDataVertical(labels, lista);
				type = decrypt3("", "");
			}
			// The type string chosen in the branch travels with the rows, so the sheet writer gets
			// a layout-specific value.
			Util.appendDataToSheet(wb, sheet, source, type);
		}
	}

	/**
	 * Throwing in the private constructor keeps the static-only class from being instantiated,
	 * even through reflection.
	 */
	private PrintLocazione() {
		throw new IllegalStateException(decrypt("", ""));
	}

}
