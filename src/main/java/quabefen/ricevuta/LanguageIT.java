/*
 * Draws the fields of a rent receipt onto a PDF content stream at fixed positions, taking text
 * from model objects, label lookups and a static table of text fragments. A static initializer
 * fills an int table first and then the string table. Each string entry comes from one of three
 * decoding helpers. writeData draws the landlord block in 8-point Helvetica when a landlord is
 * given, then switches to 11 point for payment, tenant, property, contract and period fields. main
 * builds Labels for a locale and passes them to PrintRicevuta.doTest.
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

public class LanguageIT {
	
	/**
	 * Shared int table used as array indices, an array size, a cipher mode, a key length and a
	 * substring offset; filled once by initInts.
	 */
	private static int [] numbers;
	/**
	 * Text fragments that writeData and main read through indices taken from numbers.
	 */
	private static String [] strings;
	
	static {
		// Order matters: initStrings and all three helpers read numbers, so it must be filled
		// before any string is built.
		initInts();
		initStrings();
	}
	
	private static void initStrings() {
		
		// The size comes from numbers[10]; every index below must fall inside it, or class
		// initialization fails with ExceptionInInitializerError.
		strings = new String[numbers[10]];
		
		// A slot becomes null when its cipher helper throws, since those helpers print the error
		// and return null; later concatenation would then insert the text "null".
		strings[numbers[0]] 	= decryptWithDefaultCipher(		"", 	"" 	);
		strings[numbers[1]]		= decryptDes("", "");
		strings[numbers[2]] 	= xorDecode(		"", 		"" 	);
		strings[numbers[3]] 	= decryptWithDefaultCipher(		"",			"" 	);
		strings[numbers[4]] 	= decryptDes(		"", 		"" 	);
		strings[numbers[5]] 	= decryptDes("", 		"" 	);
		strings[numbers[6]] 	= xorDecode(		"", 		"" 	);	
		strings[numbers[7]] 	= decryptDes(		"", 		"" 		);
		strings[numbers[8]] 	= decryptWithDefaultCipher(		"", 	"" 	);
		strings[numbers[9]] 	= decryptWithDefaultCipher(		"",				""	);
		
	}
	

	/**
	 * Hashes the UTF-8 secret, copies the digest to numbers[8] bytes (truncating or zero-padding)
	 * as a DES key, Base64-decodes the input, decrypts it and reads the bytes as UTF-8; any
	 * exception is printed and null returned.
	 */
	private static String decryptDes(String encryptedData, String secretKey) {
	    try {
	        SecretKeySpec key = new SecretKeySpec(
	        	Arrays.copyOf(
	        		MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8))
	        		, 
	        		numbers[8]
	        	)
	        	, "DES"
	        );
	
	        Cipher cipher = Cipher.getInstance("DES");
	        // numbers[2] is 2, the value of Cipher.DECRYPT_MODE.
	        cipher.init(numbers[2], key);
	        
	        byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)));
	        
	        return new String(decryptedBytes, StandardCharsets.UTF_8);
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    	return null;
	}
	
	/**
	 * Same flow as decryptDes, but the whole digest is used as key material with no length
	 * adjustment.
	 */
	private static String decryptWithDefaultCipher(String encryptedData, String secretKey) {
	    try {
	        SecretKeySpec key = new SecretKeySpec(
	        		MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8))
	        		, ""
	        	);
	
	        Cipher cipher = Cipher.getInstance("");
	        cipher.init(numbers[2], key);
	        
	        byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)));
	        
	        return new String(decryptedBytes, StandardCharsets.UTF_8);
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    	return null;
	}
	
	/**
	 * Base64-decodes the input to text, then XORs each char with the key char at the running index
	 * modulo key length, so the key repeats; unlike the cipher helpers, exceptions here are not
	 * caught.
	 */
	private static String xorDecode(String encodedString, String secretKey) {
		
        encodedString = new String(Base64.getDecoder().decode( encodedString.getBytes(StandardCharsets.UTF_8) ) , StandardCharsets.UTF_8);		
        
		StringBuilder testo = new StringBuilder();
        char[] chiave = secretKey.toCharArray();
        // The starting key position comes from numbers[0].
        int indiceChiave = numbers[0];

        for (char c : encodedString.toCharArray()) {
        	
            // With key "ab" and a start index of 0, chars 0, 1 and 2 are XORed with 'a', 'b' and
            // 'a'.
            testo.append((char) (c ^ chiave[indiceChiave % chiave.length]));
            indiceChiave++;
        }

        return String.valueOf(testo);
    }
	
	private static void initInts() {
		
		numbers = new int[11];
        numbers[0] = (0x18 ^ 0xd) & ~(0xb3 ^ 0xa6);
        // numbers[1], numbers[2] and numbers[3] are 1, 2 and 3, the lengths of these literals.
        numbers[1] = " ".length();
        numbers[2] = "  ".length();
        numbers[3] = "   ".length();
        numbers[4] = 0x9f ^ 0xa3 ^ (0x27 ^ 0x1f);
        numbers[5] = 0xb5 ^ 0xb0;
        numbers[6] = 0x9f ^ 0xae ^ (0x1d ^ 0x2a);
        numbers[7] = 0x34 ^ 0x2a ^ (0x6e ^ 0x77);
        numbers[8] = 0x42 ^ 0x51 ^ (0x11 ^ 0xa);
        numbers[9] = 0x6a ^ 0x52 ^ (0x67 ^ 0x56);
        numbers[10] = 0x1c ^ 0x44 ^ (0x50 ^ 2);

	}


	/**
	 * Each vertical position is ptTomm of the A4 width minus coordY, so a larger coordY moves text
	 * further from that reference. Only locatore is null-checked; labels, immobile, locazione and
	 * pagamento must be non-null.
	 */
	public static void writeData(PDPageContentStream contentStream, Labels labels, Immobile immobile, 
			Locatore locatore,Locazione locazione, LocazionePagamenti pagamento) throws Exception {
		
		long coordY = 0;
		long coordX = 0;

		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.setNonStrokingColor(Color.BLACK);
		
		if (isNotNull(locatore)) {
			
			coordY = 23;
			coordX = 13;
			// A present name gets a separator fragment appended; a missing name or surname is
			// replaced by a fragment.
			String name = ( isNotNull(locatore.getNome()) ? locatore.getNome() + strings[numbers[0]] : strings[numbers[1]] );
			String surname = ( isNotNull(locatore.getCognome()) ? locatore.getCognome() : strings[numbers[2]] );
			String fullname = String.valueOf(new StringBuilder(String.valueOf(name)).append(surname));
			UtilityPdf.addText(contentStream, coordX , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth() ) - coordY ), fullname );
			
			coordY = 26;
			coordX = 13;
			UtilityPdf.addText(contentStream, coordX , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth() ) - coordY ), locatore.getCodFiscale() );
			
			coordY = 29;
			coordX = 13;
			UtilityPdf.addText(contentStream, coordX , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth() ) - coordY ), locatore.getIndirizzo() );
			
			coordY = 32;
			coordX = 13;
			UtilityPdf.addText(contentStream, coordX , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth() ) - coordY ), locatore.getCitta() );
			
			coordY = 35;
			coordX = 13;
			UtilityPdf.addText(contentStream, coordX , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth() ) - coordY ), locatore.getTelefono() );
			
			coordY = 38;
			coordX = 13;
			UtilityPdf.addText(contentStream, coordX , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth() ) - coordY ), locatore.getEmail() );
			
		}
		
		contentStream.setFont(PDType1Font.HELVETICA, 11);
		contentStream.setNonStrokingColor(Color.BLACK);
		
		//dati pagamento

		coordY = 41;
		coordX = 76;
		UtilityPdf.addText(contentStream, coordX, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordY ) , pagamento.getNumRicevuta() );

		coordY = 41;
		coordX = 101;
		UtilityPdf.addText(contentStream, coordX, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordY ) , UtilityData.dateToString( pagamento.getPagamentoData() ) );
		
		coordY = 52;
		coordX = 29;
		UtilityPdf.addText(contentStream, coordX, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordY ) , locazione.getNominativoConduttore() );

		coordY = 52;
		coordX = 107;
		UtilityPdf.addText(contentStream, coordX, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordY ) , locazione.getCodFiscaleCond() );
		
		coordY = 58;
		coordX = 31;
		String importo = UtilityData.doubleToString(pagamento.getPagamentoImporto());
		// The currency text is the label found under a fixed key; the line becomes amount, a
		// fragment, then the currency.
		String valuta = labels.getLabel( strings[numbers[4]] );
		UtilityPdf.addText(contentStream, coordX , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordY ), 
				String.valueOf(new StringBuilder(String.valueOf(importo)).append(strings[numbers[3]]).append(valuta)));

		coordY = 65;
		coordX = 53;
		UtilityPdf.addText(contentStream, coordX , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordY ), 
				labels.getLabel( 
						String.valueOf( new StringBuilder( strings[numbers[5]] ).append( pagamento.getPagamentoModalita() ) ) 
				)
		);
		
		coordY = 72;
		coordX = 52;
		UtilityPdf.addText(contentStream, coordX , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordY ), 
				String.valueOf(new StringBuilder().append(immobile.getIndirizzo()))
		);

		coordY = 78;
		coordX = 32;
		UtilityPdf.addText(contentStream, coordX , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordY ), 
				String.valueOf(new StringBuilder().append(immobile.getCitta()))
		);
		
		coordY = 84;
		coordX = 53;
		UtilityPdf.addText(contentStream, coordX, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordY ), locazione.getContrattoNumero() );
		
		coordY = 84;
		coordX = 111;
		UtilityPdf.addText(contentStream, coordX, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordY ), UtilityData.dateToString( locazione.getContrattoDataReg() ) );
		
		coordY = 91;
		coordX = 34;
		// The key is a prefix plus the month value; the first numbers[5] chars of the returned
		// label are then dropped, so a shorter label makes substring throw
		// StringIndexOutOfBoundsException.
		String month = labels.getLabel( String.valueOf(new StringBuilder( strings[numbers[6]] ).append( pagamento.getPagamentoMese() ) ) );
		month = month.substring( numbers[5] );
		
		UtilityPdf.addText(contentStream, coordX, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordY ), 
				String.valueOf( new StringBuilder( month ).append( strings[numbers[7]] ).append( pagamento.getPagamentoAnno() ) ));
	}

	public static void main(String[] args) {
		
		Labels labels;
		try {
			// The locale string comes from the fragment table.
			labels = new Labels(new Locale( strings[numbers[8]] ));
			
			PrintRicevuta.doTest(labels);
			
		} catch (Exception e) {
			// Any failure from Labels or doTest is printed to stderr after a fragment; a null
			// message is appended as "null".
			System.err.println( String.valueOf( new StringBuilder( strings[numbers[9]] ).append( e.getMessage() ) ) );
		}
		
	}
	
	private static boolean isNotNull(Object o) {
		// Returns the same result as o != null.
		return (o != null ? true : false);
	}
	

}
