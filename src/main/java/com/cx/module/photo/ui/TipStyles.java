/*
 * Wraps a layout into a TipViews holder that keeps the root view and its R.id.tip text view.
 * Callers can then toggle the whole tip's visibility and change its text.
 */
package com.cx.module.photo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cx.module.photo.R;

public class TipStyles {
		
	public static TipViews transformView(Context context,int layout){
		// The view is inflated with no parent, so the caller must attach the returned content view
		// itself.
		View view = LayoutInflater.from(context).inflate(layout, null);
		return transformView(context, view);
	}
	public static TipViews transformView(Context context,View view){
		TipViews styles = new TipViews();
		styles.content = view;
		styles.tip = (TextView)view.findViewById(R.id.tip);
		return styles;
	}


	public static class TipViews{
		public View  content = null;
		public TextView tip = null;
		public void setVisibility(int i){
			content.setVisibility(i);
		}
		public void showTip(String value){
			showTip(value, false);
		}
		public void showTip(String value,boolean isgone){
			tip.setText(value);
		}
		
	}
}
