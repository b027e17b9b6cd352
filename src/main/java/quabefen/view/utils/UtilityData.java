/*
 * Static helpers for Swing forms that turn dates, numbers and text into display strings, read
 * typed values back from date pickers and formatted fields, and check that a year typed by the
 * user lies between 1900 and 2150 inclusive. When the class is first loaded, the static block
 * fills intConstants, then builds stringTable through decryptDes, decryptAes and decodeXor, then
 * copies two table entries into the public pattern fields. Every later method reads those two
 * arrays: intConstants for bounds, booleans, indexes and library flag values, and stringTable for
 * default strings, format patterns and label keys. Callers need no setup, since class
 * initialization runs that sequence before any method can execute.
 */
package quabefen.view.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdatepicker.impl.JDatePickerImpl;

/**
 * Every member is static. The two private arrays are written only by initIntConstants and
 * initStringTable during class initialization, and nothing else in the class changes them
 * afterward.
 */
public class UtilityData {
                  
                  /**
                   * Inclusive lower bound for passCheckAnno, taken from intConstants[0], which is
                   * 1900.
                   */
                  private static final int ANNO_MIN;
                  
                  /**
                   * Inclusive upper bound for passCheckAnno, taken from intConstants[1], which is
                   * 2150.
                   */
                  private static final int ANNO_MAX;
                  
                  /**
                   * Public and not final, so any assignment changes the output of every later
                   * dateToString call, because the pattern is read again on each call. A null or
                   * malformed pattern makes the SimpleDateFormat constructor throw.
                   */
                  public static String     LBL_DATE_PATTERN;
                  
                  /**
                   * Public and not final, read by getMyDecimalFormat on every call, so reassigning
                   * it changes how all later doubleToString results look.
                   */
                  public static String     DOUBLE_FORMAT_ITA;
                  
                  // numeric constants shared by the whole class
                  private static int[]     intConstants;
                  // decoded string resources
                  private static String[]  stringTable;
                  
                  static {
                                    // This order is required: initStringTable takes its array size
                                    // from intConstants[10] and its indexes from other slots. If
                                    // it ran first, the NullPointerException would surface as an
                                    // ExceptionInInitializerError, and the class would be
                                    // unusable.
                                    UtilityData.initIntConstants();
                                    UtilityData.initStringTable();
                                    // The final bounds can be assigned only after intConstants
                                    // exists, which is why they are set here and not in their
                                    // declarations.
                                    ANNO_MIN = UtilityData.intConstants[0];
                                    ANNO_MAX = UtilityData.intConstants[1];
                                    // intConstants[2] and [3] hold 0 and 1, so the date pattern
                                    // comes from stringTable[0] and the decimal pattern from
                                    // stringTable[1].
                                    UtilityData.LBL_DATE_PATTERN = UtilityData.stringTable[UtilityData.intConstants[2]];
                                    UtilityData.DOUBLE_FORMAT_ITA = UtilityData.stringTable[UtilityData.intConstants[3]];
                  }
                  
                  /**
                   * Formats a date with the current LBL_DATE_PATTERN. A null date returns the
                   * default string instead of throwing.
                   */
                  public static String dateToString(final Date d) {
                                    
                                    // intConstants[5] is 3, so a null date yields stringTable[3].
                                    String s = UtilityData.stringTable[UtilityData.intConstants[5]];
                                    
                                    if (UtilityData.isNotNull(d)) {
                                                      
                                                      // A new SimpleDateFormat is built on each call. That
                                                      // class is not thread-safe, so no instance is
                                                      // shared, and the newest value of LBL_DATE_PATTERN
                                                      // is always used.
                                                      final DateFormat df = new SimpleDateFormat(
                                                                        UtilityData.LBL_DATE_PATTERN);
                                                      
                                                      s = df.format(d);
                                    }
                                    
                                    return s;
                  }
                  
                  /**
                   * Returns true only for text that parses as an int between ANNO_MIN and
                   * ANNO_MAX, both ends included.
                   */
                  public static boolean passCheckAnno(final String anno) {
                                    // intConstants[2] is 0, so the result starts as false and
                                    // stays false unless the range test below passes.
                                    boolean b = UtilityData.intConstants[2] != 0;
                                    try {
                                                      
                                                      // Integer.parseInt throws NumberFormatException for
                                                      // null, empty or non-numeric text, which ends in
                                                      // false. Surrounding spaces are not trimmed, so "
                                                      // 2020" fails, while a leading plus sign is
                                                      // accepted.
                                                      final int a = Integer.parseInt(anno);
                                                      
                                                      // The second operand turns "a is greater than
                                                      // ANNO_MAX" into 0 or 1 and then tests for non-zero,
                                                      // so it means "a is at most ANNO_MAX". Traced:
                                                      // "2150" gives isGreaterThan false, then 1, then
                                                      // true, and passes. "2151" gives true, then 0, then
                                                      // false, and fails. "1899" fails the first test.
                                                      if (UtilityData.isGreaterOrEqual(
                                                                        a, UtilityData.ANNO_MIN)
                                                                        && UtilityData.isNonZero(
                                                                                          UtilityData.isGreaterThan(
                                                                                                            a,
                                                                                                            UtilityData.ANNO_MAX)
                                                                                                            ? 0
                                                                                                            : 1)) {
                                                                        
                                                                        // intConstants[3] is 1, so this sets the result to
                                                                        // true.
                                                                        b = UtilityData.intConstants[3] != 0;
                                                      }
                                    } catch (final NumberFormatException e) {
                                                      // not a number: the year is not valid
                                    }
                                    return b;
                  }
                  
                  /**
                   * Validates the year in a text field and, on failure, marks the field and shows
                   * a modal warning. Returns whether the year passed.
                   */
                  public static boolean passCheckTextFieldAnno(
                                    final Labels label,
                                    final JPanel contentPane,
                                    final JTextField annoTextField) {
                                    boolean b = UtilityData.intConstants[2] != 0;
                                    
                                    // getText is called outside the try block, so a null text
                                    // field throws NullPointerException straight to the caller,
                                    // with no dialog.
                                    final String anno = annoTextField.getText();
                                    
                                    try {
                                                      
                                                      // Converts the passCheckAnno result to 1 or 0 and
                                                      // maps 0 to false and 1 to true. The net effect is b
                                                      // equal to passCheckAnno(anno).
                                                      b = UtilityData
                                                                        .isZero(UtilityData.passCheckAnno(
                                                                                          anno) ? 1
                                                                                                            : 0)
                                                                                          ? UtilityData.intConstants[2] != 0
                                                                                          : UtilityData.intConstants[3] != 0;
                                                      if (!b) {
                                                                        
                                                                        // The flag is true, because intConstants[3] is 1.
                                                                        // The field is marked before showMessageDialog
                                                                        // blocks, so the mark is already visible while the
                                                                        // dialog is open.
                                                                        UtilityComponent.highlightsField(
                                                                                          annoTextField,
                                                                                          UtilityData.intConstants[3] != 0);
                                                                        
                                                                        // The message text comes from the label key in
                                                                        // stringTable[4] and the title from stringTable[5].
                                                                        // The message type 2 is JOptionPane.WARNING_MESSAGE.
                                                                        JOptionPane
                                                                                          .showMessageDialog(
                                                                                                            contentPane,
                                                                                                            label.getLabel(
                                                                                                                              UtilityData.stringTable[UtilityData.intConstants[6]]),
                                                                                                            label.getLabel(
                                                                                                                              UtilityData.stringTable[UtilityData.intConstants[7]]),
                                                                                                            UtilityData.intConstants[4]);
                                                      }
                                    } catch (final Exception e1) {
                                                      
                                                      // Reached when the label lookup, the highlighting or
                                                      // the dialog in the try block throws. A second
                                                      // dialog uses the keys in stringTable[6] and [7]. If
                                                      // this path throws too, the exception leaves the
                                                      // method.
                                                      UtilityComponent.highlightsField(
                                                                        annoTextField,
                                                                        UtilityData.intConstants[3] != 0);
                                                      
                                                      JOptionPane
                                                                        .showMessageDialog(
                                                                                          contentPane,
                                                                                          label.getLabel(
                                                                                                            UtilityData.stringTable[UtilityData.intConstants[8]]),
                                                                                          label.getLabel(
                                                                                                            UtilityData.stringTable[UtilityData.intConstants[9]]),
                                                                                          UtilityData.intConstants[4]);
                                                      // Any failure on the dialog path forces a false
                                                      // result, even though the year itself may have been
                                                      // valid.
                                                      b = UtilityData.intConstants[2] != 0;
                                    }
                                    
                                    return b;
                  }
                  
                  /**
                   * Formatting uses Italian symbols, a comma for decimals and a period for
                   * grouping. The digit count and rounding come from DOUBLE_FORMAT_ITA, and
                   * DecimalFormat rounds with HALF_EVEN unless told otherwise.
                   */
                  public static String doubleToString(final double value) {
                                    return UtilityData.getMyDecimalFormat().format(value);
                  }
                  
                  // decrypts a Base64 text with a key derived from the hash of the passphrase
                  private static String decryptAes(final String encrypted, final String passphrase) {
                                    // The method returns null on any failure, so callers must
                                    // accept a null result.
                                    SecretKeySpec secretKeySpec;
                                    // Every checked and runtime exception below is caught and
                                    // printed: an unknown algorithm, an invalid key, malformed
                                    // Base64 or bad padding.
                                    try {
                                                      final MessageDigest digest = MessageDigest
                                                                        .getInstance("");
                                                      final byte[] digestOfPassword = digest
                                                                        .digest(passphrase.getBytes(
                                                                                          StandardCharsets.UTF_8));
                                                      // The whole digest becomes the key bytes, so the
                                                      // digest length alone sets the key size that the
                                                      // cipher gets.
                                                      secretKeySpec = new SecretKeySpec(
                                                                        digestOfPassword,
                                                                        "");
                                                      final Cipher cipher = Cipher.getInstance("");
                                                      // intConstants[4] is 2, the value of
                                                      // Cipher.DECRYPT_MODE.
                                                      cipher.init(UtilityData.intConstants[4],
                                                                        secretKeySpec);
                                                      // The text is Base64-decoded before decryption.
                                                      // Malformed Base64 throws IllegalArgumentException,
                                                      // which the catch block below handles.
                                                      final byte[] decrypt = cipher.doFinal(
                                                                        Base64.getDecoder()
                                                                                          .decode(encrypted
                                                                                                            .getBytes(
                                                                                                                              StandardCharsets.UTF_8)));
                                                      
                                                      // The decrypted bytes are read as UTF-8. Byte
                                                      // sequences that are not valid UTF-8 become
                                                      // replacement characters, with no exception.
                                                      return new String(decrypt,
                                                                        StandardCharsets.UTF_8);
                                    } catch (final Exception ex) {
                                                      ex.printStackTrace();
                                    }
                                    return null;
                  }
                  
                  // DES decryption of a Base64 text; the key is the truncated hash of the passphrase
                  private static String decryptDes(final String encrypted, final String passphrase) {
                                    // Like decryptAes, this returns null after printing the stack
                                    // trace if any step fails.
                                    SecretKeySpec secretKeySpec;
                                    try {
                                                      final MessageDigest digest = MessageDigest
                                                                        .getInstance("");
                                                      final byte[] digestOfPassword = digest
                                                                        .digest(passphrase.getBytes(
                                                                                          StandardCharsets.UTF_8));
                                                      // intConstants[10] is 8, the key length DES
                                                      // requires. Arrays.copyOf cuts a longer digest to
                                                      // its first 8 bytes and would pad a shorter one with
                                                      // zero bytes.
                                                      secretKeySpec = new SecretKeySpec(
                                                                        Arrays.copyOf(
                                                                                          digestOfPassword,
                                                                                          UtilityData.intConstants[10]),
                                                                        "DES");
                                                      
                                                      // A bare "DES" transformation leaves the mode and
                                                      // padding to the provider's defaults, so input made
                                                      // with another mode or padding fails at doFinal.
                                                      final Cipher cipher = Cipher.getInstance("DES");
                                                      // Slot 4 is again 2, Cipher.DECRYPT_MODE.
                                                      cipher.init(UtilityData.intConstants[4],
                                                                        secretKeySpec);
                                                      final byte[] decrypt = cipher.doFinal(
                                                                        Base64.getDecoder()
                                                                                          .decode(encrypted
                                                                                                            .getBytes(
                                                                                                                              StandardCharsets.UTF_8)));
                                                      
                                                      return new String(decrypt,
                                                                        StandardCharsets.UTF_8);
                                    } catch (final Exception ex) {
                                                      // A failure here produces no exception for the
                                                      // caller, only the printed trace and a null return.
                                                      ex.printStackTrace();
                                    }
                                    return null;
                  }
                  
                  // Base64-decodes the text and XORs each char with the repeating key
                  private static String decodeXor(String s, final String keyx) {
                                    // The parameter is replaced by its Base64-decoded text.
                                    // Malformed input throws IllegalArgumentException, which is
                                    // not caught in this method.
                                    s = new String(
                                                      Base64.getDecoder()
                                                                        .decode(s.getBytes(
                                                                                          StandardCharsets.UTF_8)),
                                                      StandardCharsets.UTF_8);
                                    final StringBuilder sb = new StringBuilder();
                                    final char[] keyArray = keyx.toCharArray();
                                    // intConstants[2] is 0, so the first char of the text is
                                    // paired with the first key char.
                                    int keyIndex = UtilityData.intConstants[2];
                                    for (final char ch : s.toCharArray()) {
                                                      // The key repeats by position modulo its length.
                                                      // With a 2-char key, text positions 0, 1, 2 and 3
                                                      // use key chars 0, 1, 0 and 1. The XOR works on
                                                      // 16-bit UTF-16 chars, so applying it twice with the
                                                      // same key restores the input.
                                                      sb.append((char) (ch
                                                                        ^ keyArray[keyIndex % keyArray.length]));
                                                      keyIndex++;
                                    }
                                    return String.valueOf(sb);
                  }
                  
                  /**
                   * Returns the picker's selected date, or null when the picker or its model is
                   * null or nothing is selected. The cast assumes the model holds java.util.Date
                   * values, and any other value type throws ClassCastException.
                   */
                  public static Date getDateValue(final JDatePickerImpl datePicker) {
                                    Date d = null;
                                    if (UtilityData.isNotNull(datePicker)
                                                      && UtilityData.isNotNull(
                                                                        datePicker.getModel())) {
                                                      
                                                      d = (Date) datePicker.getModel().getValue();
                                    }
                                    
                                    return d;
                  }
                  
                  /**
                   * Reads the field's committed value as an int. A null field or null value gives
                   * 0, from intConstants[2].
                   */
                  public static int getIntValue(final JFormattedTextField text) {
                                    int value = UtilityData.intConstants[2];
                                    if (UtilityData.isNotNull(text)
                                                      && UtilityData.isNotNull(text.getValue())) {
                                                      if (UtilityData.isNonZero(text
                                                                        .getValue() instanceof Long ? 1
                                                                                          : 0)) {
                                                                        // A Long is narrowed with intValue, which keeps only
                                                                        // its low 32 bits. For example, 4294967297L becomes
                                                                        // 1.
                                                                        value = ((Long) text.getValue())
                                                                                          .intValue();
                                                      } else {
                                                                        // The cast from Object to int checks for Integer and
                                                                        // unboxes it. Any other type, such as Short or
                                                                        // Double, throws ClassCastException.
                                                                        value = (int) text.getValue();
                                                      }
                                    }
                                    return value;
                  }
                  
                  /**
                   * Reads the field's committed value as a long, giving 0 for a null field or null
                   * value.
                   */
                  public static long getLongValue(final JFormattedTextField text) {
                                    long value = 0;
                                    if (UtilityData.isNotNull(text)
                                                      && UtilityData.isNotNull(text.getValue())) {
                                                      if (UtilityData.isNonZero(text
                                                                        .getValue() instanceof Integer ? 1
                                                                                          : 0)) {
                                                                        // An Integer is widened with no loss.
                                                                        value = ((Integer) text.getValue())
                                                                                          .longValue();
                                                      } else {
                                                                        // The cast from Object to long accepts only a Long.
                                                                        // Other number types throw ClassCastException.
                                                                        value = (long) text.getValue();
                                                      }
                                    }
                                    return value;
                  }
                  
                  /**
                   * Reads the field's committed value as a double, giving 0.0 for a null field or
                   * null value.
                   */
                  public static double getDoubleValue(final JFormattedTextField text) {
                                    double value = 0d;
                                    if (UtilityData.isNotNull(text)
                                                      && UtilityData.isNotNull(text.getValue())) {
                                                      if (UtilityData.isNonZero(text
                                                                        .getValue() instanceof Long ? 1
                                                                                          : 0)) {
                                                                        // A Long is converted to double, which can lose
                                                                        // precision for values with a magnitude above 2^53.
                                                                        value = Double.valueOf(
                                                                                          (long) text.getValue());
                                                      } else if (UtilityData.isNonZero(text
                                                                        .getValue() instanceof Integer ? 1
                                                                                          : 0)) {
                                                                        value = Double.valueOf(
                                                                                          (int) text.getValue());
                                                      } else {
                                                                        // The last branch accepts only a Double. A Float or
                                                                        // BigDecimal value throws ClassCastException.
                                                                        value = (double) text.getValue();
                                                      }
                                    }
                                    return value;
                  }
                  
                  /**
                   * A new DecimalFormat is created per call, because the class is not thread-safe.
                   * It picks up the current DOUBLE_FORMAT_ITA, and a null or invalid pattern makes
                   * the constructor throw.
                   */
                  public static NumberFormat getMyDecimalFormat() {
                                    final DecimalFormatSymbols myFormatSymbols = new DecimalFormatSymbols(
                                                      Locale.ITALIAN);
                                    return new DecimalFormat(UtilityData.DOUBLE_FORMAT_ITA,
                                                      myFormatSymbols);
                  }
                  
                  /**
                   * Null maps to null. Otherwise the Timestamp is built from the epoch
                   * milliseconds, so later changes to the Date do not affect it.
                   */
                  public static Timestamp getTimestamp(final Date date) {
                                    Timestamp timestamp = null;
                                    if (UtilityData.isNotNull(date)) {
                                                      timestamp = new Timestamp(date.getTime());
                                    }
                                    return timestamp;
                  }
                  
                  /**
                   * A null input returns stringTable[2], because intConstants[4] is 2. toUpperCase
                   * uses the JVM default locale, so results for letters such as i depend on that
                   * locale.
                   */
                  public static String getUpperValue(final String text) {
                                    String value = UtilityData.stringTable[UtilityData.intConstants[4]];
                                    if (UtilityData.isNotNull(text)) {
                                                      value = text.toUpperCase();
                                    }
                                    return value;
                  }
                  
                  /**
                   * Slot 3 holds 1, the value of Calendar.YEAR. The result is the current year in
                   * the default time zone.
                   */
                  public static int getAnnoCorrente() {
                                    Calendar now = Calendar.getInstance();
                                    return now.get(UtilityData.intConstants[3]);
                  }
                  
                  /**
                   * Returns the current instant, with its time of day kept rather than cut to
                   * midnight.
                   */
                  public static Date getDataOdierna() {
                                    Calendar today = Calendar.getInstance();
                                    return today.getTime();
                  }
                  
                  /**
                   * Many slots serve several roles. Slots 2 and 3 act as false/true and as table
                   * indexes. Slot 4 serves as decrypt mode, dialog type and table index. Slot 10
                   * sets both the string table size and the DES key length. Changing any value
                   * therefore affects unrelated callers.
                   */
                  private static void initIntConstants() {
                                    UtilityData.intConstants = new int[11];
                                    UtilityData.intConstants[0] = 1900;
                                    UtilityData.intConstants[1] = 2150;
                                    UtilityData.intConstants[2] = 0;
                                    UtilityData.intConstants[3] = 1;
                                    UtilityData.intConstants[4] = 2;
                                    UtilityData.intConstants[5] = 3;
                                    UtilityData.intConstants[6] = 4;
                                    UtilityData.intConstants[7] = 5;
                                    UtilityData.intConstants[8] = 6;
                                    UtilityData.intConstants[9] = 7;
                                    UtilityData.intConstants[10] = 8;
                                    
                  }
                  
                  /**
                   * Used by passCheckTextFieldAnno to map a boolean, converted to 0 or 1, back to
                   * false or true.
                   */
                  private static boolean isZero(final int i) {
                                    final boolean edit = i == 0;
                                    return edit;
                  }
                  
                  private static boolean isNotNull(final Object c) {
                                    final boolean edit = c != null;
                                    return edit;
                  }
                  
                  /**
                   * Fills the 8 slots, indexes 0 to 7, once during class initialization. A
                   * decryptDes or decryptAes failure leaves null in its slot. A decodeXor failure
                   * throws, which aborts class initialization.
                   */
                  private static void initStringTable() {
                                    UtilityData.stringTable = new String[UtilityData.intConstants[10]];
                                    
                                    UtilityData.stringTable[UtilityData.intConstants[2]] = UtilityData
                                                      .decryptDes("", "");
                                    UtilityData.stringTable[UtilityData.intConstants[3]] = UtilityData
                                                      .decodeXor("", "");
                                    UtilityData.stringTable[UtilityData.intConstants[4]] = UtilityData
                                                      .decodeXor("", "");
                                    UtilityData.stringTable[UtilityData.intConstants[5]] = UtilityData
                                                      .decryptAes("", "");
                                    UtilityData.stringTable[UtilityData.intConstants[6]] = UtilityData
                                                      .decodeXor("", "");
                                    UtilityData.stringTable[UtilityData.intConstants[7]] = UtilityData
                                                      .decryptAes("", "");
                                    UtilityData.stringTable[UtilityData.intConstants[8]] = UtilityData
                                                      .decodeXor("", "");
                                    UtilityData.stringTable[UtilityData.intConstants[9]] = UtilityData
                                                      .decryptDes("", "");
                  }
                  
                  /**
                   * An inclusive comparison, so a year equal to ANNO_MIN passes.
                   */
                  private static boolean isGreaterOrEqual(final int number, final int anno) {
                                    final boolean edit = number >= anno;
                                    return edit;
                  }
                  
                  /**
                   * A strict comparison, so only years above ANNO_MAX are rejected, and ANNO_MAX
                   * itself stays valid.
                   */
                  private static boolean isGreaterThan(final int number, final int anno) {
                                    final boolean edit = number > anno;
                                    return edit;
                  }
                  
                  /**
                   * Together with the 1/0 conversions in the callers, it turns a boolean into an
                   * int and back.
                   */
                  private static boolean isNonZero(final int i) {
                                    final boolean edit = i != 0;
                                    return edit;
                  }
                  
}
