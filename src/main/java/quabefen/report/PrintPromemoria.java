/*
 * Turns a list of Promemoria objects into a header row plus one three-cell row per item, and
 * passes those rows to Util.appendDataToSheet together with an Apache POI workbook and sheet.
 * Every string the class uses comes from a static table that is filled once when the class loads.
 * That includes the header label keys, the string passed to the sheet call and the constructor
 * message, and each entry is produced by decrypt, decryptDes or xorDecode. Array sizes and indexes
 * come from a separate integer table, which the static block builds first because every other step
 * reads it.
 */
package quabefen.report;

import quabefen.model.Promemoria;
import quabefen.view.utils.Labels;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PrintPromemoria {

    /**
     * Filled only by initStringTable, and each slot is written once; a helper that fails leaves
     * null in its slot.
     */
    private static String[] encodedStrings;
    /**
     * Holds the sizes and indexes read by every other member, so it must be populated before
     * encodedStrings.
     */
    private static int[] intConstants;

    static {
        // The order matters: initStringTable sizes its array and picks its slots from
        // intConstants, and the helpers also read intConstants. Swapping the two calls would throw
        // NullPointerException during class initialisation.
        initIntConstants();
        initStringTable();
    }

    private PrintPromemoria() {
        // Always throws, so no instance can be created; the message is table entry
        // intConstants[0].
        throw new IllegalStateException(encodedStrings[intConstants[0]]);
    }

    // DES decryption with a key taken from the truncated digest of the passphrase
    private static String decryptDes(String encoded, String passphrase) {
        try {
            // The key bytes are the UTF-8 digest of the passphrase, truncated by Arrays.copyOf to
            // intConstants[6] bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(passphrase.getBytes(StandardCharsets.UTF_8)), intConstants[6]), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
            cipher.init(intConstants[3], secretKeySpec);
            // The input is Base64 text; the decoded bytes are decrypted and the plaintext is read
            // as UTF-8.
            byte[] bytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isLess(int n, int n2) {
        return n < n2;
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    // Base64 decode, then XOR each char with the repeating key
    private static String xorDecode(String str, String key) {
        // The Base64 input is turned into UTF-8 text first, so the XOR below works on chars, not
        // raw bytes.
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int idx = intConstants[0];
        char[] chars = str.toCharArray();
        int len = chars.length;
        int i = intConstants[0];

        while (isLess(i, len)) {
            char c = chars[i];
            // The key repeats: idx modulo the key length picks the key char. With a three-char
            // key, the fourth input char is XORed with key char 0 again. An empty key makes the
            // modulo throw ArithmeticException.
            result.append((char) (c ^ keyChars[idx % keyChars.length]));
                    "".length();
            idx++;
            i++;
                    "".length();
            if (-" ".length() >= "  ".length()) {
                return null;
            }
        }
        return String.valueOf(result);
    }

    private static String decrypt(String encoded, String passphrase) {
        try {
            // Unlike decryptDes, this uses the whole digest as the key, with no truncation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(
                    passphrase.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], keySpec);
            byte[] bytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Slots are filled out of numeric order, with intConstants[3] before intConstants[2]; each
     * slot is written only once.
     */
    private static void initStringTable() {
        encodedStrings = new String[intConstants[5]];
        encodedStrings[intConstants[0]] = decryptDes("", "");
        encodedStrings[intConstants[1]] = decrypt("", "");
        encodedStrings[intConstants[3]] = xorDecode("", "");
        encodedStrings[intConstants[2]] = decrypt("", "");
        encodedStrings[intConstants[4]] = decrypt("", "");
    }

    private static void initIntConstants() {
        intConstants = new int[7];
        intConstants[0] = (112 + 107 - 44 + 23 ^ 56 + 147 - 44 + 5) & ((80 + 98 - 145 + 195) ^ (83 + 99 - 100 + 52) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 126 ^ 122;
        intConstants[5] = 0x9a ^ 0x9f;
        intConstants[6] = 5 + 66 - 6 + 113 ^ 53 + 178 - 167 + 122;
    }

    /**
     * No null check is made here, so a null list reaches the loop in getData and throws
     * NullPointerException.
     */
    public static void print(XSSFWorkbook wb, XSSFSheet sheet, Labels labels, List<Promemoria> promemoria) {

        Util.appendDataToSheet(wb, sheet, getData(labels, promemoria), encodedStrings[intConstants[1]]);
    }

    /**
     * The first element is the header, and each later element is one Promemoria in input order; an
     * empty list yields only the header.
     */
    public static List<Object[]> getData(Labels labels, List<Promemoria> promemoria) {
        List<Object[]> listData = new ArrayList<>();
        Object[] header = new Object[intConstants[2]];
        // Header cells are Labels lookups keyed by table entries, so their text depends on the
        // Labels instance passed in. Slot intConstants[3] is index 2, the third column.
        header[intConstants[0]] = labels.getLabel(encodedStrings[intConstants[3]]);
        header[intConstants[1]] = labels.getLabel(encodedStrings[intConstants[2]]);
        header[intConstants[3]] = labels.getLabel(encodedStrings[intConstants[4]]);
        listData.add(header);
        if (-"   ".length() > 0) {
            return null;
        }
        for (Promemoria p : promemoria) {
            Object[] row = new Object[intConstants[2]];
            // Data cells follow the header's column order and store the getter results as
            // returned, with no formatting.
            row[intConstants[0]] = p.getDataInizio();
            row[intConstants[1]] = p.getDataFine();
            row[intConstants[3]] = p.getTesto();

            listData.add(row);
        }
        return listData;
    }


}
