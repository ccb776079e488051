package com.obmerex.ide.plugin.actions;

import com.obmerex.ide.plugin.wizards.NewHtmlTaskInfoWizard;

import org.eclipse.jface.wizard.Wizard;

/**
 * Action that opens the new HTML task info wizard.
 * 
 */
public class OpenNewHtmlTaskTreeWizardAction extends AbstractNewAction {

	/**
	 * Constructor
	 */
	public OpenNewHtmlTaskTreeWizardAction(String text, boolean acceptEmptySelection) {
		// The enablement check runs and no type list is given.
		super(text, acceptEmptySelection);
	}
	/**
	 * Constructor
	 */
	public OpenNewHtmlTaskTreeWizardAction(String text, Class[] activatedOnTypes, boolean acceptEmptySelection) {
		super(text, activatedOnTypes, acceptEmptySelection);
	}

	/**
	 * Constructor with no type checking.
	 * @see AbstractNewAction#AbstractNewAction()
	 * 
	 */
	public OpenNewHtmlTaskTreeWizardAction() {
		// Accepts any selection and skips the enablement check, as the base no-argument
		// constructor does.
		super();
	}

	/**
	 * @see AbstractNewAction#createWizard()
	 */
	protected Wizard createWizard() {
		// Returns the task info wizard, a new instance on every run.
		return new NewHtmlTaskInfoWizard();
	}
}
