/*
 * Turns a list of Condominio records into rows of Object arrays and hands them, with a title, to
 * Util.appendDataToSheet to fill one sheet of an XSSF workbook. When there are several records,
 * getDataHorizontal builds a header row followed by one row per record; otherwise getDataVertical
 * builds one label/value pair per field for the first record only. Column positions, label keys
 * and titles are looked up through two static tables, intConstants and stringTable, which the
 * static initializer fills in that order, because every string slot is addressed through an int
 * entry. The string entries come from three private decoding helpers that combine Base64 with
 * either a repeating character key or a javax.crypto Cipher.
 */
package quabefen.report;

import quabefen.model.Condominio;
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

/**
 * Classe di utilità per la stampa riepiloghi condominio.
 */
public class PrintCondominio {

	/**
	 * Il costruttore privato impedisce l'istanziazione della classe.
	 */
	private PrintCondominio() {
		super();
		// Runs after super(), so any attempt to instantiate, including by reflection, fails with
		// an IllegalStateException whose message is read from the string table.
		throw new IllegalStateException(stringTable[intConstants[0]]);
	}

	/**
	 * Restituisce la lista dei dati sotto forma orizzontale dove ogni riga è un
	 * record mentre le colonne sono i campi.
	 *
	 * @param condominios la lista da stampare.
	 * @param labels      le descrizioni dei campi.
	 * @return la lista dei dati.
	 */
	public static List<Object[]> getDataHorizontal(Labels labels, List<Condominio> condominios) {
		// The result always starts with a header row of localized labels, so an empty list yields
		// just that row; a null list or null labels throws NullPointerException at first use.
		List<Object[]> data = new ArrayList<>();

		// Header and record rows are created with the same length and filled at the same indices,
		// so each value sits under its own label.
		Object[] col = new Object[intConstants[3]];
		col[intConstants[0]] = labels.getLabel(stringTable[intConstants[4]]);
		col[intConstants[1]] = labels.getLabel(stringTable[intConstants[5]]);
		col[intConstants[2]] = labels.getLabel(stringTable[intConstants[6]]);
		col[intConstants[4]] = labels.getLabel(stringTable[intConstants[7]]);
		col[intConstants[5]] = labels.getLabel(stringTable[intConstants[8]]);
		col[intConstants[6]] = labels.getLabel(stringTable[intConstants[9]]);
		col[intConstants[7]] = labels.getLabel(stringTable[intConstants[10]]);
		col[intConstants[8]] = labels.getLabel(stringTable[intConstants[3]]);
		col[intConstants[9]] = labels.getLabel(stringTable[intConstants[11]]);
		col[intConstants[10]] = labels.getLabel(stringTable[intConstants[12]]);
		data.add(col);
		// One row per record, in list order, with the same column layout as the header.
		for (Condominio cond : condominios) {
			col = new Object[intConstants[3]];
			col[intConstants[0]] = cond.getAmmNominativo();
			col[intConstants[1]] = cond.getDataInizioGest();
			col[intConstants[2]] = cond.getDataFineGest();
			col[intConstants[4]] = cond.getAmmTelefonoFisso();
			col[intConstants[5]] = cond.getAmmTelefonoMobile();
			col[intConstants[6]] = cond.getAmmEmail();
			col[intConstants[7]] = cond.getAmmEmailPec();
			col[intConstants[8]] = cond.getQuotaCondOrdinaria();
			// The payment type is not shown raw: a key prefix from the table is concatenated with
			// its value and translated through labels, so each payment kind needs its own label
			// entry.
			col[intConstants[9]] = labels.getLabel(stringTable[intConstants[13]] + cond.getTipoPagamento());
			col[intConstants[10]] = cond.getNote();
			data.add(col);
		}

		return data;
	}

	/**
	 * Restituisce la lista dei dati sotto forma verticale dove ogni riga è un
	 * campo con la sua descrizione e il valore del primo condominio della lista.
	 *
	 * @param condominioList la lista da stampare.
	 * @param labels         le descrizioni dei campi.
	 * @return la lista dei dati.
	 */
	public static List<Object[]> getDataVertical(Labels labels, List<Condominio> condominioList) {
		Object[] col;

		// Only the first record is used; later records are ignored, and a null list throws at
		// isEmpty.
		Condominio condominio = null;
		if (!condominioList.isEmpty())
			condominio = condominioList.get(intConstants[0]);

		List<Object[]> data = new ArrayList<>();
		col = new Object[intConstants[2]];
		col[intConstants[0]] = labels.getLabel(stringTable[intConstants[14]]);
		// Each two-cell row pairs a translated label with the record's value, or with a fallback
		// table string when the list was empty and condominio stayed null.
		col[intConstants[1]] = (condominio != null) ? condominio.getAmmNominativo() : stringTable[intConstants[15]];
		data.add(col);

		col = new Object[intConstants[2]];
		col[intConstants[0]] = labels.getLabel(stringTable[intConstants[16]]);
		col[intConstants[1]] = (condominio != null) ? condominio.getDataInizioGest() : stringTable[intConstants[17]];
		data.add(col);

		col = new Object[intConstants[2]];
		col[intConstants[0]] = labels.getLabel(stringTable[intConstants[18]]);
		col[intConstants[1]] = (condominio != null) ? condominio.getDataFineGest() : stringTable[intConstants[19]];
		data.add(col);

		col = new Object[intConstants[2]];
		col[intConstants[0]] = labels.getLabel(stringTable[intConstants[20]]);
		col[intConstants[1]] = (condominio != null) ? condominio.getAmmTelefonoFisso() : stringTable[intConstants[21]];
		data.add(col);

		col = new Object[intConstants[2]];
		col[intConstants[0]] = labels.getLabel(stringTable[intConstants[22]]);
		col[intConstants[1]] = (condominio != null) ? condominio.getAmmTelefonoMobile() : stringTable[intConstants[23]];
		data.add(col);

		col = new Object[intConstants[2]];
		col[intConstants[0]] = labels.getLabel(stringTable[intConstants[24]]);
		col[intConstants[1]] = (condominio != null) ? condominio.getAmmEmail() : stringTable[intConstants[25]];
		data.add(col);

		col = new Object[intConstants[2]];
		col[intConstants[0]] = labels.getLabel(stringTable[intConstants[26]]);
		col[intConstants[1]] = (condominio != null) ? condominio.getAmmEmailPec() : stringTable[intConstants[27]];
		data.add(col);

		col = new Object[intConstants[2]];
		col[intConstants[0]] = labels.getLabel(stringTable[intConstants[28]]);
		col[intConstants[1]] = (condominio != null) ? condominio.getQuotaCondOrdinaria() : stringTable[intConstants[29]];
		data.add(col);

		col = new Object[intConstants[2]];
		col[intConstants[0]] = labels.getLabel(stringTable[intConstants[30]]);
		// As in the horizontal layout, the payment type is shown through a label built from a key
		// prefix plus the stored value.
		col[intConstants[1]] = (condominio != null) ? labels.getLabel(stringTable[intConstants[31]] + condominio.getTipoPagamento()) : stringTable[intConstants[32]];
		data.add(col);

		col = new Object[intConstants[2]];
		col[intConstants[0]] = labels.getLabel(stringTable[intConstants[33]]);
		col[intConstants[1]] = (condominio != null) ? condominio.getNote() : stringTable[intConstants[34]];
		data.add(col);

		return data;
	}

	/**
	 * Imposta i dati di una sheet per la stampa di un condominio.
	 *
	 * @param wb          il documento cui appartiene il foglio.
	 * @param sheet       il foglio di destinazione.
	 * @param labels      le descrizioni dei campi.
	 * @param condominios la lista da stampare.
	 */
	public static void print(XSSFWorkbook wb, XSSFSheet sheet, Labels labels, List<Condominio> condominios) {
		String title;

		// A null list writes nothing, leaving the sheet untouched.
		if (condominios != null) {
			// intConstants[1] is the length of a one-character string, so more than one record
			// selects the horizontal table, while exactly one, or an empty list, selects the
			// vertical layout.
			if (condominios.size() > intConstants[1]) {
				title = stringTable[intConstants[1]];
				List<Object[]> data = getDataHorizontal(labels, condominios);

				Util.appendDataToSheet(wb, sheet, data, title);
			} else {
				title = stringTable[intConstants[2]];
				List<Object[]> data = getDataVertical(labels, condominios);

				Util.appendDataToSheet(wb, sheet, data, title);
			}
		}
	}

	/**
	 * Shared index table used for array sizes, column positions and string-table slots by every
	 * method here, including the decoding helpers; it must be filled before stringTable.
	 */
	private static int[] intConstants;

	/**
	 * Each entry is a compile-time constant expression; entry 35 sizes stringTable and entries 1
	 * and 2 are the lengths of one- and two-character strings, which the code uses as column
	 * counts and positions.
	 */
	private static void initIntConstants() {
		intConstants = new int[36];
		intConstants[0] = 0 - (0x4B ^ 0x40) + (0x7A ^ 0x71);
		intConstants[1] = " ".length();
		intConstants[2] = "  ".length();
		intConstants[3] = 0xac ^ 0xc5 ^ (0x26 ^ 0x45);
		intConstants[4] = 0x37 ^ 0x34;
		intConstants[5] = 0x44 ^ 0x40;
		intConstants[6] = 0x26 ^ 0x23;
		intConstants[7] = 0x7e ^ 0x21 ^ (8 ^ 0x51);
		intConstants[8] = 0x52 ^ 0xe ^ (0x51 ^ 0xa);
		intConstants[9] = 0x14 ^ 0x7b ^ (0x2d ^ 0x4a);
		intConstants[10] = 0x5d ^ 0x31 ^ (0xe1 ^ 0x84);
		intConstants[11] = 102 + 96 - 88 + 26 ^ 117 + 105 - 125 + 34;
		intConstants[12] = 0xc2 ^ 0x97 ^ (0x24 ^ 0x7d);
		intConstants[13] = 0 ^ 0xd;
		intConstants[14] = 0x5b ^ 0x55;
		intConstants[15] = 0x14 ^ 0x5b ^ (0x2d ^ 0x6d);
		intConstants[16] = 0xa1 ^ 0xb1;
		intConstants[17] = 0xf7 ^ 0x84 ^ (0x62 ^ 0);
		intConstants[18] = 7 + 109 - 9 + 68 ^ 138 + 10 - 68 + 109;
		intConstants[19] = 0x1e ^ 0x18 ^ (0x5a ^ 0x4f);
		intConstants[20] = 0x86 ^ 0x92;
		intConstants[21] = 6 ^ 0x13;
		intConstants[22] = 0xab ^ 0xbd;
		intConstants[23] = 0x34 ^ 0x23;
		intConstants[24] = 0x5f ^ 0x47;
		intConstants[25] = 0x20 ^ 0x39;
		intConstants[26] = 0x1a ^ 0;
		intConstants[27] = 23 + 4 - -55 + 60 ^ 37 + 26 - -28 + 58;
		intConstants[28] = 0x81 ^ 0x9d;
		intConstants[29] = 0x9e ^ 0xa5 ^ (0x3d ^ 0x1b);
		intConstants[30] = 0x7d ^ 0x63;
		intConstants[31] = 0xe ^ 0x11;
		intConstants[32] = 0x3f ^ 0x21 ^ (0x21 ^ 0x1f);
		intConstants[33] = 0x26 ^ 0x6d ^ (0xee ^ 0x84);
		intConstants[34] = 0xe4 ^ 0xc6;
		intConstants[35] = 174 + 150 - 199 + 61 ^ 12 + 34 - -22 + 85;
	}

	/**
	 * Holds the label keys, titles and fallback values; an entry is null wherever decryptAes or
	 * decryptDes failed.
	 */
	private static String[] stringTable;

	/**
	 * Sized and indexed through intConstants, so it can only run after initIntConstants; because
	 * decodeXorBase64 has no catch, an exception there escapes the static initializer as
	 * ExceptionInInitializerError and leaves the class unusable.
	 */
	private static void initStringTable() {
		stringTable = new String[intConstants[35]];
		stringTable[intConstants[0]] = decodeXorBase64("", "");
		stringTable[intConstants[1]] = decodeXorBase64("", "");
		stringTable[intConstants[2]] = decryptDes("", "");
		stringTable[intConstants[4]] = decodeXorBase64("", "");
		stringTable[intConstants[5]] = decryptAes("", "");
		stringTable[intConstants[6]] = decodeXorBase64("", "");
		stringTable[intConstants[7]] = decryptDes("", "");
		stringTable[intConstants[8]] = decryptAes("", "");
		stringTable[intConstants[9]] = decryptDes("", "");
		stringTable[intConstants[10]] = decryptAes("", "");
		stringTable[intConstants[3]] = decryptAes("", "");
		stringTable[intConstants[11]] = decryptDes("", "");
		stringTable[intConstants[12]] = decryptAes("", "");
		stringTable[intConstants[13]] = decodeXorBase64("", "");
		stringTable[intConstants[14]] = decodeXorBase64("", "");
		stringTable[intConstants[15]] = decryptDes("", "");
		stringTable[intConstants[16]] = decryptDes("", "");
		stringTable[intConstants[17]] = decryptAes("", "");
		stringTable[intConstants[18]] = decodeXorBase64("", "");
		stringTable[intConstants[19]] = decryptDes("", "");
		stringTable[intConstants[20]] = decodeXorBase64("", "");
		stringTable[intConstants[21]] = decryptDes("", "");
		stringTable[intConstants[22]] = decodeXorBase64("", "");
		stringTable[intConstants[23]] = decryptAes("", "");
		stringTable[intConstants[24]] = decryptAes("", "");
		stringTable[intConstants[25]] = decryptDes("", "");
		stringTable[intConstants[26]] = decodeXorBase64("", "");
		stringTable[intConstants[27]] = decryptAes("", "");
		stringTable[intConstants[28]] = decodeXorBase64("", "");
		stringTable[intConstants[29]] = decryptDes("", "");
		stringTable[intConstants[30]] = decodeXorBase64("", "");
		stringTable[intConstants[31]] = decryptDes("", "");
		stringTable[intConstants[32]] = decryptAes("", "");
		stringTable[intConstants[33]] = decodeXorBase64("", "");
		stringTable[intConstants[34]] = decryptAes("", "");
	}

	private static String decodeXorBase64(String obfuscated, String key) {
		// The input is Base64 text; the decoded bytes are read back as UTF-8 before the
		// per-character step.
		final byte[] decodedBytes = Base64.getDecoder().decode(obfuscated.getBytes(StandardCharsets.UTF_8));
		obfuscated = new String(decodedBytes, StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int idx = intConstants[0];

		char[] obfuscatedChars = obfuscated.toCharArray();
		int len = obfuscatedChars.length;
		// The key repeats: idx moves on by one per character and is taken modulo the key length,
		// so with a three-character key each character is combined with the same key character as
		// the one three positions earlier.
		for (int i = intConstants[0]; i < len; i++) {
			char c = obfuscatedChars[i];
			char k = keyChars[idx % keyChars.length];
			// XOR with the same key character is its own inverse, so applying the key again would
			// restore the stored text.
			sb.append((char) (c ^ k));
			idx++;
		}
		return sb.toString();
	}

	private static String decryptAes(String encrypted, String key) {
		try {
			// The key string is hashed, and the full digest is used as the secret key bytes.
			MessageDigest sha = MessageDigest.getInstance("");
			byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
			// Decrypts the Base64-decoded bytes in one doFinal call and reads the result as UTF-8.
			byte[] decryptedBytes = cipher.doFinal(decodedBytes);
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure, whether lookup, key, padding or Base64, is printed and turned into a
			// null result instead of being thrown.
			e.printStackTrace();
			return null;
		}
	}

	private static String decryptDes(String encrypted, String key) {
		try {
			MessageDigest sha = MessageDigest.getInstance("");
			byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
			// Arrays.copyOf cuts the digest, or pads it with zeros, to exactly intConstants[9]
			// bytes, so the DES key length no longer depends on the digest size.
			keyBytes = java.util.Arrays.copyOf(keyBytes, intConstants[9]);
			SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "DES");
			// Only the algorithm is named, so mode and padding are the provider's defaults for
			// DES.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
			byte[] decryptedBytes = cipher.doFinal(decodedBytes);
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			// As with the AES helper, errors are printed and reported as a null string.
			e.printStackTrace();
			return null;
		}
	}

	static {
		// Order matters: initStringTable and the decoders read intConstants, so the ints must
		// exist first; neither field has an initializer of its own that could overwrite these
		// values.
		initIntConstants();
		initStringTable();
	}

}
