package quabefen.view.licenza;

import quabefen.view.MainView;
import quabefen.view.utils.Labels;

import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * Mostra la licenza all'avvio finche' l'utente non sceglie di non vederla piu'.
 */
public class LicenseManager {

	/* preferenza dell'utente che ricorda la scelta "non mostrare piu'" tra un avvio e l'altro */
	static final String DO_NOT_SHOW_LICENSE = "doNotShowLicense";

	private static Preferences getPreferences() {
		return Preferences.userNodeForPackage(LicenseManager.class);
	}

	public static void showLicense() throws Exception {
		if (getPreferences().getBoolean(DO_NOT_SHOW_LICENSE, false)) {
			return;
		}
		Labels labels = new Labels(new Locale(MainView.getCurrLanguage()));
		LicensePanel licensePanel = new LicensePanel(labels);
		JOptionPane.showMessageDialog(null, licensePanel, labels.getLabel("licenza.titolo"), JOptionPane.PLAIN_MESSAGE);
		getPreferences().putBoolean(DO_NOT_SHOW_LICENSE, licensePanel.isDoNotShowAgainSelected());
	}

	public static void resetShowLicense() {
		getPreferences().remove(DO_NOT_SHOW_LICENSE);
	}
}
