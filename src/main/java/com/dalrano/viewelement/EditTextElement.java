package com.dalrano.viewelement;

/**
 * Holds what ShowView needs for type 3. size reaches setTextSize(float) without a unit, so Android
 * applies it in sp. src is a background resource id.
 */
public class EditTextElement extends ViewElement {
	public String text;
	public int color;
	public float size;
	public int src;
	
	
	
	
	/**
	 * @param type edittext, textview and listview
	 * @param src
	 * @param content
	 * @param color
	 * @param size dip
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public EditTextElement(int type,int src,String content,
			int color,float size,int x,int y,int w,int h)
	{
		super(type,x,y,w,h);
		this.text=content;
		this.color=color;
		this.size=size;
		this.src=src;
	}
	
	/**
	 * set click event 
	 * @param type edittext, textview and listview
	 * @param clickable true:could get event
	 * @param name
	 */
	public EditTextElement(int type,int src,String content,
			int color,float size,int x,int y,int w,int h,boolean clickable,String name)
	{
		super(type,x,y,w,h,clickable,name);
		this.text=content;
		this.color=color;
		this.size=size;
		this.src=src;
	}
}
