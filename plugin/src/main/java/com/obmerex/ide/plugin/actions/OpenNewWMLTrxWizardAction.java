/*
 * An action whose only behaviour of its own is to supply a NewWMLTransactionWizard through
 * createWizard. Its constructors pass their arguments unchanged to AbstractNewAction.
 */
package com.obmerex.ide.plugin.actions;

import com.obmerex.ide.plugin.wizards.NewWMLTransactionWizard;

import org.eclipse.jface.wizard.Wizard;

public class OpenNewWMLTrxWizardAction extends AbstractNewAction {

	public OpenNewWMLTrxWizardAction(String wizardID, boolean bCheckActionSet) {
		super(wizardID, bCheckActionSet);
	}

	public OpenNewWMLTrxWizardAction(String wizardID, Class[] validTypes, boolean bCheckActionSet) {
		super(wizardID, validTypes, bCheckActionSet);
	}
	public OpenNewWMLTrxWizardAction() {
		super();
	}
	protected Wizard createWizard() {
		return new NewWMLTransactionWizard();
	}	
}
