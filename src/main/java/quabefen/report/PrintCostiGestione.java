/*
 * Builds the building-cost management sheet of a workbook export. The class fills its static combo
 * fields and then calls getData, which turns each CostoImmobile into a ten-column row after a
 * localized header row. Coded fields such as cost centre, cost type, cost item, month and payment
 * mode are shown as the matching combo item's description rather than the raw code. The finished
 * rows go to Util.appendDataToSheet together with strings[1].
 */
package quabefen.report;

import quabefen.model.costi.CostoImmobile;
import quabefen.view.MainView;
import quabefen.view.utils.Labels;
import quabefen.view.utils.ManagerCombo;
import quabefen.view.utils.MyComboItemInteger;
import quabefen.view.utils.MyComboItemString;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JComboBox;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PrintCostiGestione {
	/**
	 * Filled once when the class is initialized, each slot by one of the three decoding helpers
	 * below: slot 0 is the constructor's exception message, slot 1 is passed to
	 * Util.appendDataToSheet, and slots 2 to 11 are label keys for the header columns in order; a
	 * slot is null if decryptCipher or decryptDes fails.
	 */
	private static String[] strings = new String[12];
	static {
		strings[0] = xorDecode("", "");
		strings[1] = decryptCipher("", "");
		strings[2] = decryptCipher("", "");
		strings[3] = decryptDes("", "");
		strings[4] = decryptDes("", "");
		strings[5] = xorDecode("", "");
		strings[6] = decryptCipher("", "");
		strings[7] = xorDecode("", "");
		strings[8] = decryptCipher("", "");
		strings[9] = decryptDes("", "");
		strings[10] = xorDecode("", "");
		strings[11] = decryptDes("", "");
	}

	/**
	 * The five combos are shared static state set by print; getData reads them to turn codes into
	 * descriptions, so print must have filled them before getData runs.
	 */
	private static JComboBox<MyComboItemInteger> comboCentriDiCosto = null;
	private static JComboBox<MyComboItemInteger> comboTipiDiCosto = null;
	private static JComboBox<MyComboItemInteger> comboVociDiCosto = null;
	private static JComboBox<MyComboItemString> comboMese = null;
	private static JComboBox<MyComboItemString> comboModalitaPagamento = null;

	/**
	 * The first row of the result is the header and each later row is one cost, in the order of
	 * listaCosti; an empty list gives a list holding the header alone.
	 */
	public static List<Object[]> getData(Labels labels, List<CostoImmobile> listaCosti) {
		// imposto la variabili necessarie
		List<Object[]> data = new ArrayList<Object[]>();
		// Must match the number of column indices below, which take the values 0 to 9 in order.
		int totCol = 10;
		int curr = 0;

		// indici delle colonne
		int c01 = curr++;
		int c2 = curr++;
		int c3 = curr++;
		int c4 = curr++;
		int c5 = curr++;
		int c6 = curr++;
		int c7 = curr++;
		int c8 = curr++;
		int c9 = curr++;
		int c10 = curr++;

		// riga di intestazione
		Object[] row = new Object[totCol];
		row[c01] = labels.getLabel(strings[2]); // centro di costo
		row[c2] = labels.getLabel(strings[3]); // tipo di costo
		row[c3] = labels.getLabel(strings[4]); // voce di costo
		row[c4] = labels.getLabel(strings[5]); // pagamento anno
		row[c5] = labels.getLabel(strings[6]); // pagamento mese
		row[c6] = labels.getLabel(strings[7]); // pagamento scadenza
		row[c7] = labels.getLabel(strings[8]); // pagamento data
		row[c8] = labels.getLabel(strings[9]); // pagamento importo
		row[c9] = labels.getLabel(strings[10]); // modo pagamento
		row[c10] = labels.getLabel(strings[11]); // note
		data.add(row);

		Iterator<CostoImmobile> iterator = listaCosti.iterator();
		// hasNext is mapped to 1 or 0 and the loop goes on while that value is not zero, so it
		// stops exactly when the iterator is exhausted.
		while (!isZero(iterator.hasNext() ? 1 : 0)) {
			CostoImmobile costoImmobile = iterator.next();
			Object[] row_t = new Object[totCol];
			// The stored code is looked up in the combo and its description goes into the cell, so
			// the sheet shows text rather than the numeric code.
			row_t[c01] = ManagerCombo.findComboItemByCodeInteger(comboCentriDiCosto, costoImmobile.getCodCentroCosto())
					.getDescription(); // centro di costo
			row_t[c2] = ManagerCombo.findComboItemByCodeInteger(comboTipiDiCosto, costoImmobile.getCodTipoCosto())
					.getDescription(); // tipo di costo
			row_t[c3] = ManagerCombo.findComboItemByCodeInteger(comboVociDiCosto, costoImmobile.getCodVoceCosto())
					.getDescription(); // voce di costo
			row_t[c4] = costoImmobile.getPagamentoAnno(); // pagamento anno
			row_t[c5] = ManagerCombo.findComboItemByCodeString(comboMese, costoImmobile.getPagamentoMese())
					.getDescription(); // mese
			row_t[c6] = costoImmobile.getPagamentoScadenza(); // pagamento scadenza
			row_t[c7] = costoImmobile.getPagamentoData(); // data pagamento
			row_t[c8] = costoImmobile.getPagamentoImporto(); // importo pagamento
			row_t[c9] = ManagerCombo.findComboItemByCodeString(comboModalitaPagamento,
					costoImmobile.getPagamentoModalita()).getDescription(); // modo pagamento
			row_t[c10] = costoImmobile.getNote(); // note
			data.add(row_t);
		}
		return data;
	}

	/**
	 * Every method is static, so the private constructor throws with the message in strings[0] if
	 * anything tries to create an instance.
	 */
	private PrintCostiGestione() {
		throw new IllegalStateException(strings[0]);
	}

	private static boolean isZero(int valore) {
		return valore == 0;
	}

	/**
	 * The key string is hashed with MessageDigest and the digest bytes become the secret key; the
	 * text is Base64-decoded, decrypted and read as UTF-8. Any exception is printed and null is
	 * returned instead.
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
			// A DES key is eight bytes, so the digest is cut to its first eight bytes, or padded
			// with zero bytes if it were shorter.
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
	 * After Base64 decoding, each character is XORed with the key character at the same position
	 * modulo the key length, so the key repeats; with a two-character key, character 3 is XORed
	 * with key character 1.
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
	 * The three cost combos come in the current application language from MainView, while the
	 * month and payment-mode combos are built from the given labels; all five must be set before
	 * getData is called on the next line.
	 */
	public static void print(XSSFWorkbook wb, XSSFSheet ws, Labels labels, List<CostoImmobile> listaCosti) {

		// inserisco i campi di interesse nelle varie combo
		comboCentriDiCosto = ManagerCombo.getComboCentroCosto(MainView.getCurrLanguage());
		comboTipiDiCosto = ManagerCombo.getComboTipoCosto(MainView.getCurrLanguage());
		comboVociDiCosto = ManagerCombo.getComboVoceCosto(MainView.getCurrLanguage());
		comboMese = ManagerCombo.getComboMese(labels);
		comboModalitaPagamento = ManagerCombo.getComboModalitaPagamento(labels);

		// appendo i dati al worksheet
		Util.appendDataToSheet(wb, ws, getData(labels, listaCosti), strings[1]);

	}
}
