/*
 * Renders a table cell as a centred label with one pre-scaled icon and fixed text, painting the
 * table's selection or normal background. A static block first fills an int table, then decrypts
 * two strings with it: index 0 names the icon resource the constructor loads, index 1 is the cell
 * text. The constructor scales the icon once, and each render call only resets label properties
 * and returns the same component.
 */
package quabefen.view.utils.table;

import java.awt.Component;
import java.awt.Image;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SaveIconRenderer extends JLabel implements TableCellRenderer
  {
    private final ImageIcon myIcon;
    private static int[] constants;
    private static String[] strings;
    private static final long serialVersionUID = 1L;
    
    static {
        // Order matters: initStrings sizes and indexes its array from constants, so initConstants
        // must run first.
        initConstants();
        initStrings();
    }
    
    // Decodes a Base64 DES-encrypted string with a key derived from the digest of the password
    private static String decryptDes(final String encrypted, final String password) {
             try {
                 // The digest is cut or padded to constants[5], 8 bytes, the DES key length;
                 // constants[1] is 2, Cipher.DECRYPT_MODE. On any exception the trace is printed
                 // and null is returned, and that null is what lands in strings.
                 SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), SaveIconRenderer.constants[5]), "DES");
                 Cipher cipher = Cipher.getInstance("DES");
                 cipher.init(SaveIconRenderer.constants[1], secretKeySpec);
                 return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
             }
             catch (Exception ex) {
                 ex.printStackTrace();
                 return null;
             }
         }
         
  public void setMyToolTipText(String tooltip)
  {
    setToolTipText(tooltip);
  }
  
  private static void initStrings() {
      // Two slots, since constants[1] is 2: index 0 holds the icon resource path, index 1 the cell
      // text.
      SaveIconRenderer.strings = new String[SaveIconRenderer.constants[1]];
      SaveIconRenderer.strings[SaveIconRenderer.constants[0]] = decryptDes("", "");
      SaveIconRenderer.strings[SaveIconRenderer.constants[4]] = decryptWithEmptyAlgorithm("", "");
    }
    
    private static boolean isTrue(final int n) {
             return n != 0;
         }
    
    private static String decryptWithEmptyAlgorithm(final String encrypted, final String password) {
             try {
                 // Unlike decryptDes, the whole digest is used as the key, without trimming.
                 SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
                 Cipher cipher = Cipher.getInstance("");
                 cipher.init(SaveIconRenderer.constants[1], secretKey);
                 return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
             }
             catch (Exception ex) {
                 ex.printStackTrace();
                 return null;
             }
         }
  
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // One label serves every cell, so each property is set again on every call; constants[0] is
      // 0, SwingConstants.CENTER.
      setText(SaveIconRenderer.strings[SaveIconRenderer.constants[4]]);
      setIcon(this.myIcon);
      setHorizontalAlignment(SaveIconRenderer.constants[0]);
      // Opaque must be true or the background chosen below is not painted.
      setOpaque(SaveIconRenderer.constants[4] != 0);
 
      // isTrue(isSelected ? 1 : 0) is simply isSelected.
      if (isTrue(isSelected ? 1 : 0)) {
        setBackground(table.getSelectionBackground());
      } else {
        setBackground(table.getBackground());
      }
 
      return this;
    }
  
  public SaveIconRenderer(int height, String tooltip)
  {
    setMyToolTipText(tooltip);
    
    ImageIcon originalIcon = new ImageIcon(getClass().getResource(SaveIconRenderer.strings[SaveIconRenderer.constants[0]]));
    // The icon is 2 pixels shorter than the given height, so 24 gives 22; width -1 keeps the
    // aspect ratio, and hint 4 is Image.SCALE_SMOOTH.
    int newSize = height - SaveIconRenderer.constants[1];
    Image scaledImage = originalIcon.getImage().getScaledInstance(SaveIconRenderer.constants[2], newSize, SaveIconRenderer.constants[3]);
    this.myIcon = new ImageIcon(scaledImage);
  }
  
  private static void initConstants() {
      // Six entries, read only by index throughout the class.
      SaveIconRenderer.constants = new int[6];
      SaveIconRenderer.constants[0] = 0;
      SaveIconRenderer.constants[1] = 2;
      SaveIconRenderer.constants[2] = -1;
      SaveIconRenderer.constants[3] = 4;
      SaveIconRenderer.constants[4] = 1;
      SaveIconRenderer.constants[5] = 8;
    }
}
