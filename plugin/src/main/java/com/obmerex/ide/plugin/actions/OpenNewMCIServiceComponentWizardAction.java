package com.obmerex.ide.plugin.actions;

import com.obmerex.ide.plugin.wizards.NewMCIServiceComponentWizard;

import org.eclipse.jface.wizard.Wizard;

/**
 * Action that opens the new MCI service component wizard.
 * 
 */
public class OpenNewMCIServiceComponentWizardAction extends AbstractNewAction {

	/**
	 * Constructor
	 */
	public OpenNewMCIServiceComponentWizardAction(String text, boolean acceptEmptySelection) {
		// The enablement check runs and no type list is given.
		super(text, acceptEmptySelection);
	}
	/**
	 * Constructor
	 */
	public OpenNewMCIServiceComponentWizardAction(String text, Class[] activatedOnTypes, boolean acceptEmptySelection) {
		super(text, activatedOnTypes, acceptEmptySelection);
	}

	/**
	 * Constructor with no type checking.
	 * @see AbstractNewAction#AbstractNewAction()
	 * 
	 */
	public OpenNewMCIServiceComponentWizardAction() {
		// Accepts any selection and skips the enablement check, as the base no-argument
		// constructor does.
		super();
	}

	/**
	 * @see AbstractNewAction#createWizard()
	 */
	protected Wizard createWizard() {
		// A new service component wizard is created on every run.
		return new NewMCIServiceComponentWizard();
	}
}
