/*
 * Writes the fields of a rent payment receipt onto a PDF page content stream, each at a fixed
 * position, and keeps a static table of text fragments used to build that text. Class loading runs
 * the int table setup first and the string table setup second, because each string slot is
 * addressed through ints[k]. The string entries come from three decoding helpers, and writeData
 * and main read them back as strings[ints[k]]. main builds Labels from a language taken from the
 * table and passes them to PrintRicevuta.doTest.
 */
package quabefen.ricevuta;

import quabefen.model.Immobile;
import quabefen.model.Locatore;
import quabefen.model.Locazione;
import quabefen.model.LocazionePagamenti;
import quabefen.view.utils.Labels;
import quabefen.view.utils.UtilityData;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class LanguageEN {
	
	
	/**
	 * Text fragments filled by initStringConstants; a slot stays null when its decoding helper
	 * fails.
	 */
	private static String[] strings;
	/**
	 * Index table where ints[i] equals i; it is filled before strings, since strings is sized and
	 * indexed through it.
	 */
	private static int[] ints;
	static{
		initIntConstants();
		initStringConstants();
	}

	private static boolean isNotNull(Object object){
		return object!=null;
	}

	
	/**
	 * Assegna i dati della ricevuta. 
	 * Il nominativo del locatore è composto dal nome, se valorizzato, seguito dal cognome.
	 * 
	 */
	public static void writeData(PDPageContentStream contentStream, Labels labels,
			Immobile immobile, Locatore locatore, Locazione locazione, LocazionePagamenti pagamenti) throws Exception {
		// Each row reuses x and y: y is the converted A4 width minus a fixed offset, so a larger
		// offset places the row further down from that reference.
		float  y = 0, x = 0;
		
		// The landlord block uses 8 point text; its six rows step the offset by 3, from 23 to 38,
		// all at x 13.
		contentStream.setFont(PDType1Font.HELVETICA,8);
		contentStream.setNonStrokingColor(Color.BLACK);
		// The whole landlord block is skipped when locatore is null, but pagamenti, locazione and
		// immobile are dereferenced below without any check.
		if (isNotNull(locatore)){
			//valorizzo locatore
			String nome = isNotNull(locatore.getNome()) ? locatore.getNome()+strings[ints[0]] : strings[ints[1]];
			nome += isNotNull(locatore.getCognome()) ? locatore.getCognome() : strings[ints[2]];
			y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 23L;
			x = 13L;
			UtilityPdf.addText(contentStream, x, y, nome);
			y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 26L;
			x = 13L;
			UtilityPdf.addText(contentStream, x, y, locatore.getCodFiscale());
			y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 29L;
			x = 13L;
			UtilityPdf.addText(contentStream, x, y, locatore.getIndirizzo());
			y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 32L;
			x = 13L;
			UtilityPdf.addText(contentStream, x, y, locatore.getCitta());
			y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 35L;
			x = 13L;
			UtilityPdf.addText(contentStream, x, y, locatore.getTelefono());
			y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 38L;
			x = 13L;
			UtilityPdf.addText(contentStream, x, y, locatore.getEmail());
		}
		
		//Numero e data ricevuta
		contentStream.setFont(PDType1Font.HELVETICA,11);
		// 11 point text applies from here to the end of the receipt.
		contentStream.setNonStrokingColor(Color.BLACK);
		y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 41L;
		x = 76L;
		// The receipt number and the payment date share the row at offset 41, at x 76 and x 113.
		UtilityPdf.addText(contentStream, x, y, pagamenti.getNumRicevuta());

		y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 41L;
		x = 113L;
		UtilityPdf.addText(contentStream, x, y, UtilityData.dateToString(pagamenti.getPagamentoData()));
		
		//Conduttore
		y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 52L;
		x = 35L;
		UtilityPdf.addText(contentStream, x, y, locazione.getNominativoConduttore());
		y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 52L;
		x = 107L;
		UtilityPdf.addText(contentStream, x, y, locazione.getCodFiscaleCond());
		y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 58L;
		x = 35L;
		// The amount is followed by a separator fragment and by a localized label whose key comes
		// from the table.
		UtilityPdf.addText(contentStream, x, y, UtilityData.doubleToString(pagamenti.getPagamentoImporto())+strings[ints[3]] + labels.getLabel(strings[ints[4]]));
		//sotto forma di 
		y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 65L;
		x = 45L;
		// The label key is a fixed prefix joined to the payment mode, so each mode looks up its
		// own translation.
		UtilityPdf.addText(contentStream, x, y, labels.getLabel(strings[ints[5]]+pagamenti.getPagamentoModalita()));
		y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 72L;
		x = 55L;
		// Appending an empty string passes a String even when the getter returns null, in which
		// case the text "null" is printed.
		UtilityPdf.addText(contentStream, x, y, immobile.getIndirizzo()+"");
		y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 78L;
		x = 32L;
		UtilityPdf.addText(contentStream, x, y, immobile.getCitta()+"");
		y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 84L;
		x = 48L;
		UtilityPdf.addText(contentStream, x, y, locazione.getContrattoNumero());
		y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 84L;
		x = 111L;
		UtilityPdf.addText(contentStream, x, y, UtilityData.dateToString(locazione.getContrattoDataReg()));
		y= UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 91L;
		x = 37L;
		String mese = labels.getLabel(strings[ints[6]]+pagamenti.getPagamentoMese());
		// Drops the first five characters of the localized month label; a label shorter than five
		// characters throws StringIndexOutOfBoundsException.
		mese = mese.substring(ints[5]);
		UtilityPdf.addText(contentStream, x, y, mese + strings[ints[7]] + pagamenti.getPagamentoAnno());
	}
	
	/**
	 * Hashes the key text with a digest, uses the hash bytes as the secret key, Base64-decodes the
	 * input, decrypts it, and reads the result as UTF-8.
	 */
	private static String decryptBase64Cipher(String encrypted, String symmetricKey) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			byte[] key = md.digest(symmetricKey.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(key, "");
			Cipher cipher = Cipher.getInstance("");
			// The value 2 is Cipher.DECRYPT_MODE.
			cipher.init(ints[2], secretKey);
			byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			// On any failure the stack trace is printed and null is returned, so that table slot
			// stays null.
			e.printStackTrace();
			return null;
		}
	}
	
	private static String decryptDes(String encrypted, String symmetricKey) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			byte[] digestKey = md.digest(symmetricKey.getBytes(StandardCharsets.UTF_8));
			// Only the first 8 bytes of the digest are kept, which is the key length DES takes.
			SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(digestKey, ints[8]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(ints[2], secretKey);
			byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64-decodes the text, then XORs each character with the key repeated in a cycle; with a
	 * 3-character key, positions 0, 1, 2, 3 use key characters 0, 1, 2, 0.
	 */
	private static String xorDecode(String cipherText, String xorKey) {
		cipherText = new String(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decoded = new StringBuilder();
		char[] charArray = xorKey.toCharArray();
		int n = ints[0];
		for (char c : cipherText.toCharArray()) {
			decoded.append((char) (c ^ charArray[n % charArray.length]));
			++n;
		}
		return String.valueOf(decoded);
	}


	private static void initIntConstants() {
		// The last slot holds 10, which sizes the string table.
		ints = new int[11];
		ints[0] = 0;
		ints[1] = 1;
		ints[2] = 2;
		ints[3] = 3;
		ints[4] = 4;
		ints[5] = 5;
		ints[6] = 6;
		ints[7] = 7;
		ints[8] = 8;
		ints[9] = 9;
		ints[10] = 10;
	}

	private static void initStringConstants() {
		strings = new String[ints[10]];
		strings[ints[0]] = decryptBase64Cipher(
				"",
				"");
		strings[ints[1]] = xorDecode("", "");
		strings[ints[2]] = xorDecode("", "");
		strings[ints[3]] = xorDecode("", "");
		strings[ints[4]] = decryptBase64Cipher(
				"",
				"");
		strings[ints[5]] = decryptBase64Cipher(
				"",
				"");
		strings[ints[6]] = decryptDes(
				"",
				"");
		strings[ints[7]] = decryptBase64Cipher(
				"",
				"");
		strings[ints[8]] = decryptDes("", "");
		strings[ints[9]] = xorDecode(
				"", "");
	}

	public static void main(String[] args){
		try {
			// The locale language comes from strings[8], so main relies on the static setup having
			// filled that slot.
			Labels labels = new Labels(new Locale(strings[ints[8]]));
			PrintRicevuta.doTest(labels);
		} catch (Exception e) {
			System.err.println(strings[ints[9]]+e.getMessage());
		}
	}
	
}
