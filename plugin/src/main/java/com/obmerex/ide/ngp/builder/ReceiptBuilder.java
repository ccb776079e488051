package com.obmerex.ide.ngp.builder;

import org.eclipse.core.resources.IProject;

/**
 * Builds an NGP receipt (voucher print layout) definition (*.rpt) into <output path>/<id>.xml
 * (BuildRptTask).
 */
public class ReceiptBuilder extends DefinitionBuilder {

	public static ReceiptBuilder getInstance(IProject project, String groupId) {
		ReceiptBuilder builder = new ReceiptBuilder();
		builder.init(project, groupId);
		return builder;
	}

	protected String getKind() {
		return "receipt";
	}

	/** False when the definition can't be read or the runtime file can't be written. */
	public boolean buildReceipt(String srcFile) {
		return buildDefinition(srcFile);
	}
}
