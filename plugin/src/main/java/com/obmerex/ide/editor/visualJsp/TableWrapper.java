/*
 * Lays out and paints an HTML table in the visual editor. layout builds a new Table grid from the
 * TR children and their TD or TH cells, sizing each cell from its attributes and its laid-out
 * content. drawMe paints from that grid, so nothing is drawn before the first layout. Resizing,
 * splitting, merging and inserting are handed to the Table and clear isLayout. setBounds also
 * writes the new size back into the node's attributes.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class TableWrapper extends VisualContainerWrapper {

    private VisualElementWrapper activateColumn;

	public final static int CELL_SPACE = 2;
	public final static int LEFT_MARGIN = 2;
	public final static int TOP_MARGIN = 2;
	private int cellSpace = CELL_SPACE;
    private int colls = 0,rows = 0;
    private Table table;

    public TableWrapper() {
        super();
        setResizable( true );
    }

    /**
     * @param pWrapper
     * @param node
     * @param profile
     */
    public TableWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile) {
        super(pWrapper, node, profile);
        setResizable( true );
    }
    /**
     * @param gc
     */
    public void drawMe(GC gc) {
    	// The grid exists only after layout has run.
    	if( table==null ) return;
        int rows = table.getRows();
        int colls = table.getColls();
        int xOffset = x;
        int yOffset = y;
        //draw line
		Color forColor = gc.getForeground();
		// This is a system color owned by the display, so it is not disposed here.
		Color newForColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
        for( int i = 0;i < rows; i++ ) {
            for( int k = 0; k < colls;k++ ) {
                TableCell cell = table.getCell(i,k);
                if( cell != null ){
                	// Each occupied grid slot paints its cell content, then a gray border inset by
                	// cellSpace from the cell's origin.
                	cell.wrapper.drawMe( gc );
					gc.setForeground( newForColor );
					gc.drawRectangle( xOffset+cell.x0+cellSpace ,yOffset+cell.y0+(cellSpace),
						cell.width-cellSpace,cell.height-cellSpace );
					gc.setForeground( forColor );                	
                }
            }
        }
		gc.setForeground( newForColor );
        // Draws the outer border around the whole grid, cellSpace wider and taller than the table.
        gc.drawRectangle( xOffset ,yOffset,
            table.getWidth()+cellSpace,table.getHeight()+cellSpace );
		gc.setForeground( forColor );
        if( isActivated ) {
            paintActivateSymbol( gc );
        }
    }

    public void paintControl(GC gc, int xOffset, int yOffset) {
    	// The offsets are ignored; the table paints at its own x and y.
    	drawMe( gc );
    }

    public void addChild(VisualElementWrapper child) {
        // Only the wrapper is added here, whereas removeChild also removes the child's XML node.
        childs.addElement( child );
    }

    public void removeChild(VisualElementWrapper child) {
        childs.remove( child );
        node.remove( child.getXMLNode() );
    }
    
    public Rectangle layout(int x0,int y0,int cltWidth) {
        // A new grid and new TableCell objects are built on every pass and linked back to this
        // wrapper and to each cell wrapper.
        table = new Table();
        table.tableWrapper = this;
    
    	isLayout = true;
        x = x0;
        y = y0;
        
        // Width falls back to 200 when the width attribute is missing or resolves to zero; "50%"
        // with cltWidth 600 gives 300.
        int realWidth = 200;
        String widthStr = node.getAttrValue("width");
        int iW = getWidth( cltWidth, widthStr );
        if( iW != 0 ) {
        	realWidth = iW;
        }
		int row = 0,coll = 0;
		int realHeight = node.getIntAttrValue( "height" );
		for( int i = 0; i < childs.size();i++ ) {
			VisualElementWrapper wrapper = (VisualElementWrapper)childs.elementAt( i );
			XMLNode node = wrapper.getXMLNode();
			// Children that are not TR are skipped and do not advance the row count; inside a row,
			// only TD and TH children become cells.
			if( "TR".equalsIgnoreCase(node.getNodeName()) ){
				coll = 0;
				for( int k = 0; k < wrapper.childs.size();k++ ) {
					VisualContainerWrapper tdWrapper = (VisualContainerWrapper) wrapper.childs.elementAt( k );
					tdWrapper.setResizable( true );
					XMLNode tdNode = tdWrapper.getXMLNode();
					if( "TD".equalsIgnoreCase(tdNode.getNodeName()) || 
						"TH".equalsIgnoreCase(tdNode.getNodeName()) ){
						Point point = table.getCellOffset( row,coll,realWidth );
						int rowspan = tdNode.getIntAttrValue( "rowspan");
						int colspan = tdNode.getIntAttrValue( "colspan");
						int width = getWidth( cltWidth,tdNode.getAttrValue( "width") );
						int height =  tdNode.getIntAttrValue( "height" );
						TableCell cell = new TableCell();
						cell.colspan = colspan;
						cell.rowspan = rowspan;
						cell.width = width;
						cell.height = height;
						cell.wrapper = tdWrapper;
						((TableCellWrapper)tdWrapper).cell = cell;
						// Cell content is laid out inside the margins and the spacing, and the
						// cell width is resolved against cltWidth, the same way as the table
						// width.
						Rectangle rect = tdWrapper.layout( x0+point.x+LEFT_MARGIN+CELL_SPACE , 
						y0+point.y+TOP_MARGIN+cellSpace,width );
						// A cell grows to fit its laid-out content plus padding: content 14 high
						// needs at least 20, and content 30 wide needs at least 34.
						if( cell.height<rect.height+2+4 ) {
							cell.height = rect.height+2+4;
						}
						if( cell.width<rect.width+4 ) {
							cell.width = rect.width+4;
						}
						table.addCell( cell,row,coll );
						// The next slot skips the columns this cell spans; a colspan of 0 or less
						// advances one column.
						if(cell.colspan > 0 ){
							coll += cell.colspan;
						}else {
							coll++;
						}
					}
				}
				row++;
			}
		}
		table.endLayout(x0,y0,realWidth,realHeight);
		width = table.getWidth();
		height = table.getHeight();
		// The reported bounds are 4 pixels larger than the grid on each axis.
		return new Rectangle( x0,y0,width+4,height+4 );
    }
    
	/**
	 * With cltWidth 600, "50%" gives 300 and "120" or "120px" gives 120. null gives 0, and text
	 * without leading digits throws NumberFormatException.
	 */
	private int getWidth( int cltWidth,String widthStr ) {
		int realWidth = 0;
		if( widthStr != null ) {
			{
				int idx = widthStr.indexOf('%');
				if( idx != -1 ) {
					int percent = Integer.parseInt(widthStr.substring(0,idx));
					realWidth = (cltWidth * percent)/100;
				} else {
					int end = 0;
					while( end < widthStr.length() && Character.isDigit(widthStr.charAt(end)) ) {
						end++;
					}
					realWidth = Integer.parseInt(widthStr.substring(0,end));
				}
			}
		}
		return realWidth;
	}
	
    public void setBounds(Rectangle rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void setBounds(int x, int y, int width, int height) {
    	// Each column keeps at least 5 pixels and each row at least 10; for example, 3 columns
    	// asked to fit in 10 pixels get 15.
    	if( width < table.getColls()*5 ) {
    		width = table.getColls()*5;
    	}
    	if( height < table.getRows()*10 ) {
    		height = table.getRows()*10;
    	}
        this.width = width;
        this.height = height;
        // The size is written as plain pixels, replacing any percentage width; this method needs
        // the table built by an earlier layout.
        getXMLNode().setAttrValue( "width", String.valueOf(width) );
        getXMLNode().setAttrValue( "height", String.valueOf(height) );
        table.resizeTable( width,height );
        isLayout = false;
    }
    
    public void splitTableCollumn( TableCellWrapper wrapper ) {
    	// Like the structural edits below, this changes the grid through its TableCell and then
    	// clears isLayout.
    	table.splitTableColl( wrapper.cell );
        isLayout = false;
    }
    
    public void splitTableRow( TableCellWrapper wrapper ) {
		table.splitTableRow( wrapper.cell );
        isLayout = false;
    }
    public void insertRow( TableCellWrapper wrapper ) {
		table.insertTableRow( wrapper.cell );
        isLayout = false;
    }
    
	public void insertColumn( TableCellWrapper wrapper ) {
		table.insertTableColl( wrapper.cell );
        isLayout = false;
	}
    
    public void mergeTableColl( TableCellWrapper wrapper ) {
    	table.mergeTableColl( wrapper.cell );
        isLayout = false;
    }
    
    public void mergeTableRow( TableCellWrapper wrapper ) {
		table.mergeTableRow( wrapper.cell );
        isLayout = false;
    }

    public void setCellBounds( TableCell cell,int w,int h ) {
    	table.resizeCell( cell,w,h );
    	isLayout = false;
    }
    
	/* 
	 * (non-Javadoc)
	 * @see com.obmerex.ide.visualeditor.VisualElementWrapper#getIsCanSetTabOrder()
	 */
	public boolean getIsCanSetTabOrder() {
		// Tables are left out of tab-order editing.
		return false;
	}
}
