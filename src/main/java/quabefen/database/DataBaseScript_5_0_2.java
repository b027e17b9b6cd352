/*
 * Holds one database upgrade step. At class load, the static block fills an index table, then
 * decodes seven embedded literals into a string table, and finally copies three of them into the
 * version and SQL fields. install runs decoded strings 0 and 1 as SQL on a connection from
 * DataBaseManager, then logs decoded string 2 on success or string 3 on any failure. initIntTable
 * must run before initStrings, because every decode call and every array index reads constants.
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

public class DataBaseScript_5_0_2 {

    /**
     * Each slot holds its own position, so constants[k] equals k for k from 0 to 8; it supplies
     * array indices, the XOR start offset, the cipher mode and the DES key length.
     */
    private static int[] constants;
    /**
     * Seven decoded strings: slots 0 and 1 are executed as SQL, slots 2 and 3 are log messages,
     * and slots 4 to 6 back the static fields.
     */
    private static String[] strings;
    public static final String VERSIONE;
    protected static final String ALTER_TABLE_LOCAZIONI;
    protected static final String UPDATE_DB_VERSION;

    static {
        initIntTable();
        initStrings();
        ALTER_TABLE_LOCAZIONI = strings[constants[4]];
        UPDATE_DB_VERSION = strings[constants[5]];
        VERSIONE = strings[constants[6]];
    }

    // Decodes a Base64 string and XORs it with the characters of the key
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key position starts at 0 and wraps through i % keyChars.length, so a three-character
        // key is applied as characters 0, 1, 2, 0, 1 and so on.
        int i = constants[0];
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(result);
    }

    public static void install() throws SQLException {
        Connection connection = null;
        try {
            connection = DataBaseManager.getConnection();
            final Statement statement = connection.createStatement();
            // Both statements share one Statement and run in order; if the first throws, the
            // second is skipped and the failure message is logged instead.
            statement.execute(strings[constants[0]]);
            statement.execute(strings[constants[1]]);
            DataBaseManager.logUpDateOK(strings[constants[2]]);
        } catch (Exception e) {
            DataBaseManager.logUpDateKO(strings[constants[3]]);
        } finally {
            // The finally block closes the connection on both success and failure; the Statement
            // is not closed separately.
            if (connection != null)
                connection.close();
        }
    }

    // Decrypts a Base64 string with DES, using the first bytes of the hashed key
    private static String desDecode(String encoded, String key) {
        try {
            // Arrays.copyOf cuts or zero-pads the key digest to constants[8], which is 8 bytes,
            // the length a DES key takes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 string with a secret key derived from the hashed key
    private static String cipherDecode(String encoded, String key) {
        try {
            // Unlike desDecode, this uses the whole digest as the key bytes, without truncation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // constants[7] gives seven slots, indices 0 to 6.
        strings = new String[constants[7]];
        strings[constants[0]] = xorDecode(
                "", "");
        strings[constants[1]] = desDecode(
                "", "");
        strings[constants[2]] = desDecode(
                "", "");
        strings[constants[3]] = desDecode(
                "", "");
        strings[constants[4]] = desDecode(
                "", "");
        strings[constants[5]] = cipherDecode(
                "", "");
        strings[constants[6]] = xorDecode(
                "", "");
    }

    private static void initIntTable() {
        // There are nine entries, so constants[8] exists for the DES key length.
        constants = new int[9];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
    }

}
