/*
 * Reads deadline records (Scadenza) from the database through a connection inherited from
 * DataBaseManager. A static initializer first fills an index table and then a string table whose
 * entries come from three decoding helpers. select joins entries of that string table into SQL
 * text according to condizione, binds the upper-cased orderBy as the only parameter when the last
 * branch applies, runs the query and maps each row onto a new Scadenza. intTable must be filled
 * before stringTable, because every slot position, the array size and the starting offset in
 * decodeXor are read from it.
 */
package quabefen.database.scadenze;

import quabefen.database.DataBaseManager;
import quabefen.model.Scadenza;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ScadenzeDBManager extends DataBaseManager {

    /**
     * Shared by every instance; used both for query failures and for errors while closing
     * resources.
     */
    private static final Logger LOGGER = Logger.getLogger(ScadenzeDBManager.class.getName());
    /**
     * Holds the SQL fragments, the comparison values for condizione and the result column names,
     * written once during class initialization and only read afterwards.
     */
    private static String[] stringTable;
    /**
     * Supplies the slot positions into stringTable, its length (entry 33), the DES key length
     * (entry 8) and the XOR start offset (entry 0).
     */
    private static int[] intTable;

    static {
        // Must run first, since initStringTable sizes and indexes its array with intTable values.
        initIntTable();
        initStringTable();
    }

    /**
     * Ricerca scadenze.
     *
     * @param condizione selezione delle parti della query
     * @param orderBy ordinamento
     */
    public ArrayList<Scadenza> select(String condizione, String orderBy) throws SQLException {
        ArrayList<Scadenza> result = new ArrayList<>();
        Connection conn = null;
        ResultSet resulset = null;
        String parametro = null;
        // A null orderBy throws NullPointerException here, before the try, so that failure is not
        // logged.
        orderBy = orderBy.toUpperCase();
        try {
            conn = getConnection();

            // The query text always begins with this fragment; each block below may append more.
            String sql = stringTable[intTable[0]];
            // A null or empty condizione makes every block below run, so all fragments are joined;
            // otherwise only the blocks whose table entry equals condizione contribute.
            if ((condizione == null) || (condizione.isEmpty() || condizione.equals(stringTable[intTable[1]]))) {
                sql += stringTable[intTable[2]] + "" + stringTable[intTable[3]];
            }

            if ((condizione == null) || (condizione.isEmpty() || condizione.equals(stringTable[intTable[4]]))) {
                // The separator is added only when some text already precedes it.
                if (!sql.isEmpty()) {
                    sql += stringTable[intTable[5]];
                }
                sql += stringTable[intTable[6]] + "" + stringTable[intTable[7]];
            }

            if ((condizione == null) || (condizione.isEmpty() || condizione.equals(stringTable[intTable[8]]))) {
                if (!sql.isEmpty()) {
                    sql += stringTable[intTable[9]];
                }
                // Appends nothing, so this block contributes only the separator from the line
                // above.
                sql += "";
            }

            if ((condizione == null) || (condizione.isEmpty() || condizione.equals(stringTable[intTable[10]]))) {
                if (!sql.isEmpty()) {
                    sql += stringTable[intTable[11]];
                }
                // As above, this block adds only its separator.
                sql += "";
            }

            if ((condizione == null) || (condizione.isEmpty() || condizione.equals(stringTable[intTable[12]]))) {
                if (!sql.isEmpty()) {
                    sql += stringTable[intTable[13]];
                }
                // il valore racchiuso tra apici nel testo della query diventa un parametro
                sql = withLanguageParameter(sql, stringTable[intTable[14]])
                        + stringTable[intTable[15]]
                        + stringTable[intTable[16]]
                        + stringTable[intTable[17]]
                        + stringTable[intTable[18]];
                // Remembered so it can be bound after prepareStatement; it is already upper-cased
                // at the top of the method.
                parametro = orderBy;
            }

            // When no text was built, no statement is run and the empty list is returned.
            if (!sql.isEmpty()) {
                PreparedStatement statement = conn.prepareStatement(sql);
                // Only the last block sets parametro, so placeholder 1 is bound only when that
                // block ran.
                if (parametro != null) {
                    statement.setString(1, parametro);
                }
                resulset = statement.executeQuery();
                while (resulset.next()) {
                    Scadenza rDoc = new Scadenza();
                    // Each column is looked up by a name from stringTable; per JDBC, getLong and
                    // getDouble yield 0 for SQL NULL, while getString and getDate yield null.
                    rDoc.setIdImmobile(resulset.getLong(stringTable[intTable[19]]));
                    rDoc.setCampoCod1(resulset.getLong(stringTable[intTable[20]]));
                    rDoc.setCampoCod2(resulset.getLong(stringTable[intTable[21]]));
                    rDoc.setPromemoriaProgr(resulset.getLong(stringTable[intTable[22]]));
                    rDoc.setTipoScadenza(resulset.getString(stringTable[intTable[23]]));
                    rDoc.setDescrImmobile(resulset.getString(stringTable[intTable[24]]));
                    rDoc.setNominativoConduttore(resulset.getString(stringTable[intTable[25]]));
                    rDoc.setNominativoAmministratore(resulset.getString(stringTable[intTable[26]]));
                    rDoc.setAnno(resulset.getString(stringTable[intTable[27]]));
                    rDoc.setMese(resulset.getString(stringTable[intTable[28]]));
                    rDoc.setDovuto(resulset.getDouble(stringTable[intTable[29]]));
                    rDoc.setPagato(resulset.getDouble(stringTable[intTable[30]]));
                    rDoc.setCampoString1(resulset.getString(stringTable[intTable[31]]));
                    rDoc.setCampoData1(resulset.getDate(stringTable[intTable[32]]));
                    result.add(rDoc);
                }
            }
        } catch (Exception e) {
            // Logs with the stack trace and then rethrows, so the caller still sees the failure;
            // only SQLException can reach here as a checked type, which matches the throws clause.
            LOGGER.log(Level.ERROR, e.getMessage(), e);
            throw e;
        } finally {
            // Errors while closing are logged and swallowed, so they never replace the returned
            // list or an exception already thrown; the result set is closed before the connection.
            try {
                if (resulset != null) {
                    resulset.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                LOGGER.error(e);
            }
        }
        return result;
    }

    private static void initStringTable() {
        // The array length is entry 33 of intTable, one more than the highest slot used below.
        stringTable = new String[intTable[33]];
        // decryptDes and decryptWithDigestKey leave null in a slot when decoding fails, whereas an
        // exception from decodeXor escapes the static initializer and leaves the class unusable.
        stringTable[intTable[0]] = decryptDes("", "");
        stringTable[intTable[1]] = decodeXor("", "");
        stringTable[intTable[2]] = decodeXor("", "");
        stringTable[intTable[3]] = decodeXor("", "");
        stringTable[intTable[4]] = decryptDes("", "");
        stringTable[intTable[5]] = decryptDes("", "");
        stringTable[intTable[6]] = decryptWithDigestKey("", "");
        stringTable[intTable[7]] = decryptWithDigestKey("", "");
        stringTable[intTable[8]] = decryptWithDigestKey("", "");
        stringTable[intTable[9]] = decryptDes("", "");
        stringTable[intTable[10]] = decryptDes("", "");
        stringTable[intTable[11]] = decodeXor("", "");
        stringTable[intTable[12]] = decryptDes("", "");
        stringTable[intTable[13]] = decryptWithDigestKey("", "");
        stringTable[intTable[14]] = decryptWithDigestKey("", "");
        stringTable[intTable[15]] = decodeXor("", "");
        stringTable[intTable[16]] = decodeXor("", "");
        stringTable[intTable[17]] = decryptWithDigestKey("", "");
        stringTable[intTable[18]] = decryptWithDigestKey("", "");
        stringTable[intTable[19]] = decodeXor("", "");
        stringTable[intTable[20]] = decryptDes("", "");
        stringTable[intTable[21]] = decodeXor("", "");
        stringTable[intTable[22]] = decodeXor("", "");
        stringTable[intTable[23]] = decryptDes("", "");
        stringTable[intTable[24]] = decryptDes("", "");
        stringTable[intTable[25]] = decodeXor("", "");
        stringTable[intTable[26]] = decryptDes("", "");
        stringTable[intTable[27]] = decryptWithDigestKey("", "");
        stringTable[intTable[28]] = decodeXor("", "");
        stringTable[intTable[29]] = decryptDes("", "");
        stringTable[intTable[30]] = decodeXor("", "");
        stringTable[intTable[31]] = decryptWithDigestKey("", "");
        stringTable[intTable[32]] = decryptDes("", "");
    }

    private static void initIntTable() {
        // Each entry is a constant integer expression; the values act only as positions and sizes
        // for the other tables.
        intTable = new int[34];
        intTable[0] = (0xb ^ 0x62 ^ (0xd2 ^ 0x81)) & (62 + 115 - 119 + 82 ^ 31 + 103 - 102 + 150 ^ -" ".length());
        intTable[1] = " ".length();
        intTable[2] = "  ".length();
        intTable[3] = "   ".length();
        intTable[4] = 0x12 ^ 0x16;
        intTable[5] = 132 + 34 - 150 + 130 ^ 139 + 61 - 137 + 88;
        intTable[6] = 26 + 135 - 143 + 152 ^ 23 + 140 - 20 + 29;
        intTable[7] = 89 + 29 - 39 + 70 ^ 48 + 111 - 98 + 85;
        intTable[8] = 0xba ^ 0xb2;
        intTable[9] = 0xb5 ^ 0xc7 ^ (0x32 ^ 0x49);
        intTable[10] = 78 + 13 - 63 + 108 ^ 19 + 98 - -5 + 8;
        intTable[11] = 0xce ^ 0xc5;
        intTable[12] = 104 + 16 - 88 + 103 ^ 135 + 65 - 128 + 67;
        intTable[13] = 0xc ^ 1;
        intTable[14] = 0x5e ^ 0x50;
        intTable[15] = 0x9a ^ 0x95;
        intTable[16] = 0xc1 ^ 0xbc ^ (0x24 ^ 0x49);
        intTable[17] = 0x37 ^ 0x26;
        intTable[18] = 0x5a ^ 0x2f ^ (0xa7 ^ 0xc0);
        intTable[19] = 0x55 ^ 0x46;
        intTable[20] = 0x4e ^ 0x5a;
        intTable[21] = 157 + 110 - 161 + 54 ^ 148 + 154 - 274 + 153;
        intTable[22] = 84 + 51 - 105 + 114 ^ 40 + 92 - 102 + 104;
        intTable[23] = 0x1f ^ 0x6b ^ (0x5e ^ 0x3d);
        intTable[24] = 0x3d ^ 0x25;
        intTable[25] = 0x29 ^ 0x30;
        intTable[26] = 0xbf ^ 0xa5;
        intTable[27] = 0x94 ^ 0xb2 ^ (0xf9 ^ 0xc4);
        intTable[28] = 0x1d ^ 0x7f ^ (0x4e ^ 0x30);
        intTable[29] = 0xb3 ^ 0xae;
        intTable[30] = 0x5e ^ 0x14 ^ (0xfc ^ 0xa8);
        intTable[31] = 4 ^ 0x1b;
        intTable[32] = 0xe5 ^ 0xc5;
        intTable[33] = 0x6f ^ 0x4e;
    }

    /**
     * This method use DES to decrypt the text.
     * 
     * @param secretKey
     *            key use to decrypt
     * @param encryptedString
     *            string to decrypt
     * 
     * @return the plain String
     */
    private static String decryptDes(final String encryptedString, final String secretKey) {
        String decryptedText = null;
        try {
            // hashing the key, then using only the first 8 bytes of the digest as the key for DES
            final MessageDigest sha = MessageDigest.getInstance("");
            // The key text is hashed as UTF-8 bytes; the digest, not the key itself, becomes the
            // cipher key material.
            byte[] key = sha.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf cuts the digest to intTable[8] bytes, or pads it with zero bytes if
            // the digest is shorter.
            key = Arrays.copyOf(key, intTable[8]);
            final SecretKeySpec decryptKey = new SecretKeySpec(key, "DES");
            // A bare algorithm name leaves mode and padding to the provider's defaults, which must
            // match how the text was encrypted.
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, decryptKey);
            // Despite its name, this array holds the Base64-decoded ciphertext; note the first
            // argument is the encrypted text and the second the key.
            final byte[] cleartext = Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8));
            final byte[] ciphertext = cipher.doFinal(cleartext);
            decryptedText = new String(ciphertext, StandardCharsets.UTF_8);
        } catch (final Exception e) {
            // Any failure (unknown digest, bad Base64, wrong key or padding) is printed and the
            // method returns null.
            e.printStackTrace();
        }
        return decryptedText;
    }

    /**
     * This method decrypts the text using the digest of the key as the cipher key.
     * 
     * @param secretKey
     *            key use to decrypt
     * @param encryptedString
     *            string to decrypt
     * 
     * @return the plain String
     */
    private static String decryptWithDigestKey(final String encryptedString, final String secretKey) {
        String decryptedText = null;
        try {
            // hashing the key and using the whole digest as the key for the algorithm
            final MessageDigest sha = MessageDigest.getInstance("");
            // The full digest is used as the key, so its length must be one the chosen algorithm
            // accepts.
            byte[] key = sha.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec decryptKey = new SecretKeySpec(key, "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, decryptKey);
            final byte[] cleartext = Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8));
            final byte[] ciphertext = cipher.doFinal(cleartext);
            decryptedText = new String(ciphertext, StandardCharsets.UTF_8);
        } catch (final Exception e) {
            // Failures are printed, not thrown, and null is returned to the caller.
            e.printStackTrace();
        }
        return decryptedText;
    }

    /**
     * This method use a simple xor algorithm to decrypt the text.
     */
    private static String decodeXor(final String message, final String secret) {
        // The message is Base64-decoded and read as UTF-8 text before the XOR step.
        final String xor = new String(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        // The key position starts at intTable[0] rather than being fixed, so encoder and decoder
        // must agree on that offset.
        int sPos = intTable[0];
        for (final char c : xor.toCharArray()) {
            // Key characters repeat cyclically: with a three-character secret and start position
            // p, the i-th character is XORed with secret[(p + i) % 3]; an empty secret makes the
            // modulo divide by zero.
            builder.append((char) (c ^ secret.toCharArray()[sPos % secret.length()]));
            sPos++;
        }
        return new String(builder);
    }
}
