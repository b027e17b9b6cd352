/*
 * Converts between text and the date picker's value with UtilityData.LBL_DATE_PATTERN. Parsing
 * yields a Date, while formatting expects a Calendar.
 */
package quabefen.view.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JFormattedTextField.AbstractFormatter;

/**
 * Formatta e legge le date del JDatePickerImpl con {@link UtilityData#LBL_DATE_PATTERN}.
 */
public class MyDateLabelFormatter extends AbstractFormatter {

	private static final long serialVersionUID = 1L;
	private final SimpleDateFormat dateFormatter = new SimpleDateFormat(UtilityData.LBL_DATE_PATTERN);

	@Override
	public Object stringToValue(String text) throws ParseException {
		// Text that does not match the pattern makes parseObject throw ParseException.
		return dateFormatter.parseObject(text);
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (value != null) {
			// null is shown as an empty field, and any other value is cast to Calendar.
			return dateFormatter.format(((Calendar) value).getTime());
		}
		return "";
	}
}
