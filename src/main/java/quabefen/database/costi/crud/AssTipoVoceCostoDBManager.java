/*
 * Writes and removes rows in one table, each through a single parameterised statement on a
 * connection from the inherited getConnection. The table name and SQL text are not literals: the
 * static block first fills intConstants, then builds stringConstants from it by XOR or DES
 * decoding, and only then creates LOGGER, so that order must hold before any instance exists. Both
 * write methods log and rethrow an SQLException and close the connection in finally.
 */
package quabefen.database.costi.crud;

import quabefen.database.DataBaseManager;
import quabefen.model.costi.AssTipoVoceCosto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AssTipoVoceCostoDBManager extends DataBaseManager {
    private static int[] intConstants;
    private static String[] stringConstants;
    private static final Logger LOGGER;
    /**
     * Set at construction from stringConstants at index intConstants[0], which is 0, so it relies
     * on the static block having run.
     */
    private final String TABLE_NAME = stringConstants[intConstants[0]];

    public void delete(int id) throws SQLException {
        Connection con = null;
        try {
            // Uses stringConstants entry 2; its one placeholder is bound at position
            // intConstants[1], which is 1.
            String query = stringConstants[intConstants[2]];
            con = getConnection();
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(intConstants[1], id);
            ps.executeUpdate();
            // Reached only when executeUpdate succeeds; the finally block closes the connection
            // either way.
            ps.close();
        }
        catch (SQLException e) {
            LOGGER.log(Level.ERROR, e.getMessage(), e);
            // Rethrown after logging so callers still see the failure.
            throw e;
        }
        finally {
            if (isNotNull(con)) {
                con.close();
            }
        }
    }

    /**
     * Plain less-than test used as the loop guard in xorDecode3.
     */
    private static boolean isLessThan6(final int n, final int n2) {
        return n < n2;
    }

    // Base64-decodes the input, then XORs it with the repeating key
    private static String xorDecode3(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // n indexes the key and i the input; both start at intConstants[0], which is 0, and
        // advance together, so the key repeats: a 3-char key is used at positions 0, 1, 2, 0, 1
        // and so on.
        int n = intConstants[0];
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        int i = intConstants[0];
        while (isLessThan6(i, length)) {
            final char c = chars[i];
            sb.append((char) (c ^ charArray[n % charArray.length]));
            n++;
            i++;
            if (((233 + 146 - 339 + 212 ^ 124 + 77 - 42 + 19) & (0x41 ^ 0x28 ^ (0x92 ^ 0xb5) ^ -" ".length())) != 0x0) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    public void insert(final AssTipoVoceCosto assTipoVoceCosto) throws SQLException {
        Connection con = null;
        try {
            // Uses stringConstants entry 1, the one filled by desDecrypt; placeholder 1 takes
            // getCtcId and placeholder 2 takes getVcId, so the query must list its columns in that
            // order.
            String query = stringConstants[intConstants[1]];
            con = getConnection();
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(intConstants[1], assTipoVoceCosto.getAssCentroTipoCosto().getCtcId());
            ps.setInt(intConstants[2], assTipoVoceCosto.getVoceCosto().getVcId());
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e) {
            LOGGER.log(Level.ERROR, e.getMessage(), e);
            throw e;
        }
        finally {
            if (isNotNull(con)) {
                con.close();
            }
        }
    }

    // Decrypts a Base64 DES ciphertext with a key derived from the digest of the passphrase
    private static String desDecrypt(final String s, final String s2) {
        try {
            final byte[] digest = MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8));
            // DES keys are 8 bytes, so the digest is cut to intConstants[4], which is 8; a shorter
            // digest would be zero-padded by Arrays.copyOf.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digest, intConstants[4]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(intConstants[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public AssTipoVoceCostoDBManager() {
        super();
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    static {
        // initStringConstants indexes with intConstants, so this order is required.
        initIntConstants();
        initStringConstants();
        LOGGER = Logger.getLogger(AssTipoVoceCostoDBManager.class.getName());
    }

    private static void initIntConstants() {
        (intConstants = new int[5])[0] = (0xBB ^ 0xA9) & ~(0x81 ^ 0x93);
        // The lengths of strings of one, two and three spaces give 1, 2 and 3.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0xB2 ^ 0xBA;
    }

    private static void initStringConstants() {
        (stringConstants = new String[intConstants[3]])[intConstants[0]] = xorDecode3("", "");
        stringConstants[intConstants[1]] = desDecrypt("", "");
        stringConstants[intConstants[2]] = xorDecode3("", "");
    }
}
