package com.dalrano.viewelement;

/**
 * Used for types 2, 20 and 21, with size in dip. For type 21, text is HTML and is shown 4 dip
 * larger.
 */
public class TextViewElement extends ViewElement {
	public String text;
	public int color;
	public float size;
	/**
	 * @param type textview
	 * @param content
	 * @param color
	 * @param size
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public TextViewElement(int type,String content,int color,float size,int x,int y,int w,int h)
	{
		super(type,x,y,w,h);
		this.text=content;
		this.color=color;
		this.size=size;
	}
	
	/**
	 * set click event
	 * @param type textview
	 * @param content
	 * @param color
	 * @param size
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param clickable
	 * @param name
	 */
	public TextViewElement(int type,String content,int color,float size,int x,int y,int w,int h,boolean clickable,String name)
	{
		super(type,x,y,w,h,clickable,name);
		this.text=content;
		this.color=color;
		this.size=size;
	}
}
