/*
 * Reads and writes payment rows for a property through JDBC, mapping each row to a
 * CondominioPagamenti object. The static block fills intConstants first and then sqlStrings,
 * because every query fragment, column name and parameter position is looked up through those two
 * arrays. select builds its query as text from stored fragments and the given filters. insert,
 * update and delete bind the object's fields to stored parameterised statements. Each method gets
 * its own connection from the inherited getConnection and closes it in finally; SQL errors are
 * logged and rethrown to the caller.
 */
package quabefen.database.condominio_pagamenti;

import quabefen.database.DataBaseManager;
import quabefen.model.CondominioPagamenti;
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
 * Instances hold only the table name; all other state is static and shared by every instance once
 * the class has loaded.
 */
public class CondominioPagamentiDBManager extends DataBaseManager {

    /**
     * Set once in the constructor from the first sqlStrings slot; the methods below never read it.
     */
    private final String TABLE_NAME;

    public CondominioPagamentiDBManager() {
        // Safe to index here because Java finishes the static initialiser before any constructor
        // runs.
        this.TABLE_NAME = sqlStrings[intConstants[0]];
    }

    /**
     * Indexed only through intConstants, so a slot's meaning depends on both arrays agreeing.
     */
    private static String[] sqlStrings;
    private static final Logger LOGGER;
    /**
     * Holds the indices and JDBC parameter positions used throughout; entries 1, 2 and 3 equal 1,
     * 2 and 3.
     */
    private static int[] intConstants;

    static {
        // Must run before initSqlStrings, which sizes and indexes its array with these values and
        // whose decoders read intConstants[2] and [8].
        initIntConstants();
        initSqlStrings();
        LOGGER = Logger.getLogger(CondominioPagamentiDBManager.class.getName());
    }

    /**
     * Returns every matching row, or an empty list when none match; a null condoProgr or a null or
     * blank pagamentoAnno drops that filter.
     */
    public ArrayList<CondominioPagamenti> select(Long idImmobile, Long condoProgr, String pagamentoAnno) throws SQLException {
        ArrayList<CondominioPagamenti> condominioPagamentiList = new ArrayList<>();
        Connection connection = null;
        ResultSet resultSet = null;
        try {
            // idImmobile is concatenated as a number, so a null argument becomes the text "null"
            // in the query.
            String selectQuery = sqlStrings[intConstants[4]] + idImmobile;
            if (isNotNull(condoProgr)) {
                selectQuery += sqlStrings[intConstants[5]] + condoProgr;
            }
            // Because intConstants[1] is 1, a year that is empty after trimming makes isZero
            // false, so blank years never add the year clause.
            if (isNotNull(pagamentoAnno) && isZero(pagamentoAnno.trim().isEmpty() ? intConstants[1] : intConstants[0])) {
                // quotes are doubled so the value cannot end the SQL literal
                selectQuery += sqlStrings[intConstants[6]] + pagamentoAnno.replace("'", "''") + sqlStrings[intConstants[7]];
            }
            // The closing fragment is appended last, after whichever optional filters were added.
            selectQuery += sqlStrings[intConstants[8]];
            connection = getConnection();
            // A plain Statement is used because the filters are already part of the query text.
            java.sql.Statement statement = connection.createStatement();
            resultSet = statement.executeQuery(selectQuery);
            // When next() is true the value passed is 1, so isZero is false and the row is read.
            while (!isZero(resultSet.next() ? intConstants[1] : intConstants[0])){
                CondominioPagamenti condominioPagamenti = new CondominioPagamenti();
                // Per JDBC, getLong and getDouble return 0 for SQL NULL, so missing numbers arrive
                // as 0, not null.
                condominioPagamenti.setIdImmobile(resultSet.getLong(sqlStrings[intConstants[9]]));
                condominioPagamenti.setCondoProgr(resultSet.getLong(sqlStrings[intConstants[10]]));
                condominioPagamenti.setCondoProgrPaga(resultSet.getLong(sqlStrings[intConstants[11]]));
                condominioPagamenti.setPagamentoAnno(resultSet.getString(sqlStrings[intConstants[12]]));
                condominioPagamenti.setPagamentoMese(resultSet.getString(sqlStrings[intConstants[13]]));
                condominioPagamenti.setPagamentoData(resultSet.getDate(sqlStrings[intConstants[14]]));
                condominioPagamenti.setPagamentoImporto(resultSet.getDouble(sqlStrings[intConstants[15]]));
                condominioPagamenti.setPagamentoModalita(resultSet.getString(sqlStrings[intConstants[16]]));
                condominioPagamenti.setPagamentoTipo(resultSet.getString(sqlStrings[intConstants[17]]));
                condominioPagamenti.setNote(resultSet.getString(sqlStrings[intConstants[18]]));
                condominioPagamentiList.add(condominioPagamenti);
            }
        } catch (SQLException e) {
            // Logged here, then rethrown so the caller still sees the failure after finally runs.
            LOGGER.log(Level.ERROR, e.getMessage(), e);
            throw e;
        } finally {
            // The result set is closed before its connection; a failure while closing is only
            // logged, so it cannot replace an exception already being thrown.
            try {
                if (isNotNull(resultSet)) {
                    resultSet.close();
                }
                if (isNotNull(connection)) {
                    connection.close();
                }
            } catch (SQLException e) {
                LOGGER.error(e);
            }
        }
        return condominioPagamentiList;
    }

    /**
     * Changes the payment fields of one existing row, chosen by the three key values bound last.
     */
    public void update(CondominioPagamenti condominioPagamenti) throws SQLException {
        Connection connection = null;
        try {
            String updateQuery = sqlStrings[intConstants[2]];
            connection = getConnection();
            PreparedStatement preparedStatement = connection.prepareStatement(updateQuery);
            // Text fields go through UtilityData.getUpperValue and the date through
            // UtilityData.getTimestamp before binding, as in insert.
            preparedStatement.setString(intConstants[1], UtilityData.getUpperValue(condominioPagamenti.getPagamentoAnno()));
            preparedStatement.setString(intConstants[2], UtilityData.getUpperValue(condominioPagamenti.getPagamentoMese()));
            preparedStatement.setTimestamp(intConstants[3], UtilityData.getTimestamp(condominioPagamenti.getPagamentoData()));
            preparedStatement.setDouble(intConstants[4], condominioPagamenti.getPagamentoImporto());
            preparedStatement.setString(intConstants[5], UtilityData.getUpperValue(condominioPagamenti.getPagamentoModalita()));
            preparedStatement.setString(intConstants[6], UtilityData.getUpperValue(condominioPagamenti.getPagamentoTipo()));
            preparedStatement.setString(intConstants[7], UtilityData.getUpperValue(condominioPagamenti.getNote()));
            // The key fields are bound after the seven payment fields, so the stored statement's
            // placeholders must list SET columns before the WHERE keys.
            preparedStatement.setLong(intConstants[8], condominioPagamenti.getIdImmobile());
            preparedStatement.setLong(intConstants[9], condominioPagamenti.getCondoProgr());
            preparedStatement.setLong(intConstants[10], condominioPagamenti.getCondoProgrPaga());
            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            LOGGER.log(Level.ERROR, e.getMessage(), e);
            throw e;
        } finally {
            try {
                if (isNotNull(connection)) {
                    connection.close();
                }
            } catch (SQLException e) {
                LOGGER.error(e);
            }
        }
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    /**
     * Adds one row; the two key values are bound first, then the seven payment fields in the same
     * order as in update.
     */
    public void insert(CondominioPagamenti condominioPagamenti) throws SQLException {
        Connection connection = null;
        try {
            String insertQuery = sqlStrings[intConstants[1]];
            connection = getConnection();
            PreparedStatement preparedStatement = connection.prepareStatement(insertQuery);
            // condoProgrPaga is never bound here, unlike in update and delete.
            preparedStatement.setLong(intConstants[1], condominioPagamenti.getIdImmobile());
            preparedStatement.setLong(intConstants[2], condominioPagamenti.getCondoProgr());
            preparedStatement.setString(intConstants[3], UtilityData.getUpperValue(condominioPagamenti.getPagamentoAnno()));
            preparedStatement.setString(intConstants[4], UtilityData.getUpperValue(condominioPagamenti.getPagamentoMese()));
            preparedStatement.setTimestamp(intConstants[5], UtilityData.getTimestamp(condominioPagamenti.getPagamentoData()));
            preparedStatement.setDouble(intConstants[6], condominioPagamenti.getPagamentoImporto());
            preparedStatement.setString(intConstants[7], UtilityData.getUpperValue(condominioPagamenti.getPagamentoModalita()));
            preparedStatement.setString(intConstants[8], UtilityData.getUpperValue(condominioPagamenti.getPagamentoTipo()));
            preparedStatement.setString(intConstants[9], UtilityData.getUpperValue(condominioPagamenti.getNote()));
            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            LOGGER.log(Level.ERROR, e.getMessage(), e);
            throw e;
        } finally {
            try {
                if (isNotNull(connection)) {
                    connection.close();
                }
            } catch (SQLException e) {
                LOGGER.error(e);
            }
        }
    }

    private static boolean isZero(int x) {
        return x == 0;
    }



    /**
     * Hashes keyText, keeps the first intConstants[8] bytes as a DES key, Base64-decodes
     * cipherText, decrypts it and returns the UTF-8 text.
     */
    private static String decryptDesWithDigest(String cipherText, String keyText) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(digest.digest(keyText.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and null is returned, so the matching sqlStrings slot stays
            // null instead of stopping class loading.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills all 20 entries; since ^ binds more loosely than + and -, an expression such as a + b -
     * c ^ d + e is evaluated as (a + b - c) ^ (d + e).
     */
    private static void initIntConstants() {
        intConstants = new int[20];
        intConstants[0] = (34 + 30 - 51 + 186 ^ 20 + 12 - -28 + 97) & (169 + 92 - 126 + 100 ^ 78 + 84 - 66 + 81 ^ -" ".length());
        // Entries 1 to 3 are the lengths of strings of one, two and three spaces.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 60 + 51 - -22 + 27 ^ 138 + 56 - 186 + 156;
        intConstants[5] = 1 ^ 0x14 ^ (0x15 ^ 5);
        intConstants[6] = 61 + 104 - 162 + 151 ^ 53 + 150 - 136 + 89;
        intConstants[7] = 33 + 13 - 44 + 141 ^ 21 + 70 - 72 + 117;
        intConstants[8] = 0x5d ^ 0x53 ^ (0x3c ^ 0x3a);
        intConstants[9] = 0x1e ^ 0x17;
        intConstants[10] = 0x4c ^ 0x61 ^ (0x74 ^ 0x53);
        intConstants[11] = 0x75 ^ 0x7e;
        intConstants[12] = 4 + 148 - 89 + 108 ^ 126 + 115 - 196 + 122;
        intConstants[13] = 0x56 ^ 0x74 ^ (0x13 ^ 0x3c);
        intConstants[14] = 0x3b ^ 0x35;
        intConstants[15] = 0xac ^ 0xa3;
        intConstants[16] = 0x49 ^ 0x59;
        intConstants[17] = 136 + 49 - -14 + 10 ^ 117 + 147 - 194 + 122;
        intConstants[18] = 0xb8 ^ 0xaa;
        // sqlStrings length
        intConstants[19] = 84 + 13 - -53 + 20 ^ 7 + 67 - 20 + 131;
    }

    /**
     * Same Base64 and decrypt flow as decryptDesWithDigest, but the whole digest is used as the
     * key without truncation; failures also return null.
     */
    private static String decryptDesBlankAlgorithm(String cipherText, String keyText) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each slot is filled by one of the three decoders, and the slot numbers must match the
     * indices that select, insert, update and delete read.
     */
    private static void initSqlStrings() {
        // intConstants[19] gives the array length, so it must exceed every index used below.
        sqlStrings = new String[intConstants[19]];
        sqlStrings[intConstants[0]] = decodeXorString("", "");
        sqlStrings[intConstants[1]] = decryptDesBlankAlgorithm("", ""); // insertQuery
        sqlStrings[intConstants[2]] = decryptDesBlankAlgorithm("", ""); // updateQuery
        sqlStrings[intConstants[3]] = decryptDesBlankAlgorithm("", ""); // deleteQuery
        sqlStrings[intConstants[4]] = decryptDesWithDigest("", "");
        sqlStrings[intConstants[5]] = decryptDesWithDigest("", "");
        sqlStrings[intConstants[6]] = decryptDesWithDigest("", "");
        sqlStrings[intConstants[7]] = decryptDesBlankAlgorithm("", "");
        sqlStrings[intConstants[8]] = decryptDesWithDigest("", "");
        sqlStrings[intConstants[9]] = decryptDesBlankAlgorithm("", "");
        sqlStrings[intConstants[10]] = decryptDesWithDigest("", "");
        sqlStrings[intConstants[11]] = decryptDesBlankAlgorithm("", "");
        sqlStrings[intConstants[12]] = decryptDesWithDigest("", "");
        sqlStrings[intConstants[13]] = decryptDesBlankAlgorithm("", "");
        sqlStrings[intConstants[14]] = decodeXorString("", "");
        sqlStrings[intConstants[15]] = decryptDesBlankAlgorithm("", "");
        sqlStrings[intConstants[16]] = decryptDesWithDigest("", "");
        sqlStrings[intConstants[17]] = decryptDesBlankAlgorithm("", "");
        sqlStrings[intConstants[18]] = decryptDesBlankAlgorithm("", "");
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
     * the same position, cycling through the key.
     */
    private static String decodeXorString(String encodedString, String keyString) {
        encodedString = new String(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decodedString = new StringBuilder();

        char[] keyChars = keyString.toCharArray();
        int keyIndex = 0;

        for (char c : encodedString.toCharArray()) {
            // The modulo wraps the key: with a three-character key, characters 0, 1, 2 and 3 use
            // key positions 0, 1, 2 and 0.
            decodedString.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(decodedString);
    }

    /**
     * Removes the row identified by the same three key values that update uses in its WHERE part.
     */
    public void delete(CondominioPagamenti condominioPagamenti) throws SQLException {
        Connection connection = null;
        try {
            String deleteQuery = sqlStrings[intConstants[3]];
            connection = getConnection();
            PreparedStatement preparedStatement = connection.prepareStatement(deleteQuery);
            // Positions intConstants[1] to [3] are 1, 2 and 3, so idImmobile, condoProgr and
            // condoProgrPaga fill the first, second and third placeholders.
            preparedStatement.setLong(intConstants[1], condominioPagamenti.getIdImmobile());
            preparedStatement.setLong(intConstants[2], condominioPagamenti.getCondoProgr());
            preparedStatement.setLong(intConstants[3], condominioPagamenti.getCondoProgrPaga());
            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            LOGGER.log(Level.ERROR, e.getMessage(), e);
            throw e;
        } finally {
            try {
                if (isNotNull(connection)) {
                    connection.close();
                }
            } catch (SQLException e) {
                LOGGER.error(e);
            }
        }
    }

    private static boolean isLessThan(int x, int y) {
        return x < y;
    }
}
