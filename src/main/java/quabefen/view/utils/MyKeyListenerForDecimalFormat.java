package quabefen.view.utils;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Scarta i tasti che non possono far parte di un importo nel formato di {@link UtilityData#getMyDecimalFormat()}.
 */
public class MyKeyListenerForDecimalFormat extends KeyAdapter {

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		DecimalFormatSymbols symbols = ((DecimalFormat) UtilityData.getMyDecimalFormat()).getDecimalFormatSymbols();
		if (!Character.isDigit(c) && !Character.isISOControl(c) && c != symbols.getDecimalSeparator()
				&& c != symbols.getGroupingSeparator() && c != symbols.getMinusSign()) {
			e.consume();
		}
	}
}
