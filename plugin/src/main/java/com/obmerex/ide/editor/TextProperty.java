/*
 * Binds a Text widget to one Wrapper attribute. The value is shown with control characters escaped
 * and is unescaped before it is written back through the PropertyEditor. The write happens on
 * Enter, the up and down arrows, focus loss and disposal, and only when the text differs from the
 * last value seen. oldValue holds the escaped form, which is why setOldValue normalizes its
 * argument. propertyPanel must be assigned before any key event.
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

public class TextProperty implements KeyListener, FocusListener, DisposeListener {
	private Wrapper wrapper;
	private PropertyEditor editor;
	private Text text;
	private String oldValue;
	private String attrName;
	protected EditorBeanPropertyPanel propertyPanel;

	public TextProperty(Wrapper w, PropertyEditor e, Text t, String attrN) {
		wrapper = w;
		editor = e;
		text = t;
		attrName = attrN;

		// The widget text is escaped and written back, so later comparisons with oldValue both use
		// the escaped form.
		oldValue = text.getText();
		oldValue = normalize(oldValue);
		text.setText(oldValue);

		text.addKeyListener(this);
		text.addFocusListener(this);
		text.addDisposeListener(this);
	}

	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.CR) {
			updateAttrValue();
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
		if (!value.equals(oldValue)) {
			String val = unNormalize(value);
			editor.setAsText(val);
			// oldValue is updated before the attribute is set, so if the write fails the same text
			// is not retried; failures in getValue, setAttrValue or the panel refresh are
			// swallowed by the catch below.
			oldValue = value;
			try{
				Object objValue = editor.getValue();
				wrapper.setAttrValue(attrName, objValue);
				propertyPanel.updatePropertyPanel();
			}catch(Exception e){};
		}
	}
	
	//encodes control characters, and an & followed by #, as &#n;
	public static String normalize(String s) {
		StringBuffer str = new StringBuffer();

		int len = (s != null) ? s.length() : 0;
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			// '&' is escaped only when '#' follows it, so "a&#b" becomes "a&#38;#b" and
			// unNormalize gives back the literal "&#".
			if(ch < 32 || (ch == '&' && i + 1 < len && s.charAt(i + 1) == '#')){
				str.append("&#");
				// Example: a tab (9) becomes "&#9;" and a newline (10) becomes "&#10;".
				str.append(String.valueOf((int) ch));
				str.append(";");
			}else {
				str.append(ch);
			}
		}
		return str.toString();
	}
	
	/**
	 * Reverses normalize by turning "&#digits;" into one char, so "a&#10;b" becomes 'a', newline,
	 * 'b'. Null gives an empty string.
	 */
	public static String unNormalize(String s) {
        StringBuffer str = new StringBuffer();
 
        int len = (s != null) ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            // An '&' in the last position, or one not followed by '#', is copied unchanged.
            if(ch == '&' && i < len-1){
            	char ch1 = s.charAt(i+1);
            	if(ch1 == '#'){
            		int k = 0;
            		i++;
    				
            		// Reads up to the next ';' or to the end of the string, so an unterminated
            		// "&#9" still yields a tab; i is left on the ';'.
            		while(i + 1 < len){
    					ch1 = s.charAt(i+1);
    					i++;
    					if(ch1 == ';')
    						break;
    					else{
    						k = k*10 + ch1 - '0';
    					}
    				}			
            		// Casting the accumulated int to char keeps only its low 16 bits.
            		ch1 = (char)k;
            		str.append(ch1);
            	}
            	else 
            		str.append(ch);
            }else
            	str.append(ch);
        }
        return str.toString();
    }

	public void setOldValue(String aOldValue) {
		oldValue = normalize(aOldValue);
	}
	
}
