/*
 * Reads and writes cost-centre rows (id, language, short and long description) over JDBC, one
 * connection per call, mapping them to CentroCosto objects. Every SQL statement text and column
 * label comes from the static strings table, and every parameter position from the static ints
 * table, so the static initializer must fill ints before strings. Each public method opens a
 * connection from the inherited getConnection, binds the upper-cased language, and runs its
 * statement. Each closes the connection in a finally block and logs any SQLException before
 * rethrowing it.
 */
package quabefen.database.costi.crud;

import quabefen.database.DataBaseManager;
import quabefen.model.costi.CentroCosto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CentroCostoDBManager extends DataBaseManager {

    /**
     * Holds statement texts and column labels by index. Index 1 is the insert text, 2 update, 3
     * delete and 10 selectByKey. Indices 4 and 5 are the two pieces selectAll joins, 6 to 9 its
     * column labels, and 11 to 14 the selectByKey column labels; initStrings sizes and fills it.
     */
    private static String[] strings;

    private static final Logger LOGGER;

    /**
     * Index constants used as array positions, JDBC parameter positions, the cipher mode in the
     * decrypt helpers and the DES key length; filled once by initInts.
     */
    private static int[] ints;

    static {
        // initInts must run first because initStrings reads ints for the array size, every slot
        // index and, inside the decode helpers, the key start index and cipher mode.
        CentroCostoDBManager.initInts();
        CentroCostoDBManager.initStrings();
        LOGGER = Logger.getLogger(CentroCostoDBManager.class.getName());
    }


    private final String TABLE_NAME = CentroCostoDBManager.strings[0];

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at a
     * cycling position that starts at ints[0] and wraps by the key length.
     */
    private static String decodeXor(String encoded, String key) {
        String string = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = CentroCostoDBManager.ints[0];
        for (char c : string.toCharArray()) {
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Binds the upper-cased language and the two descriptions to the first three parameters of
     * strings[1] and executes it. It then copies the first generated key, if the driver returns
     * one, into the entity's id; a null language throws NullPointerException before any SQL runs.
     */
    public void insert(CentroCosto entity) throws SQLException {
        Connection connection = null;
        try {
            String SQL = CentroCostoDBManager.strings[1];
            connection = this.getConnection();
            PreparedStatement pS = connection.prepareStatement(SQL, Statement.RETURN_GENERATED_KEYS);
            pS.setString(CentroCostoDBManager.ints[1], entity.getCcLanguage().toUpperCase());
            pS.setString(CentroCostoDBManager.ints[2], entity.getCcDescrBreve());
            pS.setString(CentroCostoDBManager.ints[3], entity.getCcDescrLunga());
            pS.executeUpdate();
            ResultSet rS = pS.getGeneratedKeys();
            // With no generated-key row, the entity keeps whatever id it already had.
            if (CentroCostoDBManager.isNonZero(rS.next() ? 1 : 0)) {
                entity.setCcId(rS.getInt(CentroCostoDBManager.ints[1]));
            }
            rS.close();
            pS.close();
        } catch (SQLException se) {
            CentroCostoDBManager.LOGGER.log(Level.ERROR, se.getMessage(), se);
            throw se;
        } finally {
            try {
                if (CentroCostoDBManager.isNotNull(connection)) connection.close();
            } catch (SQLException se) {
                CentroCostoDBManager.LOGGER.error(se);
            }
        }
    }

    /**
     * Looks up one row by id and upper-cased language using strings[10] and returns null when the
     * query yields no matching row.
     */
    public CentroCosto selectByKey(int id, String language) throws SQLException {
        Connection connection = null;
        CentroCosto ocEntity = null;
        try {
            language = language.toUpperCase();
            String SQL = CentroCostoDBManager.strings[10];
            connection = this.getConnection();
            PreparedStatement pS = connection.prepareStatement(SQL);
            pS.setInt(CentroCostoDBManager.ints[1], id);
            pS.setString(CentroCostoDBManager.ints[2], language);
            ResultSet rS = pS.executeQuery();
            // The next() result is XORed with ints[0] before the non-zero test, so the entity is
            // built only when that combination is non-zero.
            if (CentroCostoDBManager.isNonZero(CentroCostoDBManager.ints[0] ^ (rS.next() ? 1 : 0))) {
                ocEntity = new CentroCosto(rS.getInt(CentroCostoDBManager.strings[11]), rS.getString(CentroCostoDBManager.strings[12]), rS.getString(CentroCostoDBManager.strings[13]), rS.getString(CentroCostoDBManager.strings[14]));

            }
            rS.close();
            pS.close();
        } catch (SQLException se) {
            CentroCostoDBManager.LOGGER.log(Level.ERROR, se.getMessage(), se);
            throw se;
        } finally {
            try {
                if (CentroCostoDBManager.isNotNull(connection)) connection.close();
            } catch (SQLException se) {
                CentroCostoDBManager.LOGGER.error(se);
            }
        }
        return ocEntity;
    }

    /**
     * Returns every row for the upper-cased language, in the order the statement gives them. The
     * list is created before the try, so a query with no rows gives an empty list, while a failure
     * throws rather than returning a partial list.
     */
    public List<CentroCosto> selectAll(String language) throws SQLException {
        List<CentroCosto> result = null;
        String SQL;
        Connection connection = null;
        CentroCosto ocEntity;
        ResultSet rS;
        result = new ArrayList<CentroCosto>();
        PreparedStatement pS;
        try {
            language = language.toUpperCase();
            // the quoted language literal of the statement text is bound as a parameter
            String prefix = CentroCostoDBManager.strings[4];
            String suffix = CentroCostoDBManager.strings[5];
            // Keeps prefix up to but not including its last quote and suffix after its first
            // quote, with a placeholder between. For example, prefix "A = 'x" and suffix "y' B"
            // give "A = ? B". A prefix with no quote makes substring throw
            // StringIndexOutOfBoundsException before any connection is opened, and a suffix with
            // no quote is kept whole.
            SQL = prefix.substring(0, prefix.lastIndexOf('\'')) + "?" + suffix.substring(suffix.indexOf('\'') + 1);
            connection = this.getConnection();
            pS = connection.prepareStatement(SQL);
            pS.setString(CentroCostoDBManager.ints[1], language);
            rS = pS.executeQuery();
            // Each row is mapped with the column labels in strings[6] to strings[9], in
            // constructor order id, language, short, long.
            while (CentroCostoDBManager.isNonZero(CentroCostoDBManager.ints[0] ^ (rS.next() ? 1 : 0))) {
                ocEntity = new CentroCosto(rS.getInt(CentroCostoDBManager.strings[6]), rS.getString(CentroCostoDBManager.strings[7]), rS.getString(CentroCostoDBManager.strings[8]), rS.getString(CentroCostoDBManager.strings[9]));
                result.add(ocEntity);
            }
            rS.close();
            pS.close();
        } catch (SQLException se) {
            CentroCostoDBManager.LOGGER.log(Level.ERROR, se.getMessage(), se);
            throw se;
        } finally {
            try {
                if (CentroCostoDBManager.isNotNull(connection)) connection.close();
            } catch (SQLException se) {
                CentroCostoDBManager.LOGGER.error(se);
            }
        }
        return result;
    }

    /**
     * Binds the two descriptions first, then the id and the upper-cased language, so the
     * placeholders in strings[2] must list the new values before the key columns; no row count is
     * checked, so a missing key updates nothing silently.
     */
    public void update(CentroCosto entity) throws SQLException {
        Connection connection = null;
        try {
            String SQL = CentroCostoDBManager.strings[2];
            connection = this.getConnection();
            PreparedStatement pS = connection.prepareStatement(SQL);
            pS.setString(CentroCostoDBManager.ints[1], entity.getCcDescrBreve());
            pS.setString(CentroCostoDBManager.ints[2], entity.getCcDescrLunga());
            pS.setInt(CentroCostoDBManager.ints[3], entity.getCcId());
            pS.setString(CentroCostoDBManager.ints[4], entity.getCcLanguage().toUpperCase());
            pS.executeUpdate();
            pS.close();
        } catch (SQLException se) {
            CentroCostoDBManager.LOGGER.log(Level.ERROR, se.getMessage(), se);
            throw se;
        } finally {
            try {
                if (CentroCostoDBManager.isNotNull(connection)) connection.close();
            } catch (SQLException se) {
                CentroCostoDBManager.LOGGER.error(se);
            }
        }
    }

    /**
     * Deletes by id and upper-cased language through strings[3]. A null id fails when unboxed for
     * setInt, with a NullPointerException that is not logged here.
     */
    public void delete(Integer id, String language) throws SQLException {
        Connection connection = null;
        try {
            String SQL = CentroCostoDBManager.strings[3];
            connection = this.getConnection();
            PreparedStatement pS = connection.prepareStatement(SQL);
            pS.setInt(CentroCostoDBManager.ints[1], id);
            pS.setString(CentroCostoDBManager.ints[2], language.toUpperCase());
            pS.executeUpdate();
            pS.close();
        } catch (SQLException se) {
            CentroCostoDBManager.LOGGER.log(Level.ERROR, se.getMessage(), se);
            throw se;
        } finally {
            try {
                if (CentroCostoDBManager.isNotNull(connection)) connection.close();
            } catch (SQLException se) {
                CentroCostoDBManager.LOGGER.error(se);
            }
        }
    }

    /**
     * Digests the key's UTF-8 bytes, truncates the digest to ints[8] bytes as a DES key, and
     * decrypts the Base64-decoded input with the mode ints[2]. Any exception is printed and the
     * method returns null, so the slot it fills stays null.
     */
    private static String decryptDes(String pd, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec sKS = new SecretKeySpec(Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), CentroCostoDBManager.ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(CentroCostoDBManager.ints[2], sKS);
            return new String(cipher.doFinal(Base64.getDecoder().decode(pd.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isZero(int i) {
        return i == 0;
    }

    private static boolean isNonZero(int i) {
        return i != 0;
    }

    /**
     * Same flow as decryptDes, but uses the full digest as the key with the algorithm names passed
     * here; failures also print the stack trace and return null.
     */
    private static String decrypt(String pd, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec sKS = new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(CentroCostoDBManager.ints[2], sKS);
            return new String(cipher.doFinal(Base64.getDecoder().decode(pd.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initStrings() {
        // Sized from ints[15]; each following assignment writes the slot whose index comes from
        // ints, and a slot that a helper returns null for stays null.
        CentroCostoDBManager.strings = new String[CentroCostoDBManager.ints[15]];
        CentroCostoDBManager.strings[CentroCostoDBManager.ints[0]] = CentroCostoDBManager.decryptDes("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[1]] = CentroCostoDBManager.decodeXor("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[2]] = CentroCostoDBManager.decrypt("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[3]] = CentroCostoDBManager.decodeXor("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[4]] = CentroCostoDBManager.decryptDes("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[5]] = CentroCostoDBManager.decrypt("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[6]] = CentroCostoDBManager.decryptDes("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[7]] = CentroCostoDBManager.decrypt("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[8]] = CentroCostoDBManager.decodeXor("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[9]] = CentroCostoDBManager.decrypt("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[10]] = CentroCostoDBManager.decodeXor("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[11]] = CentroCostoDBManager.decryptDes("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[12]] = CentroCostoDBManager.decodeXor("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[13]] = CentroCostoDBManager.decodeXor("", "");

        CentroCostoDBManager.strings[CentroCostoDBManager.ints[14]] = CentroCostoDBManager.decodeXor("", "");

    }

    private static boolean isLess(int i, int i2) {
        return i < i2;
    }

    private static boolean isNotNull(Object o) {
        return !(o == null);
    }

    /**
     * Every entry is a constant expression except ints[1] to ints[3], which are derived from
     * earlier entries, so their order must stay.
     */
    private static void initInts() {
        CentroCostoDBManager.ints = new int[16];
        CentroCostoDBManager.ints[0] = (0x3A ^ 0x29 ^ (0x97 ^ 0xB3)) & (32 + 131 - 94 + 63 ^ 60 + 74 - 20 + 65 ^ -1);//0
        CentroCostoDBManager.ints[1] = CentroCostoDBManager.ints[0] ^ 1;//1
        CentroCostoDBManager.ints[2] = CentroCostoDBManager.ints[1] + CentroCostoDBManager.ints[1];//2
        CentroCostoDBManager.ints[3] = CentroCostoDBManager.ints[1] + CentroCostoDBManager.ints[2];//3
        CentroCostoDBManager.ints[4] = 4 + 98 - 15 + 88 ^ 57 + 49 - 65 + 130;//4
        CentroCostoDBManager.ints[5] = 55 + 61 - 56 + 105 ^ 58 + 23 - -20 + 59;//5
        CentroCostoDBManager.ints[6] = 0x98 ^ 0xBB ^ (0x50 ^ 0x75);//6
        CentroCostoDBManager.ints[7] = 0 ^ 0x30 ^ (0x18 ^ 0x2F);//7
        CentroCostoDBManager.ints[8] = 0x7B ^ 0x35 ^ (6 ^ 0x40);//8
        CentroCostoDBManager.ints[9] = 0x7B ^ 0x72;//9
        CentroCostoDBManager.ints[10] = 94 + 6 - -20 + 10 ^ 129 + 35 - 148 + 120;//10
        CentroCostoDBManager.ints[11] = 99 + 143 - 206 + 111 ^ 150 + 118 - 210 + 94;//11
        CentroCostoDBManager.ints[12] = 6 + 25 - -62 + 39 ^ 119 + 117 - 200 + 100;//12
        CentroCostoDBManager.ints[13] = 0x10 ^ 0x1D;//13
        CentroCostoDBManager.ints[14] = 0x64 ^ 0x31 ^ (0x3E ^ 0x65);//14
        CentroCostoDBManager.ints[15] = 0x71 ^ 0x6D ^ (6 ^ 0x15);//15
    }
}
