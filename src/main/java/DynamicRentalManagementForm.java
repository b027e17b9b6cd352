/*
 * Builds a Swing form of six labelled text fields plus two buttons, arranging the fields in as
 * many columns as the panel width allows and rebuilding that grid whenever the frame is resized. A
 * static initializer fills a table of integers first, then a table of title, label, font-name and
 * caption strings produced by three decoding helpers, and most sizes, indexes and modes later read
 * from those two tables. main creates the field panels once into a shared list; updatePanelLayout
 * only rearranges that list, so the list must be filled before its first call.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DynamicRentalManagementForm {
    private static JFrame frame;
    private static JPanel panel;
    /**
     * Filled once by createFieldPanel in main; each layout pass re-adds these same panels rather
     * than building new ones.
     */
    private static List<JPanel> fieldPanels;
    /**
     * Holds eleven strings at indexes 0 to 10: the frame title, six field labels, two font names
     * and two button captions.
     */
    private static String[] texts;
    /**
     * Lookup table for the class's numeric literals; it must be filled before texts or the size
     * constants below are read.
     */
    private static int[] constants;

    // Class-level constants
    private static final int TEXTFIELD_HEIGHT;
    private static final int LABEL_HEIGHT;
    private static final int MIN_WIDTH_PER_FIELD;
    private static final int FIELD_PANEL_HEIGHT;

    static {
        // initConstants has to run first, because initTexts sizes its array from constants[22] and
        // the final fields below copy entries from the table.
        initConstants();
        initTexts();
        // Gives 30 for text-field and label heights, 32 for a field panel and 300 as the minimum
        // width of one grid column.
        TEXTFIELD_HEIGHT = constants[13];
        FIELD_PANEL_HEIGHT = constants[17];
        LABEL_HEIGHT = constants[13];
        MIN_WIDTH_PER_FIELD = constants[16];
    }

    private static void initTexts() {
        // constants[22] is 11, and the eleven indexes written below resolve to 0 through 10, so
        // each slot is filled exactly once.
        texts = new String[constants[22]];
        texts[constants[0]] = decryptDefault("", "");
        texts[constants[5]] = decryptDes("", "");
        texts[constants[6]] = decodeXor("", "");
        texts[constants[1]] = decryptDefault("", "");
        texts[constants[7]] = decryptDefault("", "");
        texts[constants[8]] = decryptDefault("", "");
        texts[constants[9]] = decryptDes("", "");
        texts[constants[10]] = decryptDes("", "");
        texts[constants[14]] = decryptDefault("", "");
        texts[constants[19]] = decodeXor("", "");
        texts[constants[20]] = decryptDes("", "");
    }

    public static void main(String[] args) {
        frame = new JFrame(texts[constants[0]] );
        // constants[1] is 3, the value of JFrame.EXIT_ON_CLOSE, so closing the window ends the
        // program.
        frame.setDefaultCloseOperation(constants[1]);
        // The frame starts at 800 by 100, and its width is not allowed to shrink below 600.
        frame.setSize(constants[2], constants[3]);
        frame.setMinimumSize(new Dimension(constants[4], constants[3]));

        // Setup panel with GridBagLayout for flexibility
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // Initialize FieldPanels List
        fieldPanels = new ArrayList<>();

        // Create field panels

        createFieldPanel(texts[constants[5]]);
        createFieldPanel(texts[constants[6]]);
        createFieldPanel(texts[constants[1]]);
        createFieldPanel(texts[constants[7]]);
        createFieldPanel(texts[constants[8]]);
        createFieldPanel(texts[constants[9]]);

        // The panel still has zero width at this point, so this first pass yields one column;
        // later resizes redo it with the real width.
        updatePanelLayout();

        // Resizable layout update
        frame.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // The column count depends on the panel's current width, so every resize
                // recomputes the whole grid.
                updatePanelLayout();
            }
        });

        // Add panel to frame
        frame.add(panel);
        frame.setLocationRelativeTo(null); // Center the frame
        frame.setVisible(true);
    }

    /**
     * Updates the panel's layout dynamically based on the available width.
     */
    private static void updatePanelLayout() {
        // Clearing first lets the same field panels be re-added at new grid positions and drops
        // the previous button row, which is rebuilt below.
        panel.removeAll();

        int availableWidth = panel.getWidth();
        // Example: a panel 650 wide gives 650/300 = 2 columns; any width under 300, including 0
        // before layout, still gives 1 because of the max.
        int columns = Math.max(constants[5], availableWidth / MIN_WIDTH_PER_FIELD);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(constants[6], constants[6], constants[6], constants[6]); // Padding
        gbc.fill = constants[6]; //HORIZONTAL
        gbc.weightx = 1.0;

        int row = constants[0];
        int col = constants[0];

        // Places panels left to right, wrapping when col reaches the column count. With six panels
        // and 2 columns they fill rows 0 to 2, and row ends at 3.
        for (int i = constants[0]; !isAtLeast(i, fieldPanels.size()); i++) {
            gbc.gridx = col;
            gbc.gridy = row;
            panel.add(fieldPanels.get(i), gbc);

            col++;
            if (isAtLeast(col, columns)) {
                col = constants[0];
                row++;
            }
        }

        // Add buttons below the input fields
        gbc.gridx = constants[0];
        // The button row goes one below the final row value and spans every column, so the EAST
        // anchor pushes it to the right edge of the grid.
        gbc.gridy = row + constants[5];
        gbc.gridwidth = columns;
        gbc.anchor = constants[18]; //EAST

        JPanel buttonPanel = new JPanel(new FlowLayout(constants[6])); //RIGHT
        JButton firstButton = new JButton(texts[constants[19]]);
        JButton secondButton = new JButton(texts[constants[20]]);

        // Both buttons are 100 by 40; they are created afresh on each layout pass.
        firstButton.setPreferredSize(new Dimension(constants[3], constants[21]));
        secondButton.setPreferredSize(new Dimension(constants[3], constants[21]));

        buttonPanel.add(firstButton);
        buttonPanel.add(secondButton);

        panel.add(buttonPanel, gbc);

        // revalidate and repaint are needed because components were removed and added after the
        // panel may already be on screen.
        panel.revalidate();
        panel.repaint();
    }

    /**
     * Creates a label-textfield pair dynamically.
     */
    private static void createFieldPanel(String labelText) {
        JPanel fieldPanel = new JPanel();
        // Label, a 5-pixel rigid gap and the text field sit side by side in one row.
        fieldPanel.setLayout(new BoxLayout(fieldPanel, constants[0])); //X_AXIS

        JLabel label = new JLabel(labelText);
        // The label font name is texts[7] at size 16; the text field below uses texts[8] at the
        // same size.
        label.setFont(new Font(texts[constants[10]], constants[0], constants[11])); //PLAIN
        // Equal preferred and maximum sizes of 150 by 30 keep the label from stretching, so any
        // extra row width goes to the text field.
        label.setPreferredSize(new Dimension(constants[12], LABEL_HEIGHT));
        label.setMaximumSize(new Dimension(constants[12], LABEL_HEIGHT));
        label.setHorizontalAlignment(constants[7]); //RIGHT

        JTextField textField = new JTextField();
        textField.setFont(new Font(texts[constants[14]], constants[0], constants[11])); //PLAIN
        Dimension textFieldSize = new Dimension(constants[12], TEXTFIELD_HEIGHT);
        textField.setPreferredSize(textFieldSize);
        textField.setMinimumSize(new Dimension(constants[12], TEXTFIELD_HEIGHT));
        textField.setMaximumSize(new Dimension(constants[15], TEXTFIELD_HEIGHT)); //(Integer.MAX_VALUE)

        fieldPanel.add(label);
        fieldPanel.add(Box.createRigidArea(new Dimension(constants[8], constants[0])));
        fieldPanel.add(textField);

        // Each field panel asks for 300 by 32, matching MIN_WIDTH_PER_FIELD, so the column count
        // derived from width agrees with what each panel requests.
        fieldPanel.setMinimumSize(new Dimension(MIN_WIDTH_PER_FIELD, FIELD_PANEL_HEIGHT));
        fieldPanel.setPreferredSize(new Dimension(MIN_WIDTH_PER_FIELD, FIELD_PANEL_HEIGHT));

        fieldPanels.add(fieldPanel);
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length, so a 3-character key is reused at positions 0, 3, 6
     * and so on.
     */
    private static String decodeXor(String cipherTxt, String key) {
        cipherTxt = new String(Base64.getDecoder().decode(cipherTxt.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder unblindedText = new StringBuilder();
        char[] keyBlind = key.toCharArray();
        int currentIndex = constants[0];
        char[] cipherChars = cipherTxt.toCharArray();
        for (int i = constants[0]; isLessThan(i, cipherChars.length); i++) {
            char blindChar = cipherChars[i];
            unblindedText.append((char) (blindChar ^ keyBlind[currentIndex++ % keyBlind.length]));
        }
        return String.valueOf(unblindedText);
    }

    /**
     * Derives the key by hashing secretKey and decrypts the Base64-decoded bytes; constants[6] is
     * 2, Cipher.DECRYPT_MODE. Any exception is printed and null is returned.
     */
    private static String decryptDefault(String cipherText, String secretKey) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[6], key);
            byte[] plainText = cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)));
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like decryptDefault but with DES; any failure prints the stack trace and yields null.
     */
    private static String decryptDes(String encryptedMessage, String secret) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // Arrays.copyOf cuts or zero-pads the digest to constants[14], 8 bytes, the key length
            // DES takes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(digest.digest(secret.getBytes(StandardCharsets.UTF_8)), constants[14]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[6], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inclusive comparison used by the layout loop both to stop iterating and to wrap to the next
     * row.
     */
    private static boolean isAtLeast(int first, int second) {
        return first >= second;
    }

    private static boolean isLessThan(int first, int second) {
        return first < second;
    }

    private static void initConstants() {
        // 23 slots, indexes 0 to 22; several values double as Swing constants, such as 2 for
        // HORIZONTAL and FlowLayout.RIGHT, 13 for EAST and 4 for SwingConstants.RIGHT.
        constants = new int[23];
        constants[0] = 0;
        constants[1] = 3;
        constants[2] = 800;
        constants[3] = 100;
        constants[4] = 600;
        constants[5] = 1;
        constants[6] = 2;
        constants[7] = 4;
        constants[8] = 5;
        constants[9] = 6;
        constants[10] = 7;
        constants[11] = 16;
        constants[12] = 150;
        constants[13] = 30;
        constants[14] = 8;
        constants[15] = 2147483647;
        constants[16] = 300;
        constants[17] = 32;
        constants[18] = 13;
        constants[19] = 9;
        constants[20] = 10;
        constants[21] = 40;
        constants[22] = 11;
    }

}
