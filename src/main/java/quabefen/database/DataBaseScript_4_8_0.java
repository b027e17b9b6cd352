/*
 * Applies a schema update step that runs two SQL statements in sequence on one connection and
 * records the outcome through DataBaseManager. The static initializer builds a nine-entry integer
 * table, then a seven-slot text table whose entries are DES-decrypted, digest-keyed decrypted or
 * XOR-decoded. Slots 4, 5 and 6 are exposed as CREATE_TABLE_DOCUMENTI, VERSIONE and
 * UPDATE_DB_VERSION. Slots 0 to 3 hold install()'s two statements, its success text and its
 * failure text.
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

public class DataBaseScript_4_8_0 {
    public static final String VERSIONE;

    protected static final String CREATE_TABLE_DOCUMENTI;

    protected static final String UPDATE_DB_VERSION;
    private static String[] decodedStrings;
    private static int[] intConstants;

    static {
        initIntConstants();
        initStrings();
        // CREATE_TABLE_DOCUMENTI is read from slot 4, which install() never executes; install()
        // runs only slots 0 and 1.
        CREATE_TABLE_DOCUMENTI = decodedStrings[intConstants[4]];
        VERSIONE = decodedStrings[intConstants[5]];
        UPDATE_DB_VERSION = decodedStrings[intConstants[6]];
    }

    private static String decryptDes(String str, String str2) {
        try {
            byte[] digest = MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8));
            // Slot 8 holds 8 here because this table has nine entries, so the digest is truncated
            // to an 8-byte DES key.
            int i = DataBaseScript_4_8_0.intConstants[8];
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(digest, i), "DES");
            Cipher instance = Cipher.getInstance("DES");
            instance.init(DataBaseScript_4_8_0.intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initIntConstants() {
        // Slot i holds i for every i from 0 to 8; slot 7 sizes the text table and slot 8 is the
        // DES key length.
        int[] iArr = new int[9];
        intConstants = iArr;
        iArr[0] = 0;
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
    }

    private static String decodeXor(String str, String str2) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] charArray = str2.toCharArray();
        int i = DataBaseScript_4_8_0.intConstants[0];
        for (char c : str.toCharArray()) {
            sb.append((char) (c ^ charArray[i % charArray.length]));
            i++;
        }
        return String.valueOf(sb);
    }

    /**
     * Unlike decryptDes, this uses the whole digest as the key with no truncation. Decryption mode
     * comes from slot 2, the value of Cipher.DECRYPT_MODE, and any failure is printed and yields
     * null.
     */
    private static String decryptAes(String str, String str2) {
        try {
            byte[] digest = MessageDigest.getInstance("").digest(str2.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(digest, "");
            Cipher instance = Cipher.getInstance("");
            instance.init(DataBaseScript_4_8_0.intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void install() throws SQLException {

        Connection con = null;

        // If the first statement throws, the second is skipped. Either failure is caught and
        // reported with slot 3 rather than rethrown.
        try {
            con = DataBaseManager.getConnection();
            Statement stmt = con.createStatement();

            stmt.execute(decodedStrings[intConstants[0]]);
            stmt.execute(decodedStrings[intConstants[1]]);
            DataBaseManager.logUpDateOK(decodedStrings[intConstants[2]]);
        } catch (Exception e) {
            DataBaseManager.logUpDateKO(decodedStrings[intConstants[3]]);
        } finally {
            if (con != null) {
                con.close();
            }
        }
    }

    private static void initStrings() {
        String[] strArr = new String[DataBaseScript_4_8_0.intConstants[7]];
        decodedStrings = strArr;
        strArr[DataBaseScript_4_8_0.intConstants[0]] = decryptDes("", "");
        decodedStrings[DataBaseScript_4_8_0.intConstants[1]] = decryptDes("", "");
        decodedStrings[DataBaseScript_4_8_0.intConstants[2]] = decodeXor("", "");
        decodedStrings[DataBaseScript_4_8_0.intConstants[3]] = decryptAes("", "");
        decodedStrings[DataBaseScript_4_8_0.intConstants[4]] = decryptDes("", "");
        decodedStrings[DataBaseScript_4_8_0.intConstants[5]] = decodeXor("", "");
        decodedStrings[DataBaseScript_4_8_0.intConstants[6]] = decodeXor("", "");
    }
}
