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

public class LanguageES {
	// Letterali stringa decifrati a runtime
	private static String[] decodedStrings;
	// Indici numerici usati per accedere alle stringhe decifrate
	private static int[] constantIndexes;

	private static String decryptAes(String encryptedData, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance(""); // Recupero l'algoritmo di hashing
			byte[] key = digest.digest(password.getBytes(StandardCharsets.UTF_8)); // Genero l'hash della password (questo diventa la chiave di cifratura)			
			SecretKeySpec secretKey = new SecretKeySpec(key, ""); // Creo un SecretKeySpec con la chiave ottenuta
			Cipher cipher = Cipher.getInstance(""); // Inizializzo il cifrario
			cipher.init(constantIndexes[2], secretKey); // Imposto il cipher in modalita' decifratura, con la chiave generata tramite l'hash						
			byte[] decodedBytes = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)); // Decodifico la stringa criptata con Base64
			byte[] decryptedBytes = cipher.doFinal(decodedBytes); // Eseguo la decifratura
			String decryptedData = new String(decryptedBytes, StandardCharsets.UTF_8); // Converto il risultato decifrato in stringa e lo restituisco
			return decryptedData;
		} catch (Exception e) {
			e.printStackTrace(); // Stampa l'errore in caso di eccezione
			return null; // Se c'e' un problema, restituisco null
		}
	}
		
	private static String decryptDes(String encryptedData, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance(""); // Recupero l'algoritmo di hashing		
			byte[] key = digest.digest(password.getBytes(StandardCharsets.UTF_8)); // Genero l'hash della password (questo diventa la chiave di cifratura)		
			byte[] desKey = Arrays.copyOf(key, constantIndexes[8]); // Genero una chiave DES con i primi 8 byte dell'hash			
			SecretKeySpec secretKey = new SecretKeySpec(desKey, "DES"); // Creo un SecretKeySpec con la chiave ottenuta, specificando l'algoritmo DES
			Cipher cipher = Cipher.getInstance("DES"); // Inizializzo un cifrario DES
			cipher.init(constantIndexes[2], secretKey); // Imposto il cipher in modalita' decifratura, con la chiave generata tramite l'hash						
			byte[] decodedBytes = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)); // Decodifico la stringa criptata con Base64			
			byte[] decryptedBytes = cipher.doFinal(decodedBytes); // Eseguo la decifratura			
			String decryptedData = new String(decryptedBytes, StandardCharsets.UTF_8); // Converto il risultato decifrato in stringa e lo restituisco			
			return decryptedData; 
		} catch (Exception e) {
			e.printStackTrace(); // Stampa l'errore in caso di eccezione
			return null; // Se c'e' un problema, restituisco null
		}
	}
	
	private static String decodeXor(String stringaCriptata, String codiceUni) {
		stringaCriptata = new String(Base64.getDecoder().decode(stringaCriptata.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder risultato = new StringBuilder(); // StringBuilder per costruire progressivamente il risultato
		char[] codiceUniArray = codiceUni.toCharArray(); // Converto il codice univoco in un array di caratteri Unicode
		int codiceUniIndex = constantIndexes[0]; // Inizializzo l'indice per scorrere l'array del codice univoco
		// Scorro ogni carattere della stringa Base64 decodificata
		for (int i : stringaCriptata.toCharArray()) {
			// Eseguo l'operazione XOR tra il carattere della stringa e il carattere corrispondente del codice univoco (che ciclicamente puo' essere riutilizzato)
			int xor = i ^ codiceUniArray[codiceUniIndex % codiceUniArray.length];
			risultato.append((char) xor); // Aggiungo il carattere decifrato al risultato finale
			codiceUniIndex++; // Incremento l'indice per passare al successivo carattere del codice univoco
		}
		// Restituisco la stringa risultante come String
		return String.valueOf(risultato);
	}
	
	private static void initConstantIndexes() {
		constantIndexes = new int[11];
		constantIndexes[0] = (0x9C^0x8A)&~(0^0x16);
		constantIndexes[1] = " ".length();
		constantIndexes[2] = "  ".length();
		constantIndexes[3] = "   ".length();
		constantIndexes[4] = 160+25-177+166^14+69-(-22)+65;
		constantIndexes[5] = (0x35^0x30);
		constantIndexes[6] = ((0x66^0x09)^(0x4D^0x24));
		constantIndexes[7] = 33+44-(-18)+51^6+39-(-6)+98;
		constantIndexes[8] = (0x9D^0x95);
		constantIndexes[9] = ((0xCE^0x99)^(0x05^0x5B));
		constantIndexes[10] = ((0x2A^0x47)^(0x72^0x15));
	}
	
	private static void initDecodedStrings() {
		decodedStrings = new String[constantIndexes[10]];
		decodedStrings[constantIndexes[0]] = decryptDes("","");
		decodedStrings[constantIndexes[1]] = decryptDes("","");
		decodedStrings[constantIndexes[2]] = decodeXor("", "");
		decodedStrings[constantIndexes[3]] = decryptAes("","");
		decodedStrings[constantIndexes[4]] = decryptDes("","");
		decodedStrings[constantIndexes[5]] = decryptAes("","");
		decodedStrings[constantIndexes[6]] = decryptDes("","");
		decodedStrings[constantIndexes[7]] = decryptDes("","");
		decodedStrings[constantIndexes[8]] = decryptAes("","");
		decodedStrings[constantIndexes[9]] = decryptDes("","");
	}
	
	// Inizializza gli indici costanti e popola l'array di stringhe decodificate
	static {
		initConstantIndexes();
		initDecodedStrings();
	}
	
	private static boolean isNotNull(Object paramObj) {
		return paramObj != null;
	}
	
	
	public static void writeData(PDPageContentStream contentStream, Labels labels, Immobile currentImmobile, Locatore currentLocatore, Locazione currentLocazione, LocazionePagamenti currentPagamenti) throws Exception  {
		float colonna = 0, riga = 0;
		String dato, prefix;
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.setNonStrokingColor(Color.BLACK);
		// Dati locatore proprietario
		if (isNotNull(currentLocatore)) {					
			dato = String.valueOf(new StringBuilder(String.valueOf(isNotNull(currentLocatore.getNome()) ? currentLocatore.getNome()+decodedStrings[constantIndexes[0]] : decodedStrings[constantIndexes[1]])));
			dato = String.valueOf(new StringBuilder(dato+(isNotNull(currentLocatore.getCognome()) ? currentLocatore.getCognome() : decodedStrings[constantIndexes[2]])));
			riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-23;
			colonna = 13;
			UtilityPdf.addText(contentStream, colonna, riga, dato);				
			riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-26;
			colonna = 13;
			UtilityPdf.addText(contentStream, colonna, riga, currentLocatore.getCodFiscale());				
			riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-29;
			colonna = 13;
			UtilityPdf.addText(contentStream, colonna, riga, currentLocatore.getIndirizzo());				
			riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-32;
			colonna = 13;
			UtilityPdf.addText(contentStream, colonna, riga, currentLocatore.getCitta());				
			riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-35;
			colonna = 13;
			UtilityPdf.addText(contentStream, colonna, riga, currentLocatore.getTelefono());
			riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-38;
			colonna = 13;
			UtilityPdf.addText(contentStream, colonna, riga, currentLocatore.getEmail());
		}
		contentStream.setFont(PDType1Font.HELVETICA, 11);
		contentStream.setNonStrokingColor(Color.BLACK);
		// Dati ricevuta
		riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-41;
		colonna = 76;
		UtilityPdf.addText(contentStream, colonna, riga, currentPagamenti.getNumRicevuta());
		riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-41;
		colonna = 102;
		UtilityPdf.addText(contentStream, colonna, riga, UtilityData.dateToString(currentPagamenti.getPagamentoData()));
		// Dati conduttore
		riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-52;
		colonna = 35;
		UtilityPdf.addText(contentStream, colonna, riga, currentLocazione.getNominativoConduttore());
		riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-52;
		colonna = 107;
		UtilityPdf.addText(contentStream, colonna, riga, currentLocazione.getCodFiscaleCond());
		// Dati ricevuta
		riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-58;
		colonna = 34;
		UtilityPdf.addText(contentStream, colonna, riga, String.valueOf(new StringBuilder(String.valueOf(UtilityData.doubleToString(currentPagamenti.getPagamentoImporto()))+decodedStrings[constantIndexes[3]]+labels.getLabel(decodedStrings[constantIndexes[4]]))));
		riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-65;
		colonna = 44;
		UtilityPdf.addText(contentStream, colonna, riga, labels.getLabel(String.valueOf(new StringBuilder(decodedStrings[constantIndexes[5]]+currentPagamenti.getPagamentoModalita()))));
		riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-72;
		colonna = 61;
		UtilityPdf.addText(contentStream, colonna, riga, String.valueOf(new StringBuilder(String.valueOf(currentImmobile.getIndirizzo()))));
		riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-78;
		colonna = 37;
		UtilityPdf.addText(contentStream, colonna, riga, String.valueOf(new StringBuilder(String.valueOf(currentImmobile.getCitta()))));
		riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-84;
		colonna = 48;
		UtilityPdf.addText(contentStream, colonna, riga, currentLocazione.getContrattoNumero());
		riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-84;
		colonna = 113;
		UtilityPdf.addText(contentStream, colonna, riga, UtilityData.dateToString(currentLocazione.getContrattoDataReg()));
		riga = UtilityPdf.ptTomm(PDRectangle.A4.getWidth())-91;
		colonna = 34;
		prefix = labels.getLabel(String.valueOf(new StringBuilder(decodedStrings[constantIndexes[6]]+currentPagamenti.getPagamentoMese())));
		prefix = prefix.substring(constantIndexes[5]);
		UtilityPdf.addText(contentStream, colonna, riga, String.valueOf(new StringBuilder(String.valueOf(prefix)+decodedStrings[constantIndexes[7]]+currentPagamenti.getPagamentoAnno())));
	}
	
	// MAIN di test
	public static void main(String[] args) {
		try {
			Locale locale = new Locale(decodedStrings[constantIndexes[8]]);
			Labels labels = new Labels(locale);
			PrintRicevuta.doTest(labels);
		} catch (Exception e) {
			System.err.println(String.valueOf(new StringBuilder(decodedStrings[constantIndexes[9]]+e.getMessage())));
		}		
	}	
}
