/*
 * Writes the fields of a rent payment receipt onto an open PDFBox page content stream, placing
 * landlord, receipt, tenant, amount, property, contract and period values at fixed coordinates.
 * The static initializer first fills a small table of integer constants and then a string table
 * whose entries come from decoding routines run at class load; writeData and main read both tables
 * by index. Text placement goes through UtilityPdf.addText, localized words come from Labels
 * lookups, and dates and amounts are formatted by UtilityData. main builds a Labels for a locale
 * taken from the table and passes it to PrintRicevuta.doTest.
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

public class LanguageDE {

	/**
	 * Index constants used throughout in place of integer literals; entry i holds i, and every
	 * other static member relies on the array being filled first.
	 */
	private static int[] intConstants;
	/**
	 * Ten strings filled once at class load and read by writeData and main; an entry is null when
	 * its decryption step fails.
	 */
	private static String[] stringTable;
	
	static {
		// Must run before initStringTable, which sizes the table, picks each slot and sets the DES
		// key length through intConstants.
		initIntConstants();
		initStringTable();
	}
	
	
	private static boolean isLessThan(int a, int b) {
		return a < b;
	}
	private static void initIntConstants() {
		intConstants = new int[11];
		intConstants[0] = (0xAF ^ 0x93) & ~(0xAD ^ 0x91); // 0 
		intConstants[1] = " ".length(); // 1 
		intConstants[2] = "  ".length(); // 2 
		intConstants[3] = "   ".length(); // 3 
		intConstants[4] = (0x28 ^ 0x2C); // 4 
		intConstants[5] = 0xCA ^ 0xA8 ^ (0x6A ^ 0xD); // 5 
		intConstants[6] = 0xC ^ 0x58 ^ (0xD6 ^ 0x84); // 6 
		intConstants[7] = 0x31 ^ 0x42 ^ (0x4F ^ 0x3B); // 7 
		intConstants[8] = (0xB7 ^ 0xBF); // 8 
		intConstants[9] = (0x74 ^ 0x7D); // 9 
		intConstants[10] = (0x4D ^ 0x47); // 10 
	}

	//* Tedesco
    public static void writeData(
    		PDPageContentStream contentStream,
    		Labels labels,
    		Immobile immobile,
    		Locatore locatore,
    		Locazione locazione,
    		LocazionePagamenti pagamenti
    ) throws Exception {

		// Every y is the A4 width passed through UtilityPdf.ptTomm minus a fixed offset, so a
		// larger offset gives a smaller y; each field has its own fixed x.
		float x, y;
		String s;

	    // The landlord block uses 8-point Helvetica and the font switches to 11 point further
	    // down, so reordering these calls changes the size of every field after them.
	    contentStream.setFont(PDType1Font.HELVETICA, 8 );        
	    contentStream.setNonStrokingColor(Color.BLACK);
		// The landlord block is optional: when locatore is null its six lines are skipped.
		// pagamenti, locazione and immobile below are dereferenced without checks, so they must be
		// non-null.
		if (isNotNull(locatore)) {
			// Name line: a present first name is followed by entry 0, otherwise entry 1 is used
			// alone; the surname, or entry 2 if it is null, is then appended.
			s =  isNotNull(locatore.getNome()) ? String.valueOf(new StringBuilder(String.valueOf(locatore.getNome()))
					.append(stringTable[intConstants[0]])) : stringTable[intConstants[1]];
			s = String.valueOf(new StringBuilder(String.valueOf(s))
					.append(isNotNull(locatore.getCognome()) ? locatore.getCognome() : stringTable[intConstants[2]]));
			// The six header lines step down by 3 from offset 23 to 38, all at x 13.
			y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 23;
			x = 13;
			UtilityPdf.addText(contentStream, x, y, s);		
			y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 26;
			x = 13;
			UtilityPdf.addText(contentStream, x, y, locatore.getCodFiscale());		
			y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 29;
			x = 13;
			UtilityPdf.addText(contentStream, x, y, locatore.getIndirizzo());		
			y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 32;
			x = 13;
			UtilityPdf.addText(contentStream, x, y, locatore.getCitta());		
			y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 35;
			x = 13;
			UtilityPdf.addText(contentStream, x, y, locatore.getTelefono());		
			y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 38;
			x = 13;
			UtilityPdf.addText(contentStream, x, y, locatore.getEmail());		
		}

	    contentStream.setFont(PDType1Font.HELVETICA, 11 );        
	    contentStream.setNonStrokingColor(Color.BLACK);
		y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 41;
		x = 76;
		// Receipt number and payment date share offset 41, at x 76 and x 111.
		UtilityPdf.addText(contentStream, x, y, pagamenti.getNumRicevuta());		
		y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 41;
		x = 111;
		UtilityPdf.addText(contentStream, x, y, UtilityData.dateToString(pagamenti.getPagamentoData()));		
		y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 52;
		x = 36;
		UtilityPdf.addText(contentStream, x, y, locazione.getNominativoConduttore());		
		y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 52;
		x = 108;
		UtilityPdf.addText(contentStream, x, y, locazione.getCodFiscaleCond());		
		y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 58;
		x = 36;
		// The amount line is the formatted amount followed by entry 3 and the Labels text for the
		// key held in entry 4.
		s = String.valueOf(new StringBuilder(String.valueOf(UtilityData.doubleToString(pagamenti.getPagamentoImporto())))
				.append(stringTable[intConstants[3]]).append(labels.getLabel(stringTable[intConstants[4]])));
		UtilityPdf.addText(contentStream, x, y, s);		
		y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 65;
		x = 37;
		// The payment method is localized by looking up the key formed from entry 5 plus the
		// method value.
		s = labels.getLabel(String.valueOf(new StringBuilder(stringTable[intConstants[5]])
				.append(pagamenti.getPagamentoModalita())));
		UtilityPdf.addText(contentStream, x, y, s);
		y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 72;
		x = 56;
		// Appending to a StringBuilder turns a null address or city into the text "null" instead
		// of passing null to addText.
		UtilityPdf.addText(contentStream, x, y, String.valueOf(new StringBuilder().append(immobile.getIndirizzo())));
		y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 78;
		x = 31;
		UtilityPdf.addText(contentStream, x, y, String.valueOf(new StringBuilder().append(immobile.getCitta())));
		y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 84;
		x = 49;
		UtilityPdf.addText(contentStream, x, y, locazione.getContrattoNumero());		
		y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 84;
		x = 111;
		UtilityPdf.addText(contentStream, x, y, UtilityData.dateToString(locazione.getContrattoDataReg()));		
		y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 91;
		x = 34;
		// The month key is entry 6 plus the month value. Its label then loses its first five
		// characters before entry 7 and the year are appended, so a ten-character label keeps only
		// its last five.
		s = labels.getLabel(String.valueOf(new StringBuilder(stringTable[intConstants[6]])
				.append(pagamenti.getPagamentoMese())));
		s = s.substring(intConstants[5]);  //5
		s = String.valueOf(new StringBuilder(String.valueOf(s)).append(stringTable[intConstants[7]])
				.append(pagamenti.getPagamentoAnno()));
		UtilityPdf.addText(contentStream, x, y, s);		
			
	}
	
	private static boolean isNotNull(Object a) {
		return a != null;
	}
	
	public static void main(String[] args) {
		
		try {
	
			// The locale tag for the labels comes from table entry 8.
			Labels labels = new Labels(new Locale(stringTable[intConstants[8]]));
			
			PrintRicevuta.doTest(labels);
			
		} catch (Exception e) {
			// Failures go to stderr as entry 9 followed by the exception message, so main itself
			// does not rethrow.
			System.err.println( String.valueOf(
					new StringBuilder(stringTable[intConstants[9]]).append(e.getMessage())));
		}
		
	}
    /**
     * Hashes the UTF-8 password to form the key, Base64-decodes the input, runs the cipher in mode
     * 2 (Cipher.DECRYPT_MODE) and returns the result as UTF-8 text; any exception is printed and
     * null is returned.
     */
    private static String decryptAes(String encryptedAndEncoded, String password) {
        try {

            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedAndEncoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static void initStringTable() {
        // Sized by constant 10, giving one slot for each index 0 to 9; each slot is filled by one
        // of the three decoders.
        stringTable = new String[intConstants[10]];
        stringTable[intConstants[0]] = decryptAes(
                "",
                ""
                );
        stringTable[intConstants[1]] = decodeXor(
                "",
                ""
                );
        stringTable[intConstants[2]] = decryptAes(
                "",
                ""
                );
        stringTable[intConstants[3]] = decryptAes(
                "",
                ""
                );
        stringTable[intConstants[4]] = decodeXor(
                "",
                ""
                );
        stringTable[intConstants[5]] = decryptDes(
                "",
                ""
                );
        stringTable[intConstants[6]] = decodeXor(
                "",
                ""
                );
        stringTable[intConstants[7]] = decryptAes(
                "",
                ""
                );
        stringTable[intConstants[8]] = decryptDes(
                "",
                ""
                );
        stringTable[intConstants[9]] = decryptDes(
                "",
                ""
                );
    }
    /**
     * Follows the same flow as decryptAes, but Arrays.copyOf cuts the digest to its first 8 bytes,
     * the DES key size, before the key is built.
     */
    private static String decryptDes(String encryptedAndEncoded, String password) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedAndEncoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    // Base64 decoding followed by a repeating-key XOR
    private static String decodeXor(String encryptedAndEncoded, String password) {
        
        char[] symbols;
        StringBuilder sb;
        int index, i;
        char ch;
        
        // The input is Base64-decoded into UTF-8 text first, so the XOR below works on chars, not
        // bytes.
        encryptedAndEncoded = new String(Base64.getDecoder().decode(encryptedAndEncoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        sb = new StringBuilder();
        symbols = password.toCharArray();
        index = intConstants[0];
        i = encryptedAndEncoded.toCharArray().length;
        for (int k = 0; isLessThan(k, i); k++) {
                ch = encryptedAndEncoded.toCharArray()[k];
                // Key chars repeat cyclically: with a 3-char password, positions 0, 3 and 6 all
                // use its first char.
                sb.append((char) (ch ^ symbols[index % symbols.length]));
                index++;
        }
        return String.valueOf(sb);
    }
}
