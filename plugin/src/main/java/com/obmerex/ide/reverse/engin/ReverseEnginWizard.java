/*
 * Runs a two-page wizard, with main settings first and format settings second. canFinish enables
 * Finish only when both pages validate. performFinish copies every page value into fields, so
 * callers read the results through the getters after the dialog closes. Before finish, the getters
 * return null or false.
 */
package com.obmerex.ide.reverse.engin;

import java.util.Hashtable;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class ReverseEnginWizard extends Wizard
{
    private ReverseEnginMainPage mainPage;
    private FormatSettingsPage fmtSettingsPage;
    
    private String settingsFileName;
    private String rootCtxName;
    private String savePathName;
    private Hashtable fmtSettings;
    private boolean	groupDataByOp = false;
    public void addPages()
    {
        mainPage = new ReverseEnginMainPage("Main settings","Main settings",null); //$NON-NLS-1$ //$NON-NLS-2$
        fmtSettingsPage = new FormatSettingsPage("Format","Format settings",null); //$NON-NLS-1$ //$NON-NLS-2$
        
        this.addPage(mainPage);
        this.addPage(fmtSettingsPage);
    }
    
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
    		// Only the main page leads onward, which makes the format page the last one.
    		if(page == mainPage)
    			return fmtSettingsPage;
    		return null;
    }
    @Override
    public boolean performFinish()
    {
        this.fmtSettings = this.fmtSettingsPage.getFormatSettings();
        this.rootCtxName = this.mainPage.getRootCtxName();
        this.settingsFileName = this.mainPage.getSettingsFileName();
        this.savePathName = this.mainPage.getSavePath();
        this.groupDataByOp = this.mainPage.getGroupDataByOp();
        return true;
    }
    
    public boolean canFinish()
    {
    		// Both pages must report that they can advance, even the last page, so Finish stays
    		// disabled until every field validates.
    		if(mainPage.canFlipToNextPage() && fmtSettingsPage.canFlipToNextPage())
    			return true;
    		return false;
    }
    
    public void showMessage(String msg){
	
    }
    
    /**
     * Stays null until performFinish has run.
     */
    public String getSettingsFileName(){
    	return settingsFileName;
    }
    public String getSavePath(){
    	return savePathName;
    }
    public String getRootCtxName(){
    	return rootCtxName;
    }
    public Hashtable getFormatSettings(){
    	return fmtSettings;
    }
    public boolean getGroupDataByOp(){
        return this.groupDataByOp;
    }
}
