/*
 * Holds one due item for a property: amounts due and paid, tenant or administrator name, month and
 * year, a date, free text and several progressive codes, with a localized description built from
 * them. When the class loads, the static initializer fills a ten-entry string table using three
 * decoders. getDescrScadenza compares the item's type with entries of that table to choose a label
 * key and its format arguments. The accessors do no checks, so unset fields keep Java defaults
 * (null or 0) until a caller sets them.
 */
package quabefen.model;

import quabefen.view.utils.Labels;
import quabefen.view.utils.UtilityData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Scadenza {
	/**
	 * Selects which branch of getDescrScadenza builds the description, while tipoScadenzaDescr is
	 * only stored and returned here.
	 */
	private String tipoScadenza;
	private String tipoScadenzaDescr;
	private String nominativoConduttore;
	private double dovuto;
	private double pagato;
	private Date campoData1;
	private String campoString1;
	private String mese;
	private String meseDescr;
	private String anno;
	private long idImmobile;
	private String descrImmobile;
	private String nominativoAmministratore;
	private long condoProgrPaga;
	private long locProgrPaga;
	private long promemoriaProgr;
	private long campoCod1;
	private long campoCod2;

	// encoded string table, decoded once when the class is loaded
	private static String[] strings;

	static {
		// Runs before any instance can exist, so the table is filled before getDescrScadenza can
		// read it.
		initStrings();
	}

	/**
	 * Each slot uses the decoder chosen for its index, and slot positions matter because
	 * getDescrScadenza reads them by index: 0 is the default result, 1, 3, 5, 7 and 8 are compared
	 * with the type, and 2, 4, 6 and 9 build label keys.
	 */
	private static void initStrings() {
		strings = new String[10];
		strings[0] = decodeWithDigestKey("", "");
		strings[1] = decodeWithDigestKey("", "");
		strings[2] = decodeWithDigestKey("", "");
		strings[3] = decodeDes("", "");
		strings[4] = decodeWithDigestKey("", "");
		strings[5] = decodeXor("", "");
		strings[6] = decodeXor("", "");
		strings[7] = decodeWithDigestKey("", "");
		strings[8] = decodeXor("", "");
		strings[9] = decodeXor("", "");
	}

	/**
	 * Hashes the key with MessageDigest, uses the digest bytes as the secret key, Base64-decodes
	 * the input, decrypts it and reads the result as UTF-8; any exception prints its stack trace
	 * and returns null, which is then stored in the table.
	 */
	private static String decodeWithDigestKey(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String decodeDes(String encoded, String key) {
		try {
			// DES takes an 8-byte key, so only the first 8 bytes of the digest are kept.
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64-decodes the input, then XORs each character with the key character at its position
	 * modulo the key length; with a 3-character key, character index 4 uses key character 1.
	 */
	private static String decodeXor(String encoded, String key) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		for (char c : encoded.toCharArray()) {
			result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}
		return String.valueOf(result);
	}
	
	public void setMese(String param) {
		this.mese=param;
	}
	
	public void setIdImmobile(long param) {
		this.idImmobile=param;
	}
	
	public long getCampoCod2() {
		return campoCod2;
	}

	public double getPagato() {
		return pagato;
	}

	public double getDovuto() {
		return dovuto;
	}

public void setNominativoConduttore(String param) {
		this.nominativoConduttore=param;
	}


public String getTipoScadenza() {
	return tipoScadenza;
}

public long getCondoProgrPaga() {
	return condoProgrPaga;
}


public void setPagato(double param) {
	this.pagato=param;
}

public void setCampoString1(String param) {
	this.campoString1=param;
}
public String getNominativoConduttore() {
	return nominativoConduttore;
}


public void setCondoProgrPaga(long param) {
	this.condoProgrPaga=param;
}


public String getMese() {
	return mese;
}

public void setDovuto(double param) {
	this.dovuto=param;
}


public String getNominativoAmministratore() {
	return nominativoAmministratore;
}

public String getCampoString1() {
	return campoString1;
}

public void setCampoCod1(long param) {
	this.campoCod1=param;
}
public void setPromemoriaProgr(long param) {
	this.promemoriaProgr=param;
}

/**
 * Keeps the caller's Date reference, so later changes to that Date object show up here and in the
 * description.
 */
public void setCampoData1(Date param) {
	this.campoData1=param;
}
public void setMeseDescr(String param) {
	this.meseDescr=param;
}

public void setAnno(String param) {
	this.anno=param;
}

public String getMeseDescr() {
	return meseDescr;
}

public long getLocProgrPaga() {
	return locProgrPaga;
}

public String getAnno() {
	return anno;
}

public long getPromemoriaProgr() {
	return promemoriaProgr;
}

public void setCampoCod2(long param) {
	this.campoCod2=param;
}


/**
 * Starts from the default in slot 0, then tests the type against five slots in order; each match
 * overwrites ret, so a later matching slot wins. A null or unmatched type keeps the default, since
 * equals(null) is false.
 */
public String getDescrScadenza(Labels labels) {
	String ret=strings[0];
	if (strings[1].equals(getTipoScadenza())) {
		// The label key is the type plus a suffix, filled with the tenant name and the due and
		// paid amounts formatted by UtilityData.
		ret = String.format(labels.getLabel(getTipoScadenza()+strings[2]), getNominativoConduttore(), UtilityData.doubleToString(getDovuto()),UtilityData.doubleToString(getPagato()));
	}
	if (strings[3].equals(getTipoScadenza())) {
		// Same pattern as the tenant case, but with the administrator name.
		ret = String.format(labels.getLabel(getTipoScadenza()+strings[4]), getNominativoAmministratore(), UtilityData.doubleToString(getDovuto()),UtilityData.doubleToString(getPagato()));
	}
	if (strings[5].equals(getTipoScadenza())) {
		ret = String.format(labels.getLabel(getTipoScadenza()+strings[6]), getNominativoConduttore(), UtilityData.dateToString(getCampoData1()));
	}
	if (strings[7].equals(getTipoScadenza())) {
		// Returns the stored free text as is, without any label lookup.
		ret = getCampoString1();
	}
	if (strings[8].equals(getTipoScadenza())) {
		// Uses a fixed label key from slot 9 instead of one built from the type, filled with the
		// free text, the date and the due amount.
		ret = String.format(labels.getLabel(strings[9]), getCampoString1(), UtilityData.dateToString(getCampoData1()), UtilityData.doubleToString(getDovuto()));
	}

	return ret;
}


/**
 * Changing the type changes which description getDescrScadenza produces, and no value is checked
 * here.
 */
public void setTipoScadenza(String string) {
	this.tipoScadenza=string;
}


public long getCampoCod1() {
	return campoCod1;
}


public String getDescrImmobile() {
	return descrImmobile;
}


public Date getCampoData1() {
	return campoData1;
}


public void setTipoScadenzaDescr(String tipoScadenzaDescr) {
	this.tipoScadenzaDescr=tipoScadenzaDescr;
}


public void setDescrImmobile(String string) {
	this.descrImmobile=string;
}


public void setNominativoAmministratore(String nominativoAmministratore) {
	this.nominativoAmministratore=nominativoAmministratore;
}


public void setLocProgrPaga(long progrPaga) {
	this.locProgrPaga=progrPaga;
}


public long getIdImmobile() {
	return idImmobile;
}


public String getTipoScadenzaDescr() {
	return tipoScadenzaDescr;
}


}
