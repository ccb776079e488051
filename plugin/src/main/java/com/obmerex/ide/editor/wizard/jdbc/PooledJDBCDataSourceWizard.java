/*
 * Runs a one-page wizard that builds a PooledJDBCDriverDataSource XML node from the connection
 * page's dbAccess element. Each non-text child of that element becomes an attribute named after
 * the child and holding its nodeValue. Finishing closes the connection the page holds.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import java.sql.SQLException;
import java.util.Vector;

public class PooledJDBCDataSourceWizard extends ECCIDEWizard {
	boolean isCanFInish = false;
	private DBConnectionPage connectionPage;
	public void addPages() {
		connectionPage = new DBConnectionPage(Messages.getString("JDBCSQLServiceWizard.DBConnection_Page_1"), Messages.getString("JDBCSQLServiceWizard.Please_specify_the_dest_database_to_connect_to_!_2"), null); //$NON-NLS-1$ //$NON-NLS-2$
		// The page receives rootPath before it is added.
		connectionPage.setRootPath(rootPath);
		addPage(connectionPage);
	}
	/**
	 * Returns whether the connection page could flip to the next page.
	 */
	public boolean canFinish() {
		// Finish is enabled exactly when the page would allow moving to a next page.
		return connectionPage.canFlipToNextPage();
	}
	public XMLNode getXMLNode() {
		// An existing content node is reused and renamed in place, not copied.
		XMLNode node = (xmlContentNode != null ? xmlContentNode : new XMLNode());
		node.setNodeName("PooledJDBCDriverDataSource");
		XMLNode dbAccessNode = connectionPage.getXMLNode().getChild("dbAccess");
		// Without a dbAccess element the result is null.
		if (dbAccessNode == null)
			return null;
		try {
			Vector vs = dbAccessNode.getChilds();
			for (int i = 0; i < vs.size(); i++) {
				XMLNode n = (XMLNode) vs.get(i);
				String nodeName = n.getNodeName();
				// Text nodes are skipped, so a child named user becomes the attribute user.
				if (!"#text".equals(nodeName))
					node.setAttrValue(nodeName, n.getAttrValue("nodeValue") );
			}
			return node;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
	public boolean performFinish() {
		try {
			// The wizard reports success even if closing fails.
			connectionPage.getConnection().close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

}
