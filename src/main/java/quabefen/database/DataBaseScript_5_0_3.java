/*
 * Holds a database upgrade step built the same way. The static block fills the index table,
 * decodes seven literals, and assigns the SQL and version fields. install runs decoded strings 0
 * and 1 as SQL through DataBaseManager's connection, then logs string 2 on success or string 3 on
 * failure. Decoding uses only the XOR routine and the hashed-key cipher routine. initIntTable must
 * precede initStrings, because both the decoders and the indices read constants.
 */
package quabefen.database;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataBaseScript_5_0_3 {

    public static final String VERSIONE;
    private static String[] strings;
    /**
     * Each slot holds its own position (0 to 7); constants[7] sizes strings and constants[2]
     * selects the cipher mode.
     */
    private static int[] constants;
    protected static final String UPDATE_DB_VERSION;
    protected static final String ALTER_TABLE_LOCAZIONI_PAGAMENTI;

    static {
        initIntTable();
        initStrings();
        ALTER_TABLE_LOCAZIONI_PAGAMENTI = strings[constants[4]];
        VERSIONE = strings[constants[5]];
        UPDATE_DB_VERSION = strings[constants[6]];
    }

    private static void initIntTable() {
        constants = new int[8];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
    }

    // Decodes a Base64 string and XORs it with the characters of the key
    private static String xorDecode(final String encoded, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int j = constants[0];
        // length is read once before the loop, and lessThan bounds i from 0 to length-1. j tracks
        // the key position separately but advances with i, so key characters cycle as j %
        // keyChars.length.
        for (int length = decoded.toCharArray().length, i = constants[0]; lessThan(i, length); i++) {
            // toCharArray builds a new array on every pass, and only the character at i is used.
            final char c = decoded.toCharArray()[i];
            result.append((char) (c ^ keyChars[j % keyChars.length]));
            j++;
        }
        return String.valueOf(result);
    }

    private static boolean lessThan(final int left, final int right) {
        return left < right;
    }

    // Decrypts a Base64 string with a secret key derived from the hashed key
    private static String cipherDecode(final String encoded, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2, matching Cipher.DECRYPT_MODE.
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void install() throws SQLException {
        Connection connection = null;
        try {
            connection = DataBaseManager.getConnection();
            final Statement statement = connection.createStatement();
            // The two statements run in sequence; an exception in the first skips the second and
            // goes straight to the failure log.
            statement.execute(strings[constants[0]]);
            statement.execute(strings[constants[1]]);
            DataBaseManager.logUpDateOK(strings[constants[2]]);
        } catch (final Exception e) {
            DataBaseManager.logUpDateKO(strings[constants[3]]);
        } finally {
            if (connection != null)
                connection.close();
        }
    }

    private static void initStrings() {
        // constants[7] gives seven slots, indices 0 to 6; indices 4 to 6 feed the static fields.
        strings = new String[constants[7]];
        strings[constants[0]] = xorDecode(
                "", "");
        strings[constants[1]] = cipherDecode(
                "", "");
        strings[constants[2]] = xorDecode(
                "", "");
        strings[constants[3]] = xorDecode(
                "", "");
        strings[constants[4]] = cipherDecode(
                "", "");
        strings[constants[5]] = cipherDecode(
                "", "");
        strings[constants[6]] = xorDecode(
                "", "");
    }

}
