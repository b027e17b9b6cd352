/*
 * Builds spreadsheet rows from a list of Mutuo objects and passes them to Util.appendDataToSheet.
 * print picks the layout: more than one mutuo gives a header row of labels plus one row per mutuo,
 * while zero or one gives two-column label/value rows. Every label key and fallback text comes
 * from getString, which reads a static string table. The static initializer fills that table after
 * first building an integer table of slot indexes, so both tables are ready before any public
 * method or the private constructor runs. Each string-table entry is produced by one of three
 * helpers that combine Base64 decoding with either XOR or a Cipher.
 */
package quabefen.report;

import quabefen.model.Mutuo;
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
 * Print the collection of mutui.
 * 
 *
 */
public class PrintMutuo {

	/**
	 * Static-only class: constructing it always throws, with the message taken from the string
	 * table by getMessage.
	 */
	private PrintMutuo() {
		throw new IllegalStateException(getMessage());
	}

	/**
	 * Print data.
	 * 
	 * @param workbook workbook
	 * @param s        sheet
	 * @param labels   labels
	 * @param mutui    list of mutui
	 */
	public static void print(final XSSFWorkbook workbook, final XSSFSheet s, final Labels labels,
			final List<Mutuo> mutui) {

		// A null list writes nothing. An empty or single-element list still takes the vertical
		// branch, so an empty list yields label rows with fallback values.
		if (isNotNull(mutui)) {
			// Example: 2 mutui give 1 header row plus 2 data rows, while 1 mutuo gives 14
			// label/value rows.
			if (isGreater(mutui.size(), 1)) {
				// Horizontal list
				Util.appendDataToSheet(workbook, s, getDataHorizontal(labels, mutui), getString(1));
			} else {
				// Vertical list
				Util.appendDataToSheet(workbook, s, getDataVertical(labels, mutui), getString(2));
			}
		}

	}

	/**
	 * prepare list of list of mutui for xlsx printing if list size > =2.
	 * 
	 * @param labels labels
	 * @param mutui  collection
	 * @return list
	 */
	public static List<Object[]> getDataHorizontal(final Labels labels, final List<Mutuo> mutui) {

		// Row 0 is the header and row k (k ≥ 1) holds the k-th mutuo, so the result has
		// mutui.size() + 1 entries.
		final List<Object[]> list = new ArrayList<>();
		// Prepara riga di testata
		final Object[] oHeader = new Object[15];
		// idx walks the 15 slots, and the last assignment omits ++ so it lands on index 14. Header
		// and data rows must list the same fields in the same order, or values shift under the
		// wrong heading.
		int idx = 0;
		oHeader[idx++] = labels.getLabel(getString(3));
		oHeader[idx++] = labels.getLabel(getString(4));
		oHeader[idx++] = labels.getLabel(getString(5));
		oHeader[idx++] = labels.getLabel(getString(6));
		oHeader[idx++] = labels.getLabel(getString(7));
		oHeader[idx++] = labels.getLabel(getString(8));
		oHeader[idx++] = labels.getLabel(getString(9));
		oHeader[idx++] = labels.getLabel(getString(10));
		oHeader[idx++] = labels.getLabel(getString(11));
		oHeader[idx++] = labels.getLabel(getString(12));
		oHeader[idx++] = labels.getLabel(getString(13));
		oHeader[idx++] = labels.getLabel(getString(14));
		oHeader[idx++] = labels.getLabel(getString(15));
		oHeader[idx++] = labels.getLabel(getString(16));
		oHeader[idx] = labels.getLabel(getString(17));
		list.add(oHeader);

		// Preparo i dati
		for (final Mutuo mutuo : mutui) {
			// A new array is made for each mutuo because the list keeps references; reusing one
			// array would make every row show the last mutuo.
			final Object[] o = new Object[15];
			idx = 0;
			o[idx++] = mutuo.getNotaio();
			o[idx++] = mutuo.getDataStipula();
			o[idx++] = mutuo.getDataEstinzione();
			o[idx++] = mutuo.getIstitutoBancario();
			o[idx++] = mutuo.getImportoErogato();
			o[idx++] = mutuo.getImportoRata();
			o[idx++] = mutuo.getTipoTasso();
			// This column repeats the rate type as a label. Its key is a string-table prefix
			// followed by the lowercased getTipoTasso, so getTipoTasso must be non-null here.
			o[idx++] = labels.getLabel(getString(18) + mutuo.getTipoTasso().toLowerCase());
			o[idx++] = mutuo.getReferenteNominativo();
			o[idx++] = mutuo.getReferenteTelefono();
			o[idx++] = mutuo.getReferenteMail();
			o[idx++] = mutuo.getDurata();
			o[idx++] = mutuo.getPenaleInPerc();
			o[idx++] = mutuo.getIntestatario();
			o[idx] = mutuo.getGarante();
			list.add(o);
		}
		return list;
	}

	/**
	 * prepare list of list of mutui for xlsx printing if list size <= 1.
	 * 
	 * @param labels labels
	 * @param mutui  collection
	 * @return list
	 */
	public static List<Object[]> getDataVertical(final Labels labels, final List<Mutuo> mutui) {

		// mutuo stays null for an empty list, and every row then takes its fallback string instead
		// of a getter value. mutui itself must be non-null because isEmpty is called on it.
		Mutuo mutuo = null;
		// An empty list maps to 1 and a non-empty list to 0, so isZero is true only for a
		// non-empty list. Only the first element is read; any extra elements passed directly are
		// ignored.
		if (isZero(mutui.isEmpty() ? 1 : 0)) {
			mutuo = mutui.get(0);
		}
		final List<Object[]> list = new ArrayList<>();
		// Each row is a new two-slot array, with slot 0 holding the looked-up label and slot 1 the
		// value or fallback. The first row writes its indexes directly, and later rows reset idx
		// to 0 first.
		Object[] o = new Object[2];
		o[0] = labels.getLabel(getString(19));
		o[1] = (isNotNull(mutuo)) ? mutuo.getNotaio() : getString(20);
		list.add(o);
		int idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(21));
		o[idx] = (isNotNull(mutuo)) ? mutuo.getDataStipula() : getString(22);
		list.add(o);
		idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(23));
		o[idx] = (isNotNull(mutuo)) ? mutuo.getDataEstinzione() : getString(24);
		list.add(o);
		idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(25));
		o[idx] = (isNotNull(mutuo)) ? mutuo.getIstitutoBancario() : getString(26);
		list.add(o);
		idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(27));
		o[idx] = (isNotNull(mutuo)) ? mutuo.getImportoErogato() : getString(28);
		list.add(o);
		idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(29));
		o[idx] = (isNotNull(mutuo)) ? mutuo.getImportoRata() : getString(30);
		list.add(o);
		idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(31));
		// Unlike the horizontal layout, this row shows only the looked-up rate-type label and not
		// the raw getTipoTasso value. The result is therefore 14 rows, one fewer than the
		// horizontal column count.
		o[idx] = (isNotNull(mutuo)) ? labels.getLabel(getString(32) + mutuo.getTipoTasso().toLowerCase())
				: getString(33);
		list.add(o);
		idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(34));
		o[idx] = (isNotNull(mutuo)) ? mutuo.getReferenteNominativo() : getString(35);
		list.add(o);
		idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(36));
		o[idx] = (isNotNull(mutuo)) ? mutuo.getReferenteTelefono() : getString(37);
		list.add(o);
		idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(38));
		o[idx] = (isNotNull(mutuo)) ? mutuo.getReferenteMail() : getString(39);
		list.add(o);
		idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(40));
		o[idx] = (isNotNull(mutuo)) ? mutuo.getDurata() : getString(41);
		list.add(o);
		idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(42));
		o[idx] = (isNotNull(mutuo)) ? mutuo.getPenaleInPerc() : getString(43);
		list.add(o);
		idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(44));
		o[idx] = (isNotNull(mutuo)) ? mutuo.getIntestatario() : getString(45);
		list.add(o);
		idx = 0;
		o = new Object[2];
		o[idx++] = labels.getLabel(getString(46));
		o[idx] = (isNotNull(mutuo)) ? mutuo.getGarante() : getString(47);
		list.add(o);
		return list;
	}

	/**
	 * Private comparison and null-check helpers used by the branch conditions above; each returns
	 * just the result of its operator.
	 */
	private static boolean isGreater(final int a, final int b) {
		return a > b;
	}

	private static boolean isNotNull(final Object a) {
		return a != null;
	}

	private static boolean isZero(final int i) {
		return i == 0;
	}

	// decoded string constants, stored at the positions given by intTable
	private static int[] intTable;
	/**
	 * Slots are written during class initialization and afterwards only read through getString; a
	 * slot whose decoding throws holds null.
	 */
	private static String[] stringTable;

	static {
		// Order matters: initStringTable sizes its array from intTable and writes to slots looked
		// up in intTable, and the decoding helpers also read intTable. Swapping these calls would
		// throw a NullPointerException during class initialization.
		initIntTable();
		initStringTable();
	}

	/**
	 * There is no bounds check, so idx must be below the size taken from intTable[48]. idx is a
	 * slot number, not a position in the statement sequence of initStringTable.
	 */
	private static String getString(int idx) {
		return stringTable[idx];
	}

	private static void initStringTable() {

				// The slot count is read from intTable rather than counted here, so a new entry
				// needs an intTable index that falls within this size.
				stringTable = new String[intTable[48]];

				// Each statement stores one decoded value, and the helper used varies by entry.
				// The statements share no state besides intTable, so their order, such as
				// intTable[3] being filled late, does not change the result.
				stringTable[intTable[0]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[1]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[2]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[4]] = decryptDesWithDigestKey(
				"", 
				""
								);

				stringTable[intTable[5]] = decryptDesWithDigestKey(
				"", 
				""
								);

				stringTable[intTable[6]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[7]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[8]] = decryptDesWithDigestKey(
				"", 
				""
								);

				stringTable[intTable[9]] = decryptDesWithDigestKey(
				"", 
				""
								);

				stringTable[intTable[10]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[11]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[12]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[13]] = decryptDesWithDigestKey(
				"", 
				""
								);

				stringTable[intTable[14]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[15]] = decryptDesWithDigestKey(
				"", 
				""
								);

				stringTable[intTable[3]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[16]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[17]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[18]] = decryptDesWithDigestKey(
				"", 
				""
								);

				stringTable[intTable[19]] = decryptDesWithDigestKey(
				"", 
				""
								);

				stringTable[intTable[20]] = decryptDesWithDigestKey(
				"", 
				""
								);

				stringTable[intTable[21]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[22]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[23]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[24]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[25]] = decryptDesWithDigestKey(
				"", 
				""
								);

				stringTable[intTable[26]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[27]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[28]] = decryptDesWithDigestKey(
				"", 
				""
								);

				stringTable[intTable[29]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[30]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[31]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[32]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[33]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[34]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[35]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[36]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[37]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[38]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[39]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[40]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[41]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[42]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[43]] = decryptDesWithDigestKey(
				"", 
				""
								);

				stringTable[intTable[44]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[45]] = decodeXorBase64(
				"", 
				""
								);

				stringTable[intTable[46]] = decryptDesNoKey(
				"", 
				""
								);

				stringTable[intTable[47]] = decryptDesNoKey(
				"", 
				""
								);

	}

	private static void initIntTable() {

				// Indexes 0 to 47 select string-table slots and index 48 gives the string table's
				// size. Indexes 0, 2 and 9 are also read by the decoding helpers.
				intTable = new int[49];

				// Every entry is a constant expression built from XOR, arithmetic and string
				// lengths, so each run yields the same table. Changing any expression moves a
				// string to another slot.
				intTable[0] = (0x20 ^ 5 ^ (0x47 ^ 0x76)) & (0x96 ^ 0x81 ^ "   ".length()
						^ -" ".length());

				intTable[1] = " ".length()
					;

				intTable[2] = "  ".length()
					;

				intTable[3] = 0x47 ^ 0x48
					;

				intTable[4] = "   ".length()
					;

				intTable[5] = 0x23 ^ 0x27
					;

				intTable[6] = 0xfe ^ 0xa1 ^ (0 ^ 0x5a)
					;

				intTable[7] = 0x8d ^ 0xb5 ^ (0xaf ^ 0x91)
					;

				intTable[8] = 0x3d ^ 0x4c ^ (0x39 ^ 0x4f)
					;

				intTable[9] = 0x95 ^ 0x9d
					;

				intTable[10] = 0x38 ^ 0x31
					;

				intTable[11] = 30 + 104 - -29 + 10 ^ 19 + 161 - 176 + 163
					;

				intTable[12] = 0x7f ^ 0x74
					;

				intTable[13] = 0x5b ^ 0x57
					;

				intTable[14] = " ".length() ^ (0x23 ^ 0x2f)
					;

				intTable[15] = 0xa4 ^ 0xaa
					;

				intTable[16] = 0x5f ^ 0x4f
					;

				intTable[17] = 65 + 74 - 61 + 106 ^ 13 + 108 - 22 + 70
					;

				intTable[18] = 44 + 110 - 60 + 46 ^ 57 + 103 - 106 + 104
					;

				intTable[19] = 0x41 ^ 0x5e ^ (0x83 ^ 0x8f)
					;

				intTable[20] = 0x6f ^ 0x52 ^ (0x3a ^ 0x13)
					;

				intTable[21] = 0x5b ^ 0x4e
					;

				intTable[22] = 0x2c ^ 0x3a
					;

				intTable[23] = 0x52 ^ 0x4a ^ (0x8b ^ 0x84)
					;

				intTable[24] = 88 + 157 - 155 + 95 ^ 149 + 26 - 28
						+ 14
					;

				intTable[25] = 0x1d ^ 4
					;

				intTable[26] = 0xa0 ^ 0xba
					;

				intTable[27] = 0x39 ^ 0x3d ^ (0xb7 ^ 0xa8)
					;

				intTable[28] = 0x5d ^ 0x41
					;

				intTable[29] = 88 + 83 - 58 + 103 ^ 29 + 141 - 138 + 165
					;

				intTable[30] = 0x6e ^ 0x70
					;

				intTable[31] = 0x43 ^ 0x4f ^ (0x3f ^ 0x2c)
					;

				intTable[32] = 0x34 ^ 0x14
					;

				intTable[33] = 0xa6 ^ 0x87
					;

				intTable[34] = 0x2f ^ 0x53 ^ (0x36 ^ 0x68)
					;

				intTable[35] = 0xbc ^ 0x9f
					;

				intTable[36] = 0x80 ^ 0xa4 ^ (0x43 ^ 0x48) & ~(0x17 ^ 0x1c)
					;

				intTable[37] = 0x36 ^ 0x13
					;

				intTable[38] = 0xe7 ^ 0xc1
					;

				intTable[39] = 0x51 ^ 0x76
					;

				intTable[40] = 0xaa ^ 0x82
					;

				intTable[41] = 0xea ^ 0xc3
					;

				intTable[42] = 116 + 17 - 14 + 13 ^ 101 + 55 - 113 + 131
					;

				intTable[43] = 0xb ^ 0x20
					;

				intTable[44] = 131 + 64 - 129 + 125 ^ 22 + 7 - -97 + 21
					;

				intTable[45] = 0x21 ^ 0xc
					;

				intTable[46] = 0x2c ^ 2
					;

				intTable[47] = 0xea ^ 0x90 ^ (0x1a ^ 0x4f)
					;

				intTable[48] = 0x8e ^ 0xbe
					;

	}

	/**
	 * Reads the slot selected by intTable[0], the same value decodeXorBase64 uses as its starting
	 * key position.
	 */
	private static String getMessage() {

		return stringTable[intTable[0]]

				;

	}

	/**
	 * The input is Base64-decoded into UTF-8 text, and each character is then XORed with a key
	 * character, cycling through keyText.
	 */
	private static String decodeXorBase64(String encoded, final String keyText) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] key = keyText.toCharArray();
		// The key position starts at intTable[0] and advances by one per character, modulo the key
		// length. With a 3-character key and start s, character j uses key[(s + j) % 3], so
		// characters 0 and 3 share a key character.
		int i = intTable[0];
		for (final char c : encoded.toCharArray()) {
			final char k = key[i++ % key.length];
			// c ^ k promotes both chars to int; because both fit in 16 bits, the cast back to char
			// loses nothing.
			final char cn = (char) (c ^ k);
			sb.append(cn);
		}
		return String.valueOf(sb);
	}

	/**
	 * The key bytes are the full message digest of keyText in UTF-8. The Base64-decoded input goes
	 * through Cipher.doFinal in mode intTable[2] and is read back as UTF-8.
	 */
	private static String decryptDesNoKey(final String encoded, final String keyText) {
		try {
			final SecretKeySpec sk = new SecretKeySpec(
					MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)),
					"");
			final Cipher c = Cipher.getInstance("");
			c.init(intTable[2], sk);
			return new String(c.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Follows the same flow as decryptDesNoKey, except that Arrays.copyOf cuts or zero-pads the
	 * digest to intTable[9] bytes. Both the key spec and the cipher use the name "DES".
	 */
	private static String decryptDesWithDigestKey(final String encoded, final String keyText) {
		try {
			final SecretKeySpec sk = new SecretKeySpec(
					Arrays.copyOf(
							MessageDigest.getInstance("")
									.digest(keyText.getBytes(StandardCharsets.UTF_8)),
							intTable[9]),
					"DES");
			final Cipher c = Cipher.getInstance("DES");
			// intTable[2] is passed as the Cipher operation mode, the same value decryptDesNoKey
			// uses.
			c.init(intTable[2], sk);
			return new String(c.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

}
