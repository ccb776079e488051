package com.obmerex.ide.plugin.actions;

import com.obmerex.ide.plugin.wizards.NewMCIActionComponentWizard;

import org.eclipse.jface.wizard.Wizard;

/**
 * Action that opens the new MCI action component wizard.
 * 
 */
public class OpenNewMCIActionComponentWizardAction extends AbstractNewAction {

	/**
	 * Constructor
	 */
	public OpenNewMCIActionComponentWizardAction(String text, boolean acceptEmptySelection) {
		// The enablement check runs and no type list is given.
		super(text, acceptEmptySelection);
	}
	/**
	 * Constructor
	 */
	public OpenNewMCIActionComponentWizardAction(String text, Class[] activatedOnTypes, boolean acceptEmptySelection) {
		super(text, activatedOnTypes, acceptEmptySelection);
	}

	/**
	 * Constructor with no type checking.
	 * @see AbstractNewAction#AbstractNewAction()
	 * 
	 */
	public OpenNewMCIActionComponentWizardAction() {
		// Accepts any selection and skips the enablement check, as the base no-argument
		// constructor does.
		super();
	}

	/**
	 * @see AbstractNewAction#createWizard()
	 */
	protected Wizard createWizard() {
		// A new action component wizard is created on every run.
		return new NewMCIActionComponentWizard();
	}
}
