package com.obmerex.ide.builder.jsp;

import com.obmerex.emp.ide.table.FieldWrapper;

/**
 * Generates a JSP tag for a field.
 *
 */
public interface JspTagGenerator {
	
	/**
	 * Generates the JSP tag for the given field.
	 * 
	 * @param fieldWra the wrapped field
	 * @return the generated JSP tag
	 */
	public String generateTag(FieldWrapper fieldWra);

}
