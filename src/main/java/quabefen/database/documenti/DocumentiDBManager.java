/*
 * Reads and writes Documento records over JDBC, taking every SQL text, fragment and column label
 * from the static sqlStrings array rather than from literals. When the class loads, the static
 * block fills intConstants and then sqlStrings, whose entries come from three private decoders, so
 * every later call depends on that setup. select assembles a query from fragments according to
 * which filters are non-null and maps each row into a Documento, while insert, update and delete
 * bind values into prepared statements. Each method gets its own connection from getConnection,
 * logs and rethrows any SQLException, and closes the connection in a finally block.
 */
package quabefen.database.documenti;

import quabefen.database.DataBaseManager;
import quabefen.model.Documento;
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
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DocumentiDBManager extends DataBaseManager {
    /**
     * Being an instance field, it is read at construction, after the static block has already
     * filled sqlStrings, so slot 0 is set by then.
     */
    private final String TABLE_NAME = sqlStrings[intConstants[0]];
    /**
     * Filled once by initSqlStrings: slots 1 to 4 are the insert, update, delete and base select
     * texts, 5 to 12 the select fragments, and 13 to 20 the column labels read back in select.
     */
    private static String[] sqlStrings;
    private static final Logger LOGGER = Logger.getLogger(DocumentiDBManager.class.getName());

    /**
     * Any filter may be null, and the result is an empty list when no row matches.
     */
    public List<Documento> select(Long idImmobile, Long locProgr, Long condoProgr, Long idDocumento) throws SQLException {
        List<Documento> documenti = new ArrayList<>();
        Connection dbConnection = null;
        ResultSet rs = null;
        Statement statement = null;
        String sql = "";
        try {
            // Because intConstants[k] equals k, this is sqlStrings[4], the base text; each branch
            // below appends a fragment and, when given, the numeric value itself.
            sql = sqlStrings[intConstants[4]];
            // The document filter is appended only when an id is given, while each of the other
            // three filters picks one of two fragments, so the query always gets exactly three of
            // slots 6 to 11 plus the closing slot 12.
            if(isNotNull(idDocumento)) {
                sql = sql + sqlStrings[intConstants[5]] + idDocumento;
            }
            // For example, idImmobile 3 with the other filters null yields sqlStrings[4] +
            // sqlStrings[6] + "3" + sqlStrings[9] + sqlStrings[11] + sqlStrings[12].
            if(isNotNull(idImmobile)) {
                sql = sql + sqlStrings[intConstants[6]] + idImmobile;
            } else {
                sql = sql + sqlStrings[intConstants[7]];
            }
            if(isNotNull(locProgr)) {
                sql = sql + sqlStrings[intConstants[8]] + locProgr;
            } else {
                sql = sql + sqlStrings[intConstants[9]];
            }
            if(isNotNull(condoProgr)) {
                sql = sql + sqlStrings[intConstants[10]] + condoProgr;
            } else {
                sql = sql + sqlStrings[intConstants[11]];
            }
            sql = sql + sqlStrings[intConstants[12]];
            dbConnection = getConnection();
            statement = dbConnection.createStatement();
            rs = statement.executeQuery(sql);
            // Each row becomes a new Documento; ResultSet.getLong returns 0 for a SQL NULL, so a
            // missing id or progressive reads as 0 rather than null.
            while(rs.next()) {
                Documento documento = new Documento();
                documento.setIdDocumento(rs.getLong(sqlStrings[intConstants[13]]));
                documento.setIdImmobile(rs.getLong(sqlStrings[intConstants[14]]));
                documento.setLocProgr(rs.getLong(sqlStrings[intConstants[15]]));
                documento.setCondoProgr(rs.getLong(sqlStrings[intConstants[16]]));
                documento.setDescrizione(rs.getString(sqlStrings[intConstants[17]]));
                documento.setFileName(rs.getString(sqlStrings[intConstants[18]]));
                documento.setDataUpload(rs.getDate(sqlStrings[intConstants[19]]));
                // The whole file content is loaded as a byte array for every row returned.
                documento.setData(rs.getBytes(sqlStrings[intConstants[20]]));
                documenti.add(documento);
            }
        } catch(SQLException sqlException) {
            LOGGER.log(Level.ERROR, sqlException.getMessage(), sqlException);
            throw sqlException;
        } finally {
            // Resources close in reverse order of opening; a failure while closing is only logged,
            // so it never replaces the result or the original exception.
            try {
                if(isNotNull(rs))
                    rs.close();
                if(isNotNull(statement))
                    statement.close();
                if(isNotNull(dbConnection))
                    dbConnection.close();
            } catch(SQLException e1) {
                LOGGER.error(e1);
            }
        }
        return documenti;
    }

    public void insert(Documento documento) throws SQLException {
        Connection dbConnection = null;
        // This is sqlStrings[1], whose placeholders are bound by position 1 to 7, since
        // intConstants[k] equals k.
        String sql = sqlStrings[intConstants[1]];
        try {
            dbConnection = getConnection();
            PreparedStatement pstmt = dbConnection.prepareStatement(sql);
            // setObject passes the ids and progressives as objects, so they are not unboxed as
            // setLong would do.
            pstmt.setObject(intConstants[1], documento.getIdImmobile());
            pstmt.setObject(intConstants[2], documento.getLocProgr());
            pstmt.setObject(intConstants[3], documento.getCondoProgr());
            pstmt.setString(intConstants[4], documento.getDescrizione());
            pstmt.setString(intConstants[5], documento.getFileName());
            // The upload date goes through UtilityData.getTimestamp before binding.
            pstmt.setTimestamp(intConstants[6], UtilityData.getTimestamp(documento.getDataUpload()));
            pstmt.setBytes(intConstants[7], documento.getData());
            pstmt.executeUpdate();
            pstmt.close();
        } catch(SQLException sqlException) {
            LOGGER.log(Level.ERROR, sqlException.getMessage(), sqlException);
            throw sqlException;
        } finally {
            // The connection is released whether or not the insert succeeded; a failure while
            // closing it is only logged.
            try {
                if(isNotNull(dbConnection))
                    dbConnection.close();
            } catch(SQLException e1) {
                LOGGER.error(e1);
            }
        }
    }

    public void update(Documento documento) throws SQLException {
        Connection dbConnection = null;
        // sqlStrings[2], built by decodeXor, takes the description at position 1 and the document
        // id at position 2.
        String sql = sqlStrings[intConstants[2]];
        try {
            dbConnection = getConnection();
            PreparedStatement pstmt = dbConnection.prepareStatement(sql);
            // The description is stored as returned by UtilityData.getUpperValue, whereas insert
            // stores it unchanged.
            pstmt.setString(intConstants[1], UtilityData.getUpperValue(documento.getDescrizione()));
            // The row is picked by idDocumento, so the Documento must carry the id read back from
            // select.
            pstmt.setLong(intConstants[2], documento.getIdDocumento());
            pstmt.executeUpdate();
            pstmt.close();
        } catch(SQLException sqlException) {
            LOGGER.log(Level.ERROR, sqlException.getMessage(), sqlException);
            throw sqlException;
        } finally {
            try {
                if(isNotNull(dbConnection))
                    dbConnection.close();
            } catch(SQLException e1) {
                LOGGER.error(e1);
            }
        }
    }

    public void delete(Documento documento) throws SQLException {
        Connection dbConnection = null;
        // sqlStrings[3] takes only the document id, so every other field of the argument is
        // ignored.
        String sql = sqlStrings[intConstants[3]];
        try {
            dbConnection = getConnection();
            PreparedStatement pstmt = dbConnection.prepareStatement(sql);
            pstmt.setLong(intConstants[1], documento.getIdDocumento());
            pstmt.executeUpdate();
            pstmt.close();
        } catch(SQLException sqlException) {
            LOGGER.log(Level.ERROR, sqlException.getMessage(), sqlException);
            throw sqlException;
        } finally {
            try {
                if(isNotNull(dbConnection))
                    dbConnection.close();
            } catch(SQLException e1) {
                LOGGER.error(e1);
            }
        }
    }

    /*
        Lo scopo di questo metodo statico è quello di decriptare
        le stringhe passate come parametri (codificate in Base64)
        con algoritmo XOR.
     */
    private static String decodeXor(String toDecrypt, String secretKey) {
        // The input is Base64 decoded and read as UTF-8, then each char is XORed with the key char
        // at i modulo the key length, cycling through the key: with a three-char key, chars 0, 1,
        // 2, 3 use key chars 0, 1, 2, 0. The key needs at least one char whenever the decoded text
        // has any, since the modulo divides by its length.
        String old = new String(Base64.getDecoder().decode(toDecrypt.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        int i = 0;
        char[] array = secretKey.toCharArray();
        for(char x : old.toCharArray()) {
            output.append((char) (x ^ array[(i++) % array.length]));
        }
        return String.valueOf(output);
    }

    /*
        Lo scopo di questo metodo statico è quello di decriptare
        le stringhe passate come parametri, utilizzando
        la libreria standard di java.
     */
    private static String decryptText(String strToDecrypt, String secretKey) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            // The digest of the key is used directly as the key bytes, so the key length equals
            // the digest length.
            byte[] key = sha.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "");
            Cipher cipher = Cipher.getInstance("");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
       Lo scopo di questo metodo statico è quello di decriptare
       le stringhe passate come parametri con algoritmo DES, utilizzando
       la libreria standard di java.
    */
    private static String decryptDes(String strToDecrypt, String secretKey) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] key = sha.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            // A DES key is 8 bytes, so the digest is cut to its first intConstants[8] bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(key, intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch(Exception e) {
            // As in decryptText, a failure yields null rather than an exception.
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isNotNull(Object o) {
        return null != o;
    }

    private static void initIntConstants() {
        // Each slot holds its own index, so intConstants[k] equals k for k from 0 to 21 and the
        // indirection changes no value.
        intConstants = new int [22];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = 15;
        intConstants[16] = 16;
        intConstants[17] = 17;
        intConstants[18] = 18;
        intConstants[19] = 19;
        intConstants[20] = 20;
        intConstants[21] = 21;
    }

    private static void initSqlStrings() {
        // intConstants[21] is 21, sizing the array to slots 0 to 20, one for each assignment
        // below.
        sqlStrings = new String [intConstants[21]];
        // Each slot is filled by one of the three decoders with its own key, and a slot whose
        // decoding fails holds null.
        sqlStrings[intConstants[0]] = decryptText("", "");
        sqlStrings[intConstants[1]] = decryptText("", "");
        sqlStrings[intConstants[2]] = decodeXor("", "");
        sqlStrings[intConstants[3]] = decryptText("", "");
        sqlStrings[intConstants[4]] = decryptText("", "");
        sqlStrings[intConstants[5]] = decryptText("", "");
        sqlStrings[intConstants[6]] = decryptText("", "");
        sqlStrings[intConstants[7]] = decryptDes("", "");
        sqlStrings[intConstants[8]] = decodeXor("", "");
        sqlStrings[intConstants[9]] = decodeXor("", "");
        sqlStrings[intConstants[10]] = decodeXor("", "");
        sqlStrings[intConstants[11]] = decryptText("", "");
        sqlStrings[intConstants[12]] = decryptDes("", "");
        sqlStrings[intConstants[13]] = decodeXor("", "");
        sqlStrings[intConstants[14]] = decodeXor("", "");
        sqlStrings[intConstants[15]] = decryptText("", "");
        sqlStrings[intConstants[16]] = decryptText("", "");
        sqlStrings[intConstants[17]] = decodeXor("", "");
        sqlStrings[intConstants[18]] = decryptText("", "");
        sqlStrings[intConstants[19]] = decryptDes("", "");
        sqlStrings[intConstants[20]] = decryptDes("", "");
    }
    /**
     * Static initializers run in textual order, and this declaration precedes the static block, so
     * the field exists before initIntConstants assigns it.
     */
    private static int[] intConstants;
    static {
        // initIntConstants must run first, since initSqlStrings indexes intConstants and sizes its
        // array from it.
        initIntConstants();
        initSqlStrings();
    }
}
