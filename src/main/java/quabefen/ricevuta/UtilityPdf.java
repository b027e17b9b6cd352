/*
 * Converts millimetre coordinates to PDF points and writes each non-null text twice on the page,
 * the second time shifted right by half the A4 height minus a fixed gap.
 */
package quabefen.ricevuta;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class UtilityPdf {

	private static int[] constants;

	static {
		initConstants();
	}

	public static float mmToPt(final float mm) {
		// Uses 72 points per inch and 25.4 mm per inch, so 10 mm becomes about 28.35 pt.
		return (float) (72 * mm / 25.4);
	}

	public static float ptTomm(final float pt) {
		return pt * 25.4F / 72.0F;
	}

	public static void addText(PDPageContentStream contentStream, float x, float y, String text) throws IOException {
		// A null text writes nothing.
		if (isNotNull(text)) {
			float transX;
			float transY;

			final int pAlignIn_Left = constants[0];

			transX = mmToPt(x);
			transY = mmToPt(y);

			contentStream.beginText();
			contentStream.newLineAtOffset(transX, transY);
			contentStream.showText(text);
			contentStream.endText();

			// repeat the text on the second half of the landscape page
			contentStream.beginText();
			// Half the A4 height is about 420.9 pt; minus the 23 pt gap, the copy starts about
			// 397.9 pt to the right of the first text.
			contentStream.newLineAtOffset(transX + PDRectangle.A4.getHeight() / 2f - pAlignIn_Left, transY);
			contentStream.showText(text);
			contentStream.endText();
		}
	}

	private static boolean isNotNull(Object obj) {
		return obj != null;
	}
	
	private static void initConstants() {
		 constants = new int[1];
		 constants[0] = 23;
	}
}
