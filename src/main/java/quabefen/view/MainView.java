/*
 * Main window that lists the properties loaded at startup and has buttons that act on the selected
 * one or open cost windows. The constructor first asks DataBaseInfoManager.requiredUpdate and
 * exits if it answers true; otherwise it builds the list and buttons and then fills the list.
 * Every action routes its exceptions to showError, which logs them and shows one generic warning.
 * Actions on a property first call getImmobileSelezionato and stop when nothing is selected.
 */
package quabefen.view;

import quabefen.database.DataBaseInfoManager;
import quabefen.database.immobile.ImmobileDBManager;
import quabefen.model.Immobile;
import quabefen.report.ManagerPrint;
import quabefen.view.costi.crud.AssociazioneTipiCosto;
import quabefen.view.costi.crud.WinConfiguraCosti;
import quabefen.view.locatore.PanelLocatore;
import quabefen.view.utils.Labels;
import quabefen.view.utils.UtilityData;
import quabefen.view.utils.UtilityMessage;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Finestra principale: l'elenco degli immobili e i comandi sull'immobile scelto.
 */
public class MainView extends JFrame {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(MainView.class.getName());
	/**
	 * Texts use the system language, the same choice the cost tables and the date picker make
	 * through getCurrLanguage.
	 */
	private final Labels labels = new Labels(new Locale(getCurrLanguage()));
	private final DefaultListModel<Immobile> immobiliModel = new DefaultListModel<>();
	private final JList<Immobile> listImmobili = new JList<>(immobiliModel);

	public MainView() {
		// controllo del periodo d'uso: senza aggiornamento il programma non si usa
		if (DataBaseInfoManager.requiredUpdate()) {
			// The message is shown before exit(0), and exit runs inside the constructor, so the
			// main window never appears.
			UtilityMessage.showMessageRequiredUpdate(labels, this);
			System.exit(0);
		}
		setTitle(labels.getLabel("main.titolo"));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Single selection means getSelectedValue names exactly the one property each action works
		// on.
		listImmobili.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel buttonPanel = new JPanel();
		addButton(buttonPanel, "main.locatore", e -> doLocatore());
		addButton(buttonPanel, "main.stampa.immobile", e -> doStampaImmobile());
		addButton(buttonPanel, "main.stampa.scadenze", e -> doApri(() -> ManagerPrint.printExcelScadenze(labels)));
		// Cost windows are built inside doFinestra, so an exception while building them is shown
		// instead of escaping the button listener.
		addButton(buttonPanel, "main.configura.costi", e -> doFinestra(() -> new WinConfiguraCosti(labels)));
		addButton(buttonPanel, "main.associazione.costi", e -> doFinestra(this::doAssociazioneTipiCosto));
		add(new JScrollPane(listImmobili), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		setSize(900, 600);
		setLocationRelativeTo(null);
		// If loading fails, the error is shown and the list stays empty.
		loadImmobili();
	}

	/* lingua in cui gira il programma: quella del sistema */
	public static String getCurrLanguage() {
		return Locale.getDefault().getLanguage();
	}

	private void addButton(JPanel panel, String labelKey, ActionListener action) {
		JButton button = new JButton(labels.getLabel(labelKey));
		button.addActionListener(action);
		panel.add(button);
	}

	private void loadImmobili() {
		try {
			for (Immobile immobile : new ImmobileDBManager().select(null, null)) {
				immobiliModel.addElement(immobile);
			}
		} catch (Exception e) {
			showError(e);
		}
	}

	private void showError(Exception e) {
		LOGGER.log(Level.ERROR, e.getMessage(), e);
		JOptionPane.showMessageDialog(this, labels.getLabel("main.errore"), getTitle(), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Warns the user and returns null when nothing is selected, and every caller returns early on
	 * null.
	 */
	private Immobile getImmobileSelezionato() {
		Immobile immobile = listImmobili.getSelectedValue();
		if (immobile == null) {
			JOptionPane.showMessageDialog(this, labels.getLabel("main.seleziona.immobile"), getTitle(), JOptionPane.WARNING_MESSAGE);
		}
		return immobile;
	}

	/* dati del locatore dell'immobile scelto: salva le modifiche o le annulla ricaricando i dati */
	private void doLocatore() {
		Immobile immobile = getImmobileSelezionato();
		if (immobile == null) {
			return;
		}
		try {
			PanelLocatore panelLocatore = new PanelLocatore(immobile);
			// The dialog is modal, so setVisible blocks until Salva disposes it or the user closes
			// it. Annulla reloads the panel but leaves the dialog open.
			JDialog dialog = new JDialog(this, labels.getLabel("main.locatore"), true);
			JPanel buttonPanel = new JPanel();
			addButton(buttonPanel, "main.salva", e -> {
				try {
					panelLocatore.doSalva(immobile);
					// dispose runs only after doSalva returns, so a failed save keeps the dialog
					// open with the user's edits.
					dialog.dispose();
				} catch (Exception ex) {
					showError(ex);
				}
			});
			addButton(buttonPanel, "main.annulla", e -> {
				try {
					panelLocatore.doAnnulla();
				} catch (Exception ex) {
					showError(ex);
				}
			});
			dialog.add(panelLocatore, BorderLayout.CENTER);
			dialog.add(buttonPanel, BorderLayout.SOUTH);
			dialog.pack();
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (Exception e) {
			showError(e);
		}
	}

	/* report Excel dell'immobile scelto per l'anno indicato */
	private void doStampaImmobile() {
		Immobile immobile = getImmobileSelezionato();
		if (immobile == null) {
			return;
		}
		// The year field is prefilled with the current year.
		JTextField annoTextField = new JTextField(String.valueOf(UtilityData.getAnnoCorrente()), 6);
		JPanel annoPanel = new JPanel();
		annoPanel.add(new JLabel(labels.getLabel("main.anno")));
		annoPanel.add(annoTextField);
		// Thanks to the short-circuit &&, the year check runs only when the user presses OK. If
		// the check fails, no report is produced.
		if (JOptionPane.showConfirmDialog(this, annoPanel, labels.getLabel("main.stampa.immobile"),
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION
				&& UtilityData.passCheckTextFieldAnno(labels, annoPanel, annoTextField)) {
			doApri(() -> ManagerPrint.printExcelImmobile(labels, immobile, annoTextField.getText()));
		}
	}

	/* crea il file della stampa e lo apre */
	private void doApri(Callable<File> stampa) {
		try {
			// call() creates the file and open hands it to the desktop's default application.
			// Desktop.getDesktop throws where no desktop is supported, and the catch turns that
			// into the generic error.
			Desktop.getDesktop().open(stampa.call());
		} catch (Exception e) {
			showError(e);
		}
	}

	/* apre una finestra dei costi; un errore nel crearla e' mostrato e registrato */
	private void doFinestra(Runnable apri) {
		try {
			apri.run();
		} catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * A separate frame with JFrame's default close operation, which hides it, so closing it does
	 * not end the program the way closing the main window does.
	 */
	private void doAssociazioneTipiCosto() {
		JFrame frame = new JFrame(labels.getLabel("main.associazione.costi"));
		frame.add(new AssociazioneTipiCosto());
		frame.pack();
		frame.setLocationRelativeTo(this);
		frame.setVisible(true);
	}
}
