package com.dalrano.viewelement;

/**
 * Position and size are in the 480x800 design grid and are scaled by SCscreen when shown. Type
 * codes are 1 image, 2/20/21 text, 3 edit text and 4 list.
 */
public class ViewElement {

	public int type;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean clickable;//使能点击
	public String name;
	
	/**
	 * @param type imageview,textview,edittext and listview
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public ViewElement(int type,int x,int y,int w,int h)
	{
		// Not clickable, with an empty name, so ShowView does not register the view in its map.
		this(type,x,y,w,h,false,"");
	}
	
	/**
	 * set click event
	 * @param type imageview,textview,edittext and listview
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param clickable
	 * @param name
	 */
	public ViewElement(int type,int x,int y,int w,int h,boolean clickable,String name)
	{
		super();
		this.type=type;
		this.x=x;
		this.y=y;
		this.width=w;
		this.height=h;
		this.clickable=clickable;
		this.name=name;
	}
}
