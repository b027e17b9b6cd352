/*
 * Turns a list of Scadenza objects into a header row plus one five-cell row per item and passes
 * the rows to Util.appendDataToSheet with an Apache POI workbook and sheet. Type, month and header
 * cells are translated through Labels, while the other cells are stored raw. Every string the
 * class uses comes from a static table filled once at class load by decrypt and xorDecode. That
 * includes the header keys, the month key prefix, the sheet string and the constructor message.
 * The static block builds the integer table of sizes and indexes first, and print skips the whole
 * step when the list is null.
 */
package quabefen.report;

import quabefen.model.Scadenza;
import quabefen.view.utils.Labels;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PrintScadenze {

    private static String[] encodedStrings;
    private static int[] intConstants;

    static {
        // The order matters: initStringTable and decrypt both read intConstants, so it must
        // already be filled.
        initIntConstants();
        initStringTable();
    }

    private static void initIntConstants() {
        intConstants = new int[9];
        intConstants[0] = (0xa6 ^ 0x93 ^ (0x94 ^ 0xa8)) & (0x4e ^ 0xe ^ (0x51 ^ 0x18) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = 120 ^ 125;
        intConstants[3] = "  ".length();
        intConstants[4] = "   ".length();
        intConstants[5] = 0x5a ^ 0x6a ^ (0x7b ^ 0x4f);
        intConstants[6] = 0x3a ^ 0x3c;
        intConstants[7] = 0x87 ^ 0x8f ^ (0xb3 ^ 0xbc);
        intConstants[8] = 0x44 ^ 0x4b ^ (0x15 ^ 0x12);
    }

    private PrintScadenze() {
        // Always throws, so no instance can exist; the message is table entry intConstants[0].
        throw new IllegalStateException(encodedStrings[intConstants[0]]);
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    public static List<Object[]> getDataHorizontal(Labels labels, List<Scadenza> scadenze) {
        List<Object[]> listData = new ArrayList<>();
        // Row width is intConstants[2], and the five header cells sit at slots intConstants[0], 1,
        // 2, 3 and intConstants[5].
        Object[] header = new Object[intConstants[2]];
        header[intConstants[0]] = labels.getLabel(encodedStrings[intConstants[3]]);
        header[intConstants[1]] = labels.getLabel(encodedStrings[intConstants[4]]);
        header[intConstants[3]] = labels.getLabel(encodedStrings[intConstants[5]]);
        header[intConstants[4]] = labels.getLabel(encodedStrings[intConstants[2]]);
        header[intConstants[5]] = labels.getLabel(encodedStrings[intConstants[6]]);
        listData.add(header);
        if ("   ".length() != "   ".length()) {
            return null;
        }
        for (Scadenza s : scadenze) {
            Object[] row = new Object[intConstants[2]];
            // The type value is itself used as a label key, while the description and year go into
            // the row unchanged.
            row[intConstants[0]] = labels.getLabel(s.getTipoScadenza());
            row[intConstants[1]] = s.getDescrImmobile();
            row[intConstants[3]] = s.getAnno();
            // The month label key is table entry intConstants[7] followed by the month value. For
            // example, a prefix P with month 3 gives the key P3.
            row[intConstants[4]] = labels.getLabel(new StringBuilder(encodedStrings[intConstants[7]]).append(s.getMese()).toString());
            // The last cell asks the Scadenza to build its own description with the same Labels.
            row[intConstants[5]] = s.getDescrScadenza(labels);

            listData.add(row);
        }
        return listData;
    }

    public static void print(XSSFWorkbook wb, XSSFSheet sheet, Labels labels, List<Scadenza> scadenza) {
        // A null list is skipped, so nothing is appended. An empty list still produces a
        // header-only data list.
        if (isNotNull(scadenza)) {
            Util.appendDataToSheet(wb, sheet, getDataHorizontal(labels, scadenza), encodedStrings[intConstants[1]]);
        }
    }

    private static boolean isLess(int n, int n2) {
        return n < n2;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static void initStringTable() {
        // The table size comes from intConstants[8]. Slots are written out of order, and a helper
        // that fails leaves null.
        encodedStrings = new String[intConstants[8]];
        encodedStrings[intConstants[0]] = xorDecode("", "");
        encodedStrings[intConstants[1]] = decrypt("", "");
        encodedStrings[intConstants[3]] = xorDecode("", "");
        encodedStrings[intConstants[4]] = decrypt("", "");
        encodedStrings[intConstants[5]] = xorDecode("", "");
        encodedStrings[intConstants[2]] = decrypt("", "");
        encodedStrings[intConstants[6]] = decrypt("", "");
        encodedStrings[intConstants[7]] = decrypt("", "");
    }

    private static String decrypt(String encoded, String passphrase) {
        try {
            // The key is the full UTF-8 digest of the passphrase, with no truncation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(
                    passphrase.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            // intConstants[3] is 2, which equals Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], keySpec);
            byte[] bytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64 decode, then XOR each char with the repeating key
    private static String xorDecode(String str, String key) {
        // The Base64 input is decoded to UTF-8 text before the char-wise XOR.
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int idx = intConstants[0];
        char[] chars = str.toCharArray();
        int len = chars.length;
        int i = intConstants[0];

        while (isLess(i, len)) {
            char c = chars[i];
            // The key char index wraps around with modulo, so a short key is reused across the
            // whole input. An empty key throws ArithmeticException.
            result.append((char) (c ^ keyChars[idx % keyChars.length]));
            "".length();
            idx++;
            i++;
            "".length();
            if ((0x6c ^ 0x4a ^ (0x7a ^ 0x58)) == 0) {
                return null;
            }
        }
        return String.valueOf(result);
    }


}
