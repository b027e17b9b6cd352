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
	
	private static int [] numbers;
	private static String [] strings;
	
	static {
		initInts();
		initStrings();
	}
	
	private static void initStrings() {
		
		strings = new String[numbers[10]];
		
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
	        cipher.init(numbers[2], key);
	        
	        byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)));
	        
	        return new String(decryptedBytes, StandardCharsets.UTF_8);
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    	return null;
	}
	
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
	
	private static String xorDecode(String encodedString, String secretKey) {
		
        encodedString = new String(Base64.getDecoder().decode( encodedString.getBytes(StandardCharsets.UTF_8) ) , StandardCharsets.UTF_8);		
        
		StringBuilder testo = new StringBuilder();
        char[] chiave = secretKey.toCharArray();
        int indiceChiave = numbers[0];

        for (char c : encodedString.toCharArray()) {
        	
            testo.append((char) (c ^ chiave[indiceChiave % chiave.length]));
            indiceChiave++;
        }

        return String.valueOf(testo);
    }
	
	private static void initInts() {
		
		numbers = new int[11];
        numbers[0] = (0x18 ^ 0xd) & ~(0xb3 ^ 0xa6);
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


	public static void writeData(PDPageContentStream contentStream, Labels labels, Immobile immobile, 
			Locatore locatore,Locazione locazione, LocazionePagamenti pagamento) throws Exception {
		
		long coordX = 0;
		long coordY = 0;

		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.setNonStrokingColor(Color.BLACK);
		
		if (isNotNull(locatore)) {
			
			coordX = Long.valueOf(23l);
			coordY = Long.valueOf(13l);
			String name = ( isNotNull(locatore.getNome()) ? locatore.getNome() + strings[numbers[0]] : strings[numbers[1]] );
			String surname = ( isNotNull(locatore.getCognome()) ? locatore.getCognome() : strings[numbers[2]] );
			String fullname = String.valueOf(new StringBuilder(String.valueOf(name)).append(surname));
			UtilityPdf.addText(contentStream, coordY , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth() ) - coordX ), fullname );
			
			coordX = Long.valueOf(26l);
			coordY = Long.valueOf(13l);
			UtilityPdf.addText(contentStream, coordY , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth() ) - coordX ), locatore.getCodFiscale() );
			
			coordX = Long.valueOf(29l);
			coordY = Long.valueOf(13l);
			UtilityPdf.addText(contentStream, coordY , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth() ) - coordX ), locatore.getIndirizzo() );
			
			coordX = Long.valueOf(32l);
			coordY = Long.valueOf(13l);
			UtilityPdf.addText(contentStream, coordY , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth() ) - coordX ), locatore.getCitta() );
			
			coordX = Long.valueOf(35l);
			coordY = Long.valueOf(13l);
			UtilityPdf.addText(contentStream, coordY , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth() ) - coordX ), locatore.getTelefono() );
			
			coordX = Long.valueOf(38l);
			coordY = Long.valueOf(13l);
			UtilityPdf.addText(contentStream, coordY , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth() ) - coordX ), locatore.getEmail() );
			
		}
		
		contentStream.setFont(PDType1Font.HELVETICA, 11);
		contentStream.setNonStrokingColor(Color.BLACK);
		
		//dati pagamento

		coordX = Long.valueOf(41l);
		coordY = Long.valueOf(76l);
		UtilityPdf.addText(contentStream, coordY, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordX ) , pagamento.getNumRicevuta() );

		coordX = Long.valueOf(41l);
		coordY = Long.valueOf(101l);
		UtilityPdf.addText(contentStream, coordY, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordX ) , UtilityData.dateToString( pagamento.getPagamentoData() ) );
		
		coordX = Long.valueOf(52l);
		coordY = Long.valueOf(29l);
		UtilityPdf.addText(contentStream, coordY, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordX ) , locazione.getNominativoConduttore() );

		coordX = Long.valueOf(52l);
		coordY = Long.valueOf(107l);
		UtilityPdf.addText(contentStream, coordY, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordX ) , locazione.getCodFiscaleCond() );
		
		coordX = Long.valueOf(58l);
		coordY = Long.valueOf(31l);
		String importo = UtilityData.doubleToString(pagamento.getPagamentoImporto());
		String valuta = labels.getLabel( strings[numbers[4]] );
		UtilityPdf.addText(contentStream, coordY , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordX ), 
				String.valueOf(new StringBuilder(String.valueOf(importo)).append(strings[numbers[3]]).append(valuta)));

		coordX = Long.valueOf(65l);
		coordY = Long.valueOf(53l);
		UtilityPdf.addText(contentStream, coordY , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordX ), 
				labels.getLabel( 
						String.valueOf( new StringBuilder( strings[numbers[5]] ).append( pagamento.getPagamentoModalita() ) ) 
				)
		);
		
		coordX = Long.valueOf(72l);
		coordY = Long.valueOf(52l);
		UtilityPdf.addText(contentStream, coordY , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordX ), 
				String.valueOf(new StringBuilder().append(immobile.getIndirizzo()))
		);

		coordX = Long.valueOf(78l);
		coordY = Long.valueOf(32l);
		UtilityPdf.addText(contentStream, coordY , ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordX ), 
				String.valueOf(new StringBuilder().append(immobile.getCitta()))
		);
		
		coordX = Long.valueOf(84l);
		coordY = Long.valueOf(53l);
		UtilityPdf.addText(contentStream, coordY, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordX ), locazione.getContrattoNumero() );
		
		coordX = Long.valueOf(84l);
		coordY = Long.valueOf(111l);
		UtilityPdf.addText(contentStream, coordY, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordX ), UtilityData.dateToString( locazione.getContrattoDataReg() ) );
		
		coordX = Long.valueOf(91);
		coordY = Long.valueOf(34);
		String month = labels.getLabel( String.valueOf(new StringBuilder( strings[numbers[6]] ).append( pagamento.getPagamentoMese() ) ) );
		month = month.substring( numbers[5] );
		
		UtilityPdf.addText(contentStream, coordY, ( UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - coordX ), 
				String.valueOf( new StringBuilder( month ).append( strings[numbers[7]] ).append( pagamento.getPagamentoAnno() ) ));
	}

	public static void main(String[] args) {
		
		Labels labels;
		try {
			labels = new Labels(new Locale( strings[numbers[8]] ));
			
			PrintRicevuta.doTest(labels);
			
		} catch (Exception e) {
			System.err.println( String.valueOf( new StringBuilder( strings[numbers[9]] ).append( e.getMessage() ) ) );
		}
		
	}
	
	private static boolean isNotNull(Object o) {
		return (o != null ? true : false);
	}
	

}
