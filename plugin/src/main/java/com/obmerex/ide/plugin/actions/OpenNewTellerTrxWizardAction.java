/*
 * An action whose only behaviour of its own is to supply a NewTellerTransactionWizard through
 * createWizard. Its constructors forward their arguments unchanged to AbstractNewAction.
 */
package com.obmerex.ide.plugin.actions;

import com.obmerex.ide.plugin.wizards.NewTellerTransactionWizard;

import org.eclipse.jface.wizard.Wizard;

public class OpenNewTellerTrxWizardAction extends AbstractNewAction {

	public OpenNewTellerTrxWizardAction(String wizardID, boolean bCheckActionSet) {
		super(wizardID, bCheckActionSet);
	}

	public OpenNewTellerTrxWizardAction(String wizardID, Class[] validTypes, boolean bCheckActionSet) {
		super(wizardID, validTypes, bCheckActionSet);
	}
	public OpenNewTellerTrxWizardAction() {
		super();
	}
	
	protected Wizard createWizard() {
		return new NewTellerTransactionWizard();
	}	
}
