/*
 * Declares an empty serializable Swing panel that has no components or behaviour of its own.
 */
package quabefen.view.costi.crud;

import javax.swing.JPanel;

public class AssociazioneVociCosto extends JPanel {

	private static final long serialVersionUID = 1L;
}
