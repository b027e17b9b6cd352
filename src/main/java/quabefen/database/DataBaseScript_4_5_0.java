/*
 * Installs a schema update in the same way as the 4_4_0 script: the static block fills an int
 * table, then decodes five strings by index with the same three decoders. Slots 3 and 4 are
 * exposed as the protected constants. install() takes a connection from DataBaseManager and runs
 * the single statement in slot 0. It logs slot 1 on success or slot 2 on any exception, then
 * closes the connection.
 */
package quabefen.database;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataBaseScript_4_5_0 {
    /**
     * Holds the array size, every subscript, the cipher mode and the DES key length; initInts must
     * fill it before initStrings reads it.
     */
    private static int[] ints;
    protected static final String VERSIONE;
    protected static final String UPDATE_DB_VERSION;
    private static String[] strings;

    static {
        initInts();
        initStrings();
        VERSIONE = strings[ints[3]];
        UPDATE_DB_VERSION = strings[ints[4]];
    }

    private static boolean isLessThan(int a, int b) {
        return a < b;
    }

    private static void initInts() {
        ints = new int[7];
        // 0xa7 ^ 0x83 and 0xaf ^ 0x8b are both 0x24, so this is 0x24 & ~0x24 = 0.
        ints[0] = (0xa7 ^ 0x83) & ~(0xaf ^ 0x8b);
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        // 4, the slot read into UPDATE_DB_VERSION.
        ints[4] = 0x6a ^ 0x6e;
        // 0x51 ^ 0x54 = 5, the size of strings, so only slots 0 to 4 are valid.
        ints[5] = 0xff ^ 0xae ^ (0x6b ^ 0x3f);
        // 0x5f ^ 0x57 = 8, the DES key length used by decryptDes.
        ints[6] = 0xa ^ 0x55 ^ (0x1f ^ 0x48);
    }

    private static void initStrings() {
        strings = new String[ints[5]];
        strings[ints[0]] = decryptDes("",
                "");

        strings[ints[1]] = decryptAes("",
                "");

        strings[ints[2]] = decodeXor("",
                "");

        strings[ints[3]] = decryptDes("",
                "");

        strings[ints[4]] = decryptAes("",
                "");

    }

    private static String decryptAes(String s, String s1) {
        try {
            // Hashing della chiave
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(s1.getBytes(StandardCharsets.UTF_8));

            // Chiave AES
            SecretKeySpec key = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");

            // ints[2] is 2, equal to Cipher.DECRYPT_MODE.
            cipher.init(ints[2], key);

            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void install() throws SQLException {
        Connection conn = null;
        try {
            conn = DataBaseManager.getConnection();
            Statement statement = conn.createStatement();

            statement.execute(strings[ints[0]]);
            DataBaseManager.logUpDateOK(strings[ints[1]]);
        } catch (Exception e) {
            DataBaseManager.logUpDateKO(strings[ints[2]]);
        } finally {
            // Chiudi la connessione
            if (conn != null) {
                conn.close();
            }
        }
    }

    private static String decryptDes(String s, String s1) {
        try {
            // Hashing della chiave
            MessageDigest digest = MessageDigest.getInstance("");
            // Restituisce un array di byte contenente il valore di hash della chiave
            byte[] keyBytes = Arrays.copyOf(digest.digest(s1.getBytes(StandardCharsets.UTF_8)), ints[6]);

            // Creazione della chiave DES
            SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");

            // Creazione dell'oggetto di decifratura
            Cipher cipher = Cipher.getInstance("DES");

            // Inizializzazione del cifratore per la decifratura
            cipher.init(Cipher.DECRYPT_MODE, key);

            // Decifratura della stringa di input
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)));

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Gestisci le eccezioni qui
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeXor(String s, String s1) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        // XOR di ogni carattere con la chiave ripetuta
        char[] key = s1.toCharArray();
        // Both counters start at 0 and move together; j % key.length cycles the key, so with a
        // 4-char key position 5 uses key[1]. An empty key with non-empty text throws
        // ArithmeticException.
        for (int i = ints[0], j = ints[0]; isLessThan(i, s.toCharArray().length); i++, j++) {
            result.append((char) (s.charAt(i) ^ key[j % key.length]));
        }
        return result.toString();
    }
}
