/*
 * An action whose only behaviour of its own is to supply a NewMVCModelWizard through createWizard.
 * Its constructors pass their arguments unchanged to AbstractNewAction.
 */
package com.obmerex.ide.plugin.actions;

import com.obmerex.ide.plugin.wizards.NewMVCModelWizard;

import org.eclipse.jface.wizard.Wizard;

public class OpenNewMVCModelWizardAction extends AbstractNewAction{
	public OpenNewMVCModelWizardAction(String wizardID,	boolean bCheckActionSet) {
		super(wizardID, bCheckActionSet);
	}
	public OpenNewMVCModelWizardAction(String wizardID, Class[] validTypes,	boolean bCheckActionSet) {
		super(wizardID, validTypes, bCheckActionSet);
	}
	public OpenNewMVCModelWizardAction() {
		super();
	}
	protected Wizard createWizard() {
		return new NewMVCModelWizard();
	}	
}
