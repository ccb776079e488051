package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;

/**
 * Generates the common PDF document for the project.
 */

public class PdfPrjAction extends BaseAction {
    /**
     * PdfPrjAction constructor.
     * 
     * @param prjViewPanel
     *            PrjViewPanel
     */
    public PdfPrjAction(PrjViewPanel prjViewPanel) {
        super();

        setText("生成公共PDF文档");

        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        // Uses the same task title as PdfFileAction, though the target is pdfproject.
        AntObject ant = this.getAntObject("pdfproject", "生成PDF文档");
        RunAntInIDE.run(ant);

    }
}
