/*
 * Routes and draws a straight connector between two boxes on the test canvas. calLink first tries
 * a vertical segment through the middle of the x overlap of the start box's bottom edge and the
 * end box's top edge. Failing that, it tries a horizontal segment through the middle of the y
 * overlap of the start's right edge and the end's left edge. The chosen segment's ends go into
 * points, which paintControl draws as a polyline ending in a small square. calLink must run before
 * getFreeLine(int...), which reads the components it stores.
 */
package com.obmerex.ide.test.visualeditor;

import java.awt.Point;
import java.util.Vector;

import org.eclipse.swt.graphics.GC;

public class ComponentLink
{
	private VisualComponent startComponent;
	private VisualComponent endComponent;
	private String label;
	private Vector points = new Vector(10);
	Vector components;
	Vector links;
	
	public ComponentLink( VisualComponent sc , VisualComponent ec, String label)
	{
		this.startComponent = sc;
		this.endComponent = ec;
		this.label = label;
	}

	public void addPoints(Point p)
	{
		points.add(p);
	}

	public void paintControl(GC gc)
	{
		// When neither route was found, points is empty and nothing is drawn.
		if(points.size()==0)
			return;
		Point s = (Point)points.elementAt(0);
		for(int i=1;i<points.size();i++)
		{
			Point e = (Point)points.elementAt(i);
			gc.drawLine(s.x,s.y,e.x,e.y);
			s = e;
		}
		//mark the end point
		gc.fillRectangle(s.x-2,s.y-2,5,5);
		
	}
	/**
	 * 这里需要一个算法,计算出每条线的路径
	 * 输入条件component link 之间的一些信息
	 */
	public void calLink(Vector components,Vector links)
	{
		this.components = components;
		this.links = links;
		// For the demo's comp1 (20,30,100,60) and comp2 (20,180,150,80), l1 is (20,90)-(120,90)
		// and l2 is (20,180)-(170,180); their overlap is x 20..120, so the route is the vertical
		// line x=70 from y=90 to y=180.
		Line l1 = new Line(startComponent.x,startComponent.y+startComponent.height,startComponent.x+startComponent.width,startComponent.y+startComponent.height);
		Line l2 = new Line(endComponent.x,endComponent.y,endComponent.x+endComponent.width,endComponent.y);
		//先找竖线
		Line frLine = getFreeLine(l1,l2,1);
		if(frLine!=null)
		{
			// Points are appended, so each successful call adds two more to any already stored.
			Point p1 = new Point(frLine.x0,frLine.y0);
			this.points.add(p1);
			Point p2 = new Point(frLine.x1,frLine.y1);
			this.addPoints(p2);
			return;
		}
		//找横线
		l1 = new Line(startComponent.x+startComponent.width,startComponent.y,startComponent.x+startComponent.width,startComponent.y+startComponent.height);
		l2 = new Line(endComponent.x,endComponent.y,endComponent.x,endComponent.y+endComponent.height);
		frLine = getFreeLine(l1,l2,0);
		if(frLine!=null)
		{
			Point p1 = new Point(frLine.x0,frLine.y0);
			this.points.add(p1);
			Point p2 = new Point(frLine.x1,frLine.y1);
			this.addPoints(p2);
			return;
		}
	}

	//	寻找空白线
	public Line getFreeLine(Line l1,Line l2,int direction)
	{
		if(direction==0)	//水平线
		{
			Line crosLine = l1.getCrossLine(l2);
			if(crosLine==null)
				return null;
			int y0 = (crosLine.y1 + crosLine.y0)/2;
			return getFreeLine(l1.x0,y0,l2.x0,y0,direction);
		}else
		{
			Line crosLine = l1.getCrossLine(l2);
			if(crosLine==null)
				return null;
			int x0 = (crosLine.x1 + crosLine.x0)/2;
			return getFreeLine(x0,l1.y0,x0,l2.y0,direction);
		}

	}
	/**
	 * @param direction 0 水平 1 竖直
	 */
	public Line getFreeLine(int x0, int y0,int x1, int y1,int direction)
	{
		if(direction==0)
		{
			int xx0,xx1;
			xx1 = x1;
			if(x0>x1)
			{
				xx0 = x1;
				xx1 = x0;
			}else
			{
				xx0 = x0;
				xx1 = x1;
			}
			// Only a component whose box contains the point (smaller x end, y0) can shorten the
			// line: a rightward line then ends at that component's left edge, a leftward one at
			// its right edge.
			for(int i=0;i< components.size();i++)
			{
				VisualComponent comp = (VisualComponent)this.components.elementAt(i);
				if(comp.y<=y0 && (comp.y+comp.height) > y0 
						&& (comp.x<=xx0) && (comp.x+comp.width>xx0))
				{
					if(x0<x1 && (xx1 > comp.x) )
						xx1 = comp.x;
					else if(x0>x1 && (xx1<comp.x+comp.width))
						xx1 = comp.x+comp.width;
				}
			}
			return new Line(x0,y0,xx1,y0);
		}else
		{
			int yy0,yy1;
			yy1 = y1;
			if(y0>y1)
			{
				yy0 = y1;
				yy1 = y0;
			}else
			{
				yy0 = y0;
				yy1 = y1;
			}
			for(int i=0;i< components.size();i++)
			{
				VisualComponent comp = (VisualComponent)this.components.elementAt(i);
				if(comp.x<=x0 && (comp.x+comp.width) > x0 
						&& (comp.y<=yy0) && (comp.y+comp.height>yy0))
				{
					if(y0<y1 && (yy1 > comp.y))
						yy1 = comp.y;
					else if(y0>y1 && (yy1<comp.y+comp.height))
						yy1 = comp.y+comp.height;
				}
			}
			return new Line(x0,y0,x0,yy1);
			
		}
	}
	
	public String toString()
	{
		return "Link["+this.label+"] from " + this.startComponent.toString() + " to " + this.endComponent.toString() ;
	}

}
