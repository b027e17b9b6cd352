/*
 * Static helpers for Swing screens: they size, hide and align `JTable` columns, supply shared
 * colors, a font and sizes, and enable or highlight `JDatePickerImpl` fields. Every method reads
 * the private `intConstants` table, which the static initializer fills first. `fontFamilies` is
 * filled next from a DES-decrypted Base64 string. Column helpers that take a name resolve it
 * through `getColumnIndexFromName` and then delegate to the `TableColumn` overloads.
 */
package quabefen.view.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdatepicker.impl.JDatePickerImpl;

public class UtilityComponent {

    /**
     * Shared integer table, written once at class load and only read afterwards; its entries act
     * as indexes, sizes, color parts and mode flags.
     */
    private static int[] intConstants;
    private static String[] fontFamilies;

    static {
        // Must run before `initFontFamilies`, because the array length, slot index and cipher
        // settings used there all come from `intConstants`.
        initIntConstants();
        initFontFamilies();
    }

    private static void initFontFamilies() {
        // Holds a single family name, since `intConstants[6]` is 1.
        fontFamilies = new String[intConstants[6]];
        // If decryption fails, `decryptDes` returns null, so this slot and the family passed by
        // `getMyFont` are null.
        fontFamilies[intConstants[0]] = decryptDes("0jtxY4NZpHc=", "Pjxjc");
    }

    private static void initIntConstants() {
        intConstants = new int[13];
        intConstants[0] = (0x7A ^ 0x7D) & ~(0x4A ^ 0x4D);
        intConstants[1] = 0x77 ^ 0xF;
        intConstants[2] = 107 + 119 - 47 + 36;
        intConstants[3] = (0x30 ^ 0x27) + (0x4B ^ 0x5E) - -(0xEB ^ 0x84) + (0xE8 ^ 0x8C);
        intConstants[4] = 88 + 88 - 82 + 34;
        intConstants[5] = 0x67 ^ 0x27;
        // Entries 6, 7, 8 and 12 are 1, -1, 3 and 2; they serve as a child index, the not-found
        // result and header row, an auto-resize mode, and the cipher mode.
        intConstants[6] = " ".length();
        intConstants[7] = -" ".length();
        intConstants[8] = "   ".length();
        intConstants[9] = 0x52 ^ 0x46;
        intConstants[10] = 0xB2 ^ 0xA5 ^ (0x8C ^ 0x95);
        intConstants[11] = 0x50 ^ 0x1C ^ (0x57 ^ 0x13);
        intConstants[12] = "  ".length();
    }

    public static boolean isEnableJDatePickerImpl(final JDatePickerImpl jDatePickerImpl) {
        // Reads the same child (index 1) that `enableJDatePickerImpl` toggles, so the two stay
        // consistent.
        return jDatePickerImpl.getComponent(intConstants[6]).isEnabled();
    }

    public static void hideColumn(final JTable table, final String columnName) {
        // An unknown name yields index -1, so `getColumn` throws instead of doing nothing.
        hideTableColumn(table.getColumnModel().getColumn(getColumnIndexFromName(table.getModel(), columnName)));
    }

    public static void hideTableColumn(final TableColumn tableColumn) {
        // Min and max are set to the same value, so the column is pinned to that width and cannot
        // be dragged open.
        tableColumn.setMinWidth(intConstants[0]);
        tableColumn.setMaxWidth(intConstants[0]);
    }

    public static void resizeByContent(final JTable table) {
        table.setAutoResizeMode(intConstants[0]);
        final TableColumnModel columnModel = table.getColumnModel();
        for (int column = intConstants[0]; !isGreaterOrEqual(column, columnModel.getColumnCount()); ++column) {
            final TableColumn tableColumn = columnModel.getColumn(column);
            // Starts from the header's preferred width; row -1 tells the renderer it is drawing a
            // header. Example: a header of 60 px and cells of 40 and 85 px give 85, plus an
            // intercell spacing of 1, so 86.
            int width = (int)table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, tableColumn.getIdentifier(), isNonZero(intConstants[0]), isNonZero(intConstants[0]), intConstants[7], column).getPreferredSize().getWidth();
            for (int row = intConstants[0]; !isGreaterOrEqual(row, table.getRowCount()); ++row) {
                width = Math.max(width, table.prepareRenderer(table.getCellRenderer(row, column), row, column).getPreferredSize().width);
            }
            tableColumn.setPreferredWidth(width + table.getIntercellSpacing().width);
        }
        // Value 3 is `JTable.AUTO_RESIZE_LAST_COLUMN`, so the preferred widths stay in place and
        // only the last column takes up the slack.
        table.setAutoResizeMode(intConstants[8]);
    }

    public static void setWidth(final JTable table, final String columnName, final int width) {
        setWidth(table.getColumnModel().getColumn(getColumnIndexFromName(table.getModel(), columnName)), width);
    }

    /**
     * Pins the column to one width by setting both bounds.
     */
    public static void setWidth(final TableColumn tableColumn, final int maxWidth) {
        tableColumn.setMinWidth(maxWidth);
        tableColumn.setMaxWidth(maxWidth);
    }

    public static void setMaxWidth(final JTable table, final String columnName, final int width) {
        setMaxWidth(table.getColumnModel().getColumn(getColumnIndexFromName(table.getModel(), columnName)), width);
    }

    public static void setMaxWidth(final JTable table, final int columnIndex, final int width) {
        setMaxWidth(table.getColumnModel().getColumn(columnIndex), width);
    }

    public static void setMaxWidth(final TableColumn tableColumn, final int maxWidth) {
        tableColumn.setMaxWidth(maxWidth);
    }

    public static void setMinWidth(final TableColumn tableColumn, final int minWidth) {
        tableColumn.setMinWidth(minWidth);
    }

    public static void setMinWidth(final JTable table, final String columnName, final int width) {
        setMinWidth(table.getColumnModel().getColumn(getColumnIndexFromName(table.getModel(), columnName)), width);
    }

    public static int getTableRowHeight() {
        return intConstants[9];
    }

    public static int getColumnIndexFromName(final TableModel tableModel, final String columnName) {
        // Linear scan of model columns; with duplicate names the first match wins, and a null
        // `columnName` never matches.
        for (int i = intConstants[0]; !isGreaterOrEqual(i, tableModel.getColumnCount()); ++i) {
            if (isNonZero(tableModel.getColumnName(i).equals(columnName) ? 1 : 0)) {
                return i;
            }
        }
        // Returns -1 when no column matches.
        return intConstants[7];
    }

    public static Color getBackGroundColor() {
        return new Color(intConstants[0], intConstants[1], intConstants[2]);
    }

    public static Color getTextHighlightedColor() {
        return new Color(intConstants[3], intConstants[4], intConstants[5]);
    }

    public static Font getMyFont() {
        return new Font(UtilityComponent.fontFamilies[intConstants[0]], intConstants[0], getMyFontSize());
    }

    public static int getMyFontSize() {
        return intConstants[10];
    }

    public static void highlightsField(final JComponent jComponent, final boolean highlighted) {
        Color color;
        // Orange marks a highlighted field and white restores a normal one.
        if (isNonZero(highlighted ? 1 : 0)) {
            color = Color.ORANGE;
        }
        else {
            color = Color.WHITE;
        }
        final Color background = color;
        // A date picker is colored through its child at `intConstants[0]` rather than the picker
        // container itself.
        if (isNonZero(jComponent instanceof JDatePickerImpl ? 1 : 0)) {
            ((JDatePickerImpl)jComponent).getComponents()[intConstants[0]].setBackground(background);
        }
        else {
            jComponent.setBackground(background);
        }
    }

    public static void setHeaderAlign(final JTable table, final int horizontalAlignment) {
        ((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(horizontalAlignment);
    }

    public static int getDesktopWidth() {
        // Width in pixels of the default screen as reported by AWT; it throws `HeadlessException`
        // when no display exists.
        return Toolkit.getDefaultToolkit().getScreenSize().width;
    }

    public static void enableJDatePickerImpl(final JDatePickerImpl jDatePickerImpl, final boolean enabled) {
        // A null picker is silently ignored.
        if (isNotNull(jDatePickerImpl)) {
            jDatePickerImpl.setTextEditable(isNonZero(intConstants[0]));
            jDatePickerImpl.getComponent(intConstants[6]).setEnabled(enabled);
        }
    }

    // Decrypts a Base64 DES text; the key is the first 8 bytes of the MD5 of the password
    private static String decryptDes(final String encrypted, final String password) {
        try {
            // `Arrays.copyOf` truncates the 16-byte MD5 digest to a DES-sized key.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)), intConstants[11]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is `Cipher.DECRYPT_MODE`. Plain "DES" uses the provider's default mode and
            // padding.
            cipher.init(intConstants[12], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure (bad Base64, wrong key or padding) is logged and reported as null
            // instead of being thrown.
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    private static boolean isGreaterOrEqual(final int n, final int n2) {
        return n >= n2;
    }
}
