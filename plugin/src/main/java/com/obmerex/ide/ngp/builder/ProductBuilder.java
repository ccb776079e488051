package com.obmerex.ide.ngp.builder;

import org.eclipse.core.resources.IProject;

/**
 * Builds an NGP product definition (*.pdt) into <output path>/<id>.xml (BuildPdtTask).
 */
public class ProductBuilder extends DefinitionBuilder {

	public static ProductBuilder getInstance(IProject project, String groupId) {
		ProductBuilder builder = new ProductBuilder();
		builder.init(project, groupId);
		return builder;
	}

	protected String getKind() {
		return "product";
	}

	/** False when the definition can't be read or the runtime file can't be written. */
	public boolean buildProduct(String srcFile) {
		return buildDefinition(srcFile);
	}
}
