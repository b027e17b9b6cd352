/*
 * Builds the rows of a worksheet from a list of Contatore and appends them to a sheet. getData
 * produces a header of four labels, then one row per entry with its reading date, reading value,
 * type label and notes, and print passes the rows to Util.appendDataToSheet. The key array holds
 * the label keys and is filled once in the static initializer by xorDecode and decryptDes, at
 * positions taken from intConstants. For that reason intConstants must be built before the keys,
 * and the class itself cannot be instantiated.
 */
package quabefen.report;

import quabefen.model.Contatore;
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

public class PrintContatori {
    
    public static void print(XSSFWorkbook workBook, XSSFSheet sheet, Labels labels, List<Contatore> dataList) {
        // Passes key[1] through as the last argument, after getData has built every row.
        Util.appendDataToSheet(workBook, sheet, getData(labels, dataList), key[1]);
    }
    
    /**
     * An empty dataList yields only the header row. Header cell index 2 uses key[2], and that cell
     * pairs with the type label in each data row.
     */
    public static List<Object[]> getData(Labels labels, List<Contatore>  dataList){
        // create table header
        Object[] row = new Object[4];
        List<Object[]> data = new ArrayList<>();
        row[0] = labels.getLabel(key[3]);
        row[1] = labels.getLabel(key[4]);
        row[2] = labels.getLabel(key[2]);
        row[3] = labels.getLabel(key[5]);
        data.add(row);
        for (Contatore c : dataList) {
            Object[] row_aux = new Object[4];
            row_aux[0] = c.getDataLettura();
            row_aux[1] = c.getLettura();
            // The type value is appended to the prefix in key[6]; for example, a type value of 2
            // is looked up as key[6] followed by "2". The other cells hold raw values.
            row_aux[2] = labels.getLabel(key[6] + c.getTipoContatore());
            row_aux[3] = c.getNote();
            data.add(row_aux);
        }
        return data;
    }

    private PrintContatori() {
        // This constructor always throws, so even reflective construction fails, with key[0] as
        // the message.
        throw new IllegalStateException(key[0]);
    }

    private static String[] key = null;

    static {
        // Must run before initLabelKeys, since every key slot index is read from intConstants.
        initIntConstants();
        initLabelKeys();
    }

    private static void initLabelKeys() {
        // There are seven slots. A failed decryption leaves null in a slot, and a null prefix in
        // the lookup above becomes the text "null".
        key = new String[7];
        key[intConstants[0]] = xorDecode("", "");
        key[intConstants[1]] = decryptDes("", "");
        key[intConstants[3]] = xorDecode("", "");
        key[intConstants[4]] = decryptDes("", "");
        key[intConstants[2]] = decryptDes("", "");
        key[intConstants[5]] = xorDecode("", "");
        key[intConstants[6]] = decryptDes("", "");
    }

    private static void initIntConstants() {
        intConstants = new int[9];
        intConstants[0] = (0x41 ^ 0x71) & ~(0x75 ^ 0x45);
        intConstants[1] = " ".length();
        intConstants[2] = 156 + 163 - 258 + 103 ^ 86 + 110 - 88 + 52;
        intConstants[3] = "  ".length();
        intConstants[4] = "   ".length();
        intConstants[5] = 0x78 ^ 0x20 ^ (0xa ^ 0x57);
        intConstants[6] = 0xa7 ^ 0x93 ^ (0xf6 ^ 0xc4);
        intConstants[7] = 0x66 ^ 0x61;
        intConstants[8] = 129 + 81 - 94 + 51 ^ 53 + 113 - 75 + 84;
    }

    private static int[] intConstants;

    // Base64-decodes the text and XORs it with the repeated key characters
    private static String xorDecode(String string, String string2) {
        // The decoded bytes are read as UTF-8 text, so the XOR below works on chars, and the key
        // chars repeat via n % cArray.length.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArray = string2.toCharArray();
        int n = 0;
        for (char c : string.toCharArray()) {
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
            // The digest is cut or zero-padded to intConstants[8] bytes before it becomes the DES
            // key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(messageDigest.digest(string2.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            cipher = Cipher.getInstance("DES");
            // intConstants[3] equals "  ".length(), which is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Errors are printed and turned into null, so class loading continues with that key
            // slot empty.
            exception.printStackTrace();
            return null;
        }
    }
}
