/*
 * An action whose only behaviour of its own is to supply a NewMCITransactionWizard through
 * createWizard. Its constructors pass their arguments unchanged to AbstractNewAction.
 */
package com.obmerex.ide.plugin.actions;

import com.obmerex.ide.plugin.wizards.NewMCITransactionWizard;

import org.eclipse.jface.wizard.Wizard;

public class OpenNewMCITrxWizardAction extends AbstractNewAction {

	public OpenNewMCITrxWizardAction(String wizardID, boolean bCheckActionSet) {
		super(wizardID, bCheckActionSet);
	}

	public OpenNewMCITrxWizardAction(String wizardID, Class[] validTypes, boolean bCheckActionSet) {
		super(wizardID, validTypes, bCheckActionSet);
	}
	
	public OpenNewMCITrxWizardAction() {
		super();
	}
	protected Wizard createWizard() {
		return new NewMCITransactionWizard();
	}
}
