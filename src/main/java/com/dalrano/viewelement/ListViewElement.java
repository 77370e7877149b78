package com.dalrano.viewelement;

/**
 * Holds what ShowView needs for type 4. src is applied as the list background, and ShowView
 * returns the last list built.
 */
public class ListViewElement extends ViewElement {
	public int src;
	/**
	 * @param type listview
	 * @param src
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public ListViewElement(int type,int src,int x,int y,int w,int h)
	{
		super(type,x,y,w,h);
		this.src=src;
	}
	
	/**
	 * set click event
	 * @param type listview
	 * @param src
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param clickable
	 * @param name
	 */
	public ListViewElement(int type,int src,int x,int y,int w,int h,boolean clickable,String name)
	{
		super(type,x,y,w,h,clickable,name);
		this.src=src;
	}
}
