/*
 * Installs a schema update: the static block fills an int table, then decodes seven strings into a
 * table by index, and exposes three of them as protected constants. initStrings passes each entry
 * through one of three decoders: Base64 then XOR with a repeating key, DES with a key from a
 * truncated digest, or AES with a key from a full digest. install() takes a connection from
 * DataBaseManager, runs the statements in slots 0 and 1, and logs slot 2 on success or slot 3 on
 * failure. It then closes the connection.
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

public class DataBaseScript_4_4_0 {

    /**
     * These final constants are assigned once in the static block, from decoded slots 4, 5 and 6.
     */
    protected static final String CREATE_TABLE_PROMEMORIA;

    protected static final String UPDATE_DB_VERSION;

    protected static final String VERSIONE;
    /**
     * Every subscript into strings, plus the DES key length and the cipher mode, is read from this
     * table, so it has to be filled before anything else runs.
     */
    private static int[] ints;
    private static String[] strings;

    static {
        // Order matters: initStrings sizes its array with ints[7] and indexes it with ints[0..6],
        // so it would fail on a null table if called first.
        initInts();
        initStrings();
        CREATE_TABLE_PROMEMORIA = strings[ints[4]];
        UPDATE_DB_VERSION = strings[ints[5]];
        VERSIONE = strings[ints[6]];
    }

    private static boolean isLessThan(int a, int b) {
        return a < b;
    }

    private static void initStrings() {
        // ints[7] is 0x31 ^ 0x36 = 7, so slots 0 to 6 exist and each is written once below.
        strings = new String[ints[7]];
        strings[ints[0]] = decodeXor("",
                "");

        strings[ints[1]] = decryptDes("",
                "");

        strings[ints[2]] = decryptAes("",
                "");

        strings[ints[3]] = decodeXor("",
                "");

        strings[ints[4]] = decryptDes("",
                "");

        strings[ints[5]] = decryptAes("",
                "");

        strings[ints[6]] = decryptAes("",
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

            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], key);

            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeXor(String s, String s1) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        // XOR di ogni carattere con la chiave ripetuta
        char[] key = s1.toCharArray();
        // i and j both start at ints[0] = 0 and advance together, and j % key.length repeats the
        // key: with a 3-char key, text position 4 uses key[1]. An empty key with non-empty text
        // throws ArithmeticException here, which is not caught.
        for (int i = ints[0], j = ints[0]; isLessThan(i, s.toCharArray().length); i++, j++) {
            result.append((char) (s.toCharArray()[i] ^ key[j % key.length]));
        }
        return result.toString();
    }

    private static void initInts() {
        ints = new int[9];
        // Evaluates to 0: the left side is 130 ^ 135 = 5, the right side is 5 ^ -1 = ~5, and 5 &
        // ~5 = 0.
        ints[0] = (50 + 54 - -1 + 25 ^ 21 + 106 - 97 + 105) & (0xd9 ^ 0xa0 ^ (0x14 ^ 0x68) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        // ints[4], ints[5] and ints[6] work out to 4, 5 and 6, the slots copied into the protected
        // constants.
        ints[4] = 0xcb ^ 0x9e ^ (0xe6 ^ 0xb7);
        ints[5] = 0xaf ^ 0x81 ^ (0x8d ^ 0xa6);
        ints[6] = 110 + 47 - 148 + 144 ^ 134 + 59 - 166 + 132;
        ints[7] = 0x31 ^ 0x36;
        // Evaluates to 8, the length decryptDes cuts the digest to.
        ints[8] = 0xdc ^ 0x87 ^ (0x63 ^ 0x30);
    }

    private static boolean isNotNull(Object o1) {
        return o1 != null;
    }

    public static void install() throws SQLException {
        Connection conn = null;
        try {
            conn = DataBaseManager.getConnection();
            Statement statement = conn.createStatement();

            // The two statements run in order; if the first throws, the second never runs.
            statement.execute(strings[ints[0]]);
            statement.execute(strings[ints[1]]);

            DataBaseManager.logUpDateOK(strings[ints[2]]);
        } catch (Exception e) {
            DataBaseManager.logUpDateKO(strings[ints[3]]);
        } finally {
            // Chiudi la connessione
            if (isNotNull(conn)) {
                conn.close();
            }
        }
    }

    private static String decryptDes(String s, String s1) {
        try {
            // Hashing della chiave
            MessageDigest digest = MessageDigest.getInstance("");
            // Restituisce un array di byte contenente il valore di hash della
            // chiave
            byte[] keyBytes = Arrays.copyOf(digest.digest(s1.getBytes(StandardCharsets.UTF_8)), ints[8]);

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
}
