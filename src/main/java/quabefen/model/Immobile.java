/*
 * Holds the descriptive values of one property behind plain getters and setters, and builds its
 * text form from static labels prepared once when the class loads. The static block fills the
 * cryptoConfig index table first and then uses it to fill labels, which decryptDes and xorDecode
 * produce from Base64 input. toString then joins those labels around the id and the description,
 * so every instance shares the same surrounding text.
 */
package quabefen.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Immobile {
private String zona;
private String categoria;
private String classe;
private String indirizzo;
private double rendita;
private String mappale;
private String repertorio;
private String foglio;
private String sub;
private Date dataAcquisto;
private long idImmobile;
private String note;
private String cap;
private String citta;
private String sezione;
private String descrizione;
private String raccolta;
private String consistenza;
private String quotaProprieta;

/**
 * Shared by every instance and written only in the static block; toString reads the slots at
 * cryptoConfig[0], cryptoConfig[1] and cryptoConfig[2].
 */
private static String[] labels;
private static int[] cryptoConfig;

// Inizializzazione costanti
static {
	// Must run before initLabels, which sizes and indexes labels with cryptoConfig; swapping the
	// calls throws NullPointerException during class initialization.
	initConstants();
	initLabels();
}

public void setQuotaProprieta(String quotaProprieta) {
    this.quotaProprieta = quotaProprieta;
}

private static void initConstants() {
	cryptoConfig = new int[5];
	cryptoConfig[0] = (0x27 ^ 0x32) & ~(0xc ^ 0x19); // 0
	cryptoConfig[1] = " ".length(); // 1
	cryptoConfig[2] = "  ".length(); // 2
	cryptoConfig[3] = "   ".length(); // 3
	cryptoConfig[4] = 7 + 12 - -58 + 98 ^ 159 + 151 - 184 + 41; // 8
}

private static void initLabels() {
	labels = new String[cryptoConfig[3]];
	labels[cryptoConfig[0]] = decryptDes("", "");
	labels[cryptoConfig[1]] = xorDecode("", "");
	labels[cryptoConfig[2]] = xorDecode("", "");
}

// Metodo XOR Base64
private static String xorDecode(String input, String key) {
	// The input is Base64-decoded and the bytes read back as UTF-8 text, then each char is XORed
	// with the key char at position k modulo the key length, so the key repeats: with key "ab" and
	// k starting at 0, input chars 0, 1 and 2 use 'a', 'b' and 'a'.
	input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)),
					   StandardCharsets.UTF_8);
	StringBuilder result = new StringBuilder();
	char[] keyChars = key.toCharArray();
	int k = cryptoConfig[0];
	for (char c : input.toCharArray()) {
		result.append((char) (c ^ keyChars[(k++) % keyChars.length]));
	}
	return String.valueOf(result);
}

// Metodo DES Base64
private static String decryptDes(String encrypted, String passphrase) {
	try {
		MessageDigest messageDigest = MessageDigest.getInstance("");
		// The passphrase is hashed and Arrays.copyOf cuts or zero-pads the digest to
		// cryptoConfig[4] bytes to form the DES key; Cipher.getInstance("DES") leaves mode and
		// padding to the provider's default.
		SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(messageDigest.digest(passphrase.getBytes(StandardCharsets.UTF_8)),
																  cryptoConfig[4]), "DES");
		Cipher decryptor = Cipher.getInstance("DES");
		decryptor.init(Cipher.DECRYPT_MODE, secretKey);
		return new String(decryptor.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
						  StandardCharsets.UTF_8);
	} catch (Exception e) {
		e.printStackTrace();
		return null;
	}
}

// Getter e Setter
public void setNote(String note) {
	this.note = note;
}

public void setFoglio(String foglio) {
	this.foglio = foglio;
}

public void setCap(String cap) {
	this.cap = cap;
}

public void setZona(String zona) {
	this.zona = zona;
}

public String getRepertorio() {
	return repertorio;
}

public String getCap() {
	return cap;
}

public void setRendita(double rendita) {
	this.rendita = rendita;
}

public String getClasse() {
	return classe;
}

public void setRepertorio(String repertorio) {
	this.repertorio = repertorio;
}

public void setSezione(String sezione) {
	this.sezione = sezione;
}

public void setMappale(String mappale) {
	this.mappale = mappale;
}

public String getConsistenza() {
	return this.consistenza;
}

public void setClasse(String classe) {
	this.classe = classe;
}

public void setDescrizione(String descrizione) {
	this.descrizione = descrizione;
}

public String getMappale() {
	return mappale;
}

public long getIdImmobile() {
	return idImmobile;
}

public void setCategoria(String categoria) {
	this.categoria = categoria;
}

public void setSub(String sub) {
	this.sub = sub;
}

public String getSezione() {
	return sezione;
}

public void setConsistenza(String consistenza) {
	this.consistenza = consistenza;
}

public String getIndirizzo() {
	return indirizzo;
}

public double getRendita() {
	return rendita;
}

public String getDescrizione() {
	return descrizione;
}

public String getRaccolta() {
	return raccolta;
}

public String getZona() {
	return zona;
}

public String getNote() {
	return note;
}

public Date getDataAcquisto() {
	return dataAcquisto;
}

public void setIndirizzo(String indirizzo) {
	this.indirizzo = indirizzo;
}

public String getSub() {
	return sub;
}

public void setDataAcquisto(Date dataAcquisto) {
	this.dataAcquisto = dataAcquisto;
}

public String getFoglio() {
	return foglio;
}

public void setRaccolta(String raccolta) {
	this.raccolta = raccolta;
}

@Override
public String toString() {
	// Joins labels[cryptoConfig[0]], the id, labels[cryptoConfig[1]], the description and
	// labels[cryptoConfig[2]] in that order; a null descrizione is appended as the text null.
	return new StringBuilder(labels[cryptoConfig[0]])
			.append(this.idImmobile)
			.append(labels[cryptoConfig[1]])
			.append(this.descrizione)
			.append(labels[cryptoConfig[2]]).toString();
}

public void setIdImmobile(long idImmobile) {
	this.idImmobile = idImmobile;
}

public void setCitta(String citta) {
	this.citta = citta;
}

public String getCitta() {
	return citta;
}

public String getCategoria() {
	return categoria;
}

public String getQuotaProprieta() {
    return this.quotaProprieta;
}
}
