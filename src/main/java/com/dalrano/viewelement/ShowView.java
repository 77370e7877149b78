/*
 * Builds the widgets for a list of ViewElement descriptions and adds them to a RelativeLayout.
 * Each element's type code picks a layout template and the subclass fields it reads. Its
 * 480x800-based box is scaled by the SCscreen factors, so SCscreen.init has to run first or every
 * view comes out with zero size. The method can store views by name in viewhash and returns the
 * last list view it created, or null.
 */
package com.dalrano.viewelement;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrano.chesslive.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowView {
	public static ListView showView(Context cont,RelativeLayout rl,
			ArrayList<ViewElement> arrayelement,HashMap<String,View> viewhash)
	{
		ListView lv=null;
		
		LayoutInflater layoutInflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(ViewElement element:arrayelement){
			View v=null;
			// The cast in each branch must match the element's subclass; a type 2 element built as
			// an ImageViewElement throws ClassCastException.
			if(element.type==1){//imageview
				v=layoutInflater.inflate(R.layout.template_imageview, null);
				v.setBackgroundResource(((ImageViewElement)element).src);
				
			}else if(element.type==2||element.type==20){//textview
				v=layoutInflater.inflate(R.layout.template_textview, null);

				((TextView) v).setText(((TextViewElement)element).text);
				
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_DIP,((TextViewElement)element).size);
				
				((TextView) v).setTextColor(((TextViewElement)element).color);
				
				// Type 20 is drawn like type 2 but with its text centred.
				if(element.type==20)
					((TextView) v).setGravity(Gravity.CENTER);
			}else if(element.type==21){//html textview with links
				v=layoutInflater.inflate(R.layout.template_textview, null);

				((TextView) v).setText(Html.fromHtml(((TextViewElement)element).text));
				
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_DIP,((TextViewElement)element).size+4);
				
				((TextView) v).setGravity(Gravity.CENTER);
				
				((TextView) v).setMovementMethod(LinkMovementMethod.getInstance()); 
				
				// The click flag is forced on here, overriding the constructor value, so the links
				// receive touches.
				element.clickable=true;
			}else if(element.type==3){//edittext
				v=layoutInflater.inflate(R.layout.template_edittext, null);
				
				
				((EditText) v).setText(((EditTextElement)element).text);
				((EditText) v).setTextSize(((EditTextElement)element).size);
				((EditText) v).setTextColor(((EditTextElement)element).color);
				v.setBackgroundResource(((EditTextElement)element).src);
				((EditText) v).setSelection(((EditText) v).length());
				// The field takes no focus until the first touch. The listener then allows focus
				// and returns false, so the normal touch handling still places the cursor.
				v.setFocusableInTouchMode(false);
	
				// only becomes editable once the user touches it
				v.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.setFocusableInTouchMode(true);
						return false;
					}
				});
			}else if(element.type==4){//listview
				v=layoutInflater.inflate(R.layout.template_listview, null);
				
				v.setBackgroundResource(((ListViewElement)element).src);
				((ListView) v).setCacheColorHint(Color.TRANSPARENT);
				((ListView) v).setDivider(null);
				((ListView) v).setDividerHeight(0);
				((ListView) v).setAlwaysDrawnWithCacheEnabled(true);
				// With several type 4 elements, only the last one is returned.
				lv=(ListView) v;
			}else{
				Log.e("Show View Error", "Type Error");
			}
			// Sizes and margins are truncated to whole pixels; width 240 at scaleX 1.5 gives 360
			// px, and x 101 gives a 151 px left margin.
			RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(
					(int) (element.width*SCscreen.scaleX),(int) (element.height*SCscreen.scaleY));
			lp.setMargins((int) (element.x*SCscreen.scaleX), (int) (element.y*SCscreen.scaleY), 0, 0);
			v.setLayoutParams(lp);
			
			rl.addView(v);
			// Elements with an empty name are not stored. If two elements share a name, the later
			// view replaces the earlier one.
			if(viewhash!=null&&element.name.length()>0)
				viewhash.put(element.name, v);
			
			// Every view gets its clickable state set explicitly here, both on and off.
			if(element.clickable){
				v.setClickable(true);
				
			}else{
				v.setClickable(false);
				
			}
		}
		return lv;
	}
}
