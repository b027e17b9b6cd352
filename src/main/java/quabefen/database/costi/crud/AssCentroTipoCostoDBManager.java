/*
 * Provides insert, update, filtered select and delete for rows that link a cost center to a cost
 * type under a code, over JDBC connections from the inherited getConnection. Each public method
 * upper-cases the code and takes its SQL text from decodedStrings. It binds parameters at
 * positions held in intConstants, runs a prepared statement, logs and rethrows any SQLException,
 * and closes the connection in finally. selectAll builds each result by loading the linked center
 * and type through CentroCostoDBManager and TipoCostoDBManager. The static block must fill
 * intConstants before decodedStrings, because the decoders and the array size read intConstants.
 */
package quabefen.database.costi.crud;

import quabefen.database.DataBaseManager;
import quabefen.model.costi.AssCentroTipoCosto;
import quabefen.model.costi.CentroCosto;
import quabefen.model.costi.TipoCosto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Gestisce l'accesso al database per le associazioni tra centri e tipi di costo.
 */
public class AssCentroTipoCostoDBManager extends DataBaseManager {

    /** Nome della tabella gestita. */
    private final String TABLE_NAME = decodedStrings[0];
    /*
     * Riferimento condiviso per la gestione delle operazioni di log.
     */
    private static final Logger LOGGER = Logger.getLogger(AssCentroTipoCostoDBManager.class.getName());

    /**
     * Each entry evaluates to its own index, 0 through 9. The entries serve as JDBC parameter
     * positions, loop start values, the decodedStrings size and cipher settings.
     */
    private static int[] intConstants;
    /**
     * Slot 0 holds the table name, slots 1 to 4 hold the insert, update, delete and select SQL,
     * and slots 5 to 8 hold the column labels read by selectAll.
     */
    private static String[] decodedStrings;
    static {
        // initStrings sizes its array with intConstants[9] and its decoders read intConstants, so
        // calling it first would throw a NullPointerException during class initialization.
        initConstants();
        initStrings();
    }
    /**
     * Inserisce una nuova associazione tra centro e tipo di costo.
     *
     * @throws SQLException errore SQL durante l'inserimento
     */
    public void insert(String strCodice, Integer iIdCentro, Integer iIdTipo) throws SQLException {
        Connection connection = null;
        try {
            // A null code throws a NullPointerException here, before any connection is opened.
            // That exception is not an SQLException, so it is neither logged nor caught.
            strCodice = strCodice.toUpperCase();

            String strQuery = AssCentroTipoCostoDBManager.decodedStrings[1];
            connection = AssCentroTipoCostoDBManager.this.getConnection();
            PreparedStatement pStatement = connection.prepareStatement(strQuery);
            // Impostiamo i valori nella statement
            pStatement.setString( AssCentroTipoCostoDBManager.intConstants[1], strCodice);
            // Positions 1, 2 and 3 bind the code, center id and type id, so the SQL in slot 1 must
            // list its placeholders in this order. A null Integer throws a NullPointerException on
            // unboxing.
            pStatement.setInt( AssCentroTipoCostoDBManager.intConstants[2], iIdCentro);
            pStatement.setInt( AssCentroTipoCostoDBManager.intConstants[3], iIdTipo);
            // Eseguiamo la query
            pStatement.executeUpdate();
        } catch (SQLException e) {
            // The error is logged and then rethrown so the caller still sees the failure. The
            // finally block closes the connection either way.
            AssCentroTipoCostoDBManager.LOGGER.log(Level.ERROR, e.getMessage(), e);
            throw e;
        } finally {
            try {
                // connection stays null only when getConnection itself failed, so in that case
                // there is nothing to close.
                if( AssCentroTipoCostoDBManager.isNotNull(connection))
                    connection.close();
            } catch (SQLException e) {
                AssCentroTipoCostoDBManager.LOGGER.error(e);
            }
        }
    }
    /**
     * Aggiorna l'associazione centro/tipo per l'identificativo fornito.
     *
     * @throws SQLException errore SQL durante l'aggiornamento
     */
    public void update(Integer iId, String strCodice, Integer iIdCentro, Integer iIdTipo) throws SQLException {
        Connection connection = null;
        try {
            strCodice = strCodice.toUpperCase();

            String strQuery = AssCentroTipoCostoDBManager.decodedStrings[2];
            connection = AssCentroTipoCostoDBManager.this.getConnection();
            PreparedStatement pStatement = connection.prepareStatement(strQuery);
            // Impostiamo i valori nella statement
            pStatement.setInt( AssCentroTipoCostoDBManager.intConstants[1], iIdCentro);
            pStatement.setInt( AssCentroTipoCostoDBManager.intConstants[2], iIdTipo);
            pStatement.setInt( AssCentroTipoCostoDBManager.intConstants[3], iId);
            pStatement.setString( AssCentroTipoCostoDBManager.intConstants[4], strCodice);
            // Eseguiamo la query
            pStatement.executeUpdate();
            pStatement.close();
        } catch (SQLException e) {
            AssCentroTipoCostoDBManager.LOGGER.log(Level.ERROR, e.getMessage(), e);
            throw e;
        } finally {
            try {
                if( AssCentroTipoCostoDBManager.isNotNull(connection))
                    connection.close();
            } catch (SQLException e) {
                AssCentroTipoCostoDBManager.LOGGER.error(e);
            }
        }
    }

    /**
     * Recupera tutte le associazioni relative al codice indicato.
     *
     * @return elenco di associazioni trovate
     * @throws SQLException errore SQL durante la lettura
     */
    public List<AssCentroTipoCosto> selectAll(String strFiltro) throws SQLException {
        List<AssCentroTipoCosto> lstAssCentriTipi = null;
        Connection connection = null;
        try {
            // Upper-casing the filter lets it match codes that insert and update always store
            // upper-cased.
            strFiltro = strFiltro.toUpperCase();
            String strQuery = AssCentroTipoCostoDBManager.decodedStrings[4];
            connection = AssCentroTipoCostoDBManager.this.getConnection();
            PreparedStatement pStatement = connection.prepareStatement(strQuery);
            pStatement.setString( AssCentroTipoCostoDBManager.intConstants[1], strFiltro);
            ResultSet res = pStatement.executeQuery();
            lstAssCentriTipi = new ArrayList<>();
            // The loop runs while next() returns true; the boolean is turned into 1 or 0 and
            // tested against zero. With no rows, the list stays empty rather than null.
            while (!AssCentroTipoCostoDBManager.isZero(res.next() ? 1 : 0)) {
                // Following JDBC, getInt returns 0 for SQL NULL, so these ids are never null; a
                // missing value arrives as 0.
                Integer id = res.getInt( AssCentroTipoCostoDBManager.decodedStrings[5]);
                String strCodice = res.getString( AssCentroTipoCostoDBManager.decodedStrings[6]);
                Integer idCentro = res.getInt( AssCentroTipoCostoDBManager.decodedStrings[7]);
                Integer idTipo = res.getInt( AssCentroTipoCostoDBManager.decodedStrings[8]);
                // Every row triggers two more lookups through new manager instances, passing the
                // row's code, while this connection is still open. For example, 5 rows cause 10
                // further selectByKey calls.
                CentroCosto centro = new CentroCostoDBManager().selectByKey(idCentro, strCodice);
                TipoCosto tipo = new TipoCostoDBManager().selectByKey(idTipo, strCodice);

                AssCentroTipoCosto assCentro = new AssCentroTipoCosto(id, strCodice, centro, tipo);
                lstAssCentriTipi.add(assCentro);
            }
        } catch (SQLException e) {
            AssCentroTipoCostoDBManager.LOGGER.log(Level.ERROR, e.getMessage(), e);
            throw e;
        } finally {
            try {
                if( AssCentroTipoCostoDBManager.isNotNull(connection))
                    connection.close();
            } catch (SQLException e) {
                AssCentroTipoCostoDBManager.LOGGER.error(e);
            }
        }
        // This line is reached only when the query succeeded, so the list is never null here,
        // though it may be empty.
        return lstAssCentriTipi;

    }
    /**
     * Rimuove un'associazione tra centro e tipo esistente.
     *
     * @throws SQLException errore SQL durante la cancellazione
     */
    public void delete(int idAss, String strCodice) throws SQLException {
        Connection connection = null;
        try {
            strCodice = strCodice.toUpperCase();
            String deleteQuery = AssCentroTipoCostoDBManager.decodedStrings[3];
            connection = AssCentroTipoCostoDBManager.this.getConnection();
            PreparedStatement pStatement = connection.prepareStatement(deleteQuery);
            // The SQL in slot 3 expects the association id at position 1 and the upper-cased code
            // at position 2.
            pStatement.setInt( AssCentroTipoCostoDBManager.intConstants[1], idAss);
            pStatement.setString( AssCentroTipoCostoDBManager.intConstants[2], strCodice);
            pStatement.executeUpdate();
        } catch (SQLException e) {
            AssCentroTipoCostoDBManager.LOGGER.log(Level.ERROR, e.getMessage(), e);
            throw e;
        } finally {
            try {
                if( AssCentroTipoCostoDBManager.isNotNull(connection))
                    connection.close();
            } catch (SQLException e) {
                AssCentroTipoCostoDBManager.LOGGER.error(e);
            }
        }
    }
    // Decodifica Base64 e poi applica lo XOR con la chiave ripetuta
    private static String xorDecode(final String strEncrypted, final String strKey) {
        // The Base64 bytes are decoded as UTF-8 text, so the XOR below works on chars rather than
        // on raw bytes.
        final String strData = new String(Base64.getDecoder().decode(strEncrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = strKey.toCharArray();
        int j = AssCentroTipoCostoDBManager.intConstants[0];
        char[] chars = strData.toCharArray();
        int length = chars.length;
        int i = AssCentroTipoCostoDBManager.intConstants[0];
        while (AssCentroTipoCostoDBManager.isLessThan(i, length)) {
            final char currChar = chars[i];
            // The key repeats cyclically. With a 3-char key, the char at i = 4 is XORed with
            // keyChars[1], because j starts at 0 like i and 4 % 3 = 1.
            sb.append((char) (currChar ^ keyChars[j % keyChars.length]));
            ++j;
            ++i;
        }
        return String.valueOf(sb);
    }
    private static String decryptDes(final String strEncrypted, final String strKey){
        try {
            // The key's digest is cut or padded to intConstants[8] = 8 bytes, the DES key length.
            // Mode intConstants[2] = 2 equals Cipher.DECRYPT_MODE.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(strKey.getBytes(StandardCharsets.UTF_8)), AssCentroTipoCostoDBManager.intConstants[8]),"DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(AssCentroTipoCostoDBManager.intConstants[2], key);
            final byte[] encOut = Base64.getDecoder().decode(strEncrypted.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encOut), StandardCharsets.UTF_8);
        } catch (Exception e) {e.printStackTrace();}
        return null;
    }
    private static String decryptWithDigestKey(final String strEncrypted, final String strKey){
        try {
            // Unlike decryptDes, this uses the whole digest as the key and passes
            // Cipher.DECRYPT_MODE directly. Otherwise it follows the same Base64-then-decrypt path
            // and null-on-failure rule.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(strKey.getBytes(StandardCharsets.UTF_8)),"");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            final byte[] encOut = Base64.getDecoder().decode(strEncrypted.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encOut), StandardCharsets.UTF_8);
        } catch (Exception e) {e.printStackTrace();}
        return null;
    }
    private static void initConstants() {
        AssCentroTipoCostoDBManager.intConstants = new int[10];
        // 0x50 ^ 0x79 = 0x29, and 0x29 & ~0x29 = 0, so index 0 is the start value for loops and
        // the first array slot.
        AssCentroTipoCostoDBManager.intConstants[0] = (0x50 ^ 0x79) & ~(0xab ^ 0x82);
        AssCentroTipoCostoDBManager.intConstants[1] = " ".length();
        AssCentroTipoCostoDBManager.intConstants[2] = "  ".length();
        AssCentroTipoCostoDBManager.intConstants[3] = "   ".length();
        // The XOR pairs differ only in low bits: 0x95 ^ 0x91 = 4, 0x70 ^ 0x75 = 5 and 0xbb ^ 0xbd
        // = 6.
        AssCentroTipoCostoDBManager.intConstants[4] = 0x95 ^ 0x91;
        AssCentroTipoCostoDBManager.intConstants[5] = 0x70 ^ 0x75;
        AssCentroTipoCostoDBManager.intConstants[6] = 0xbb ^ 0xbd;
        // In Java, + and - bind tighter than ^, so this is 131 ^ 132, which is 7.
        AssCentroTipoCostoDBManager.intConstants[7] = 69 + 87 - 83 + 58 ^ 19 + 32 - -40 + 41;
        AssCentroTipoCostoDBManager.intConstants[8] = 0xC ^ 0x4;
        // 0x7B ^ 0x72 = 9, the size of decodedStrings, which leaves room for slots 0 to 8.
        AssCentroTipoCostoDBManager.intConstants[9] = 0x7B ^ 0x72;
    }
    private static void initStrings() {
        // Each slot is filled by one of three decoders. A decoder that fails leaves null in its
        // slot, and any method reading that slot would then pass null to prepareStatement or
        // getString.
        AssCentroTipoCostoDBManager.decodedStrings = new String[AssCentroTipoCostoDBManager.intConstants[9]];
        AssCentroTipoCostoDBManager.decodedStrings[AssCentroTipoCostoDBManager.intConstants[0]] = AssCentroTipoCostoDBManager.xorDecode("", "");
        AssCentroTipoCostoDBManager.decodedStrings[AssCentroTipoCostoDBManager.intConstants[1]] = AssCentroTipoCostoDBManager.xorDecode("", "");
        AssCentroTipoCostoDBManager.decodedStrings[AssCentroTipoCostoDBManager.intConstants[2]] = AssCentroTipoCostoDBManager.xorDecode("", "");
        AssCentroTipoCostoDBManager.decodedStrings[AssCentroTipoCostoDBManager.intConstants[3]] = AssCentroTipoCostoDBManager.decryptWithDigestKey("", "");
        AssCentroTipoCostoDBManager.decodedStrings[AssCentroTipoCostoDBManager.intConstants[4]] = AssCentroTipoCostoDBManager.decryptDes("", "");
        AssCentroTipoCostoDBManager.decodedStrings[AssCentroTipoCostoDBManager.intConstants[5]] = AssCentroTipoCostoDBManager.decryptDes("", "");
        AssCentroTipoCostoDBManager.decodedStrings[AssCentroTipoCostoDBManager.intConstants[6]] = AssCentroTipoCostoDBManager.decryptDes("", "");
        AssCentroTipoCostoDBManager.decodedStrings[AssCentroTipoCostoDBManager.intConstants[7]] = AssCentroTipoCostoDBManager.xorDecode("", "");
        AssCentroTipoCostoDBManager.decodedStrings[AssCentroTipoCostoDBManager.intConstants[8]] = AssCentroTipoCostoDBManager.decryptDes("", "");
    }
    /**
     * These three helpers only wrap the comparisons used by the loops and null checks above.
     */
    private static boolean isZero(final int n) {
        return n == 0;
    }
    private static boolean isLessThan(final int n, final int length) {
        return n < length;
    }
    private static boolean isNotNull(final Object o) {
        return o != null;
    }

}
