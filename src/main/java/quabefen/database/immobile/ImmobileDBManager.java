/*
 * Stores, changes, deletes and reads Immobile records through JDBC, using the connection source
 * inherited from DataBaseManager. Every SQL text and result column label comes from stringTable,
 * which the static initializers fill using three private decoders. intTable maps each position k
 * to the value k and serves both as array index and as JDBC parameter index. Each public method
 * opens its own connection, runs one statement, logs and rethrows any SQLException, and closes the
 * connection in a finally block. The static blocks must keep their order, because filling
 * stringTable reads intTable.
 */
package quabefen.database.immobile;

import quabefen.database.DataBaseManager;
import quabefen.database.immobile.interfaces.ICrud;
import quabefen.model.Immobile;
import quabefen.view.utils.UtilityData;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implements the ICrud operations for Immobile, with one connection per call and no state shared
 * between calls apart from the two static tables.
 */
public class ImmobileDBManager extends DataBaseManager implements ICrud {

    /**
     * Instance initializer that runs only after class initialization has filled stringTable, so
     * slot 0 already holds its decoded value here.
     */
    private final String TABLE_NAME = stringTable[intTable[0]];

    private static final Logger LOGGER = Logger.getLogger(ImmobileDBManager.class.getName());

    @Override
    public void insert(Immobile immobile) throws SQLException {
        Connection connection = null;

        try {
            // A fresh connection is taken for every call, and the finally block below closes it
            // whether the statement succeeds or fails.
            connection = getConnection();

            // The insert text is stringTable[1], and its placeholders must line up with the 18
            // parameter positions bound below.
            String query = stringTable[intTable[1]];
            PreparedStatement preparedStatement = connection.prepareStatement(query);

            // Since intTable[k] equals k, these bindings use parameter positions 1 to 18. The
            // first five text fields pass through UtilityData.getUpperValue, while the later
            // strings are bound as they are.
            preparedStatement.setString(intTable[1], UtilityData.getUpperValue(immobile.getDescrizione()));
            preparedStatement.setString(intTable[2], UtilityData.getUpperValue(immobile.getIndirizzo()));
            preparedStatement.setString(intTable[3], UtilityData.getUpperValue(immobile.getCap()));
            preparedStatement.setString(intTable[4], UtilityData.getUpperValue(immobile.getCitta()));
            preparedStatement.setString(intTable[5], UtilityData.getUpperValue(immobile.getQuotaProprieta()));
            // The purchase date is converted by UtilityData.getTimestamp before binding, so the
            // column receives a timestamp value.
            preparedStatement.setTimestamp(intTable[6], UtilityData.getTimestamp(immobile.getDataAcquisto()));
            preparedStatement.setString(intTable[7], immobile.getRepertorio());
            preparedStatement.setString(intTable[8], immobile.getRaccolta());
            preparedStatement.setString(intTable[9], immobile.getNote());
            preparedStatement.setString(intTable[10], immobile.getSezione());
            preparedStatement.setString(intTable[11], immobile.getFoglio());
            preparedStatement.setString(intTable[12], immobile.getMappale());
            preparedStatement.setString(intTable[13], immobile.getSub());
            preparedStatement.setString(intTable[14], immobile.getZona());
            preparedStatement.setString(intTable[15], immobile.getCategoria());
            preparedStatement.setString(intTable[16], immobile.getClasse());
            preparedStatement.setString(intTable[17], immobile.getConsistenza());
            preparedStatement.setDouble(intTable[18], immobile.getRendita());

            // The affected row count is ignored, so an insert that stores nothing does not raise
            // an error here.
            preparedStatement.executeUpdate();
        } catch (SQLException sqlException) {
            // The failure is logged with its stack trace and then rethrown, so callers still see
            // the original SQLException.
            LOGGER.log(Level.ERROR, sqlException.getMessage(), sqlException);
            throw sqlException;
        } finally {
            // Close failures are only logged, which keeps an exception already thrown from the try
            // block from being replaced by one from close.
            try {
                if (isNotNull(connection)) {
                    connection.close();
                }
            } catch (SQLException closeException) {
                LOGGER.error(closeException);
            }
        }
    }

    @Override
    public void delete(Immobile immobile) throws SQLException {
        Connection connection = null;
        try {
            connection = getConnection();

            Statement statement = connection.createStatement();

            // The statement is built by appending the id to stringTable[3]. For example, id 42
            // gives the text of stringTable[3] immediately followed by 42.
            String query = String.valueOf(new StringBuilder(stringTable[intTable[3]]).append(immobile.getIdImmobile()));
            statement.execute(query);
        } catch (SQLException sqlException) {
            LOGGER.log(Level.ERROR, sqlException.getMessage(), sqlException);
            throw sqlException;
        } finally {
            try {
                if (isNotNull(connection)) {
                    connection.close();
                }
            } catch (SQLException closeException) {
                LOGGER.error(closeException);
            }
        }
    }

    @Override
    public void update(Immobile immobile) throws SQLException {
        Connection connection = null;

        try {
            connection = getConnection();

            // The update text is stringTable[2]. It receives the same 18 bindings in the same
            // order as insert, so both statement texts must use matching placeholder positions.
            String query = stringTable[intTable[2]];
            PreparedStatement preparedStatement = connection.prepareStatement(query);

            preparedStatement.setString(intTable[1], UtilityData.getUpperValue(immobile.getDescrizione()));
            preparedStatement.setString(intTable[2], UtilityData.getUpperValue(immobile.getIndirizzo()));
            preparedStatement.setString(intTable[3], UtilityData.getUpperValue(immobile.getCap()));
            preparedStatement.setString(intTable[4], UtilityData.getUpperValue(immobile.getCitta()));
            preparedStatement.setString(intTable[5], UtilityData.getUpperValue(immobile.getQuotaProprieta()));
            preparedStatement.setTimestamp(intTable[6], UtilityData.getTimestamp(immobile.getDataAcquisto()));
            preparedStatement.setString(intTable[7], immobile.getRepertorio());
            preparedStatement.setString(intTable[8], immobile.getRaccolta());
            preparedStatement.setString(intTable[9], immobile.getNote());
            preparedStatement.setString(intTable[10], immobile.getSezione());
            preparedStatement.setString(intTable[11], immobile.getFoglio());
            preparedStatement.setString(intTable[12], immobile.getMappale());
            preparedStatement.setString(intTable[13], immobile.getSub());
            preparedStatement.setString(intTable[14], immobile.getZona());
            preparedStatement.setString(intTable[15], immobile.getCategoria());
            preparedStatement.setString(intTable[16], immobile.getClasse());
            preparedStatement.setString(intTable[17], immobile.getConsistenza());
            preparedStatement.setDouble(intTable[18], immobile.getRendita());

            // The record id is bound last, at position 19, after all the field values.
            preparedStatement.setLong(intTable[19], immobile.getIdImmobile());

            preparedStatement.executeUpdate();
        } catch (SQLException sqlException) {
            LOGGER.log(Level.ERROR, sqlException.getMessage(), sqlException);
            throw sqlException;
        } finally {
            try {
                if (isNotNull(connection)) {
                    connection.close();
                }
            } catch (SQLException closeException) {
                LOGGER.error(closeException);
            }
        }
    }

    @Override
    public ArrayList<Immobile> select(Long idImmobile, String filter) throws SQLException {
        // The list is created before the query runs, so a query matching no rows returns an empty
        // list rather than null.
        ArrayList<Immobile> immobili = new ArrayList<>();

        Connection connection = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();
            Statement statement = connection.createStatement();

            // Clauses are appended to the base text in a fixed order: the optional id part, then
            // the optional filter part, then stringTable[8], which is always added.
            String query = stringTable[intTable[4]];

            // A null id leaves out the id clause, so the query is not narrowed to a single record.
            if (isNotNull(idImmobile)) {
                query = String.valueOf(new StringBuilder(query).append(stringTable[intTable[5]]).append(idImmobile));
            }

            // The ternary maps a non-empty filter to 0, so isZero is true only when the filter has
            // text. The null check runs first, so isEmpty is never called on null.
            if (isNotNull(filter) && isZero(filter.isEmpty()
                    ? intTable[1] : intTable[0])) {
                // quotes in the filter are doubled so they stay inside the SQL literal
                query = String.valueOf(new StringBuilder(query).append(stringTable[intTable[6]]).append(filter.toUpperCase().replace("'", "''")).append(stringTable[intTable[7]]));
            }
            // The trailing piece is added unconditionally, whichever optional clauses were
            // included.
            query = String.valueOf(new StringBuilder(query).append(stringTable[intTable[8]]));

            resultSet = statement.executeQuery(query);
            // The same ternary trick as the filter test: next() returning true gives 1, which is
            // not zero, so the loop continues until the rows run out.
            while (!isZero(resultSet.next()
                    ? intTable[1] : intTable[0])) {
                Immobile immobile = new Immobile();

                // Columns are read by label from stringTable slots 9 to 27, and each row becomes
                // one new Immobile.
                immobile.setIdImmobile(resultSet.getLong(stringTable[intTable[9]]));
                immobile.setDescrizione(resultSet.getString(stringTable[intTable[10]]));
                immobile.setIndirizzo(resultSet.getString(stringTable[intTable[11]]));
                immobile.setCap(resultSet.getString(stringTable[intTable[12]]));
                immobile.setCitta(resultSet.getString(stringTable[intTable[13]]));
                immobile.setQuotaProprieta(resultSet.getString(stringTable[intTable[14]]));
                // getDate keeps only the date part of the stored column value.
                immobile.setDataAcquisto(resultSet.getDate(stringTable[intTable[15]]));
                immobile.setRepertorio(resultSet.getString(stringTable[intTable[16]]));
                immobile.setRaccolta(resultSet.getString(stringTable[intTable[17]]));
                immobile.setNote(resultSet.getString(stringTable[intTable[18]]));
                immobile.setSezione(resultSet.getString(stringTable[intTable[19]]));
                immobile.setFoglio(resultSet.getString(stringTable[intTable[20]]));
                immobile.setMappale(resultSet.getString(stringTable[intTable[21]]));
                immobile.setSub(resultSet.getString(stringTable[intTable[22]]));
                immobile.setZona(resultSet.getString(stringTable[intTable[23]]));
                immobile.setCategoria(resultSet.getString(stringTable[intTable[24]]));
                immobile.setClasse(resultSet.getString(stringTable[intTable[25]]));
                immobile.setConsistenza(resultSet.getString(stringTable[intTable[26]]));
                // Per JDBC, getDouble returns 0 when the column is SQL NULL, so a missing rent
                // value reads back as 0.
                immobile.setRendita(resultSet.getDouble(stringTable[intTable[27]]));

                immobili.add(immobile);
            }
        } catch (SQLException sqlException) {
            LOGGER.log(Level.ERROR, sqlException.getMessage(), sqlException);
            throw sqlException;
        } finally {
            try {
                // The result set is closed before its connection.
                if (isNotNull(resultSet)) {
                    resultSet.close();
                }

                if (isNotNull(connection)) {
                    connection.close();
                }
            } catch (SQLException closeException) {
                LOGGER.error(closeException);
            }
        }
        return immobili;
    }

    // Decodes a Base64 string encrypted with a key derived from the digest of the given key.
    private static String decryptCipherBase64(String data, String key) {

        try {
            // Any exception in this method is printed and null is returned, so the table slot
            // filled from it holds null instead of a string.
            MessageDigest sha = MessageDigest.getInstance("");

            // The whole digest of the key is used as the secret key bytes.
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");

            Cipher cipher = Cipher.getInstance("");

            // intTable[2] equals 2, which is the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], keySpec);

            // The data is Base64-decoded, decrypted in a single doFinal call, and the resulting
            // bytes are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isNotNull(Object obj) {
        // Helper used for every null test in this class.
        return obj != null;
    }

    /**
     * Takes the 1-or-0 result of a boolean ternary, so it reports true exactly when the tested
     * condition was false.
     */
    private static boolean isZero(int a) {
        return a == 0;

    }

    // Decodes a Base64 string encrypted with DES, using the first 8 bytes of the key digest.
    private static String decryptDesBase64(String data, String key) {

        try {
            // As in decryptCipherBase64, any exception is printed and null is returned.
            MessageDigest sha = MessageDigest.getInstance("");

            byte[] oldKey = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            // DES needs an 8-byte key, so the digest is cut to its first 8 bytes. copyOf would pad
            // with zero bytes if the digest were shorter.
            byte[] keyBytes = Arrays.copyOf(oldKey, intTable[8]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");

            Cipher cipher = Cipher.getInstance("DES");

            cipher.init(intTable[2], keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Decodes a Base64 string and XORs each character with the repeating key.
    private static String decodeXorBase64(
            String data,
            String key) {
        // Decodes the Base64 data first and then XORs the resulting UTF-8 characters rather than
        // raw bytes.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intTable[0];
        for (char aDataChar : data.toCharArray()) {
            // The key repeats by taking the index modulo its length. With a 3-character key, data
            // character 3 uses keyChars[0] again. XOR with the same key restores the input, so
            // encoding and decoding are the same step.
            stringBuilder.append((char) (aDataChar ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Static initializers run in text order. This block must stay above the stringTable block, or
     * initStringTable would read a null intTable and fail with a NullPointerException.
     */
    private static int[] intTable;

    static {
        initIntTable();
    }

    private static String[] stringTable;

    static {
        initStringTable();
    }

    private static void initStringTable() {
        // intTable[28] is 28, so slots 0 to 27 exist, and each slot is assigned exactly once
        // below.
        stringTable = new String[intTable[28]];
        stringTable[intTable[0]] = decodeXorBase64("", "");
        stringTable[intTable[1]] = decryptCipherBase64("", "");
        stringTable[intTable[2]] = decodeXorBase64("", "");
        stringTable[intTable[3]] = decryptDesBase64("", "");
        stringTable[intTable[4]] = decryptCipherBase64("", "");
        stringTable[intTable[5]] = decryptCipherBase64("", "");
        stringTable[intTable[6]] = decryptDesBase64("", "");
        stringTable[intTable[7]] = decryptDesBase64("", "");
        stringTable[intTable[8]] = decodeXorBase64("", "");
        stringTable[intTable[9]] = decryptDesBase64("", "");
        stringTable[intTable[10]] = decryptCipherBase64("", "");
        stringTable[intTable[11]] = decryptCipherBase64("", "");
        stringTable[intTable[12]] = decryptDesBase64("", "");
        stringTable[intTable[13]] = decodeXorBase64("", "");
        stringTable[intTable[14]] = decryptDesBase64("", "");
        stringTable[intTable[15]] = decryptCipherBase64("", "");
        stringTable[intTable[16]] = decryptCipherBase64("", "");
        stringTable[intTable[17]] = decodeXorBase64("", "");
        stringTable[intTable[18]] = decryptDesBase64("", "");
        stringTable[intTable[19]] = decryptCipherBase64("", "");
        stringTable[intTable[20]] = decryptCipherBase64("", "");
        stringTable[intTable[21]] = decryptDesBase64("", "");
        stringTable[intTable[22]] = decodeXorBase64("", "");
        stringTable[intTable[23]] = decodeXorBase64("", "");
        stringTable[intTable[24]] = decodeXorBase64("", "");
        stringTable[intTable[25]] = decryptCipherBase64("", "");
        stringTable[intTable[26]] = decodeXorBase64("", "");
        stringTable[intTable[27]] = decodeXorBase64("", "");
    }

    private static void initIntTable() {
        // Holds 29 entries, each equal to its own index. The largest entry, 28, sizes stringTable.
        intTable = new int[29];
        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 2;
        intTable[3] = 3;
        intTable[4] = 4;
        intTable[5] = 5;
        intTable[6] = 6;
        intTable[7] = 7;
        intTable[8] = 8;
        intTable[9] = 9;
        intTable[10] = 10;
        intTable[11] = 11;
        intTable[12] = 12;
        intTable[13] = 13;
        intTable[14] = 14;
        intTable[15] = 15;
        intTable[16] = 16;
        intTable[17] = 17;
        intTable[18] = 18;
        intTable[19] = 19;
        intTable[20] = 20;
        intTable[21] = 21;
        intTable[22] = 22;
        intTable[23] = 23;
        intTable[24] = 24;
        intTable[25] = 25;
        intTable[26] = 26;
        intTable[27] = 27;
        intTable[28] = 28;
    }

}
