/*
 * Binds a Text widget to one named attribute of a Wrapper. The constructor shows the current text
 * in escaped form and registers itself for key, focus and dispose events. Enter, the arrow keys,
 * focus loss and disposal each commit the text: it is unescaped, passed through the
 * PropertyEditor's setAsText, and the editor's resulting value is stored on the wrapper. oldValue
 * holds the last committed escaped text, so unchanged text is not written again.
 */
package com.obmerex.ide.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

/**
 * 文本(Text)属性的监听器和属性值更新器
 */
public class TextProperty implements KeyListener, FocusListener,
		DisposeListener {

	private Wrapper wrapper;

	private PropertyEditor editor;

	private Text text;

	private String oldValue;

	private String attrName;

	/**
	 * Not set by the constructor; it must be assigned before Enter or an arrow key is pressed,
	 * since keyPressed calls it.
	 */
	protected EditorBeanPropertyPanel propertyPanel;

	public TextProperty(Wrapper wrapper, PropertyEditor editor, Text text,
			String attrName) {
		this.wrapper = wrapper;
		this.editor = editor;
		this.text = text;
		this.attrName = attrName;
		oldValue = text.getText();
		// Escaping lets control characters such as a newline appear as "&#10;" in the field.
		oldValue = normalize(oldValue);
		text.setText(oldValue);
		text.addKeyListener(this);
		text.addFocusListener(this);
		text.addDisposeListener(this);
	}

	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.CR) {
			updateAttrValue();
			// Each navigation key commits the current text before moving the panel's editing to
			// another property.
			propertyPanel.editNextProperty();
		} else if (e.keyCode == SWT.ARROW_UP) {
			updateAttrValue();
			propertyPanel.editLastProperty();
		} else if (e.keyCode == SWT.ARROW_DOWN) {
			updateAttrValue();
			propertyPanel.editNextProperty();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		updateAttrValue();
	}

	public void widgetDisposed(DisposeEvent event) {
		updateAttrValue();
	}

	private void updateAttrValue() {
		String value = text.getText();
		// Comparing with oldValue skips the write when focus leaves a field that was not edited.
		if (!value.equals(oldValue)) {
			String val = unNormalize(value);
			editor.setAsText(val);
			oldValue = value;
			Object objValue = editor.getValue();
			wrapper.setAttrValue(attrName, objValue);
		}
	}

	/**
	 * Characters below space, and an "&" followed by "#", become "&#N;", e.g. newline gives "&#10;". Null gives "".
	 */
	public static String normalize(String s) {
		StringBuffer str = new StringBuffer();
		int len = (s != null) ? s.length() : 0;
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			if (ch < ' ' || (ch == '&' && i + 1 < len && s.charAt(i + 1) == '#')) {
				str.append("&#")
						.append(String.valueOf((int) ch))
						.append(";");
			} else {
				str.append(ch);
			}
		}
		return str.toString();
	}

	/**
	 * Reverses normalize: "a&#9;b" gives "a", tab, "b". Any "&#" is decoded, including one the
	 * user typed. An "&" not followed by "#" is kept.
	 */
	public static String unNormalize(String s) {
		StringBuffer str = new StringBuffer();
		int len = (s != null) ? s.length() : 0;
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			// An "&" in the last position has no following character and is copied unchanged.
			if (ch == '&' && i < len - 1) {
				char ch1 = s.charAt(i + 1);
				if (ch1 == '#') {
					i++;
					int k = 0;
					// read decimal digits up to ';' or the end of the string
					while (i + 1 < len) {
						ch1 = s.charAt(i + 1);
						i++;
						if (ch1 == ';') {
							break;
						}
						// Accumulates digits as a decimal number. For "&#10;", k goes to 1 and
						// then 10, the ';' stops the loop and char 10 is appended; the continue
						// then moves past the ';'.
						k = k * 10 + ch1 - 48;
					}
					ch1 = (char) k;
					str.append(ch1);
					continue;
				} else {
					str.append(ch);
				}
			} else {
				str.append(ch);
			}
		}
		return str.toString();
	}
}
