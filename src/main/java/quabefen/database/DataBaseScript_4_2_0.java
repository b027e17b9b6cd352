/*
 * Holds a SQL script, two log messages and two version constants that the static block decodes at
 * class load; install() executes the script and logs one of the messages. Slot 1 is the only one
 * filled through decryptDes, which prints any error and stores null, and the other four slots come
 * from decodeBase64Xor. Unlike the slot order used for the constants elsewhere, slot 3 feeds
 * UPDATE_DB_VERSION here and slot 4 feeds VERSIONE.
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

public class DataBaseScript_4_2_0 {

    static {
        // constantIndices must exist before initStrings reads its size and slot numbers.
        initIntConstants();
        initStrings();

        UPDATE_DB_VERSION = DataBaseScript_4_2_0.strings[DataBaseScript_4_2_0.constantIndices[3]];
        VERSIONE = DataBaseScript_4_2_0.strings[DataBaseScript_4_2_0.constantIndices[4]];
    }

    private static String decodeBase64Xor(String encoded, String key) {
        byte[] decodedBytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
        String base64String = new String(decodedBytes, StandardCharsets.UTF_8);

        StringBuilder result = new StringBuilder();
        int keyIndex = constantIndices[0];
        // Key chars are reused cyclically: with a 4-char key, char 6 is XORed with key char 2.
        for (int i = constantIndices[0], length = base64String.toCharArray().length; isLessThan(i, length); i++) {
            char c = base64String.toCharArray()[i];
            result.append((char) (c ^ key.toCharArray()[keyIndex % key.toCharArray().length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    private static boolean isLessThan(int i, int length) {
        return i < length;
    }

    private static void initStrings() {
        strings = new String[constantIndices[5]];

        strings[constantIndices[0]] = decodeBase64Xor("" // encrypted script
                , ""); // key

        strings[constantIndices[1]] = decryptDes("" // message (OK)
                , ""); // key

        strings[constantIndices[2]] = decodeBase64Xor("" // message (KO)
                , ""); // key

        strings[constantIndices[3]] = decodeBase64Xor("" // constant (UPDATE_DB_VERSION)
                , ""); // key

        strings[constantIndices[4]] = decodeBase64Xor("" // constant (VERSIONE)
                , ""); // key
    }

    private static void initIntConstants() {
        constantIndices = new int[7];

        // 0x56^0x0a and 0x3c^0x60 are both 0x5c, so this is 0x5c & ~0x5c = 0.
        constantIndices[0] = (0x56 ^ 0xa) & ~(0x3c ^ 0x60);
        constantIndices[1] = " ".length();
        constantIndices[2] = "  ".length();
        constantIndices[3] = "   ".length();
        // 0x8f^0xbf is 0x30 and 6^0x32 is 0x34, and 0x30^0x34 = 4.
        constantIndices[4] = 0x8f ^ 0xbf ^ (6 ^ 0x32);
        // The sums bind first: 163 ^ 166 = 5, the number of slots in strings.
        constantIndices[5] = 51 + 98 - 95 + 109 ^ 136 + 16 - 135 + 149;
        // 0x32^0x3a is 8, the DES key length used in decryptDes.
        constantIndices[6] = 0x32 ^ 0x3a;
    }

    /**
     * Must stay without an initializer: it is declared after the static block, so an initializer
     * would reset it after the block ran.
     */
    private static int[] constantIndices;

    private static String[] strings;

    protected static final String UPDATE_DB_VERSION;
    protected static final String VERSIONE;

    public static void install() throws SQLException {
        Connection connection = null;
        try {
            connection = DataBaseManager.getConnection();
            Statement statement = connection.createStatement();
            // The decoded script is sent as a single execute call on a fresh Statement.
            statement.execute(strings[constantIndices[0]]);
            DataBaseManager.logUpDateOK(strings[constantIndices[1]]);
        } catch (Exception e) {
            // Reached for any exception in the try block, including a failure of logUpDateOK
            // itself.
            DataBaseManager.logUpDateKO(strings[constantIndices[2]]);
        } finally {
            if (connection != null)
                connection.close();
        }
    }

    private static String decryptDes(String encryptedScript, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes((StandardCharsets.UTF_8)));
            // Truncates the digest to constantIndices[6] = 8 bytes for the DES key.
            keyBytes = Arrays.copyOf(keyBytes, constantIndices[6]);

            SecretKeySpec desKey = new SecretKeySpec(keyBytes, "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constantIndices[2], desKey);

            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedScript.getBytes(StandardCharsets.UTF_8));
            byte[] scriptBytes = cipher.doFinal(encryptedBytes);

            return new String(scriptBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The stack trace is printed and null is returned, so the matching strings slot ends
            // up null.
            e.printStackTrace();
        }
        return null;
    }
}
