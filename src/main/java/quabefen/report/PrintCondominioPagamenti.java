/*
 * Builds the rows of a payments worksheet and appends them to a sheet. getData turns a list of
 * CondominioPagamenti into one header row plus one seven-cell row per payment, and print passes
 * those rows with the workbook and sheet to Util.appendDataToSheet. Header texts and the prefixes
 * for the month, mode and type labels come from the key array. The static initializer fills that
 * array once, at class load, through xorDecode, decryptDes and decryptCipher, at positions held in
 * intConstants. All members are static, and the class cannot be instantiated.
 */
package quabefen.report;

import quabefen.model.CondominioPagamenti;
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

public class PrintCondominioPagamenti {
    
    /**
     * Builds the complete row list with getData first and then appends it in a single call,
     * passing key[1] through as the last argument.
     */
    public static void print(XSSFWorkbook workBook, XSSFSheet sheet, Labels labels, List<CondominioPagamenti> dataList) {
        Util.appendDataToSheet(workBook, sheet, getData(labels, dataList), key[1]);
    }
    
    /**
     * Returns a new list whose first element is the header row. An empty dataList gives a list
     * holding only the header, and each payment adds exactly one row, in list order.
     */
    public static List<Object[]> getData(Labels labels, List<CondominioPagamenti>  dataList){
        // create table header
        Object[] row = new Object[7];
        List<Object[]> data = new ArrayList<>();
        row[0] = labels.getLabel(key[3]);
        row[1] = labels.getLabel(key[4]);
        row[2] = labels.getLabel(key[5]);
        row[3] = labels.getLabel(key[6]);
        row[4] = labels.getLabel(key[7]);
        // Cell index 5 takes its label from key[2], out of sequence with its neighbours. Header
        // indices and row_aux indices must stay paired, or columns get the wrong titles.
        row[5] = labels.getLabel(key[2]);
        row[6] = labels.getLabel(key[8]);
        data.add(row);
        for (CondominioPagamenti cp : dataList) {
            Object[] row_aux = new Object[7];
            row_aux[0] = cp.getPagamentoAnno();
            // Month, mode and type are shown as labels, looked up by appending the stored value to
            // a prefix key. For example, a month value of 3 is looked up under key[9] followed by
            // "3". Year, date, amount and notes go into their cells as raw objects.
            row_aux[1] = labels.getLabel(key[9] + cp.getPagamentoMese());
            row_aux[2] = cp.getPagamentoData();
            row_aux[3] = cp.getPagamentoImporto();
            row_aux[4] = labels.getLabel(key[10] + cp.getPagamentoModalita());
            row_aux[5] = labels.getLabel(key[11] + cp.getPagamentoTipo());
            row_aux[6] = cp.getNote();
            data.add(row_aux);
        }
        return data;
    }

    /**
     * Because this constructor always throws, the class is usable only through its static methods,
     * and even reflective construction fails with key[0] as the message.
     */
    private PrintCondominioPagamenti() {
        throw new IllegalStateException(key[0]);
    }

    private static String[] key = null;

    static {
        // This call must come first, because initLabelKeys addresses every slot through
        // intConstants, which is still null until initIntConstants runs.
        initIntConstants();
        initLabelKeys();
    }

    private static void initLabelKeys() {
        // There are twelve slots. A slot whose decryption fails holds null, and in the prefix
        // concatenations below a null prefix becomes the text "null".
        key = new String[12];
        key[intConstants[0]] = xorDecode("", "");
        key[intConstants[1]] = decryptDes("", "");
        key[intConstants[3]] = xorDecode("", "");
        key[intConstants[4]] = decryptDes("", "");
        key[intConstants[5]] = decryptDes("", "");
        key[intConstants[6]] = decryptDes("", "");
        key[intConstants[7]] = decryptDes("", "");
        key[intConstants[2]] = decryptDes("", "");
        key[intConstants[8]] = decryptCipher("", "");
        key[intConstants[9]] = decryptDes("", "");
        key[intConstants[10]] = xorDecode("", "");
        key[intConstants[11]] = decryptCipher("", "");
    }

    private static void initIntConstants() {
        intConstants = new int[13];
        intConstants[0] = (0x99 ^ 0xac ^ (0xff ^ 0x87)) & (0xf0 ^ 0x9d ^ (0xc ^ 0x2c) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = 0x4a ^ 0x4d;
        intConstants[3] = "  ".length();
        intConstants[4] = "   ".length();
        intConstants[5] = " ".length() ^ (0x8b ^ 0x8e);
        intConstants[6] = 0xb3 ^ 0xb6;
        intConstants[7] = 0x74 ^ 0x72;
        intConstants[8] = 0x21 ^ 0x1b ^ (0x34 ^ 6);
        intConstants[9] = 105 + 91 - 108 + 65 ^ 50 + 73 - 103 + 124;
        intConstants[10] = 0x82 ^ 0x88;
        intConstants[11] = 0x48 ^ 0x43;
        intConstants[12] = 0xe ^ 0x74 ^ (0xdb ^ 0xad);
    }

    /**
     * Read by initLabelKeys for slot positions and by the decrypt helpers for the cipher mode and
     * key length. It is written only during static initialization.
     */
    private static int[] intConstants;

    // Base64-decodes the text and XORs it with the repeated key characters
    private static String xorDecode(String string, String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArray = string2.toCharArray();
        int n = 0;
        for (char c : string.toCharArray()) {
            // The key index cycles with n % length: with a two-char key, the third char uses index
            // 0 again. For example, 'A' (0x41) XOR 'a' (0x61) gives 0x20, a space.
            stringBuilder.append((char)(c ^ cArray[n % cArray.length]));
             ++n;
        }
        return String.valueOf(stringBuilder);
    }

    // decrypts Base64 DES cipher text with a key derived from the digest of the password
    private static String decryptDes(String string, String string2) {
        MessageDigest messageDigest;
        Cipher cipher;
        try {
            messageDigest = MessageDigest.getInstance("");
            // Arrays.copyOf cuts the digest, or pads it with zero bytes, to exactly
            // intConstants[8] bytes before it becomes the DES key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(messageDigest.digest(string2.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            cipher = Cipher.getInstance("DES");
            // intConstants[3] is "  ".length(), which is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Any failure, from algorithm lookup to padding, is printed and becomes a null result
            // instead of stopping class loading.
            exception.printStackTrace();
            return null;
        }
    }

    // decrypts Base64 cipher text with a key made from the full digest of the password
    private static String decryptCipher(String string, String string2) {
        MessageDigest messageDigest;
        Cipher cipher;
        try {
            messageDigest = MessageDigest.getInstance("");
            // Unlike decryptDes, this method uses the whole digest as the key, so the key length
            // equals the digest length.
            SecretKeySpec secretKeySpec = new SecretKeySpec(messageDigest.digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
