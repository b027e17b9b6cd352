package quabefen.main;

import quabefen.database.DataBaseManager;
import quabefen.view.MainView;
import quabefen.view.licenza.LicenseManager;
import quabefen.view.utils.UtilityComponent;
import quabefen.view.utils.UtilityMessage;

import java.awt.EventQueue;
import java.awt.Font;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Classe principale che inizializza l'applicazione e visualizza la finestra principale.
 */
public class QuabeFen {		
	private static final Logger LOGGER = Logger.getLogger(QuabeFen.class);
	
	/**
	 * Metodo principale dell'applicazione, punto di ingresso per l'esecuzione del programma.
	 * @param args argomenti dalla riga di comando
	 */
	public static void main(String[] args) {		
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			Font font = UtilityComponent.getMyFont();
			UIManager.put(stringTable[0], font);
			UIManager.put(stringTable[1], font);
			UIManager.put(stringTable[2], font);
			UIManager.put(stringTable[3], font);
			UIManager.put(stringTable[4], font);
			UIManager.put(stringTable[5], font);
			UIManager.put(stringTable[6], font);
			UIManager.put(stringTable[7], font);
			UIManager.put(stringTable[8], font);
			UIManager.put(stringTable[9], font);
		}
		catch (Exception e) {
			LOGGER.error(e);
		}
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					String operatingSystem = System.getProperty(runStringTable[0]);
					String javaVersion = System.getProperty(runStringTable[1]);
					LOGGER.info(runStringTable[2] + javaVersion + runStringTable[3] + operatingSystem);
					boolean dataBaseUpdated = DataBaseManager.update();
					MainView frame = new MainView();
					frame.setVisible(true);
					if(dataBaseUpdated) {
						LicenseManager.resetShowLicense();
					}
					LicenseManager.showLicense();
					if(dataBaseUpdated && !evitaLinkDona()) {
						UtilityMessage.openLinkDona();
					}
				}
				catch(Exception e) {
		            for (StackTraceElement element : e.getStackTrace()) {
		                LOGGER.error(element.toString());
		            }
		        }
			}
		});	
	}
	
	private static boolean evitaLinkDona() {
		String userName = UtilityMessage.getUserName();
		if(stringTable[10].equals(userName)){
			return true;
		}
		return false;
	}
	
	private static String[] stringTable;
	private static String[] runStringTable;
    private static int[] intConstants;

    static {
        intConstants = new int[12];
        intConstants[0] = (5 + 58 - -82 + 20 ^ 37 + 112 - 22 + 42) & (90 + 16 - -50 + 29 ^ 38 + 169 - 164 + 138 ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = "   ".length() ^ (0x89 ^ 0x8e);
        intConstants[5] = 0x8d ^ 0x88;
        intConstants[6] = 0x37 ^ 0x31;
        intConstants[7] = (0x16 ^ 0xc) ^ (0x3f ^ 0x22);
        intConstants[8] = (70 + 17 - -21 + 22) ^ (87 + 46 - 91 + 96);
        intConstants[9] = 0x57 ^ 0x5e;
        intConstants[10] = 0xaf ^ 0xa5;
        intConstants[11] = (0x80 ^ 0x95) ^ (0x49 ^ 0x57);
        initStringTable();
        initRunStringTable();
    }
    
    /**
     * Il metodo decifra le stringhe usate dall'applicazione e le memorizza in un array.
     */
    private static void initStringTable() {
        stringTable = new String[intConstants[11]];

        stringTable[intConstants[0]] = xorDecode("", "");
        stringTable[intConstants[1]] = decryptCipher("", "");
        stringTable[intConstants[2]] = decryptDes("", "");
        stringTable[intConstants[3]] = decryptDes("", "");
        stringTable[intConstants[4]] = decryptCipher("", "");
        stringTable[intConstants[5]] = decryptCipher("", "");
        stringTable[intConstants[6]] = xorDecode("", "");
        stringTable[intConstants[7]] = decryptDes("", "");
        stringTable[intConstants[8]] = decryptCipher("", "");
        stringTable[intConstants[9]] = decryptCipher("", "");
        stringTable[intConstants[10]] = decryptCipher("", "");
    }

    /**
     * Decifra le stringhe usate all'avvio della finestra principale.
     */
    private static void initRunStringTable() {
        runStringTable = new String[intConstants[4]];

        runStringTable[intConstants[0]] = decryptDes("", "");
        runStringTable[intConstants[1]] = xorDecode("", "");
        runStringTable[intConstants[2]] = decryptCipher("", "");
        runStringTable[intConstants[3]] = decryptCipher("", "");
    }

    /**
     * Decodifica una stringa Base64 e la decifra con XOR usando la chiave indicata.
     * 
     * @param str La stringa di input da decodificare.
     * @param sch La chiave utilizzata per la decodifica XOR.
     * @return La stringa decodificata.
     */
    private static String xorDecode(String str, String sch) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] chars = sch.toCharArray();

        int index = intConstants[0];
        char[] strChars = str.toCharArray();
        int length = strChars.length;
        int posIndex = intConstants[0];

        while (isLessThan(posIndex, length)) {
            char ch = strChars[posIndex];
            builder.append((char) (ch ^ chars[index % chars.length]));
            "".length();
            index++;
            posIndex++;
            "".length();
        }

        return String.valueOf(builder);
    }

    /**
     * Decodifica una stringa DES utilizzando una chiave derivata da un digest.
     * 
     * @param str La stringa DES codificata in Base64 da decodificare.
     * @param sch La chiave da cui ricavare il digest.
     * @return La stringa decodificata o null in caso di errore.
     */
    private static String decryptDes(String str, String sch) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(sch.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodifica una stringa cifrata utilizzando una chiave derivata da un digest.
     *
     * @param str Stringa crittografata da decodificare, in formato Base64.
     * @param sch Chiave da cui ricavare il digest.
     * @return La stringa decodificata o null in caso di errore.
     */
    private static String decryptCipher(String str, String sch) {
        try {
            SecretKeySpec k = new SecretKeySpec(MessageDigest.getInstance("").digest(sch.getBytes(StandardCharsets.UTF_8)), "");
            Cipher c = Cipher.getInstance("");
            c.init(intConstants[2], k);
            return new String(c.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Verifica se un intero è minore di un altro intero.
     * 
     * @param i L'intero da confrontare.
     * @param studNumPar Il numero con cui confrontare.
     * @return true se l'intero è minore di studNumPar, altrimenti false.
     */
    private static boolean isLessThan(int i, int studNumPar) {
        return i < studNumPar;
    }
}
