/*
 * Builds a one-page rent receipt PDF from a per-language template and lets the user save and open
 * it. A static initializer fills an index table and then a string table, and every method reads
 * both. doTest loads the first property of a fixed owner, then that property's first lease and
 * that lease's first payment, and passes them to doStampa. doStampa copies the template's first
 * page into a new protected document and rotates the drawing space. It hands the page to the
 * writer class for the current language, then asks where to save the file.
 */
package quabefen.ricevuta;

import quabefen.database.immobile.ImmobileDBManager;
import quabefen.database.locatore.LocatoreDBManager;
import quabefen.database.locazione.LocazioneDBManager;
import quabefen.database.locazione_pagamenti.LocazionePagamentiDBManager;
import quabefen.model.Immobile;
import quabefen.model.Locatore;
import quabefen.model.Locazione;
import quabefen.model.LocazionePagamenti;
import quabefen.view.utils.Labels;

import java.awt.Desktop;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFileChooser;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.multipdf.PDFCloneUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.util.Matrix;

public class PrintRicevuta {

    /**
     * Index table: slots 1 to 15 each hold their own index, and slot 0 comes from a constant
     * expression; it is used as the first-element index throughout.
     */
    private static int[] intConstants;
    /**
     * Holds intConstants[15] decoded strings; slot i is always read as
     * decodedStrings[intConstants[i]].
     */
    private static String[] decodedStrings;

    static {
        // Order matters: initDecodedStrings sizes and indexes its array through intConstants, so
        // calling it first would throw a NullPointerException.
        initIntConstants();
        initDecodedStrings();
    }

    private static void initIntConstants() {
        intConstants = new int[16];
        intConstants[0] = (230 - 179 - 29 + 206 ^ 274 - 86 - 159 + 137)
                & (188 - 131 - 65 + 92 ^ 147 + 73 - 74 + 35 ^ -(39 - 75 - -54 + -14));
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = 15;
    }

    private static void initDecodedStrings() {
        // With intConstants[15] slots, the highest usable index is intConstants[14].
        decodedStrings = new String[intConstants[15]];
        // The two DES decoders return null on any failure, so slots they fill may be null;
        // xorDecode does not catch, so a bad input fails the whole class initialization.
        decodedStrings[intConstants[0]] = xorDecode("", "");
        decodedStrings[intConstants[1]] = decryptDesKeyDigest("", "");
        decodedStrings[intConstants[2]] = decryptDesBase64("", "");
        decodedStrings[intConstants[3]] = decryptDesBase64("", "");
        decodedStrings[intConstants[4]] = decryptDesBase64("", "");
        decodedStrings[intConstants[5]] = xorDecode("", "");
        decodedStrings[intConstants[6]] = xorDecode("", "");
        decodedStrings[intConstants[7]] = decryptDesKeyDigest("", "");
        decodedStrings[intConstants[8]] = xorDecode("", "");
        decodedStrings[intConstants[9]] = xorDecode("", "");
        decodedStrings[intConstants[10]] = xorDecode("", "");
        decodedStrings[intConstants[11]] = decryptDesKeyDigest("", "");
        decodedStrings[intConstants[12]] = decryptDesBase64("", "");
        decodedStrings[intConstants[13]] = xorDecode("", "");
        decodedStrings[intConstants[14]] = xorDecode("",
                "");
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * Any failure, including an empty result list (IndexOutOfBoundsException) or an exception
     * thrown by doStampa, is caught and reported on stderr.
     */
    public static void doTest(Labels labels) {
        Immobile immobile;
        Locazione locazione;
        LocazionePagamenti pagamento;
        ImmobileDBManager immobileDBManager;
        LocazioneDBManager locazioneDBManager;
        LocazionePagamentiDBManager pagamentiDBManager;
        ArrayList<Immobile> arrayImmobile;
        ArrayList<Locazione> arrayLocazione;
        ArrayList<LocazionePagamenti> arrayPagamenti;

        try {
            immobileDBManager = new ImmobileDBManager();

            Long idProprietario = 5L;
            // Only the first element of each result list is used, so the choice depends on the
            // order each DB manager returns.
            arrayImmobile = immobileDBManager.select(idProprietario, null);
            immobile = arrayImmobile.get(intConstants[0]);

            locazioneDBManager = new LocazioneDBManager();
            arrayLocazione = locazioneDBManager.select(immobile.getIdImmobile(),
                    decodedStrings[intConstants[13]]);
            locazione = arrayLocazione.get(intConstants[0]);

            pagamentiDBManager = new LocazionePagamentiDBManager();
            // Payments are filtered by property id and the lease's progressive number.
            arrayPagamenti = pagamentiDBManager.select(immobile.getIdImmobile(), locazione.getLocProgr(), null);
            pagamento = arrayPagamenti.get(intConstants[0]);

            doStampa(labels, immobile, locazione, pagamento);
        } catch (Exception e) {
            System.err.println(new StringBuilder(decodedStrings[intConstants[14]]).append(e.getMessage()));
        }
    }

    /**
     * Throws if the template file cannot be loaded or the save or open fails; labels must expose a
     * current locale.
     */
    public static void doStampa(Labels labels, Immobile immobile, Locazione locazione, LocazionePagamenti pagamento)
            throws Exception {
        int result;

        PDDocument doc;
        File file;
        PDDocument docOut;
        PDPage page;
        PDPageContentStream contentStream;
        JFileChooser jFileChooser;

        String path;
        String pathModel;
        String pathOut;
        String nominativo;
        String labelName;
        Locatore locatore;
        LocatoreDBManager locatoreDBManager;

        String language = labels.getCurrLocale().getLanguage();

        locatoreDBManager = new LocatoreDBManager();
        locatore = locatoreDBManager.select(immobile.getIdImmobile());
        // The template path puts the language code between two table strings, so each language
        // needs its own template file.
        pathModel = new StringBuilder(decodedStrings[intConstants[0]]).append(language)
                .append(decodedStrings[intConstants[1]])
                .toString();

        nominativo = locazione.getNominativoConduttore();

        if (isNull(nominativo)) {
            nominativo = decodedStrings[intConstants[2]];
        } else {
            // replaceAll treats slot 3 as a regular expression, and every match is replaced with
            // slot 4.
            nominativo = nominativo.replaceAll(decodedStrings[intConstants[3]], decodedStrings[intConstants[4]]);
        }

        labelName = labels.getLabel(decodedStrings[intConstants[5]]);
        // The label is a format pattern that receives, in order, the tenant name, the payment year
        // and the payment month; the result becomes the suggested file name.
        pathOut = String.format(labelName, nominativo, pagamento.getPagamentoAnno(),
                pagamento.getPagamentoMese());
        // doc is the new output document; docOut holds the loaded template, despite its name.
        doc = new PDDocument();
        file = new File(pathModel);
        docOut = PDDocument.load(file);
        // Copies version, document information and viewer preferences so the output's metadata
        // matches the template.
        doc.getDocument().setVersion(docOut.getDocument().getVersion());
        doc.setDocumentInformation(docOut.getDocumentInformation());
        doc.getDocumentCatalog().setViewerPreferences(docOut.getDocumentCatalog().getViewerPreferences());
        // protect the output with the template's access permissions
        AccessPermission ap = docOut.getCurrentAccessPermission();
        // The owner password comes from the string table and the user password is null; the
        // template's permissions are reused.
        StandardProtectionPolicy spp = new StandardProtectionPolicy(decodedStrings[intConstants[6]], null, ap);
        spp.setPermissions(ap);
        doc.protect(spp);
        // The template's first page is deep-copied into doc, so edits go to the copy and never to
        // docOut.
        PDFCloneUtility cloner = new PDFCloneUtility(doc);
        page = docOut.getPages().get(intConstants[0]);
        COSDictionary dic = (COSDictionary) cloner.cloneForNewDocument(page);
        page = new PDPage(dic);
        doc.addPage(page);
        // Append mode keeps the template's drawing; both flags evaluate to true, which turns on
        // compression and resets the graphics context before appending.
        contentStream = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND,
                intConstants[1] != 0, intConstants[1] != 0);
        // rotate contentstream before writing text
        double rotationInRadians = Math.toRadians(90);
        // Rotation and then translation are combined so a point (x, y) lands at (w - y, x). For
        // example, with w = 595, the point (100, 50) is drawn at (545, 100).
        contentStream.transform(Matrix.getRotateInstance(rotationInRadians, 0, 0));
        float widthOfPage = page.getMediaBox().getWidth();
        contentStream.transform(Matrix.getTranslateInstance(0, -widthOfPage));
        // write the data with the layout matching the current language
        switch (language.hashCode()) {
            case 3371:
                if (language.equals(decodedStrings[intConstants[11]])) {
                    LanguageIT.writeData(contentStream, labels, immobile, locatore, locazione, pagamento);
                }
                break;
            case 3276:
                if (language.equals(decodedStrings[intConstants[10]])) {
                    LanguageFR.writeData(contentStream, labels, immobile, locatore, locazione, pagamento);
                }
                break;
            case 3201:
                if (language.equals(decodedStrings[intConstants[7]])) {
                    LanguageDE.writeData(contentStream, labels, immobile, locatore, locazione, pagamento);
                }
                break;
            case 3246:
                if (language.equals(decodedStrings[intConstants[9]])) {
                    LanguageES.writeData(contentStream, labels, immobile, locatore, locazione, pagamento);
                }
                break;
            case 3241:
                if (language.equals(decodedStrings[intConstants[8]])) {
                    LanguageEN.writeData(contentStream, labels, immobile, locatore, locazione, pagamento);
                }
                break;
            default:
                break;
        }

        contentStream.close();
        jFileChooser = new JFileChooser();
        jFileChooser.setDialogTitle(labels.getLabel(decodedStrings[intConstants[12]]));
        jFileChooser.setSelectedFile(new File(pathOut));
        result = jFileChooser.showSaveDialog(null);

        // 0 is JFileChooser.APPROVE_OPTION. Only then is the file saved and opened in the system's
        // default application; otherwise it is closed without saving.
        if (result == 0) {
            path = jFileChooser.getSelectedFile().toString();
            doc.save(path);
            doc.close();
            Desktop desktop = Desktop.getDesktop();
            desktop.open(jFileChooser.getSelectedFile());
        } else {
            doc.close();
        }
        // The template is closed last in both branches.
        docOut.close();
    }

    private static boolean isLessThan(int first, int second) {
        return first < second;
    }

    /**
     * The key is the digest of the key text cut to intConstants[8] bytes. Mode intConstants[2]
     * equals Cipher.DECRYPT_MODE. The input is Base64-decoded, decrypted and read as UTF-8.
     */
    private static String decryptDesBase64(String cipherTextBase64, String plainTextKey) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("")
                            .digest(plainTextKey.getBytes(StandardCharsets.UTF_8)), intConstants[8]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKeySpec);

            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(cipherTextBase64.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike decryptDesBase64, this uses the whole digest as the key, with no truncation; any
     * failure prints the stack trace and yields null.
     */
    private static String decryptDesKeyDigest(String cipherTextBase64, String plainTextKey) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(plainTextKey.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKeySpec);

            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(cipherTextBase64.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, reads it as UTF-8 and XORs each character with the key, cycling
     * through the key.
     */
    private static String xorDecode(String cipherTextBase64, String plainTextKey) {
        String plainText = new String(
                Base64.getDecoder().decode(cipherTextBase64.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = plainTextKey.toCharArray();
        int keyIndex = intConstants[0];
        char[] charArray = plainText.toCharArray();
        int plainTextLength = charArray.length;
        int index = intConstants[0];

        while (isLessThan(index, plainTextLength)) {
            int plainCharValue = charArray[index];
            // The key index wraps with modulo: with a 3-character key, text characters 0, 1, 2 and
            // 3 use key characters 0, 1, 2 and 0.
            char xorValue = (char) (plainCharValue ^ keyChars[keyIndex % keyChars.length]);
            stringBuilder.append(xorValue);
            keyIndex++;
            index++;
        }

        return String.valueOf(stringBuilder);
    }
}
