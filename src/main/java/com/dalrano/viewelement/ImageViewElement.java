package com.dalrano.viewelement;

/**
 * Holds what ShowView needs for type 1. src is applied with setBackgroundResource, not as the
 * image content.
 */
public class ImageViewElement extends ViewElement {
	public int src;
	/**
	 * @param type imageview
	 * @param src
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public ImageViewElement(int type,int src,int x,int y,int w,int h)
	{
		super(type,x,y,w,h);
		this.src=src;
	}
	
	/**
	 * set click event
	 * @param type imageview
	 * @param src
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param clickable
	 * @param name
	 */
	public ImageViewElement(int type,int src,int x,int y,int w,int h,boolean clickable,String name)
	{
		super(type,x,y,w,h,clickable,name);
		this.src=src;
	}
}
