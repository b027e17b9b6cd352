/*
 * Swing panel holding a fixed-position form with seven text fields for one Locatore tied to an
 * Immobile. The constructor builds the widgets and then fills them through
 * LocatoreDBManager.select, keyed by the immobile id. doSalva copies the fields into a new
 * Locatore and calls insert or update depending on whether locatoreLoaded is set, and doAnnulla
 * reloads the stored values. Label keys, default texts and the layout constraint come from the
 * static strings array, which three private decoding helpers fill at class load.
 */
package quabefen.view.locatore;

import quabefen.database.locatore.LocatoreDBManager;
import quabefen.model.Immobile;
import quabefen.model.Locatore;
import quabefen.view.MainView;
import quabefen.view.utils.Labels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PanelLocatore extends JPanel {
private static final long serialVersionUID = 1L;
	// Layout constraint, default texts and label keys, decoded once at class load
	private static String[] strings;

	static {
		// Runs once, before any instance exists, so initPanel and the dialogs can read strings.
		initStrings();
	}

/**
 * The language is read from MainView when the panel is created, so a later language change does
 * not relabel this panel.
 */
private Labels labels = new Labels(new Locale(MainView.getCurrLanguage()));
	private LocatoreDBManager myDBManager;
	private static final Logger LOGGER = Logger.getLogger(PanelLocatore.class.getName());
	private JPanel panelForm;
	private JTextField textFieldNome;
	private JTextField textFieldCognome;
	private JTextField textFieldIndirizzo;
	private JTextField textFieldCitta;
	private JTextField textFieldTelefono;
	private JTextField textFieldEmail;
	private JTextField textFieldCodFisc;
	/**
	 * Null means no stored record is known, so doSalva inserts; non-null makes doSalva update.
	 */
	private Locatore locatoreLoaded;
	/**
	 * Source of the id that doLoadForm looks up; while it is null the form keeps its default
	 * texts.
	 */
	private Immobile immobileProv;

	private static void initStrings() {
		// Index map: 0 is the panelForm constraint, odd indexes 1 to 13 plus 4 are field defaults
		// (1, 4, 6, 8, 10, 12, 14), the rest up to 13 are label keys, 15 and 16 are load-error
		// dialog keys, 17 and 18 are save-warning keys.
		strings = new String[19];
		strings[0] = decodeXor("", "");
		strings[1] = decryptDes("", "");
		strings[2] = decryptDes("", "");
		strings[3] = decryptAes("", "");
		strings[4] = decodeXor("", "");
		strings[5] = decryptAes("", "");
		strings[6] = decryptAes("", "");
		strings[7] = decryptDes("", "");
		strings[8] = decryptAes("", "");
		strings[9] = decryptDes("", "");
		strings[10] = decryptAes("", "");
		strings[11] = decryptAes("", "");
		strings[12] = decryptDes("", "");
		strings[13] = decryptDes("", "");
		strings[14] = decryptDes("", "");
		strings[15] = decryptAes("", "");
		strings[16] = decryptAes("", "");
		strings[17] = decryptDes("", "");
		strings[18] = decodeXor("", "");
	}

	private static String decryptAes(String value, String key) {
		try {
			// The key is the full digest of the key text's UTF-8 bytes, so its length equals the
			// digest length.
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			// The value is Base64 text, decoded to bytes before decryption, and the plain bytes
			// are read back as UTF-8.
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and yields null, so the matching strings slot stays null.
			return null;
		}
	}

	private static String decryptDes(String value, String key) {
		try {
			// DES takes an 8-byte key, so only the first 8 digest bytes are kept, e.g. bytes 0 to
			// 7 of a 32-byte digest.
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.getDecoder()
					.decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void doAnnulla() throws Exception {
		// Re-reads the stored record and overwrites edits; if no record is found, doLoadForm
		// returns before touching the fields and the edits remain.
		this.doLoadForm();	
	}

	private void doLoadForm() {
		try {
			if (isNull(immobileProv))
				return;
			// The result is stored even when null, which later steers doSalva between insert and
			// update.
			locatoreLoaded = myDBManager.select(immobileProv.getIdImmobile());
			if (!isNotNull(locatoreLoaded))
				return;
			// Fields are written one by one, so an exception part way leaves earlier fields
			// already changed.
			textFieldCognome.setText(locatoreLoaded.getCognome());
			textFieldNome.setText(locatoreLoaded.getNome());
			textFieldCodFisc.setText(locatoreLoaded.getCodFiscale());
			textFieldIndirizzo.setText(locatoreLoaded.getIndirizzo());
			textFieldCitta.setText(locatoreLoaded.getCitta());
			textFieldTelefono.setText(locatoreLoaded.getTelefono());
			textFieldEmail.setText(locatoreLoaded.getEmail());
			
		} catch (Exception exc) {
			// Failures from select or from the setters show a warning built from keys 15 and 16
			// and are logged with their stack trace.
			JOptionPane.showMessageDialog(this, labels.getLabel(strings[15]), labels.getLabel(strings[16]), JOptionPane.WARNING_MESSAGE);
			LOGGER.log(Level.ERROR, exc.getMessage(), exc);
		}
	}
	
	private boolean validateForm() {
		boolean validated = true;
		resetHighlightsFields();
		return validated;
	}
	
	private void resetHighlightsFields() {
	}

	public void setImmobileProv(Immobile immobileProv) {
		// Does not reload the form; the next doAnnulla reads the record for this immobile.
		this.immobileProv = immobileProv;
	}

	public void doSalva(Immobile immobileSaved) throws Exception {
		boolean validated = validateForm();
		if (validated) {
			Locatore locatore = new Locatore();
			// The id comes from the argument, not from immobileProv.
			locatore.setIdImmobile(immobileSaved.getIdImmobile());
			locatore.setCognome(textFieldCognome.getText());
			locatore.setNome(textFieldNome.getText());
			locatore.setCodFiscale(textFieldCodFisc.getText());
			locatore.setIndirizzo(textFieldIndirizzo.getText());
			locatore.setCitta(textFieldCitta.getText());
			locatore.setTelefono(textFieldTelefono.getText());
			locatore.setEmail(textFieldEmail.getText());
			// A record loaded or saved earlier is updated; otherwise a new one is inserted.
			if (isNull(locatoreLoaded)) 
			{
				myDBManager.insert(locatore);
			}
			else
			{
				myDBManager.update(locatore);
			}
			// Remembered so a second save updates instead of inserting again; if insert or update
			// throws, this line is skipped and the exception reaches the caller.
			locatoreLoaded = locatore;
		} else {
			JOptionPane.showMessageDialog(this,labels.getLabel(strings[17]), labels.getLabel(strings[18]), JOptionPane.WARNING_MESSAGE);
		}
	}
	private JLabel lblIndirizzo;
	private JLabel lblCitta;

	private JLabel lblTelefono;

	private JLabel lblEmail;
	/**
	 * Create the panel.
	 */
	public PanelLocatore(Immobile immobile) {
		setBackground(Color.WHITE);
		// Each panel owns its own database manager.
		this.myDBManager = new LocatoreDBManager();
		this.immobileProv = immobile;
		// initPanel must run first, because doLoadForm writes into the text fields it creates.
		initPanel();
		doLoadForm();
	}
	private void initPanel() {
		setLayout(new BorderLayout(0, 0));
		setPreferredSize(new Dimension(1280, 720));
		setMinimumSize(new Dimension(1280, 720));
		
		{
			panelForm = new JPanel();
			panelForm.setBackground(Color.WHITE);
			// With no layout manager every widget is placed by setBounds: labels at x 0 or 425
			// (width 167), fields at x 170 or 595 (width 253), rows at y 5, 30, 55 and 80, each 20
			// high, so the last row ends at 100 inside the 105 preferred height.
			panelForm.setLayout(null);
			panelForm.setPreferredSize(new Dimension(1280, 105));
			// strings[0] is the BorderLayout constraint that picks the region for panelForm.
			add(panelForm, strings[0]);
			
			{
				textFieldNome = new JTextField();
				textFieldNome.setText(strings[1]);
				textFieldNome.setBounds(170, 5, 253, 20);
				panelForm.add(textFieldNome);
				{
					JLabel lblNome = new JLabel();
					lblNome.setText(labels.getLabel(strings[2]));
					lblNome.setHorizontalAlignment(SwingConstants.RIGHT);
					lblNome.setBounds(0, 5, 167, 20);
					panelForm.add(lblNome);
				}
			}
			{
				JLabel lblCognome = new JLabel();
				lblCognome.setText(labels.getLabel(strings[3]));
				lblCognome.setHorizontalAlignment(SwingConstants.RIGHT);
				lblCognome.setBounds(425, 5, 167, 20);
				panelForm.add(lblCognome);
			}
			{
				textFieldCognome = new JTextField();
				textFieldCognome.setText(strings[4]);
				textFieldCognome.setBounds(595, 5, 253, 20);
				panelForm.add(textFieldCognome);
			}
			{
				lblIndirizzo = new JLabel();
				lblIndirizzo.setText(labels.getLabel(strings[5]));
				lblIndirizzo.setHorizontalAlignment(SwingConstants.RIGHT);
				lblIndirizzo.setBounds(0, 55, 167, 20);
				panelForm.add(lblIndirizzo);
			}
			{
				textFieldIndirizzo = new JTextField();
				textFieldIndirizzo.setText(strings[6]);
				textFieldIndirizzo.setBounds(170, 55, 253, 20);
				panelForm.add(textFieldIndirizzo);
			}
			{
				lblCitta = new JLabel();
				lblCitta.setText(labels.getLabel(strings[7]));
				lblCitta.setHorizontalAlignment(SwingConstants.RIGHT);
				lblCitta.setBounds(425, 55, 167, 20);
				panelForm.add(lblCitta);
			}
			{
				textFieldCitta = new JTextField();
				textFieldCitta.setText(strings[8]);
				textFieldCitta.setBounds(595, 55, 253, 20);
				panelForm.add(textFieldCitta);
			}
			{
				lblTelefono = new JLabel();
				lblTelefono.setText(labels.getLabel(strings[9]));
				lblTelefono.setHorizontalAlignment(SwingConstants.RIGHT);
				lblTelefono.setBounds(0, 80, 167, 20);
				panelForm.add(lblTelefono);
			}
			
			textFieldTelefono = new JTextField();
			textFieldTelefono.setText(strings[10]);
			textFieldTelefono.setBounds(170, 80, 253, 20);
			panelForm.add(textFieldTelefono);
			{
				lblEmail = new JLabel();
				lblEmail.setText(labels.getLabel(strings[11]));
				lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);
				lblEmail.setBounds(425, 80, 167, 20);
				panelForm.add(lblEmail);
			}
			{
				textFieldEmail = new JTextField();
				textFieldEmail.setText(strings[12]);
				textFieldEmail.setBounds(595, 80, 253, 20);
				panelForm.add(textFieldEmail);
			}
			{
				JLabel lblCodFisc = new JLabel();
				lblCodFisc.setText(labels.getLabel(strings[13]));
				lblCodFisc.setHorizontalAlignment(SwingConstants.RIGHT);
				// Code fiscale sits on the second row at y 30, between the name row and the
				// address row.
				lblCodFisc.setBounds(0, 30, 167, 20);
				panelForm.add(lblCodFisc);
			}
			textFieldCodFisc = new JTextField();
			textFieldCodFisc.setText(strings[14]);
			textFieldCodFisc.setBounds(170, 30, 253, 20);
			panelForm.add(textFieldCodFisc);

		}
	
	}
	
	private static String decodeXor(String encodedxored, String key) {
		// The input is Base64 text, decoded as UTF-8 before the XOR pass.
		encodedxored = new String(Base64.getDecoder().decode(encodedxored.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder posiBuilder0 = new StringBuilder();
		char[] decodedKey = key.toCharArray();
		int index = 0;
		for (char encodedChar : encodedxored.toCharArray()) {
			// The key repeats cyclically, e.g. with a 3-character key the character at index 5
			// uses key character 5 % 3 = 2.
			char decodedChar = (char) (encodedChar ^ decodedKey[index % decodedKey.length]);
			posiBuilder0.append(decodedChar);
			index++;
		}
		return String.valueOf(posiBuilder0);
	}
	
	private static boolean isNull(Object obj) {
		return obj == null;
	}
	
	private static boolean isNotNull(Object obj) {
		return obj != null;
	}
}
