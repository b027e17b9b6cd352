/*
 * Writes rows of mixed values into Apache POI XLSX sheets, styles header cells and sizes columns
 * to fit. A static block fills the int table first and then decodes the string table from it; the
 * public mode constants, the header font name and the date format are all read from those tables.
 * appendDataToSheet drives the flow: it creates one row per array, passes each value to
 * appendObjToCell and calls setHeaderStyler on header cells. autoSizeColumns can be run afterwards
 * over every sheet of a workbook.
 */
package quabefen.report;

import quabefen.view.utils.UtilityData;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Util {

    /**
     * Both mode values are copied from the decoded string table (indices 4 and 5) in the static
     * block, so they exist only after initStringConstants has run.
     */
    public static final String MODE_VERTICAL;
    public static final String MODE_HORIZONTAL;

    // Classe di utilità per appender opoli nello sheet

    private static String[] strings;
    /**
     * Holds the small numbers used as loop starts, flags, string-table indices and cipher
     * settings; every other member reads from it, so it must be filled before anything else.
     */
    private static int[] ints;



    static {
    // The ints table must come first: initStringConstants sizes and indexes the strings table
    // through it, and the decrypt helpers read their cipher mode and key length from it.
    initIntConstants();
        initStringConstants();
    MODE_VERTICAL = strings[ints[5]];
    MODE_HORIZONTAL = strings[ints[6]];}

    private static boolean isEqual(int left, int right) { return left == right; }
    /**
     * Hashes the key, builds a DES key from the hash, Base64-decodes the text, decrypts it and
     * reads the bytes as UTF-8; any exception is printed and null is returned, leaving that table
     * slot null.
     */
    private static String decryptDes(String cipherText, String secretKey) {
    try {

      // Si genera la chiave corretta dalla chiave fornita
      final MessageDigest digest = MessageDigest.getInstance("");
      final byte[] digestOfKey = digest.digest(secretKey.getBytes(UTF_8));
      final byte[] byteKey =
          Arrays.copyOf(digestOfKey, ints[8]);
      final SecretKeySpec key = new SecretKeySpec(byteKey, "DES");
      final Cipher cipher = Cipher.getInstance("DES");
      // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
      cipher.init(ints[2], key);
      final byte[] bytesToBeDecrypted = Base64.getDecoder().decode(cipherText.getBytes(UTF_8));
      final byte[] resultBytes = cipher.doFinal(bytesToBeDecrypted);
      return new String(resultBytes, UTF_8);
    } catch (final Exception e) {
      e.printStackTrace();
      return null; }}

    /**
     * Each call creates a new font and a new cell style and sets them on the single given cell,
     * with black 10-point text on a solid fill of the given colour.
     */
    public static void setHeaderStyler(XSSFWorkbook workbook, Cell cell,
                                       IndexedColors color) {
        XSSFFont font = workbook.createFont();
        font.setFontHeightInPoints((short) ints[3]);
        font.setFontName(strings[ints[4]]);
        font.setColor(IndexedColors.BLACK.getIndex());
        // ints[1] is 1, so the font is bold; ints[0] is 0, so it is not italic.
        font.setBold(!isZero(ints[1]));
        font.setItalic(!isZero(ints[0]));
        CellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setFont(font);
        cellStyle.setFillForegroundColor(color.getIndex());
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cell.setCellStyle(cellStyle);
    }

    /**
     * For each sheet that has rows, only the cells of its first row are visited, and each of their
     * columns is auto-sized.
     */
    public static void autoSizeColumns(Workbook workbook) {
        int numberOfSheets = workbook.getNumberOfSheets();
        for (int i = ints[0]; !isAtLeast(i, numberOfSheets); i++) {
            XSSFSheet sheet = (XSSFSheet) workbook.getSheetAt(i);
            if (isPositive(sheet.getPhysicalNumberOfRows())) {

                // Per tutte le celle al di fuori della testata non va fatto l'autosize
                // del contenuto anche se la cosa sarebbe gestita...

                Row row = sheet.getRow(sheet.getFirstRowNum());
                // The ternary turns hasNext() into 1 or 0, and the negated isZero turns it back,
                // so the loop runs while cells remain.
                for (Iterator cellIterator = row.cellIterator();
                     !isZero(cellIterator.hasNext() ? ints[1] : ints[0]); ) {
                    Cell cell = (Cell) cellIterator.next();
                    int columnIndex = cell.getColumnIndex();
                    sheet.autoSizeColumn(columnIndex);
                }

            }
        }
    }

    private static void initStringConstants() {
        // The table has ints[7] = 6 slots. Slot 3 holds the header font name, slot 2 the date
        // format, slots 0 and 1 the values compared with the mode argument, and slots 4 and 5 the
        // mode constants.
        strings = new String[ints[7]];
        strings[ints[0]] = xorDecode("", "");
        strings[ints[1]] = xorDecode("", "");
        strings[ints[2]] = xorDecode("", "");
        strings[ints[4]] = decryptDes("",
                "");
        strings[ints[5]] = xorDecode("", "");
        strings[ints[6]] = decryptWithKey(
                "", "");}

    /**
     * Works like decryptDes, but uses the whole digest as the key, so the key length equals the
     * digest length; failures also print the stack trace and return null.
     */
    private static String decryptWithKey(String cipherText, String secretKey) {
        try {

            // Si genera la chiave corretta dalla chiave fornita
            final MessageDigest sha = MessageDigest.getInstance("");
            final byte[] digest = sha.digest(secretKey.getBytes(UTF_8));
            final SecretKeySpec secretKeySpec = new SecretKeySpec(digest, "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKeySpec);
            final byte[] bytesToBeDecrypted = Base64.getDecoder().decode(cipherText.getBytes(UTF_8));
            final byte[] resultBytes = cipher.doFinal(bytesToBeDecrypted);
            return new String(resultBytes, UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null; }}

    private static boolean isAtLeast(int left, int right) { return left >= right; }
    /**
     * Base64-decodes the text, then XORs each character with the key character at the same
     * position modulo the key length. With a 2-character key, characters 0, 1 and 2 use key
     * characters 0, 1 and 0.
     */
    private static String xorDecode(String code, String key) {
            code = new String(Base64.getDecoder().decode(code.getBytes(UTF_8)), UTF_8);
            final StringBuilder stir = new StringBuilder();
            final char[] map = key.toCharArray(); int i = ints[0];
            for (final char c : code.toCharArray()) {
                stir.append((char) (c ^ map[i % map.length]));
                i++; }
            return String.valueOf(stir); }
    private static boolean isPositive(int value) { return value > 0; }

    /**
     * Each Object[] becomes one row starting at row 0, and each element becomes one cell starting
     * at column 0. The mode argument decides whether the first row or the first column gets header
     * styling.
     */
    public static void appendDataToSheet(XSSFWorkbook wb,
                                         XSSFSheet sheet, List<Object[]> data,
                                         String mode) {
        int rownum = ints[0];
        int cellnum;
        cellnum = ints[0];
        for (Iterator iterator = data.iterator();
             !isZero(iterator.hasNext() ? ints[1] : ints[0]); ) {
            Object objArray[] = (Object[]) iterator.next();
            cellnum = ints[0];
            // rownum is incremented after createRow, so it is 1 while the first row is being
            // filled.
            Row row = sheet.createRow(rownum++);
            int cellCount = ints[0];
            for (int intOne=0,max=objArray.length;isLessThan(intOne, max); ) {
                Object obj =  objArray[intOne];
                    cellnum++;
                    Cell cell = row.createCell(cellCount++);
                    // Because && binds tighter than ||, a cell is styled as a header when it is in
                    // the first row and mode equals strings[0], or when it is the first cell of
                    // its row and mode equals strings[1].
                    if ((isEqual(rownum, ints[1])) && !isZero(mode.equals(strings[ints[0]]) ? ints[1] : ints[0]) ||
                            (isEqual(cellnum, ints[1]) && !isZero(mode.equals(strings[ints[1]]) ? ints[1] : ints[0]))) {
                        setHeaderStyler(wb, cell, IndexedColors.LIGHT_YELLOW); }
                    // La colonna viene espansa per far vedere il conteuto
                    appendObjToCell(wb, obj, cell); ++intOne;
                    // cellnum is 1-based and was increased before the cell was made, so cellnum -
                    // 1 equals the cell's index. For the second value, index 1 is created and
                    // cellnum 2 sizes column 1.
                    sheet.autoSizeColumn(cellnum - 1); }}}
    private static boolean isZero(int value) { return value == 0; }
    private static boolean isLessThan(int left, int right) { return left < right; }
    private static boolean isNonZero(int value) { return value != 0; }

    private static void initIntConstants() {
        ints = new int[9];
        // 0x71 ^ 0x50 and 0x9A ^ 0xBB both give 0x21, and 0x21 & ~0x21 is 0.
        ints[0] = ((0x71 ^ 0x50) & ~(0x9A ^ 0xBB));
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 10;
        ints[4] = 3;
        ints[5] = 4;
        ints[6] = 5;
        ints[7] = 6;
        ints[8] = 8;
    }

    /**
     * Sets the cell value by the runtime type of obj. Any other type, or null, leaves the cell
     * blank.
     */
    private static void appendObjToCell(XSSFWorkbook wb, Object obj, Cell cell) {
        if (isNonZero((obj instanceof String) ? ints[1] : ints[0])) {
            cell.setCellValue((String) obj);
        } else if (isNonZero((obj instanceof Integer) ? ints[1] : ints[0])) {
            cell.setCellValue((Integer) obj);
        } else if (isNonZero((obj instanceof Long) ? ints[1] : ints[0])) {
            cell.setCellValue((Long) obj);
        } else if (isNonZero((obj instanceof Double) ? ints[1] : ints[0])) {
            // Doubles get a new style whose number format comes from
            // UtilityData.DOUBLE_FORMAT_ITA.
            CellStyle cellStyle = wb.createCellStyle();
            CreationHelper createHelper = wb.getCreationHelper();
            cellStyle.setDataFormat(
                    createHelper.createDataFormat().getFormat(UtilityData.DOUBLE_FORMAT_ITA));
            cell.setCellValue((double) obj);
            cell.setCellStyle(cellStyle);
        } else if (isNonZero((obj instanceof Date) ? ints[1] : ints[0])) {
            // Dates get a new style using the decoded date format in strings[2].
            CellStyle cellStyle = wb.createCellStyle();
            CreationHelper createHelper = wb.getCreationHelper();
            cellStyle.setDataFormat(
                    createHelper.createDataFormat()
                            .getFormat(strings[ints[2]]));
            cell.setCellValue((Date) obj);
            cell.setCellStyle(cellStyle); }
    }
}
