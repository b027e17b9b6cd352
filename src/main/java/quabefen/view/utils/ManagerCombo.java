/*
 * Builds Swing combo boxes of code and label items, some from fixed choices and some from cost
 * records read from the database, and finds items in them by code. At class load a static block
 * fills an integer table whose entries equal their indexes, then a 37-slot string table filled by
 * three private decoding helpers. Every builder and lookup reads its indexes and texts through
 * these two tables, so both must be filled before any public method runs. The fixed combos pass
 * most texts through Labels.getLabel. Each database combo starts with a placeholder item whose
 * code is null.
 */
package quabefen.view.utils;

import quabefen.database.costi.crud.CentroCostoDBManager;
import quabefen.database.costi.crud.TipoCostoDBManager;
import quabefen.database.costi.crud.VoceCostoDBManager;
import quabefen.model.costi.CentroCosto;
import quabefen.model.costi.TipoCosto;
import quabefen.model.costi.VoceCosto;
import quabefen.view.MainView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;

public class ManagerCombo {

    /**
     * Index table of 38 entries where entry i holds the value i, so intMap[8] is 8 and intMap[37]
     * is 37; the rest of the class uses these entries in place of integer literals.
     */
    private static int[] intMap;
    /**
     * Text table with one slot per index 0 to 36; a slot stays null when its decoding helper fails
     * and returns null.
     */
    private static String[] stringMap;

    static {
        // Order matters: initStringMap sizes its array with intMap[37], and the decoding helpers
        // read intMap[0], intMap[2] and intMap[8], so the integer table must already be filled.
        initIntMap();
        initStringMap();
    }

    private static void initIntMap() {
        intMap = new int[38];
        // 2 & ~2 clears the only set bit of 2, giving 0 like every other entry's index.
        intMap[0] = 2 & ~2;
        intMap[1] = 1;
        intMap[2] = 2;
        intMap[3] = 3;
        intMap[4] = 4;
        intMap[5] = 5;
        intMap[6] = 6;
        intMap[7] = 7;
        intMap[8] = 8;
        intMap[9] = 9;
        intMap[10] = 10;
        intMap[11] = 11;
        intMap[12] = 12;
        intMap[13] = 13;
        intMap[14] = 14;
        intMap[15] = 15;
        intMap[16] = 16;
        intMap[17] = 17;
        intMap[18] = 18;
        intMap[19] = 19;
        intMap[20] = 20;
        intMap[21] = 21;
        intMap[22] = 22;
        intMap[23] = 23;
        intMap[24] = 24;
        intMap[25] = 25;
        intMap[26] = 26;
        intMap[27] = 27;
        intMap[28] = 28;
        intMap[29] = 29;
        intMap[30] = 30;
        intMap[31] = 31;
        intMap[32] = 32;
        intMap[33] = 33;
        intMap[34] = 34;
        intMap[35] = 35;
        intMap[36] = 36;
        intMap[37] = 37;
    }

    // Encoded string table, decoded once when the class is loaded.
    private static void initStringMap() {
        // Sizes the table at 37 slots, indexes 0 to 36, which covers every slot read by the combo
        // builders.
        stringMap = new String[intMap[37]];
        stringMap[intMap[0]] = decryptWithDigestKey("", "");
        stringMap[intMap[1]] = xorDecode("", "");
        stringMap[intMap[2]] = xorDecode("", "");
        stringMap[intMap[3]] = decryptWithDigestKey("", "");
        stringMap[intMap[4]] = decryptWithDigestKey("", "");
        stringMap[intMap[5]] = decryptWithDigestKey("", "");
        stringMap[intMap[6]] = decryptWithDigestKey("", "");
        stringMap[intMap[7]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[8]] = decryptWithDigestKey("", "");
        stringMap[intMap[9]] = xorDecode("", "");
        stringMap[intMap[10]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[11]] = decryptWithDigestKey("", "");
        stringMap[intMap[12]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[13]] = decryptWithDigestKey("", "");
        stringMap[intMap[14]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[15]] = decryptWithDigestKey("", "");
        stringMap[intMap[16]] = xorDecode("", "");
        stringMap[intMap[17]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[18]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[19]] = xorDecode("", "");
        stringMap[intMap[20]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[21]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[22]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[23]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[24]] = xorDecode("", "");
        stringMap[intMap[25]] = xorDecode("", "");
        stringMap[intMap[26]] = xorDecode("", "");
        stringMap[intMap[27]] = decryptWithDigestKey("", "");
        stringMap[intMap[28]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[29]] = xorDecode("", "");
        stringMap[intMap[30]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[31]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[32]] = decryptWithDigestKey("", "");
        stringMap[intMap[33]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[34]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[35]] = decryptDesTruncatedKey("", "");
        stringMap[intMap[36]] = decryptWithDigestKey("", "");
    }

    /**
     * Adds 13 items in a fixed order from slot pairs (8,9), (10,11) up to (32,33): the even slot
     * gives the code and the odd slot the text. The first item uses its text as is, while each
     * later text is a key passed to lbl.getLabel.
     */
    public static JComboBox<MyComboItemString> getComboMese(Labels lbl) {
        JComboBox<MyComboItemString> combo = new JComboBox<>();
        MyComboItemString item;
        item = new MyComboItemString(stringMap[intMap[8]], stringMap[intMap[9]]);
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[10]], lbl.getLabel(stringMap[intMap[11]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[12]], lbl.getLabel(stringMap[intMap[13]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[14]], lbl.getLabel(stringMap[intMap[15]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[16]], lbl.getLabel(stringMap[intMap[17]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[18]], lbl.getLabel(stringMap[intMap[19]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[20]], lbl.getLabel(stringMap[intMap[21]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[22]], lbl.getLabel(stringMap[intMap[23]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[24]], lbl.getLabel(stringMap[intMap[25]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[26]], lbl.getLabel(stringMap[intMap[27]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[28]], lbl.getLabel(stringMap[intMap[29]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[30]], lbl.getLabel(stringMap[intMap[31]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[32]], lbl.getLabel(stringMap[intMap[33]]));
        combo.addItem(item);
        return combo;
    }

    /**
     * Adds four items from slot pairs (0,1), (2,3), (4,5) and (6,7); only the first item's text
     * skips lbl.getLabel.
     */
    public static JComboBox<MyComboItemString> getComboModalitaPagamento(Labels lbl) {
        JComboBox<MyComboItemString> combo = new JComboBox<>();
        MyComboItemString item;
        item = new MyComboItemString(stringMap[intMap[0]], stringMap[intMap[1]]);
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[2]], lbl.getLabel(stringMap[intMap[3]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[4]], lbl.getLabel(stringMap[intMap[5]]));
        combo.addItem(item);
        item = new MyComboItemString(stringMap[intMap[6]], lbl.getLabel(stringMap[intMap[7]]));
        combo.addItem(item);
        return combo;
    }

    /**
     * Loads every cost-center row for the given language and puts it after a placeholder item
     * whose code is null and whose text is slot 34. A caller can pick out the placeholder with
     * findComboItemByCodeInteger(combo, null).
     */
    public static JComboBox<MyComboItemInteger> getComboCentroCosto(String language) {
        JComboBox<MyComboItemInteger> combo = new JComboBox<>();
        MyComboItemInteger item;
        try {
            CentroCostoDBManager mgr = new CentroCostoDBManager();
            List<CentroCosto> lst = mgr.selectAll(language);
            // The items go into a new model that is installed in one setModel call, so the combo
            // never holds a partial list.
            DefaultComboBoxModel<MyComboItemInteger> model = new DefaultComboBoxModel<>();
            item = new MyComboItemInteger(null, stringMap[intMap[34]]);
            model.addElement(item);
            lst.stream().forEach(entity -> model.addElement(new MyComboItemInteger(entity.getCcId(), entity.getCcDescrLunga())));
            combo.setModel(model);
            if (-"  ".length() >= 0) {
    			return null;
    		}
        } catch (SQLException e) {
            // If the manager throws before setModel, the error is only printed, and the combo is
            // returned with its default empty model and no placeholder.
            e.printStackTrace();
        }
        return combo;
    }

    /**
     * Same flow as getComboCentroCosto, for cost-item rows, with the placeholder text taken from
     * slot 36.
     */
    public static JComboBox<MyComboItemInteger> getComboVoceCosto(String language) {
        JComboBox<MyComboItemInteger> combo = new JComboBox<>();
        MyComboItemInteger item;
        try {
            VoceCostoDBManager mgr = new VoceCostoDBManager();
            List<VoceCosto> lst = mgr.selectAll(language);
            DefaultComboBoxModel<MyComboItemInteger> model = new DefaultComboBoxModel<>();
            item = new MyComboItemInteger(null, stringMap[intMap[36]]);
            model.addElement(item);
            lst.stream().forEach(entity -> model.addElement(new MyComboItemInteger(entity.getVcId(), entity.getVcDescrLunga())));
            combo.setModel(model);
            if ((0x44 ^ 0x11 ^ (0xf7 ^ 0xa6)) < (0x2e ^ 0x67 ^ (0x15 ^ 0x58))) {
            	return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return combo;
    }

    /**
     * Same flow as getComboCentroCosto, for cost-type rows, with the placeholder text taken from
     * slot 35.
     */
    public static JComboBox<MyComboItemInteger> getComboTipoCosto(String language) {
        JComboBox<MyComboItemInteger> combo = new JComboBox<>();
        MyComboItemInteger item;
        try {
            TipoCostoDBManager mgr = new TipoCostoDBManager();
            List<TipoCosto> lst = mgr.selectAll(language);
            DefaultComboBoxModel<MyComboItemInteger> model = new DefaultComboBoxModel<>();
            item = new MyComboItemInteger(null, stringMap[intMap[35]]);
            model.addElement(item);
            lst.stream().forEach(entity -> model.addElement(new MyComboItemInteger(entity.getTcId(), entity.getTcDescrLunga())));
            combo.setModel(model);
            if (((-" ".length() ^ 32 ^ (71 ^ 6) ^ (60 ^ 111)) & (122 ^ 109 ^ (89 ^ 72) ^ -" ".length())) >= "   ".length()) {
            	return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return combo;
    }

    /**
     * Scans the items from index 0 and returns the first one whose code matches, or null if none
     * does. Objects.equals treats two nulls as equal, so a null code finds the null-coded
     * placeholder at index 0 of the database combos.
     */
    public static MyComboItemInteger findComboItemByCodeInteger(JComboBox<MyComboItemInteger> combo, Integer code) {
        for (int i = intMap[0]; i < combo.getItemCount(); i++) {
            MyComboItemInteger item = combo.getItemAt(i);
            if (Objects.equals(item.getCode(), code)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Linear scan like findComboItemByCodeInteger, but it calls equals on the item's own code, so
     * every item scanned before a match must have a non-null code. A null argument matches no
     * item, and the method returns null.
     */
    public static MyComboItemString findComboItemByCodeString(JComboBox<MyComboItemString> combo, String code) {
        for (int i = intMap[0]; i < combo.getItemCount(); i++) {
            MyComboItemString item = combo.getItemAt(i);
            boolean isMatch = item.getCode().equals(code);
            if (isMatch) {
                return item;
            }
        }

        if (-"  ".length() >= 0) {
			return null;
		}
        return null;
    }

    /**
     * Shows the cost-center combo for the current language in a packed frame; intMap[1] is 1, so
     * setVisible receives true.
     */
    public static void main(String[] args) {
        String lang = MainView.getCurrLanguage();
        JComboBox<MyComboItemInteger> combo = getComboCentroCosto(lang);
        JFrame jf = new JFrame();
        jf.add(combo);
        jf.pack();
        jf.setVisible(intMap[1] != 0);
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length. With a three-character key, for example, the fourth
     * character reuses key character 0.
     */
    private static String xorDecode(String b64, String key) {
        String decoded = new String(Base64.getDecoder().decode(b64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        char[] keyBytes = key.toCharArray();
        // kIndex starts at intMap[0], which is 0, and grows by one per character so the key
        // repeats over longer input.
        int kIndex = intMap[0];

        for (char c : decoded.toCharArray()) {
            out.append((char) (c ^ keyBytes[kIndex % keyBytes.length]));
            kIndex++;
        }
        return String.valueOf(out);
    }

    /**
     * Hashes pass and uses the whole digest as the secret key. It then Base64-decodes the input
     * and decrypts it, reading the plain bytes as UTF-8.
     */
    private static String decryptWithDigestKey(String b64, String pass) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(pass.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            // intMap[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intMap[2], keySpec);
            byte[] raw = Base64.getDecoder().decode(b64.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptWithDigestKey, but keeps only the first intMap[8] (8) bytes of the digest,
     * the key length that DES takes. Arrays.copyOf would pad a shorter digest with zero bytes.
     */
    private static String decryptDesTruncatedKey(String b64, String pass) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] full = digest.digest(pass.getBytes(StandardCharsets.UTF_8));
            byte[] key = Arrays.copyOf(full, intMap[8]);
            SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intMap[2], keySpec);
            byte[] raw = Base64.getDecoder().decode(b64.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decryptWithDigestKey, a failure prints the stack trace and yields null rather
            // than stopping class initialization.
            e.printStackTrace();
            return null;
        }
    }
}
