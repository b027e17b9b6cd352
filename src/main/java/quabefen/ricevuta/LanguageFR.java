/*
 * Fills a receipt page through a PDFBox content stream. writeData first writes the landlord block
 * in 8-point Helvetica, then writes the receipt body in 11-point Helvetica, with each value at its
 * own fixed offset: receipt number, date, tenant, amount, payment mode, property, contract and
 * month with year. Separators and label keys come from stringTable, which the static initializer
 * builds once at class load using indices from intConstants. main builds a Labels for a locale
 * taken from the table, runs PrintRicevuta.doTest, and prints any exception message to standard
 * error.
 */
package quabefen.ricevuta;

import quabefen.model.Immobile;
import quabefen.model.Locatore;
import quabefen.model.Locazione;
import quabefen.model.LocazionePagamenti;
import quabefen.view.utils.Labels;
import quabefen.view.utils.UtilityData;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class LanguageFR {
    /**
     * Indices shared by the table setup, the cipher mode and the label trimming in writeData;
     * filled before any other static use.
     */
    private static int[] intConstants;
    /**
     * Text pieces indexed through intConstants; a slot holds null when its decoder caught an
     * exception.
     */
    private static String[] stringTable;
    static {
        // Order matters: initStringTable sizes the table and picks its slots through intConstants,
        // so running it first would hit a null array.
        initIntConstants();
        initStringTable();
    }
    private static void initIntConstants() {
        // Slot 10 sizes stringTable and slots 0 to 9 index into it.
        intConstants = new int[11];
        intConstants[0] = (0xf1 ^ 0x91) & ~(0x38 ^ 0x58);
        // Slots 1 to 3 hold 1, 2 and 3, the lengths of strings of one, two and three spaces.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 127 + 17 - 26 + 13 ^ 44 + 87 - 84 + 88;
        intConstants[5] = 0xaa ^ 0xaf;
        intConstants[6] = 0x4c ^ 0x4a ^ (0x96 ^ 0x9f) & ~(0xbf ^ 0xb6);
        intConstants[7] = 0xa0 ^ 0xa7;
        intConstants[8] = 0xae ^ 0xa6;
        intConstants[9] = 0x79 ^ 0x70;
        intConstants[10] = 0x4d ^ 0x47;
    }
    /**
     * Loop test for decodeXor.
     */
    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }
    /**
     * Null check used by writeData on the landlord and its name parts.
     */
    private static boolean isNotNull(final Object o) {
        return o != null;
    }
    // Decodes a Base64 DES-encrypted string, key derived from a hash of the second argument
    private static String decryptDes(final String value, final String s2) {
        try {
            final byte[] digest = MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf cuts the digest to intConstants[8] bytes, or pads it with zero bytes
            // if the digest is shorter.
            final byte[] copy = Arrays.copyOf(digest, intConstants[8]);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(copy, "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // Mode is intConstants[2], which is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure, such as an unknown algorithm, bad Base64, a wrong key or bad padding,
            // is printed and gives null, so the class still loads with a null slot.
            ex.printStackTrace();
            return null;
        }
    }
    // Decodes a Base64 encrypted string, key is the full hash of the second argument
    private static String decryptWithCipher(final String value, final String s) {
        try {
            // Unlike decryptDes, the whole digest becomes the key, so the key length equals the
            // digest length.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    // Decodes a Base64 string XOR-ed with the repeating key
    private static String decodeXor(String s, final String s2) {
        // The decoded bytes are read as UTF-8 first, so the XOR below works on chars, not raw
        // bytes.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // n walks the key and wraps with n % key length; for example, a two-char key "ab" over
        // three input chars uses a, b, a. An empty key makes the modulo throw ArithmeticException
        // on the first char.
        int n = intConstants[0];
        final char[] charArray2 = s.toCharArray();
        for (int i = charArray2.length, j = intConstants[0]; isLessThan(j, i); ++j) {
            sb.append((char)(charArray2[j] ^ charArray[n % charArray.length]));
            "".length();
            ++n;
        }
        return String.valueOf(sb);
    }
    private static void initStringTable() {
        // Size comes from intConstants[10]; the calls below fill the slots picked by
        // intConstants[0] through intConstants[9], each with one of the three decoders.
        stringTable = new String[intConstants[10]];
        stringTable[intConstants[0]] = decryptDes("", "");
        stringTable[intConstants[1]] = decodeXor("", "");
        stringTable[intConstants[2]] = decodeXor("", "");
        stringTable[intConstants[3]] = decodeXor("", "");
        stringTable[intConstants[4]] = decryptWithCipher("", "");
        stringTable[intConstants[5]] = decryptDes("", "");
        stringTable[intConstants[6]] = decryptWithCipher("", "");
        stringTable[intConstants[7]] = decodeXor("", "");
        stringTable[intConstants[8]] = decodeXor("", "");
        stringTable[intConstants[9]] = decodeXor("", "");
    }
    
    public static void writeData(final PDPageContentStream pdPageContentStream, final Labels labels, final Immobile immobile, final Locatore locatore, final Locazione locazione, final LocazionePagamenti locazionePagamenti) throws Exception {
        pdPageContentStream.setFont(PDType1Font.HELVETICA, 8.0f);
        pdPageContentStream.setNonStrokingColor(Color.BLACK);
        // A null locatore skips the whole landlord block; the receipt body below is still written.
        if (isNotNull(locatore)) {
            String nome;
            // A present name gets the slot 0 separator appended; a missing name is replaced by
            // slot 1 alone, with no separator.
            if (isNotNull(locatore.getNome())) {
                nome = String.valueOf(new StringBuilder(String.valueOf(locatore.getNome())).append(LanguageFR.stringTable[LanguageFR.intConstants[0]]));
            }
            else {
                nome = LanguageFR.stringTable[LanguageFR.intConstants[1]];
            }
            final StringBuilder sb = new StringBuilder(String.valueOf(nome));
            String cognome;
            if (isNotNull(locatore.getCognome())) {
                cognome = locatore.getCognome();
                "".length();
                if (((0x18 ^ 0x4B) & ~(0xCA ^ 0x99)) != 0x0) {
                    return;
                }
            }
            else {
                cognome = LanguageFR.stringTable[LanguageFR.intConstants[2]];
            }
            String s = String.valueOf(sb.append(cognome));
            // Landlord lines step 3 units down from one another, at offsets 23 to 38 from the
            // converted A4 width, all at x = 13.
            float y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 23;
            float x = 13;
            UtilityPdf.addText(pdPageContentStream, x, y, s);
            y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 26;
            x = 13;
            UtilityPdf.addText(pdPageContentStream, x, y, locatore.getCodFiscale());
            y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 29;
            x = 13;
            UtilityPdf.addText(pdPageContentStream, x, y, locatore.getIndirizzo());
            y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 32;
            x = 13;
            UtilityPdf.addText(pdPageContentStream, x, y, locatore.getCitta());
            y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 35;
            x = 13;
            UtilityPdf.addText(pdPageContentStream, x, y, locatore.getTelefono());
            y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 38;
            x = 13;
            UtilityPdf.addText(pdPageContentStream, x, y, locatore.getEmail());
        }
        // The body runs whether or not locatore was null, and it dereferences locazionePagamenti,
        // locazione and immobile without checks, so each must be non-null.
        pdPageContentStream.setFont(PDType1Font.HELVETICA, 11.0f);
        pdPageContentStream.setNonStrokingColor(Color.BLACK);
        float y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 41;
        float x = 76;
        // Receipt number and date share offset 41 and sit side by side at x = 76 and x = 101.
        UtilityPdf.addText(pdPageContentStream, x, y, locazionePagamenti.getNumRicevuta());
        y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 41;
        x = 101;
        UtilityPdf.addText(pdPageContentStream, x, y, UtilityData.dateToString(locazionePagamenti.getPagamentoData()));
        y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 52;
        x = 32;
        UtilityPdf.addText(pdPageContentStream, x, y, locazione.getNominativoConduttore());
        y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 52;
        x = 107;
        UtilityPdf.addText(pdPageContentStream, x, y, locazione.getCodFiscaleCond());
        y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 58;
        x = 33;
        // The amount comes from UtilityData.doubleToString, followed by the slot 3 separator and
        // the label whose key is slot 4.
        UtilityPdf.addText(pdPageContentStream, x, y, String.valueOf(new StringBuilder(String.valueOf(UtilityData.doubleToString(locazionePagamenti.getPagamentoImporto()))).append(LanguageFR.stringTable[LanguageFR.intConstants[3]]).append(labels.getLabel(LanguageFR.stringTable[LanguageFR.intConstants[4]]))));
        y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 65;
        x = 47;
        // The label key is the slot 5 prefix plus the payment mode value; the looked-up label text
        // is what gets printed.
        UtilityPdf.addText(pdPageContentStream, x, y, labels.getLabel(String.valueOf(new StringBuilder(LanguageFR.stringTable[LanguageFR.intConstants[5]]).append(locazionePagamenti.getPagamentoModalita()))));
        y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 71;
        x = 70;
        // Appending through StringBuilder turns a null address into the text "null" instead of
        // throwing.
        UtilityPdf.addText(pdPageContentStream, x, y, String.valueOf(new StringBuilder().append(immobile.getIndirizzo())));
        y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 78;
        x = 36;
        UtilityPdf.addText(pdPageContentStream, x, y, String.valueOf(new StringBuilder().append(immobile.getCitta())));
        y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 84;
        x = 62;
        UtilityPdf.addText(pdPageContentStream, x, y, locazione.getContrattoNumero());
        y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 84;
        x = 113;
        UtilityPdf.addText(pdPageContentStream, x, y, UtilityData.dateToString(locazione.getContrattoDataReg()));
        y = UtilityPdf.ptTomm(PDRectangle.A4.getWidth()) - 91;
        x = 37;
        String label;
        // The month label key is the slot 6 prefix plus the month value.
        label = labels.getLabel(String.valueOf(new StringBuilder(LanguageFR.stringTable[LanguageFR.intConstants[6]]).append(locazionePagamenti.getPagamentoMese())));
        // Drops the first intConstants[5] chars of the label; a shorter label throws
        // StringIndexOutOfBoundsException.
        label = label.substring(LanguageFR.intConstants[5]);
        // Prints the trimmed month, the slot 7 separator, then the year.
        UtilityPdf.addText(pdPageContentStream, x, y, String.valueOf(new StringBuilder(String.valueOf(label)).append(LanguageFR.stringTable[LanguageFR.intConstants[7]]).append(locazionePagamenti.getPagamentoAnno())));
    }
    
    public static void main(final String[] array) {
        try {
            // The locale tag comes from slot 8; a null slot would make the Locale constructor
            // throw, and that exception is caught below.
            PrintRicevuta.doTest(new Labels(new Locale(LanguageFR.stringTable[LanguageFR.intConstants[8]])));
        }
        catch (Exception ex) {
            // Prints the slot 9 prefix plus the exception message, then returns without
            // rethrowing.
            System.err.println(String.valueOf(new StringBuilder(LanguageFR.stringTable[LanguageFR.intConstants[9]]).append(ex.getMessage())));
            return;
        }
        "".length();
        if ("  ".length() >= "   ".length()) {
            return;
        }
    }
}
