/*
 * Builds a SQL script, two log messages and two version constants once, in the static block, and
 * runs the script on each install() call. Slots 0, 1, 2 and 4 come from decodeBase64Xor and slot 3
 * from decryptDes. decodeBase64Xor catches nothing, so bad input there fails class loading, while
 * decryptDes prints the error and leaves null. VERSIONE is read from slot 3 and UPDATE_DB_VERSION
 * from slot 4.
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

public class DataBaseScript_4_1_0 {

    static {
        // initStrings and both decoders read constantIndices, so it has to be filled first.
        initIntConstants();
        initStrings();

        VERSIONE = DataBaseScript_4_1_0.strings[DataBaseScript_4_1_0.constantIndices[3]];
        UPDATE_DB_VERSION = DataBaseScript_4_1_0.strings[DataBaseScript_4_1_0.constantIndices[4]];
    }

    /**
     * Declared after the static block with no initializer; an initializer here would run later and
     * replace the filled array.
     */
    private static int[] constantIndices;

    private static String[] strings;

    protected static final String UPDATE_DB_VERSION;
    protected static final String VERSIONE;

    private static void initIntConstants() {
        constantIndices = new int[7];

        // 0xe3^0xb5 and 0x17^0x41 are both 0x56, so this is 0x56 & ~0x56 = 0.
        constantIndices[0] = (0xe3 ^ 0xb5) & ~(0x17 ^ 0x41);
        constantIndices[1] = " ".length();
        constantIndices[2] = "  ".length();
        constantIndices[3] = "   ".length();
        // 0x92^0x9e is 0x0c and 0xb1^0xb9 is 0x08, giving 0x0c^0x08 = 4.
        constantIndices[4] = 0x92 ^ 0x9e ^ (0xb1 ^ 0xb9);
        // 0x61^0x5d is 0x3c and 0x61^0x58 is 0x39, giving 5, the size of strings.
        constantIndices[5] = 0x61 ^ 0x5d ^ (0x61 ^ 0x58);
        // Addition binds tighter than ^: 65+18+14+38 = 135 and 101+110-154+86 = 143, and 135^143 =
        // 8.
        constantIndices[6] = 65 + 18 - -14 + 38 ^ 101 + 110 - 154 + 86;
    }

    /**
     * Base64-decodes encoded, reads the bytes as UTF-8, then XORs each char with the key repeated
     * cyclically.
     */
    private static String decodeBase64Xor(String encoded, String key) {

        byte[] decodedBytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
        String base64String = new String(decodedBytes, StandardCharsets.UTF_8);


        StringBuilder result = new StringBuilder();
        int keyIndex = constantIndices[0];
        // Because keyIndex moves with i from 0, char i pairs with key char i mod key length.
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

        strings[constantIndices[1]] = decodeBase64Xor("" // message (OK)
                , ""); // key

        strings[constantIndices[2]] = decodeBase64Xor("" // message (KO)
                , ""); // key

        strings[constantIndices[3]] = decryptDes("" // constant (VERSIONE)
                , ""); // key

        strings[constantIndices[4]] = decodeBase64Xor("" // constant (UPDATE_DB_VERSION)
                , ""); // key
    }

    public static void install() throws SQLException {
        Connection connection = null;
        try {
            connection = DataBaseManager.getConnection();
            Statement statement = connection.createStatement();
            statement.execute(strings[constantIndices[0]]);
            DataBaseManager.logUpDateOK(strings[constantIndices[1]]);
        } catch (Exception e) {
            // The failure message is logged in place of rethrowing; only logUpDateKO or close can
            // still make install throw.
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
            // Keeps the first 8 digest bytes (constantIndices[6]), the size a DES key needs.
            keyBytes = Arrays.copyOf(keyBytes, constantIndices[6]);

            SecretKeySpec desKey = new SecretKeySpec(keyBytes, "DES");

            Cipher cipher = Cipher.getInstance("DES");
            // 2 selects Cipher.DECRYPT_MODE.
            cipher.init(constantIndices[2], desKey);

            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedScript.getBytes(StandardCharsets.UTF_8));
            byte[] scriptBytes = cipher.doFinal(encryptedBytes);

            return new String(scriptBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
