/*
 * Builds Excel workbooks with Apache POI and writes each one to a file. One workbook is for a
 * single property: eleven sheets, each filled from a database query by property id and, where the
 * query takes one, a year. The other workbook holds one sheet of deadlines. Each export method
 * creates its sheets, hands every sheet to its Print* helper, sizes the columns through Util,
 * builds a path from table strings plus the current time, and then writes the file. Sheet names,
 * file-name parts and date patterns all come from the static string table, which the static block
 * fills before any method can run.
 */
package quabefen.report;

import quabefen.database.condominio.CondominioDBManager;
import quabefen.database.condominio_pagamenti.CondominioPagamentiDBManager;
import quabefen.database.contatore.ContatoreDBManager;
import quabefen.database.costi.CostiImmobileDBManager;
import quabefen.database.locatore.LocatoreDBManager;
import quabefen.database.locazione.LocazioneDBManager;
import quabefen.database.locazione_pagamenti.LocazionePagamentiDBManager;
import quabefen.database.mutuo.MutuoDBManager;
import quabefen.database.promemoria.PromemoriaDBManager;
import quabefen.database.scadenze.ScadenzeDBManager;
import quabefen.model.Condominio;
import quabefen.model.CondominioPagamenti;
import quabefen.model.Contatore;
import quabefen.model.Immobile;
import quabefen.model.Locatore;
import quabefen.model.Locazione;
import quabefen.model.LocazionePagamenti;
import quabefen.model.Mutuo;
import quabefen.model.Promemoria;
import quabefen.model.Scadenza;
import quabefen.model.costi.CostoImmobile;
import quabefen.view.MainView;
import quabefen.view.utils.Labels;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ManagerPrint {

	/**
	 * Final, so it can only be assigned in the static block, after both tables exist.
	 */
	private static final String SUFFIX_DATE_FORMAT;

	static {
		// The order is required: initStringConstants sizes and indexes its array through
		// intConstants, so running it first would throw NullPointerException during class loading.
		initIntConstants();
		initStringConstants();
		SUFFIX_DATE_FORMAT = ManagerPrint.stringConstants[ManagerPrint.intConstants[31]];
	}

	/**
	 * Index table shared by every method; only initIntConstants writes it. Nearly every string
	 * lookup and the string table's length go through it.
	 */
	private static int[] intConstants;

	/**
	 * Fills all 33 entries from constant expressions. Changing any entry changes which string slot
	 * the callers read, or the string table's size.
	 */
	private static void initIntConstants() {
		intConstants = new int[33];
		intConstants[0] = (0xb1 ^ 0xb8) & ~(0x47 ^ 0x4e);
		intConstants[1] = " ".length();
		intConstants[2] = "  ".length();
		intConstants[3] = "   ".length();
		intConstants[4] = 0x3c ^ 0x3a ^ "  ".length();
		intConstants[5] = " ".length() ^ (0x53 ^ 0x57);
		intConstants[6] = 0x32 ^ 0x34;
		intConstants[7] = 7 + 152 - 15 + 32 ^ 40 + 82 - 64 + 125;
		intConstants[8] = 0x66 ^ 0x6e;
		intConstants[9] = 9 ^ 0;
		intConstants[10] = 7 ^ 0x56 ^ (0x14 ^ 0x4F);
		intConstants[11] = 0xbe ^ 0xa9 ^ "   ".length();
		intConstants[12] = 0x87 ^ 0x8e ^ "  ".length();
		intConstants[13] = 0x29 ^ 0x52 ^ (0xb4 ^ 0xc3);
		intConstants[14] = 107 + 81 - 42 + 37 ^ 73 + 19 - -83 + 11;
		intConstants[15] = 0xc ^ 0x2;
		intConstants[16] = 114 + 31 - 143 + 146 ^ 104 + 95 - 54 + 10;
		intConstants[17] = 0x68 ^ 0x78;
		intConstants[18] = 0x53 ^ 0x42;
		intConstants[19] = 130 + 69 - 171 + 136 ^ 6 + 75 - -26 + 75;
		intConstants[20] = 0x4c ^ 0x5f;
		intConstants[21] = 0x6f ^ 0x7a;
		intConstants[22] = 0x20 ^ 0x36;
		intConstants[23] = 0x30 ^ 0x39 ^ (0x65 ^ 0x7b);
		intConstants[24] = 0x6b ^ 0x73;
		intConstants[25] = 19 + 100 - 116 + 124 ^ (0xa ^ 0x6c);
		intConstants[26] = 0x57 ^ 0x4d;
		intConstants[27] = 0x32 ^ 0x29;
		intConstants[28] = 0x97 ^ 0x8b;
		intConstants[29] = 74 + 65 - 5 + 43 ^ 160 + 6 - 136 + 142;
		intConstants[30] = 6 ^ 0x1b ^ "   ".length();
		intConstants[31] = 0x96 ^ 0x89;
		intConstants[32] = 39 + 60 - 17 + 66 ^ 15 + 47 - -39 + 79;
	}

	/**
	 * Each slot is filled by one of three decoders. decryptString and decryptDesString return null
	 * when decoding fails, and that null ends up in the slot. Later calls such as labels.getLabel
	 * or replaceAll then receive the null.
	 */
	private static String[] stringConstants;

	private static void initStringConstants() {
		// The length comes from the index table, so every index written below must be smaller than
		// it. Otherwise the static block throws and the class fails to load.
		stringConstants = new String[intConstants[32]];
		stringConstants[intConstants[0]] = decryptString("", "");
		stringConstants[intConstants[1]] = decodeXorString("", "");
		stringConstants[intConstants[2]] = decryptString("", "");
		stringConstants[intConstants[3]] = decryptDesString("", "");
		stringConstants[intConstants[4]] = decryptString("", "");
		stringConstants[intConstants[5]] = decryptDesString("", "");
		stringConstants[intConstants[6]] = decryptString("", "");
		stringConstants[intConstants[7]] = decryptDesString("", "");
		stringConstants[intConstants[8]] = decryptString("", "");
		stringConstants[intConstants[9]] = decryptDesString("", "");
		stringConstants[intConstants[10]] = decryptString("", "");
		stringConstants[intConstants[12]] = decryptDesString("", "");
		stringConstants[intConstants[13]] = decryptDesString("", "");
		stringConstants[intConstants[14]] = decryptDesString("", "");
		stringConstants[intConstants[15]] = decryptDesString("", "");
		stringConstants[intConstants[16]] = decryptDesString("", "");
		stringConstants[intConstants[17]] = decodeXorString("", "");
		stringConstants[intConstants[18]] = decodeXorString("", "");
		stringConstants[intConstants[19]] = decryptString("", "");
		stringConstants[intConstants[20]] = decryptString("", "");
		// Slot intConstants[11] is filled out of sequence. That only matters if two of these
		// indices coincide, because then the later write wins.
		stringConstants[intConstants[11]] = decryptDesString("", "");
		stringConstants[intConstants[21]] = decodeXorString("", "");
		stringConstants[intConstants[22]] = decryptString("", "");
		stringConstants[intConstants[23]] = decodeXorString("", "");
		stringConstants[intConstants[24]] = decryptDesString("", "");
		stringConstants[intConstants[25]] = decryptString("", "");
		stringConstants[intConstants[26]] = decodeXorString("", "");
		stringConstants[intConstants[27]] = decryptDesString("", "");
		stringConstants[intConstants[28]] = decryptDesString("", "");
		stringConstants[intConstants[29]] = decodeXorString("", "");
		stringConstants[intConstants[30]] = decodeXorString("", "");
		stringConstants[intConstants[31]] = decodeXorString("", "");
	}

	/**
	 * Exports one property and its related records for the given year. anno may be null: the
	 * queries receive null, and the file name falls back to the default prefix. Exceptions from
	 * the database managers, POI or file I/O reach the caller unchanged.
	 */
	@SuppressWarnings("null")
	public static File printExcelImmobile(Labels labels, Immobile immobile, String anno) throws Exception {
		XSSFWorkbook wb = null;
		XSSFSheet sheetImmobile = null;
		XSSFSheet sheetDatiCatastali = null;
		XSSFSheet sheetLocatore = null;
		XSSFSheet sheetMutuo = null;
		XSSFSheet sheetLocazione = null;
		XSSFSheet sheetLocazionePagamenti = null;
		XSSFSheet sheetCondominio = null;
		XSSFSheet sheetCondominioPagamenti = null;
		XSSFSheet sheetContatori = null;
		XSSFSheet sheetPromemoria = null;
		XSSFSheet sheetCostiGestione = null;
		FileOutputStream os = null;
		// Sheets are created in this order, and that order becomes the tab order in the saved
		// workbook.
		wb = new XSSFWorkbook();
		sheetImmobile = wb.createSheet(labels.getLabel(stringConstants[intConstants[0]]));
		sheetDatiCatastali = wb.createSheet(labels.getLabel(stringConstants[intConstants[1]]));
		sheetLocatore = wb.createSheet(labels.getLabel(stringConstants[intConstants[2]]));
		sheetMutuo = wb.createSheet(labels.getLabel(stringConstants[intConstants[3]]));
		sheetLocazione = wb.createSheet(labels.getLabel(stringConstants[intConstants[4]]));
		sheetLocazionePagamenti = wb.createSheet(labels.getLabel(stringConstants[intConstants[5]]));
		sheetCondominio = wb.createSheet(labels.getLabel(stringConstants[intConstants[6]]));
		sheetCondominioPagamenti = wb.createSheet(labels.getLabel(stringConstants[intConstants[7]]));
		sheetContatori = wb.createSheet(labels.getLabel(stringConstants[intConstants[8]]));
		sheetPromemoria = wb.createSheet(labels.getLabel(stringConstants[intConstants[9]]));
		sheetCostiGestione = wb.createSheet(labels.getLabel(stringConstants[intConstants[10]]));
		
		PrintImmobile.print(wb, sheetImmobile, labels, immobile);
		PrintDatiCatastali.print(wb, sheetDatiCatastali, labels, immobile);
		
		// Each block below creates a fresh manager, queries by the property id and passes the
		// result to the matching printer. The landlord query yields one record; the others yield
		// lists.
		LocatoreDBManager locatoreDBManager = new LocatoreDBManager();
		Locatore locatore = locatoreDBManager.select(immobile.getIdImmobile());
		PrintDatiLocatore.print(wb, sheetLocatore, labels, locatore);
		
		MutuoDBManager mutuoDBManager = new MutuoDBManager();
		ArrayList<Mutuo> al = mutuoDBManager.select(immobile.getIdImmobile());
		PrintMutuo.print(wb, sheetMutuo, labels, al);
		
		LocazioneDBManager locazioneDBManager = new LocazioneDBManager();
		ArrayList<Locazione> alLoc = locazioneDBManager.select(immobile.getIdImmobile(), anno);
		PrintLocazione.print(wb, sheetLocazione, labels, alLoc);
		
		LocazionePagamentiDBManager locazionePagamentiDBManager = new LocazionePagamentiDBManager();
		// The middle argument is passed as null alongside the id and year, as in the condominium
		// payments query below.
		ArrayList<LocazionePagamenti> alLocPag = locazionePagamentiDBManager.select(immobile.getIdImmobile(), null, anno);
		PrintLocazionePagamenti.print(wb, sheetLocazionePagamenti, labels, alLocPag);
		
		CondominioDBManager condominioDBManager = new CondominioDBManager();
		ArrayList<Condominio> alCond = condominioDBManager.select(immobile.getIdImmobile(), anno);
		PrintCondominio.print(wb, sheetCondominio, labels, alCond);
		
		CondominioPagamentiDBManager condominioPagamentiDBManager = new CondominioPagamentiDBManager();
		ArrayList<CondominioPagamenti> alCondPag = condominioPagamentiDBManager.select(immobile.getIdImmobile(), null, anno);
		PrintCondominioPagamenti.print(wb, sheetCondominioPagamenti, labels, alCondPag);
		
		ContatoreDBManager contatoreDBManager = new ContatoreDBManager();
		ArrayList<Contatore> alCont = contatoreDBManager.select(immobile.getIdImmobile(), anno);
		PrintContatori.print(wb, sheetContatori, labels, alCont);
		
		PromemoriaDBManager promemoriaDBManager = new PromemoriaDBManager();
		ArrayList<Promemoria> alProm = promemoriaDBManager.select(immobile.getIdImmobile(), anno);
		PrintPromemoria.print(wb, sheetPromemoria, labels, alProm);
		
		CostiImmobileDBManager costiImmobileDBManager= new CostiImmobileDBManager();
		// The two trailing filter arguments are left null.
		ArrayList<CostoImmobile> alCosti = costiImmobileDBManager.select(immobile.getIdImmobile(), anno, null, null);
		PrintCostiGestione.print(wb, sheetCostiGestione, labels, alCosti);
		
		// Runs only after every sheet is filled, so the column widths reflect the final content.
		Util.autoSizeColumns(wb);

		// The file name starts from the property description; a null description throws
		// NullPointerException here. A description longer than the intConstants[11] limit is cut
		// at that limit.
		String filename = immobile.getDescrizione();
		if (isGreaterThan(filename.length(), intConstants[11])) {
			filename = filename.substring(intConstants[0], intConstants[11]);
		}
		// The first argument is a regular expression, so characters in the description that match
		// it are replaced in the file name.
		filename = filename.replaceAll(stringConstants[intConstants[12]], stringConstants[intConstants[13]]);
		String prefixAnno = stringConstants[intConstants[14]];
		// With a year given, the prefix becomes the year followed by a separator string. For anno
		// "X", the path gets "X" plus that separator before the name.
		if (isNotNull(anno)) {
			prefixAnno = anno + stringConstants[intConstants[15]];
		}
		
		String suffixType = stringConstants[intConstants[16]];
		
		// The path is plain string concatenation: base, then year prefix, then trimmed name.
		String filePath = stringConstants[intConstants[17]] +prefixAnno +filename;
		// This first value is overwritten below before it is used.
		String suffixDate = stringConstants[intConstants[18]];
		Calendar date = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(stringConstants[intConstants[19]]);
		// The suffix is a leading string, the current time in the table's pattern, and a closing
		// string. Slot intConstants[11] serves here as a string index, while earlier it was the
		// name length limit.
		suffixDate = stringConstants[intConstants[20]] + df.format(date.getTime()) + stringConstants[intConstants[11]];
		filePath += suffixDate + suffixType;
		File file = new File(filePath);
		// FileOutputStream creates the file or truncates an existing one. It is opened before the
		// try, so a failure to open leaves nothing to close. The finally block closes the stream
		// even if write throws.
		os = new FileOutputStream(file);
		try {
			wb.write(os);
		} finally {
			os.close();
		}
		return file;
	}

	private static boolean isNotNull(Object aObject) {
		return aObject != null;
	}

	/**
	 * Hashes the password with MessageDigest and uses the whole digest as the key. It then
	 * decrypts the Base64-decoded text and returns the plaintext as UTF-8. Any failure prints the
	 * stack trace and returns null.
	 */
	private static String decryptString(String encryptedText, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			byte[] digestOfPassword = md.digest(password.getBytes(StandardCharsets.UTF_8));

			SecretKeySpec key = new SecretKeySpec(digestOfPassword, "");

			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, key);

			byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
			return new String(plainTextBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Base64-decodes the text into a UTF-8 string, then XORs each char with the next password
	 * char. The key position advances once per character and wraps by modulo, so a 3-char password
	 * repeats every 3 characters. A password with no characters makes the modulo throw
	 * ArithmeticException as soon as a character is decoded. This decoder catches nothing, so
	 * malformed Base64 throws IllegalArgumentException out of the static block.
	 */
	private static String decodeXorString(String encodedText, String password) {
		encodedText = new String(Base64.getDecoder().decode(encodedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decodedText = new StringBuilder();
		char[] key = password.toCharArray();
		int keyIndex = intConstants[0];

		for (char c : encodedText.toCharArray()) {
			decodedText.append((char) (c ^ key[keyIndex % key.length]));
			keyIndex++;
		}
		return String.valueOf(decodedText);
	}

	private static boolean isGreaterThan(int aInt1, int aInt2) {
		return aInt1 > aInt2;
	}

	/**
	 * Like decryptString, but the digest is cut or zero-padded by Arrays.copyOf to intConstants[8]
	 * bytes before use as the DES key. Failures print the stack trace and return null.
	 */
	private static String decryptDesString(String encryptedText, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			byte[] digestOfPassword = md.digest(password.getBytes(StandardCharsets.UTF_8));
			byte[] key = Arrays.copyOf(digestOfPassword, intConstants[8]);

			SecretKeySpec secretKey = new SecretKeySpec(key, "DES");

			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);

			byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
			return new String(plainTextBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Exports deadlines to a one-sheet workbook named and stamped like the property export. There
	 * is no year prefix, and the name comes from a label rather than a description.
	 */
	@SuppressWarnings("null")
	public static File printExcelScadenze(Labels labels) throws Exception {

		XSSFWorkbook wb = null;
		XSSFSheet sheetScadenze = null;

		FileOutputStream os = null;

		wb = new XSSFWorkbook();
		sheetScadenze = wb.createSheet(labels.getLabel(stringConstants[intConstants[21]]));

		ScadenzeDBManager scadenzeDBManager = new ScadenzeDBManager();
		// The language is read at call time, so the rows match the interface language at the
		// moment of export. The first query argument is null.
		String currLang = MainView.getCurrLanguage();
		ArrayList<Scadenza> al = scadenzeDBManager.select(null, currLang);
		PrintScadenze.print(wb, sheetScadenze, labels, al);

		Util.autoSizeColumns(wb);

		String filename = labels.getLabel(stringConstants[intConstants[22]]);
		// Same pattern-replacement step as the property export, but with its own table slots.
		filename = filename.replaceAll(stringConstants[intConstants[23]], stringConstants[intConstants[24]]);
		String suffixType = stringConstants[intConstants[25]];
		String filePath = stringConstants[intConstants[26]] + filename;
		String suffixDate = stringConstants[intConstants[27]];
		Calendar date = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(stringConstants[intConstants[28]]);
		// Built like the property suffix: leading string, formatted current time, closing string.
		suffixDate = stringConstants[intConstants[29]] + df.format(date.getTime()) + stringConstants[intConstants[30]];
		filePath += suffixDate + suffixType;

		File file = new File(filePath);
		// Creates or truncates the file. As above, the finally block closes the stream whether or
		// not the write succeeds.
		os = new FileOutputStream(file);

		try {
			wb.write(os);
		} finally {
			os.close();
		}

		return file;
	}
}
