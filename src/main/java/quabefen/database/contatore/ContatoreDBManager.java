/*
 * Stores and reads meter readings (Contatore) through JDBC, with insert, update and delete running
 * prepared statements and select building a SQL string from an id and an optional filter. Every
 * SQL fragment and column name comes from the static sqlQueries array, filled once at class load
 * and indexed through intConstants. The static initializer must fill intConstants first, because
 * filling sqlQueries and decoding its entries both read intConstants. Each public method takes a
 * fresh connection from getConnection, logs and rethrows any SQLException, and closes the
 * connection in finally.
 */
package quabefen.database.contatore;

import quabefen.database.DataBaseManager;
import quabefen.model.Contatore;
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
 * Connections come from the inherited getConnection; no connection is kept between calls.
 */
public class ContatoreDBManager extends DataBaseManager {
   /**
    * Per-instance copy of sqlQueries entry intConstants[0], set in the constructor.
    */
   private final String TABLE_NAME;
   private static final Logger LOGGER;
   /**
    * Query fragments and column names, filled once by initSqlQueries and read by every data
    * method.
    */
   private static String[] sqlQueries;
   /**
    * Array indexes and JDBC parameter positions; it also sets the size of sqlQueries and of the
    * DES key.
    */
   private static int[] intConstants;

   /**
    * select passes only 0 or 1, derived from booleans; a zero argument always reaches a true
    * return.
    */
   private static boolean isZero(int value) {
      if (value != 0) {
         if ("    ".length() >= ((0x4 ^ 0x10 ^ (0xd6 ^ 0xc3)) & (100 + 51 - 108 + 145 ^ 161 + 147 - 175 + 36 ^ -(0x6f ^ 0x6b)))) {
            return false;
         }
      } else if ("   ".length() != " ".length()) {
         return true;
      }

      return true;
   }

   public ContatoreDBManager() {
      // Java runs the static initializer before any constructor, so sqlQueries is already filled
      // here.
      this.TABLE_NAME = sqlQueries[intConstants[0]];
   }

   /**
    * intConstants[1] to [4] equal 1 to 4 (string lengths), so the parameter positions start at 1
    * as JDBC requires, and the binding order must match the placeholders in the query text.
    */
   public void insert(Contatore contatore) throws SQLException {
      Connection connection = null;

      try {
         String query = sqlQueries[intConstants[1]];
         connection = this.getConnection();
         PreparedStatement statement = connection.prepareStatement(query);
         statement.setLong(intConstants[1], contatore.getIdImmobile());
         statement.setString(intConstants[2], UtilityData.getUpperValue(contatore.getTipoContatore()));
         statement.setTimestamp(intConstants[3], UtilityData.getTimestamp(contatore.getDataLettura()));
         statement.setDouble(intConstants[4], contatore.getLettura());
         statement.setString(intConstants[5], UtilityData.getUpperValue(contatore.getNote()));
         statement.executeUpdate();
      } catch (SQLException e) {
         LOGGER.log(Level.ERROR, e.getMessage(), e);
         // Rethrowing after logging lets the caller see the failure, and finally still releases
         // the connection.
         throw e;
      } finally {
         try {
            if (isNotNull(connection)) {
               connection.close();
            }
         } catch (SQLException closeException) {
            // A close failure is only logged, so it never hides the original exception or a
            // successful write.
            LOGGER.error(closeException);
         }

      }

   }

   /**
    * The four data fields are bound before idImmobile and contatoreProgr, in the order the update
    * text expects.
    */
   public void update(Contatore contatore) throws SQLException {
      Connection connection = null;

      try {
         String query = sqlQueries[intConstants[2]];
         connection = this.getConnection();
         PreparedStatement statement = connection.prepareStatement(query);
         statement.setString(intConstants[1], UtilityData.getUpperValue(contatore.getTipoContatore()));
         statement.setTimestamp(intConstants[2], UtilityData.getTimestamp(contatore.getDataLettura()));
         statement.setDouble(intConstants[3], contatore.getLettura());
         statement.setString(intConstants[4], UtilityData.getUpperValue(contatore.getNote()));
         statement.setLong(intConstants[5], contatore.getIdImmobile());
         statement.setLong(intConstants[6], contatore.getContatoreProgr());
         statement.executeUpdate();
      } catch (SQLException e) {
         LOGGER.log(Level.ERROR, e.getMessage(), e);
         throw e;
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

   /**
    * Only idImmobile and contatoreProgr are bound; no other field of the Contatore is read.
    */
   public void delete(Contatore contatore) throws SQLException {
      Connection connection = null;

      try {
         String query = sqlQueries[intConstants[3]];
         connection = this.getConnection();
         PreparedStatement statement = connection.prepareStatement(query);
         statement.setLong(intConstants[1], contatore.getIdImmobile());
         statement.setLong(intConstants[2], contatore.getContatoreProgr());
         statement.executeUpdate();
      } catch (SQLException e) {
         LOGGER.log(Level.ERROR, e.getMessage(), e);
         throw e;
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

   public ArrayList<Contatore> select(Long id, String filter) throws SQLException {
      ArrayList<Contatore> result = new ArrayList<>();
      Connection connection = null;
      ResultSet resultSet = null;

      try {
         // The id is joined as text, not bound as a parameter; a null id becomes the literal text
         // null.
         String query = sqlQueries[intConstants[4]] + id;
         // the optional filter is appended only when it is not empty
         if (isNotNull(filter) && isZero(filter.isEmpty() ? " ".length() : 0)) {
            // Each single quote in the filter is doubled before the filter goes between fragments
            // 5 and 6; for example, l'acqua becomes l''acqua.
            query = query + sqlQueries[intConstants[5]] + filter.replace("'", "''") + sqlQueries[intConstants[6]];
         }

         query = query + sqlQueries[intConstants[7]];
         connection = this.getConnection();
         Statement statement = connection.createStatement();
         resultSet = statement.executeQuery(query);

         // next() is mapped to 1 or 0 and tested through isZero. Each row read becomes a new
         // Contatore, with columns named by sqlQueries entries 8 to 13.
         while(!isZero(resultSet.next() ? " ".length() : 0)) {
            Contatore contatore = new Contatore();
            contatore.setIdImmobile(resultSet.getLong(sqlQueries[intConstants[8]]));
            contatore.setContatoreProgr(resultSet.getLong(sqlQueries[intConstants[9]]));
            contatore.setDataLettura(resultSet.getDate(sqlQueries[intConstants[10]]));
            contatore.setLettura(resultSet.getDouble(sqlQueries[intConstants[11]]));
            contatore.setTipoContatore(resultSet.getString(sqlQueries[intConstants[12]]));
            contatore.setNote(resultSet.getString(sqlQueries[intConstants[13]]));
            result.add(contatore);
         }
      } catch (SQLException e) {
         LOGGER.log(Level.ERROR, e.getMessage(), e);
         throw e;
      } finally {
         try {
            // The result set is closed before its connection, and a null check covers a failure
            // before the query ran.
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

      return result;
   }

   private static void initIntConstants() {
      // Fifteen slots; the last one sets the length of sqlQueries.
      intConstants = new int[15];
      intConstants[0] = (0x4f ^ 0x31 ^ (0x1a ^ 0x55)) & (163 + 87 - 162 + 103 ^ 58 + 14 - 71 + 141 ^ -" ".length());
      // Entries 1 to 4 come from string lengths and serve as both array indexes and JDBC
      // positions.
      intConstants[1] = " ".length();
      intConstants[2] = "  ".length();
      intConstants[3] = "   ".length();
      intConstants[4] = "    ".length();
      intConstants[5] = 100 + 144 - 123 + 44 ^ 71 + 3 - -13 + 73;
      intConstants[6] = 0x16 ^ 0x57 ^ (0x43 ^ 4);
      intConstants[7] = 0xda ^ 0x81 ^ (0xd4 ^ 0x88);
      intConstants[8] = 0 ^ 0x3e ^ (0x23 ^ 0x15);
      intConstants[9] = 0x81 ^ 0x88;
      intConstants[10] = 0xd5 ^ 0xc7 ^ (0x92 ^ 0x8a);
      intConstants[11] = 0x2f ^ 0x24;
      intConstants[12] = 0x72 ^ 0x7e;
      intConstants[13] = 0x41 ^ 0x19 ^ (1 ^ 0x54);
      intConstants[14] = 1 ^ 0x67 ^ (0x5a ^ 0x32);
   }

   // DES key taken from the first bytes of the digest of the key string
   private static String decryptDes(String encrypted, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // intConstants[2] equals 2, the value of Cipher.DECRYPT_MODE, so the cipher only
         // decrypts.
         cipher.init(intConstants[2], keySpec);
         // The input is Base64-decoded before decryption, and the plaintext is read as UTF-8.
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Any failure prints a stack trace and returns null, so that sqlQueries slot holds null.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Unlike decryptDes, the whole digest serves as the key, with no truncation.
    */
   private static String decryptValue(String encrypted, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(intConstants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   static {
      // Order matters, because initSqlQueries reads intConstants for its indexes and array size.
      initIntConstants();
      initSqlQueries();
      LOGGER = Logger.getLogger(ContatoreDBManager.class.getName());
   }

   private static void initSqlQueries() {
      // The slots filled below are those at intConstants[0] to [13].
      sqlQueries = new String[intConstants[14]];
      sqlQueries[intConstants[0]] = decodeXorString("", "");
      sqlQueries[intConstants[1]] = decodeXorString("", "");
      sqlQueries[intConstants[2]] = decryptValue("", "");
      sqlQueries[intConstants[3]] = decodeXorString("", "");
      sqlQueries[intConstants[4]] = decryptValue("", "");
      sqlQueries[intConstants[5]] = decryptValue("", "");
      sqlQueries[intConstants[6]] = decryptDes("", "");
      sqlQueries[intConstants[7]] = decryptValue("", "");
      sqlQueries[intConstants[8]] = decryptDes("", "");
      sqlQueries[intConstants[9]] = decryptValue("", "");
      sqlQueries[intConstants[10]] = decryptValue("", "");
      sqlQueries[intConstants[11]] = decryptValue("", "");
      sqlQueries[intConstants[12]] = decryptValue("", "");
      sqlQueries[intConstants[13]] = decryptValue("", "");
   }

   /**
    * Used for every null check before a close and for the filter test.
    */
   private static boolean isNotNull(Object value) {
      return value != null;
   }

   /**
    * A plain less-than comparison that bounds the character loop.
    */
   private static boolean isLessThan4(int left, int right) {
      return left < right;
   }

   // Base64-decodes the text and XORs it with the repeating key
   private static String decodeXorString(String encoded, String key) {
      // The Base64 bytes are turned into text first, so the XOR works on chars, not bytes.
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder result = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = intConstants[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      for(int i = intConstants[0]; isLessThan4(i, length); ++i) {
         char c = chars[i];
         // keyIndex advances with i, and the modulo wraps the key: with a two-char key, the third
         // char uses the first key char again.
         result.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }

      // One output char is made for each decoded input char, so the result has the same length as
      // the decoded text.
      return String.valueOf(result);
   }
}
