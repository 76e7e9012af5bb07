package es.callanix.addressmanagergb2.controls;

import javafx.scene.control.IndexRange;
import javafx.scene.control.TextField;

/**
 * Description: Campo de texto que no admite mas caracteres que su longitud maxima, ni tecleados ni pegados.
 */
public class RestrictiveTextField extends TextField {

	/**
	 * No limit until setMaxLength is called; the default of Integer.MAX_VALUE cannot overflow
	 * below, because only non-negative lengths are subtracted from it.
	 */
	private int maxLength = Integer.MAX_VALUE;

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void replaceText(int start, int end, String text) {
		// Room left once the replaced range is gone. With max 15, length 12 and 2 characters
		// selected, 15 - (12 - 2) = 5 characters fit.
		int libres = maxLength - (getLength() - (end - start));
		// Text that does not fit is cut, not rejected. If the field is already over the limit,
		// libres is negative and Math.max turns it into an empty insert.
		super.replaceText(start, end, text.length() > libres ? text.substring(0, Math.max(libres, 0)) : text);
	}

	@Override
	public void replaceSelection(String text) {
		// Typing over a selection goes through replaceText, so the same cut applies.
		IndexRange seleccion = getSelection();
		replaceText(seleccion.getStart(), seleccion.getEnd(), text);
	}
}
